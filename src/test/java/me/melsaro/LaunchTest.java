package me.melsaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import GeneralChatModels.ChatServices;
import GeneralChatModels.User;
import utils.AppUtils;

/**
 * The host's part of starting the app, as Android would: the chat server stand-in on the address
 * of R.string.chat_server, the service that startService and bindService reach, and the launcher
 * activity of the manifest. Its test is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    public static ActivityController<RecentMessagesActivity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (new ChatServices(app).ask("config") == null) {
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/ChatServer.java",
                    String.valueOf(Uri.parse(app.getString(R.string.chat_server)).getPort()), "General", "Sports")
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            waitFor(() -> new ChatServices(app).ask("config") != null);
        }
        ChatServicesService service = Robolectric.buildService(ChatServicesService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ChatServicesService.class), service.onBind(null));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity((Class<RecentMessagesActivity>) Class.forName(
                launcher.getComponent().getClassName()), launcher).setup();
    }

    /** Runs the main looper until condition holds, while the background threads answer. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Stores a user as the settings screen would, and returns it. */
    public static User storeUser(String nickname) {
        User user = new User();
        user.setImei(new RecentMessagesActivity().newRandomImei());
        user.setNickname(nickname);
        new AppUtils(RuntimeEnvironment.getApplication()).setUser(user);
        return user;
    }

    @Test
    public void launchShowsMainScreenWithAnalyticsAndAds() throws Exception {
        storeUser("سارة");
        RecentMessagesActivity activity = launch().get();
        assertEquals("المحادثات", activity.getSupportActionBar().getTitle().toString());
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains("Main Menu")));
        waitFor(() -> ShadowLog.getLogsForTag("Appodeal").stream().anyMatch(log -> log.msg.startsWith("show")));
    }
}
