/*
 * Keeps a local SQLite record of strangers and the messages exchanged with them. addMessage is the
 * write path: it upserts the stranger with a fresh last_interaction and appends a message row. The
 * fetch methods read these tables back through first(), so callers get a cursor already positioned
 * but must still check getCount for an empty result. The two tables are linked only by the imei
 * text, and deleteStranger clears both.
 */
package GeneralChatModels;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The strangers this user has talked to and their messages. The fetch methods return cursors
 * already on their first row.
 */
public class ChatDatabaseHelper extends SQLiteOpenHelper {
    public ChatDatabaseHelper(Context context) {
        super(context, "chat.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // imei is the key, so each stranger has one row; last_interaction holds epoch
        // milliseconds, which the recent list sorts on.
        db.execSQL("CREATE TABLE strangers (imei TEXT PRIMARY KEY, nickname TEXT, avatar TEXT, last_interaction INTEGER)");
        // AUTOINCREMENT ids only grow, so ordering by _id gives insertion order.
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, imei TEXT, nickname TEXT, message TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        getWritableDatabase();
    }

    public Cursor fetchRecentStrangers() {
        // rowid breaks ties when two writes land in the same millisecond; since REPLACE inserts a
        // fresh row, the most recent write ranks first.
        return first(getReadableDatabase().rawQuery(
                "SELECT * FROM strangers ORDER BY last_interaction DESC, rowid DESC", null));
    }

    public Cursor fetchRecentMessagesByIMEI(String imei) {
        // Descending _id with LIMIT 1 yields only the newest message with this stranger.
        return first(getReadableDatabase().rawQuery(
                "SELECT * FROM messages WHERE imei = ? ORDER BY _id DESC LIMIT 1", new String[]{imei}));
    }

    /** All messages with the stranger, oldest first. */
    public Cursor fetchMessagesByIMEI(String imei) {
        return first(getReadableDatabase().rawQuery(
                "SELECT * FROM messages WHERE imei = ? ORDER BY _id", new String[]{imei}));
    }

    /** Stores a message with stranger, written by author, and makes that conversation the newest. */
    public void addMessage(User stranger, String author, String message) {
        Date now = new Date();
        // INSERT OR REPLACE deletes any row with this imei and inserts a new one, so avatar, not
        // listed here, comes back null.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO strangers (imei, nickname, last_interaction) VALUES (?, ?, ?)",
                new Object[]{stranger.getImei(), stranger.getNickname(), now.getTime()});
        getWritableDatabase().execSQL("INSERT INTO messages (imei, nickname, message, time) VALUES (?, ?, ?, ?)",
                new Object[]{stranger.getImei(), author, message, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now)});
    }

    public void deleteStranger(String imei) {
        getWritableDatabase().delete("strangers", "imei = ?", new String[]{imei});
        getWritableDatabase().delete("messages", "imei = ?", new String[]{imei});
    }

    private static Cursor first(Cursor cursor) {
        // On an empty result moveToFirst returns false and leaves the cursor before the first row;
        // the cursor is returned all the same.
        cursor.moveToFirst();
        return cursor;
    }
}
