/*
 * Shows Message items in a two-line row: the first line joins the author's nickname and the stored
 * time, and the second holds the message text.
 */
package GeneralChatModels;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row a conversation: the stranger's nickname and the time, then the latest message.
 */
public class RecentMessagesAdapter extends ArrayAdapter<Message> {
    public RecentMessagesAdapter(Context context, ArrayList<Message> messages) {
        // ArrayAdapter fills text1 from toString, and getView then overwrites it.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, messages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row, so only the two texts need setting.
        View row = super.getView(position, convertView, parent);
        Message message = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(
                message.getUser().getNickname() + "  " + message.getTime());
        ((TextView) row.findViewById(android.R.id.text2)).setText(message.getMessage());
        return row;
    }
}
