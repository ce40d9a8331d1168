/*
 * Collects ActionItems and shows them as a PopupMenu anchored on a view. Each menu item's id is
 * its list position, so a click maps back to its ActionItem, and the listener gets both that
 * position and the item's actionId.
 */
package utils;

import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;

/**
 * A popup that lists its action items beside a view and tells its listener which one was chosen.
 */
public class QuickAction {
    public interface OnActionItemClickListener {
        void onItemClick(QuickAction quickAction, int pos, int actionId);
    }

    private final ArrayList<ActionItem> actionItems = new ArrayList<>();
    private OnActionItemClickListener listener;

    public void addActionItem(ActionItem item) {
        actionItems.add(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        for (int pos = 0; pos < actionItems.size(); pos++) {
            // Id and order both equal the position, so entries appear in the order they were
            // added.
            popup.getMenu().add(0, pos, pos, actionItems.get(pos).title).setIcon(actionItems.get(pos).icon);
        }
        popup.setForceShowIcon(true);
        popup.setOnMenuItemClickListener(item -> {
            // A listener must be set before any click arrives; getItemId is the position, which
            // indexes actionItems.
            listener.onItemClick(this, item.getItemId(), actionItems.get(item.getItemId()).actionId);
            return true;
        });
        popup.show();
    }
}
