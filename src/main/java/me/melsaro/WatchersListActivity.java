package me.melsaro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import GeneralChatModels.ChatServices;

/**
 * Lists the watchers that the chat server holds, a row each. Subclasses list another of its lists.
 */
public class WatchersListActivity extends AppCompatActivity {
    protected String listName() {
        return "watchers";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        new ChatServices(this).askInBackground("list", new String[]{"list", listName()}, answer -> list.setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, answer.isEmpty() ? new String[0] : answer.split("\n"))));
    }
}
