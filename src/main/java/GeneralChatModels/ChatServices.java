package GeneralChatModels;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.FutureTask;

import admin.Admin;
import me.melsaro.R;
import utils.AppUtils;

/**
 * Calls to the chat server of R.string.chat_server, made off the UI thread.
 */
public class ChatServices {
    public static final int USER_REPORTED = 1;
    public static final int SERVER_UNREACHABLE = 0;
    private final Context context;

    public interface Answer {
        void answered(String answer);
    }

    public ChatServices(Context context) {
        this.context = context;
    }

    /** Asks the server on this thread; params are names and values in turn. Null when it can't be reached. */
    public String ask(String action, String... params) {
        try {
            StringBuilder url = new StringBuilder(context.getString(R.string.chat_server)).append(action).append('?');
            for (int i = 0; i < params.length; i += 2) {
                url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
            }
            try (InputStream in = new URL(url.toString()).openStream()) {
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                return scanner.hasNext() ? scanner.next() : "";
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Asks on another thread; an answer goes to onAnswer, when given, on the UI thread. */
    public void askInBackground(String action, String[] params, Answer onAnswer) {
        new Thread(() -> {
            String answer = ask(action, params);
            if (answer != null && onAnswer != null) {
                new Handler(Looper.getMainLooper()).post(() -> onAnswer.answered(answer));
            }
        }).start();
    }

    /** Tells a banned user so and closes the screen that asked. */
    public void isUserBanned(String imei) {
        askInBackground("has", new String[]{"list", "bans", "imei", imei}, answer -> {
            if (Boolean.parseBoolean(answer)) {
                Toast.makeText(context, "لقد تم حظرك", Toast.LENGTH_LONG).show();
                ((Activity) context).finish();
            }
        });
    }

    public int reportUser(User user) {
        FutureTask<String> report = new FutureTask<>(() -> ask("add", "list", "reports", "imei", user.getImei(),
                "nickname", user.getNickname()));
        new Thread(report).start();
        try {
            return "ok".equals(report.get()) ? USER_REPORTED : SERVER_UNREACHABLE;
        } catch (Exception e) {
            return SERVER_UNREACHABLE;
        }
    }

    public void addAdmin(User user) {
        addTo("admins", user);
    }

    public void addWatcher(User user) {
        addTo("watchers", user);
    }

    public void banUser(User user) {
        addTo("bans", user);
    }

    private void addTo(String list, User user) {
        askInBackground("add", new String[]{"list", list, "imei", user.getImei(), "nickname", user.getNickname()}, null);
    }

    /** Private block: this user alone stops getting the messages of imei. */
    public void blockOrDeleteUser(String imei) {
        new AppUtils(context).blockUser(imei);
    }

    public void askServerIfUserIsAdmin(String imei) {
        askAndStore("admins", "admin", imei);
    }

    public void askServerIfUserIsWatcher(String imei) {
        askAndStore("watchers", "watcher", imei);
    }

    /** Stores whether the server holds imei in list, as Admin's answer for role. */
    private void askAndStore(String list, String role, String imei) {
        askInBackground("has", new String[]{"list", list, "imei", imei}, answer -> {
            new Admin(context).store(role, Boolean.parseBoolean(answer));
            ((Activity) context).invalidateOptionsMenu();
        });
    }

    public void sendMessage(User stranger, String message) {
        User me = new AppUtils(context).getUser();
        askInBackground("send", new String[]{"from", me.getImei(), "nickname", me.getNickname(),
                "to", stranger.getImei(), "message", message}, null);
    }
}
