/* Stand-in for the Appodeal ads SDK, which no registry here serves: it logs the ads it would show. */
package com.appodeal.ads;

import android.app.Activity;
import android.util.Log;

public class Appodeal {
    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static void show(Activity activity, int adType) {
        Log.i("Appodeal", "show ad type " + adType);
    }
}
