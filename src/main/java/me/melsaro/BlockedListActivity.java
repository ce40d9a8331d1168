package me.melsaro;

/**
 * Lists the users that the chat server holds as banned.
 */
public class BlockedListActivity extends WatchersListActivity {
    @Override
    protected String listName() {
        return "bans";
    }
}
