/* Stand-in for Google Analytics' tracker, which no registry here serves: it logs the hits it would send. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", "hit " + hit + " on screen " + screenName);
    }
}
