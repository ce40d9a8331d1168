/*
 * Holds the nickname and message limits in static fields that screens check before accepting
 * input. getServerConfig overwrites them when the server's "config" answer arrives; until then the
 * defaults below apply.
 */
package admin;

import android.content.Context;

import GeneralChatModels.ChatServices;

/**
 * The limits that the chat server sets for every user, at working defaults until it answers.
 */
public class ServerConfig {
    public static int allowedNicknameLength = 20;
    public static int allowedMessageLength = 500;
    private final Context context;

    public ServerConfig(Context context) {
        this.context = context;
    }

    public void getServerConfig() {
        new ChatServices(context).askInBackground("config", new String[0], answer -> {
            // The answer is two integers split by a space, nickname limit first; "20 400" gives 20
            // and 400.
            allowedNicknameLength = Integer.parseInt(answer.split(" ")[0]);
            allowedMessageLength = Integer.parseInt(answer.split(" ")[1]);
        });
    }

    public void setAppConfigOnServer(ServerConfig config) {
        new ChatServices(context).askInBackground("config", new String[]{"nickname",
                String.valueOf(allowedNicknameLength), "message", String.valueOf(allowedMessageLength)}, null);
    }
}
