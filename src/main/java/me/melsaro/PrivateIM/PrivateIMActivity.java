/*
 * Builds its layout in code: a list taking the spare height, an input field, then a send button,
 * so they are children 0, 1 and 2. onCreate looks up the stored nickname for the "imei" extra and
 * calls openChat, which sets the stranger and loads the stored history as "nickname: message"
 * lines. Until openChat runs, stranger is null and sending is refused. Subclasses can call
 * openChat later with an imei and nickname from elsewhere.
 */
package me.melsaro.PrivateIM;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import GeneralChatModels.ChatDatabaseHelper;
import GeneralChatModels.ChatServices;
import GeneralChatModels.User;
import admin.ServerConfig;
import utils.AppUtils;

/**
 * The private chat with the stranger of the "imei" extra: the messages stored with them, oldest
 * first, and a field to send another.
 */
public class PrivateIMActivity extends AppCompatActivity implements View.OnClickListener {
    private User stranger;
    private ArrayAdapter<String> messages;
    private EditText input;
    private ChatDatabaseHelper DBHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        messages = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(messages);
        // Height 0 with weight 1 gives the list all the space left over by the input and the
        // button.
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        input = new EditText(this);
        layout.addView(input);
        Button send = new Button(this);
        send.setText("ارسال");
        send.setOnClickListener(this);
        layout.addView(send);
        setContentView(layout);

        DBHelper = new ChatDatabaseHelper(this);
        String imei = getIntent().getStringExtra("imei");
        if (imei != null) {
            // Precondition: the imei must already have a strangers row; with none, stringForQuery
            // throws SQLiteDoneException instead of returning null.
            openChat(imei, DatabaseUtils.stringForQuery(DBHelper.getReadableDatabase(),
                    "SELECT nickname FROM strangers WHERE imei = ?", new String[]{imei}));
        }
    }

    protected void openChat(String imei, String nickname) {
        stranger = new User();
        stranger.setImei(imei);
        stranger.setNickname(nickname);
        setTitle(nickname);
        Cursor stored = DBHelper.fetchMessagesByIMEI(imei);
        // The cursor starts on the first row, so each pass reads and then advances; getCount
        // bounds the loop, so an empty history adds nothing.
        for (int index = 0; index < stored.getCount(); index++, stored.moveToNext()) {
            messages.add(stored.getString(stored.getColumnIndex("nickname")) + ": "
                    + stored.getString(stored.getColumnIndex("message")));
        }
        stored.close();
    }

    @Override
    public void onClick(View view) {
        String message = input.getText().toString().trim();
        // The length is counted after trimming; with a limit of 500, a 501-character message is
        // refused.
        if (stranger == null || message.isEmpty() || message.length() > ServerConfig.allowedMessageLength) {
            Toast.makeText(this, "الرسالة فارغة او طويلة", Toast.LENGTH_SHORT).show();
            return;
        }
        // The send runs in the background and is not awaited; the local copy below is stored
        // whether or not it reaches the server.
        new ChatServices(this).sendMessage(stranger, message);
        String me = new AppUtils(this).getUser().getNickname();
        // Stored with this user's nickname as author, which also moves this stranger to the top of
        // the recent list.
        DBHelper.addMessage(stranger, me, message);
        // Appended in the same "nickname: message" form that openChat uses, so the list matches a
        // reload.
        messages.add(me + ": " + message);
        input.setText("");
    }
}
