package me.melsaro.Rooms.views;

import me.melsaro.WatchersListActivity;

/**
 * Lists the rooms that the chat server holds.
 */
public class RoomsListActivity extends WatchersListActivity {
    @Override
    protected String listName() {
        return "rooms";
    }
}
