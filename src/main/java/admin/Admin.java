/*
 * Reads and writes this user's role flags in the same shared preferences file that AppUtils uses.
 * store saves a role answer and then calls amIAdminUser, so the static isAdmin matches the stored
 * admin flag after every store.
 */
package admin;

import android.content.Context;
import android.content.SharedPreferences;

import utils.AppUtils;

/**
 * What the chat server last said of this user: admin, watcher.
 */
public class Admin {
    public static final int EDIT_MAX_NAME_LEN = 1;
    public static final int EDIT_MAX_MSG_LEN = 2;
    /** Kept in step with amIAdminUser(). */
    public static boolean isAdmin;
    private final SharedPreferences preferences;

    public Admin(Context context) {
        preferences = context.getSharedPreferences(AppUtils.PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean amIAdminUser() {
        // This line both assigns and returns, so reading the flag also refreshes the static copy;
        // an unset flag reads false.
        return isAdmin = preferences.getBoolean("admin", false);
    }

    public boolean amIWatcherUser() {
        return preferences.getBoolean("watcher", false);
    }

    public void store(String role, boolean answer) {
        preferences.edit().putBoolean(role, answer).apply();
        amIAdminUser();
    }
}
