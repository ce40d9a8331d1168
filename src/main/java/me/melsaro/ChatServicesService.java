/*
 * Starts a polling loop on creation. The main-thread handler runs poll every 3000 ms, and each
 * tick starts a worker thread that asks the server for pending private messages of the stored
 * user. Each line of the answer is stored through ChatDatabaseHelper unless its sender is blocked,
 * and when at least one line was stored the registered ChatUpdate gets onUpdate(1) on the main
 * thread. Screens reach the instance through LocalBinder, and onDestroy removes the pending tick.
 */
package me.melsaro;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import GeneralChatModels.ChatDatabaseHelper;
import GeneralChatModels.ChatServices;
import GeneralChatModels.ChatUpdate;
import GeneralChatModels.User;
import utils.AppUtils;

/**
 * While it runs, fetches the stored user's private messages from the chat server every 3 s, stores
 * them and tells the registered screen.
 */
public class ChatServicesService extends Service {
    public String currentPrivateIMEI = "";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity currentActivity;
    private ChatUpdate listener;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // The fetch runs on its own thread so the main thread never waits on the network; the
            // next tick is scheduled at once, not after the fetch ends.
            new Thread(ChatServicesService.this::fetchPrivateMessages).start();
            handler.postDelayed(this, 3000);
        }
    };

    public class LocalBinder extends Binder {
        public ChatServicesService getService() {
            return ChatServicesService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler.post(poll);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        // Without this the runnable would keep re-posting itself after the service is gone.
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void registerListener(ChatUpdate listener) {
        this.listener = listener;
    }

    public void unregisterListener() {
        listener = null;
    }

    private void fetchPrivateMessages() {
        AppUtils appUtils = new AppUtils(this);
        User me = appUtils.getUser();
        // With no stored user there is nothing to poll, and null then takes the same early return
        // as an unreachable server.
        String answer = appUtils.isUserSet() ? new ChatServices(this).ask("poll", "imei", me.getImei(), "nickname", me.getNickname()) : null;
        if (answer == null || answer.isEmpty()) {
            return;
        }
        ChatDatabaseHelper db = new ChatDatabaseHelper(this);
        boolean stored = false;
        for (String line : answer.split("\n")) {
            String[] fields = line.split("\t");  // the sender's imei and nickname, the message; URL-encoded
            User stranger = new User();
            // Each field is decoded only after the tab split, so encoded tabs or newlines inside a
            // message cannot break the line framing.
            stranger.setImei(Uri.decode(fields[0]));
            stranger.setNickname(Uri.decode(fields[1]));
            // Messages from blocked imeis are dropped before storage, so they never reach any
            // list.
            if (!appUtils.isBlocked(stranger.getImei())) {
                db.addMessage(stranger, stranger.getNickname(), Uri.decode(fields[2]));
                stored = true;
            }
        }
        if (stored) {
            // Posted so the screen is told on the main thread, after the whole batch is stored.
            handler.post(() -> {
                if (listener != null) {
                    listener.onUpdate(1);
                }
            });
        }
        db.close();
    }
}
