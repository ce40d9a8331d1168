/*
 * Creates the analytics tracker lazily and shares one instance for the process.
 */
package me.melsaro;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: it hands out the analytics tracker.
 */
public class ApplicationClass extends Application {
    public enum TrackerName {
        APP_TRACKER
    }

    private Tracker tracker;

    /**
     * synchronized so concurrent first calls build only one tracker; later calls return it
     * whatever name they pass.
     */
    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(trackerName.name());
        }
        return tracker;
    }
}
