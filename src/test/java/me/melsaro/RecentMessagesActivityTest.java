/*
 * Drives the app's screens under Robolectric against a real chat server process, started on demand
 * from ChatServer.java on the port of R.string.chat_server. launch builds the polling service,
 * registers its binder for bindService and sets up the launcher activity. Helpers read screens
 * through their layout children, wait while running the main looper, and drive long-press popups.
 * Each test stores its own user and database rows, then checks what reaches the screen, the local
 * database and the server.
 */
package me.melsaro;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.*;

import com.devspark.sidenavigation.SideNavigationItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import GeneralChatModels.ChatDatabaseHelper;
import GeneralChatModels.ChatServices;
import GeneralChatModels.Message;
import GeneralChatModels.User;
import admin.Admin;
import admin.ServerConfig;
import utils.AppUtils;
import utils.SideQueue;

@RunWith(RobolectricTestRunner.class)
public class RecentMessagesActivityTest {
    /**
     * Static so one server process serves every test; the shutdown hook stops it when the JVM
     * exits.
     */
    static Process server;
    /**
     * Both use the application context, so they share preferences and the database file with the
     * screens.
     */
    private final AppUtils appUtils = new AppUtils(getApplication());
    private final ChatDatabaseHelper db = new ChatDatabaseHelper(getApplication());

    /**
     * The host's part of starting the app, as Android would: the chat server stand-in, the
     * service that startService and bindService reach, and the manifest's launcher activity.
     */
    static ActivityController<RecentMessagesActivity> launch() throws Exception {
        // Makes sure the server answers before any screen asks it anything.
        server("config");
        // create() runs onCreate, which starts the 3 s polling on the main looper.
        ChatServicesService service = Robolectric.buildService(ChatServicesService.class).create().get();
        // Without this, the activity's bindService would have nothing to connect to; the binder
        // comes from the service built above.
        shadowOf(getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(getApplication(), ChatServicesService.class), service.onBind(null));
        // Resolves the launcher activity declared for the package and builds it with that intent;
        // setup takes it through create, start and resume.
        Intent launcher = getApplication().getPackageManager().getLaunchIntentForPackage("me.melsaro");
        return Robolectric.buildActivity((Class<RecentMessagesActivity>) Class.forName(
                launcher.getComponent().getClassName()), launcher).setup();
    }

    /** Asks the chat server as another user would; starts it first if need be. */
    static String server(String... call) throws Exception {
        ChatServices services = new ChatServices(getApplication());
        // A null answer means nothing is listening, so the server is started; once it runs, later
        // calls skip this block.
        if (services.ask("config") == null) {
            // The port comes from the server URL, so the process listens where ChatServices sends
            // its requests; its output is discarded so a full pipe cannot stall it.
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/ChatServer.java",
                    Uri.parse(getApplication().getString(R.string.chat_server)).getPort() + "", "General", "Sports")
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            waitFor(() -> services.ask("config") != null);
        }
        // The first element is the action and the rest are name and value pairs; server("has",
        // "list", "bans", "imei", "x") requests has?list=bans&imei=x.
        return services.ask(call[0], Arrays.copyOfRange(call, 1, call.length));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks up to 200 times, 25 ms apart, so about 5 s in all before the assertion fails.
        for (int i = 0; !condition.call(); i++) {
            assertTrue(i < 200);
            Thread.sleep(25);
            // askInBackground posts its answers to the main looper, so running the looper here
            // lets conditions that depend on them become true.
            ShadowLooper.idleMainLooper();
        }
    }

    static User user(String imei, String nickname) {
        User user = new User();
        user.setImei(imei);
        user.setNickname(nickname);
        return user;
    }

    /**
     * Gives the device a fresh imei and the given nickname, and returns the imei for server calls.
     */
    String storeUser(String nickname) {
        User user = user(new RecentMessagesActivity().newRandomImei(), nickname);
        appUtils.setUser(user);
        return user.getImei();
    }

    static Activity next(Activity activity) throws Exception {
        // Turns the intent the screen last started into a set-up activity, so tests can follow
        // navigation.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    static ViewGroup content(Activity screen) {
        // The first child of the content frame is the view given to setContentView, such as the
        // code-built layouts.
        return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    static ListView list(Activity screen) throws Exception {
        // The main screen finds its list by id; the other list screens set the ListView itself as
        // content.
        ListView list = screen instanceof RecentMessagesActivity ? screen.findViewById(R.id.messages_recent)
                : (ListView) content(screen);
        // Some screens set their adapter only when a server answer arrives, so this waits for it.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    static Message row(ListView list, int position) {
        return (Message) list.getAdapter().getItem(position);
    }

    static void chooseQuickAction(ListView list, int pos, int items) {
        // Long-pressing row 0 shows the QuickAction popup; items is the expected entry count,
        // which differs for admins.
        list.getOnItemLongClickListener().onItemLongClick(list, list, 0, 0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(items, popup.getMenu().size());
        // Clicks entry pos through the listener that QuickAction set, as a tap would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(pos));
    }

    @Test
    public void launchShowsTheMainScreenWithAnalyticsAndAds() throws Exception {
        // With a user already stored, launch stays on the main screen instead of opening settings.
        storeUser("سارة");
        RecentMessagesActivity activity = launch().get();
        assertEquals("المحادثات", activity.getSupportActionBar().getTitle().toString());
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains("Main Menu")));
        // Waited on, since the ad shows only after launch returns.
        waitFor(() -> ShadowLog.getLogsForTag("Appodeal").stream().anyMatch(log -> log.msg.startsWith("show")));
    }

    @Test
    public void firstRunOpensSettingsWhereASavedUserPassesTheCheck() throws Exception {
        ActivityController<RecentMessagesActivity> main = launch();
        // With no stored user, the main screen starts the settings form, taken here with next.
        ViewGroup form = content(next(main.get()));
        // A click with the field empty is refused.
        form.getChildAt(1).performClick();
        ((EditText) form.getChildAt(0)).setText("a".repeat(ServerConfig.allowedNicknameLength + 1));
        // One character over the nickname limit is refused as well, so no user is stored yet.
        form.getChildAt(1).performClick();
        assertFalse(appUtils.isUserSet());
        ((EditText) form.getChildAt(0)).setText("ليلى");
        form.getChildAt(1).performClick();
        assertEquals("ليلى", appUtils.getUser().getNickname());
        // Resuming with a stored user opens nothing else and binds the service, and pausing
        // unbinds it.
        main.pause().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        waitFor(() -> shadowOf(getApplication()).getBoundServiceConnections().size() == 1);
        main.pause();
        assertTrue(shadowOf(getApplication()).getBoundServiceConnections().isEmpty());

        // The settings item opens the form in edit mode, filled with the stored name; saving there
        // starts the main screen again.
        shadowOf(main.get()).clickMenuItem(R.id.settings);
        form = content(next(main.get()));
        assertEquals("ليلى", ((EditText) form.getChildAt(0)).getText().toString());
        form.getChildAt(1).performClick();
        assertEquals(RecentMessagesActivity.class.getName(),
                shadowOf(getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBannedUserIsToldAndTheScreenCloses() throws Exception {
        // Bans this user's imei on the server before launch, so the main screen's ban check toasts
        // and closes it.
        server("add", "list", "bans", "imei", storeUser("x"), "nickname", "x");
        RecentMessagesActivity activity = launch().get();
        waitFor(activity::isFinishing);
        assertEquals("لقد تم حظرك", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsEachStrangersLatestMessageNewestFirstAndUpdatesLive() throws Exception {
        String imei = storeUser("me");
        // Two messages with "a" leave one strangers row, and the list shows only the latest of
        // them.
        db.addMessage(user("a", "Amal"), "Amal", "old");
        db.addMessage(user("a", "Amal"), "me", "latest");
        db.addMessage(user("b", "Badr"), "Badr", "hi");
        appUtils.blockUser("spam");
        ListView list = list(launch().get());
        // Two strangers give two rows; Badr was written last, so he comes first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Badr", row(list, 0).getUser().getNickname());
        assertEquals("latest", row(list, 1).getMessage());

        // The blocked sender's message is dropped by the service, while Salma's is stored.
        server("send", "from", "spam", "nickname", "Spam", "to", imei, "message", "buy");
        server("send", "from", "c", "nickname", "Salma", "to", imei, "message", "مرحبا");
        // Advances the main looper 3 s so a poll tick of the service runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Only Salma's message adds a row, as the newest; the blocked one never appears.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("مرحبا", row(list, 0).getMessage());
    }

    @Test
    public void aTappedRowIsQueuedOnceAndOpensThePrivateChat() throws Exception {
        storeUser("me");
        db.addMessage(user("a", "Amal"), "Amal", "hi");
        RecentMessagesActivity activity = launch().get();
        ListView list = list(activity);
        // Fills the queue with ten other conversations before the taps.
        SideQueue.recentConvos.clear();
        for (int i = 0; i < 10; i++) {
            SideNavigationItem other = new SideNavigationItem();
            other.setImei("other" + i);
            SideQueue.recentConvos.add(other);
        }
        list.performItemClick(list, 0, 0);
        list.performItemClick(list, 0, 0);
        SideNavigationItem tapped = new SideNavigationItem();
        tapped.setImei("a");
        // Two taps on the same row leave one entry with imei "a", and the queue stays at ten
        // entries at most.
        assertEquals(1, Collections.frequency(SideQueue.recentConvos, tapped));
        assertTrue(SideQueue.recentConvos.size() <= 10);

        Activity chat = next(activity);
        // The chat title is the nickname stored in the strangers table.
        assertEquals("Amal", chat.getTitle());
        ViewGroup form = content(chat);
        // Send with empty input is refused, so the list keeps its one stored message.
        form.getChildAt(2).performClick();
        assertEquals(1, ((ListView) form.getChildAt(0)).getCount());
        ((EditText) form.getChildAt(1)).setText("رد");
        // The reply shows as "me: رد", is stored locally and reaches the server.
        form.getChildAt(2).performClick();
        assertEquals("me: رد", ((ListView) form.getChildAt(0)).getItemAtPosition(1));
        assertEquals(2, db.fetchMessagesByIMEI("a").getCount());
        // The poll answer is URL-encoded, so it is decoded before searching for the tab-separated
        // author and text.
        waitFor(() -> Uri.decode(server("poll", "imei", "a", "nickname", "Amal")).contains("\tme\tرد"));
    }

    @Test
    public void longPressBlocksReportsAndDeletes() throws Exception {
        storeUser("me");
        db.addMessage(user("a", "Amal"), "Amal", "hi");
        ListView list = list(launch().get());
        // A plain user's popup has three entries; entry 2 blocks the stranger.
        chooseQuickAction(list, 2, 3);
        assertTrue(appUtils.isBlocked("a"));
        // Entry 1 reports; with the server up, the success toast shows and the server lists the
        // report.
        chooseQuickAction(list, 1, 3);
        assertEquals("لقد تم ارسال التقرير", ShadowToast.getTextOfLatestToast());
        assertEquals("true", server("has", "list", "reports", "imei", "a"));
        // Stops the server and waits for it to exit, so the next report cannot reach it and the
        // waiting toast shows; a later server() call starts a new one.
        server.destroy();
        server.waitFor();
        chooseQuickAction(list, 1, 3);
        assertEquals("الرجاء الانتظار...يتم ارسال التقرير", ShadowToast.getTextOfLatestToast());
        // Entry 0 deletes after the dialog is confirmed, emptying both the list and the strangers
        // table.
        chooseQuickAction(list, 0, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, db.fetchRecentStrangers().getCount());
    }

    @Test
    public void theEleventhMenuKeyMakesAnAdminWhoseToolsReachTheServer() throws Exception {
        String imei = storeUser("boss");
        // Lists this imei as admin and watcher on the server before launch.
        server("add", "list", "admins", "imei", imei, "nickname", "boss");
        server("add", "list", "watchers", "imei", imei, "nickname", "boss");
        db.addMessage(user("w", "Wael"), "Wael", "hi");
        RecentMessagesActivity activity = launch().get();
        ListView list = list(activity);
        for (int i = 0; i < 11; i++) {
            // Each of the eleven menu-key presses is consumed; after them the app asks the server
            // for both roles and stores them.
            assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, null));
        }
        waitFor(() -> Admin.isAdmin && new Admin(activity).amIWatcherUser());
        // Once the roles are stored, a further press is no longer consumed.
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_MENU, null));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("المراقبة"));
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // An admin's options menu holds five items.
        assertEquals(5, menu.size());

        // An admin's popup has six entries; entries 4 and 5 add "w" to the server's watchers and
        // bans lists.
        chooseQuickAction(list, 4, 6);
        chooseQuickAction(list, 5, 6);
        waitFor(() -> "true".equals(server("has", "list", "watchers", "imei", "w"))
                && "true".equals(server("has", "list", "bans", "imei", "w")));
        shadowOf(activity).clickMenuItem(R.id.admin_manage_watchers);
        // Both list screens show the entry as "nickname (imei)".
        assertTrue(((ArrayAdapter<String>) list(next(activity)).getAdapter()).getPosition("Wael (w)") >= 0);
        shadowOf(activity).clickMenuItem(R.id.admin_manage_bans);
        assertTrue(((ArrayAdapter<String>) list(next(activity)).getAdapter()).getPosition("Wael (w)") >= 0);

        shadowOf(activity).clickMenuItem(R.id.admin_change_max_msg);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Runs the main looper so the dialog is shown before its buttons are clicked.
        ShadowLooper.idleMainLooper();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText("400");
        // Enters 400 as the message limit, which the server config then reports as its second
        // number.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server("config").endsWith(" 400"));
        // Zeroing the local limit shows that a new launch reads 400 back from the server.
        ServerConfig.allowedMessageLength = 0;
        launch();
        waitFor(() -> ServerConfig.allowedMessageLength == 400);
    }

    @Test
    public void theRoomsAndRandomButtonsOpenTheirScreens() throws Exception {
        storeUser("me");
        // A poll as "r" makes Rami known to the server, so the random search can find someone.
        server("poll", "imei", "r", "nickname", "Rami");
        RecentMessagesActivity activity = launch().get();
        activity.findViewById(R.id.action_rooms).performClick();
        // The first room row is "General", the first room argument the server was started with.
        assertEquals("General", list(next(activity)).getItemAtPosition(0));
        activity.findViewById(R.id.action_random).performClick();
        Activity random = next(activity);
        // Waits until the searching title changes, then checks that the answer named a partner.
        waitFor(() -> !"يجري البحث...".equals(random.getTitle()));
        assertNotEquals("لا يوجد احد الآن", random.getTitle());
    }
}
