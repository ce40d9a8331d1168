/*
 * Stores the device's user and a set of blocked imeis in the "melsaro" preferences file, which
 * Admin also opens. getUser builds a new User on each call from the stored strings, with null for
 * anything not yet saved. isUserSet tests only whether an imei is stored.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import GeneralChatModels.User;

/**
 * The user stored on this device and the imeis this user has blocked, in shared preferences.
 */
public class AppUtils {
    public static final String PREFERENCES = "melsaro";
    private final SharedPreferences preferences;

    public AppUtils(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isUserSet() {
        return preferences.contains("imei");
    }

    public User getUser() {
        User user = new User();
        user.setImei(preferences.getString("imei", null));
        user.setNickname(preferences.getString("nickname", null));
        return user;
    }

    public void setUser(User user) {
        preferences.edit().putString("imei", user.getImei()).putString("nickname", user.getNickname()).apply();
    }

    public void blockUser(String imei) {
        // The set is copied before adding because the one from getStringSet must not be changed in
        // place; adding an imei twice leaves the set unchanged.
        Set<String> blocked = new HashSet<>(preferences.getStringSet("blocked", new HashSet<String>()));
        blocked.add(imei);
        preferences.edit().putStringSet("blocked", blocked).apply();
    }

    public boolean isBlocked(String imei) {
        // With no stored set, or an imei not in it, the user reads as not blocked.
        return preferences.getStringSet("blocked", new HashSet<String>()).contains(imei);
    }
}
