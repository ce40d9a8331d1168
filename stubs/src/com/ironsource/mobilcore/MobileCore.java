/* Stand-in for the MobileCore ads SDK, which no registry here serves: it logs the ads it would show. */
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

public class MobileCore {
    public enum LOG_TYPE { DEBUG }

    public enum AD_UNITS { NATIVE_ADS, STICKEEZ, DIRECT_TO_MARKET }

    public enum AD_UNIT_TRIGGER { GAME_LEVEL_END_WIN }

    public static void init(Activity activity, String hash, LOG_TYPE logType, AD_UNITS... units) {
    }

    public static void setStickeezPositionBelowView(Activity activity, int viewId) {
    }

    public static void showStickee(Activity activity, AD_UNIT_TRIGGER trigger) {
        Log.i("MobileCore", "show stickee on " + trigger);
    }
}
