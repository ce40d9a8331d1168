/*
 * Builds the chat screen without loading a conversation, then asks the server for a random
 * partner. The tab-separated answer gives the imei and nickname handed to openChat; an empty
 * answer means nobody is available, and the title says so.
 */
package me.melsaro.PrivateIM;

import android.os.Bundle;

import GeneralChatModels.ChatServices;
import utils.AppUtils;

/**
 * The private chat with a user that the chat server picks at random.
 */
public class RandomIMActivity extends PrivateIMActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("يجري البحث...");
        new ChatServices(this).askInBackground("random", new String[]{"imei", new AppUtils(this).getUser().getImei()},
                answer -> {
                    if (answer.isEmpty()) {
                        setTitle("لا يوجد احد الآن");
                    } else {
                        openChat(answer.split("\t")[0], answer.split("\t")[1]);
                    }
                });
    }
}
