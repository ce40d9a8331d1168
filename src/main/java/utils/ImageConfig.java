/*
 * Supplies the image loader's default configuration for the given context, building a new one on
 * each call.
 */
package utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The image loader's configuration for this app.
 */
public class ImageConfig {
    private final Context context;

    public ImageConfig(Context context) {
        this.context = context;
    }

    public ImageLoaderConfiguration getConfig() {
        return ImageLoaderConfiguration.createDefault(context);
    }
}
