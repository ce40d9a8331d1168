/*
 * Builds a nickname field and a save button in code, as children 0 and 1. onClick checks the
 * trimmed name against ServerConfig's limit and writes the user through AppUtils, and a first-time
 * user gets a new imei from RecentMessagesActivity. With the "edit" extra the field starts with
 * the stored nickname, and saving also starts RecentMessagesActivity before this screen finishes.
 */
package me.melsaro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import GeneralChatModels.User;
import admin.ServerConfig;
import utils.AppUtils;

/**
 * Stores this user's nickname; the first save gives the user an imei. With the "edit" extra it
 * starts filled and goes back to the main screen.
 */
public class UserSettingsActivitiy extends AppCompatActivity implements View.OnClickListener {
    private EditText nickname;
    private boolean edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nickname = new EditText(this);
        nickname.setHint("الاسم المستعار");
        layout.addView(nickname);
        Button save = new Button(this);
        save.setText("حفظ");
        save.setOnClickListener(this);
        layout.addView(save);
        setContentView(layout);

        edit = getIntent().getBooleanExtra("edit", false);
        if (edit) {
            nickname.setText(new AppUtils(this).getUser().getNickname());
        }
    }

    @Override
    public void onClick(View view) {
        String name = nickname.getText().toString().trim();
        // An empty or too-long name only shows a toast and leaves the screen open; with the
        // default limit of 20, 21 characters are refused.
        if (name.isEmpty() || name.length() > ServerConfig.allowedNicknameLength) {
            Toast.makeText(this, "الاسم فارغ او طويل", Toast.LENGTH_SHORT).show();
            return;
        }
        AppUtils appUtils = new AppUtils(this);
        User user = appUtils.getUser();
        // isUserSet checks for a stored imei, so later saves keep the existing imei and change
        // only the nickname.
        if (!appUtils.isUserSet()) {
            user.setImei(new RecentMessagesActivity().newRandomImei());
        }
        user.setNickname(name);
        // apply updates the in-memory preferences at once, so later reads in this process see the
        // new user.
        appUtils.setUser(user);
        if (edit) {
            startActivity(new Intent(this, RecentMessagesActivity.class));
        }
        finish();
    }
}
