package utils;

import android.content.Context;

import GeneralChatModels.Message;

/**
 * A QuickAction for one message of a list.
 */
public class MessageQuickAction extends QuickAction {
    private final Message message;

    public MessageQuickAction(Context context, Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
