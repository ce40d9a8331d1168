/*
 * Holds the id reported back on a click, plus the title and icon of one popup entry; QuickAction
 * reads these fields directly within the package.
 */
package utils;

import android.graphics.drawable.Drawable;

/**
 * An entry of a QuickAction popup.
 */
public class ActionItem {
    final int actionId;
    final String title;
    final Drawable icon;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }
}
