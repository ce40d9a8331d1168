/*
 * Main conversations screen. On each resume it loads one latest stored message per recent contact
 * from the local chat database, off the UI thread, and shows them in a list. If a user profile
 * exists, it then checks the ban state, starts the chat service and binds to it, so the service
 * can push updates back through onUpdate; without a profile the settings screen opens instead.
 * Tapping a row queues a side-navigation shortcut and opens a private chat, and long-pressing
 * opens a quick-action popup with delete, report and block plus admin-only actions. Binding is
 * undone on pause, stop and destroy, and admin tools are reached through a hidden menu-key counter
 * and an admin options menu.
 */
package me.melsaro;

import GeneralChatModels.ChatDatabaseHelper;
import GeneralChatModels.ChatServices;
import GeneralChatModels.ChatUpdate;
import GeneralChatModels.Message;
import GeneralChatModels.RecentMessagesAdapter;
import GeneralChatModels.User;

import admin.Admin;
import admin.ServerConfig;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.cengalabs.flatui.FlatUI;
import com.cengalabs.flatui.views.FlatButton;
import com.devspark.sidenavigation.SideNavigationItem;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ironsource.mobilcore.MobileCore;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;

import me.melsaro.PrivateIM.PrivateIMActivity;
import me.melsaro.PrivateIM.RandomIMActivity;
import me.melsaro.Rooms.views.RoomsListActivity;

import utils.ActionItem;
import utils.AppUtils;
import utils.ImageConfig;
import utils.MessageQuickAction;
import utils.QuickAction;
import utils.SideQueue;

/**
 * Acts as its own list click, long-click and button listener and as the ChatUpdate callback the
 * bound service calls, so all four paths work on the same shared lists and adapter fields.
 */
public class RecentMessagesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ChatUpdate, View.OnClickListener {
    ImageLoader imageLoader;
    FlatButton logout;
    ImageChooserManager imageChooserManager;
    Tracker tracker;
    MessageQuickAction mQuickAction;
    ProgressDialog updatePic;
    private ChatDatabaseHelper DBHelper;
    private ListView recentMessages;
    private ProgressBar loadRecentProgress;
    private RecentMessagesAdapter recentMessagesAdapter;
    /**
     * Contacts read from the database; replaced by a new empty list at the start of every load, so
     * results never pile up across reloads.
     */
    private ArrayList<User> recentStrangers = new ArrayList<User>();
    /**
     * Holds at most one message per entry in recentStrangers, in the same order; row positions
     * from the list view index straight into this list in onItemClick.
     */
    private ArrayList<Message> recentMessagesArrayList = new ArrayList<Message>();
    /**
     * mIsBound records that bindService was requested, while mBoundService stays null until
     * onServiceConnected runs, so for a short time the two can disagree.
     */
    private ChatServicesService mBoundService;
    private boolean mIsBound;
    private View actionRooms;
    private View actionRandom;
    User currentUser;
    ChatServices chatServices;
    /* * * * * ADMIN FEATURES * * * * */
    private int adminSecret = 0;
    /* * * * * * * * * * * * * * * * **/
    ProgressDialog loadDialog;
    /* * * * * * APP CONFIG * * * * ***/
    ServerConfig config;
    /**
     * Wires this activity into the service once the binding completes; from then on the service
     * can call onUpdate until doUnbindService unregisters it.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundService = ((ChatServicesService.LocalBinder) service).getService();
            mBoundService.setCurrentActivity(RecentMessagesActivity.this);
            mBoundService.registerListener(RecentMessagesActivity.this);
            // Telling the mBoundService what is the current activity for updating..
            // Register for updates
        }

        public void onServiceDisconnected(ComponentName className) {
            // Drops the reference when the service goes away unexpectedly; the null check in
            // doUnbindService relies on this.
            mBoundService = null;
        }
    };

    /**
     * Undoes what onServiceConnected set up, then releases the binding. It is called from onPause,
     * onStop and onDestroy, and the mIsBound guard turns the later calls into no-ops, since
     * unbindService on a connection that is not bound throws.
     */
    void doUnbindService() {
        if (mIsBound) {
            // Null when unbinding happens before the connection callback arrived; in that case
            // only the binding itself is released.
            if (mBoundService != null) {
                mBoundService.currentPrivateIMEI = "";
                mBoundService.setCurrentActivity(null);
                mBoundService.unregisterListener();
            }
            unbindService(mConnection);
            mIsBound = false;
        }


    }

    /**
     * Marks binding as requested at once. BIND_AUTO_CREATE would create the service if needed, but
     * PrepareEverything has already started it, so the service outlives this binding.
     */
    void doBindService() {
        bindService(new Intent(RecentMessagesActivity.this,
                ChatServicesService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        FlatUI.initDefaultValues(this);
        FlatUI.setDefaultTheme(FlatUI.GRAPE);
        setContentView(R.layout.activity_messages);

        // Shown at creation and dismissed in onResume on both branches, so it covers only the
        // setup between these two callbacks.
        loadDialog = ProgressDialog.show(RecentMessagesActivity.this, "يرجی الانتظار", "جاري تهيئة اعداداتك");


        imageLoader = ImageLoader.getInstance();
        imageLoader.init(new ImageConfig(getApplicationContext()).getConfig());
        loadRecentProgress = findViewById(R.id.load_recent_progress);
        config = new ServerConfig(getApplicationContext());
        config.getServerConfig();

        DBHelper = new ChatDatabaseHelper(this);


        // Connect UI Views with controllers
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(FlatUI.getActionBarDrawable(this, FlatUI.GRAPE, false));
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>المحادثات</font>"));
        actionBar.setIcon(R.drawable.ic_launcher);
        recentMessages = findViewById(R.id.messages_recent);
        recentMessages.setOnItemClickListener(this);
        recentMessages.setOnItemLongClickListener(this);

        actionRooms = findViewById(R.id.action_rooms);
        actionRooms.setBackgroundResource(R.drawable.roomsicon);

        actionRandom = findViewById(R.id.action_random);
        actionRandom.setBackgroundResource(R.drawable.randomicon);

        // Main Actions
        actionRooms.setOnClickListener(this);
        actionRandom.setOnClickListener(this);

        // The tracker comes from the application object, and the screen name set next applies to
        // every later hit sent through it.
        tracker = ((ApplicationClass) getApplication()).getTracker(ApplicationClass.TrackerName.APP_TRACKER);

        // [Start Analytics]
        // Set screen name.
        tracker.setScreenName("Main Menu");

        // Send a screen view.
        tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
    }

    /**
     * Runs on the background thread of GetRecentMessages. It turns each of the cursor's rows into
     * a User, advancing with moveToNext after each row, and appends it to recentStrangers, which
     * onPreExecute has just emptied. The cursor is closed before the ad calls that follow.
     */
    private void prepareRecentStrangers() {
        Cursor strangers = DBHelper.fetchRecentStrangers();


        for (int index = 0; index < strangers.getCount(); index++) {
            User recentStranger = new User();
            recentStranger.setImei(strangers.getString(strangers.getColumnIndex("imei")));
            recentStranger.setNickname(strangers.getString(strangers.getColumnIndex("nickname")));
            recentStranger.setAvatar(strangers.getString(strangers.getColumnIndex("avatar")));
            recentStranger.setLastInteraction(strangers.getString(strangers.getColumnIndex("last_interaction")));
            recentStrangers.add(recentStranger);
            strangers.moveToNext();
        }
        strangers.close();

        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", 133);
        Appodeal.show(this, 16);
    }

    /**
     * Every resume reloads the list and reruns setup, so coming back from another screen shows
     * fresh data and rebinds the service that onPause unbound.
     */
    @Override
    protected void onResume() {
        super.onResume();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        new GetRecentMessages().execute();

        MobileCore.init(this, getString(R.string.mobilecorehash), MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.NATIVE_ADS,
                MobileCore.AD_UNITS.STICKEEZ, MobileCore.AD_UNITS.DIRECT_TO_MARKET);
        MobileCore.setStickeezPositionBelowView(this, R.id.mobile_core_stickee);
        MobileCore.showStickee(this, MobileCore.AD_UNIT_TRIGGER.GAME_LEVEL_END_WIN);

        // Without a stored user there is nothing to connect as, so the settings screen opens and
        // the service is neither started nor bound. The first branch runs on a later resume once a
        // user is stored.
        if (new AppUtils(getApplicationContext()).isUserSet()) {
            currentUser = new AppUtils(getApplicationContext()).getUser();
            loadDialog.dismiss();
            new PrepareEverything().execute();
        } else {
            loadDialog.dismiss();
            Intent userSettings = new Intent(RecentMessagesActivity.this, UserSettingsActivitiy.class);
            startActivity(userSettings);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }
    }

    /**
     * Looks up the latest stored message for each stranger in order and pairs it with that User.
     * Any exception leaves the whole loop: messages added so far are kept, and the load still
     * completes with a shorter list.
     */
    private void prepareRecentMessages() {
        try {
            for (User user : recentStrangers) {
                Cursor msgs = DBHelper.fetchRecentMessagesByIMEI(user.getImei());
                try {
                    Message msg = new Message(msgs.getString(msgs.getColumnIndex("message")),
                            user, msgs.getString(msgs.getColumnIndex("time")));
                    recentMessagesArrayList.add(msg);
                } finally {
                    msgs.close();
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Adds a private-chat shortcut for the tapped contact to the shared side queue, unless
     * contains reports an equal item, then opens that contact's chat by IMEI and finishes this
     * screen. Example: with 4 queued items and a new contact, it is simply appended, making 5.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Check for private message queue size
        if (SideQueue.recentConvos.size() >= 10) {
            // With 10 or more queued entries the head is removed when one more is added, which
            // keeps the queue at 10.
            SideNavigationItem item = new SideNavigationItem();
            item.setPrivate(true);
            item.setId(1111111111);
            item.setText("محادثة خاصة مع " + recentMessagesArrayList.get(position).getUser().getNickname());
            item.setImei(recentMessagesArrayList.get(position).getUser().getImei());

            // The head is removed only when the new item is really added, so tapping a contact
            // that is already queued does not shrink the queue.
            if (!SideQueue.recentConvos.contains(item)) {
                SideQueue.recentConvos.remove();
                SideQueue.recentConvos.add(item);
            }
        } else {
            SideNavigationItem item = new SideNavigationItem();
            item.setPrivate(true);
            item.setId(1111111111);
            item.setText("محادثة خاصة مع " + recentMessagesArrayList.get(position).getUser().getNickname());
            item.setImei(recentMessagesArrayList.get(position).getUser().getImei());
            if (!SideQueue.recentConvos.contains(item))
                SideQueue.recentConvos.add(item);
        }

        Intent startConvo = new Intent(RecentMessagesActivity.this, PrivateIMActivity.class);
        startConvo.putExtra("imei", recentMessagesArrayList.get(position).getUser().getImei());
        startActivity(startConvo);
        // Finishing removes this screen from the back stack, so Back from the chat screen does not
        // return here.
        finish();
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    /**
     * Called by the bound service. Type 1 starts a fresh load and other types are ignored; a new
     * task is created per call because an AsyncTask instance can execute only once.
     */
    @Override
    public void onUpdate(int type) {
        if (type == 1) {
            new GetRecentMessages().execute();
        }
    }

    /**
     * Wraps the long-pressed adapter item in a fresh quick-action popup, fills its items and shows
     * it anchored to the row. Returning true consumes the event, so no item click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        mQuickAction = new MessageQuickAction(getApplicationContext(),
                recentMessagesAdapter.getItem(position));

        prepareQuickAction();
        mQuickAction.show(view);
        return true;
    }

    /**
     * Builds six items but always adds only delete (1), report (2) and local block (6); add admin
     * (3), add watcher (4) and global block (5) are added only while Admin.isAdmin is set. The
     * listener's switch dispatches on these numeric IDs, so an ID and its case must change
     * together.
     */
    private void prepareQuickAction() {
        ActionItem deleteItem = new ActionItem(1,
                "إحذف " + mQuickAction.getMessage().getUser().getNickname(),
                getResources().getDrawable(R.drawable.delete_user));
        ActionItem reportItem = new ActionItem(2,
                "ارسل تقرير " + mQuickAction.getMessage().getUser().getNickname(),
                getResources().getDrawable(R.drawable.report_user));

        ActionItem addAdmin = new ActionItem(3,
                "اضف ادمن" + mQuickAction.getMessage().getUser().getNickname(),
                getResources().getDrawable(R.drawable.addroom));
        ActionItem addWatcher = new ActionItem(4,
                "اضف مراقب" + mQuickAction.getMessage().getUser().getNickname(),
                getResources().getDrawable(R.drawable.addroom));
        ActionItem globalBlock = new ActionItem(5,
                "حظر عام" + mQuickAction.getMessage().getUser().getNickname(),
                getResources().getDrawable(R.drawable.addroom));
        ActionItem localBlock = new ActionItem(6,
                "حظر خاص" + mQuickAction.getMessage().getUser().getNickname(),
                getResources().getDrawable(R.drawable.addroom));

        mQuickAction.addActionItem(deleteItem);
        mQuickAction.addActionItem(reportItem);
        mQuickAction.addActionItem(localBlock);
        if (Admin.isAdmin) {
            mQuickAction.addActionItem(addAdmin);
            mQuickAction.addActionItem(addWatcher);
            mQuickAction.addActionItem(globalBlock);
        }

        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                switch (actionId) {
                    case 1:
                        // Deletion goes through a confirmation dialog instead of acting at once.
                        confirmDelete(mQuickAction.getMessage().getUser());
                        break;
                    case 2:
                        Toast.makeText(getApplicationContext(), "الرجاء الانتظار...يتم ارسال التقرير",
                                Toast.LENGTH_SHORT).show();
                        ChatServices chatServices = new ChatServices(RecentMessagesActivity.this);
                        // The success toast appears only when reportUser returns USER_REPORTED;
                        // any other result shows nothing beyond the waiting toast.
                        if (chatServices.reportUser(mQuickAction.getMessage().getUser()) == ChatServices.USER_REPORTED)
                            Toast.makeText(getApplicationContext(), "لقد تم ارسال التقرير", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        new ChatServices(RecentMessagesActivity.this).addAdmin(mQuickAction.getMessage().getUser());
                        Toast.makeText(getApplicationContext(), "لقد تمت الاضافة", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        new ChatServices(RecentMessagesActivity.this).addWatcher(mQuickAction.getMessage().getUser());
                        Toast.makeText(getApplicationContext(), "لقد تمت الاضافة", Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        Toast.makeText(getApplicationContext(), "الرجاء الانتظار...يتم الحظر ", Toast.LENGTH_SHORT).show();
                        new ChatServices(RecentMessagesActivity.this).banUser(mQuickAction.getMessage().getUser());
                        break;
                    case 6:
                        // Local block passes only the IMEI, unlike the other actions, which pass
                        // the whole User.
                        new ChatServices(RecentMessagesActivity.this).blockOrDeleteUser(mQuickAction.getMessage().getUser().getImei());
                        Toast.makeText(getApplicationContext(), "الرجاء الانتظار...يتم الحظر ", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Unbinding on pause stops service updates while another screen is in front; the resume path
     * binds again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        doUnbindService();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        doUnbindService();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        doUnbindService();
    }

    /**
     * On confirmation the contact is blocked, its stored data is deleted and its row is removed
     * from the adapter; the database is opened just for the delete and closed right after. The
     * dialog is not cancelable, so the user must pick one of the two buttons.
     */
    private void confirmDelete(final User stranger) {
        // Opening a dialog to confirm deletion
        AlertDialog.Builder alert = new AlertDialog.Builder(RecentMessagesActivity.this);

        alert.setTitle("الحذف");
        alert.setMessage("إذا قمت بحذف هذه الرسالة, لن يكون بامكانك التحدث مع " + stranger.getNickname()
                + " مرة اخری");
        alert.setCancelable(false);

        alert.setPositiveButton("تاكيد", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                new AppUtils(getApplicationContext()).blockUser(stranger.getImei());
                DBHelper.open();
                // Uses the IMEI from the current quick-action message, which belongs to the same
                // user passed in as stranger from case 1.
                DBHelper.deleteStranger(mQuickAction.getMessage().getUser().getImei());
                DBHelper.close();
                recentMessagesAdapter.remove(mQuickAction.getMessage());
                // Reassigning the adapter makes the list redraw without the removed row.
                recentMessages.setAdapter(recentMessagesAdapter);
                recentMessages.invalidate();
            }
        });

        alert.setNegativeButton("لا اريد حذف هذه الرسالة", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Any other view ID leaves intent null and does nothing. For the two actions, the analytics
     * stop is reported before this activity finishes, so the screen's tracking ends here.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;

        switch (view.getId()) {
            case R.id.action_rooms:
                GoogleAnalytics.getInstance(this).reportActivityStop(this);
                intent = new Intent(RecentMessagesActivity.this, RoomsListActivity.class);
                break;
            case R.id.action_random:
                GoogleAnalytics.getInstance(this).reportActivityStop(this);
                intent = new Intent(RecentMessagesActivity.this, RandomIMActivity.class);
                break;
        }

        if (intent != null) {
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // Admin items are inflated first into the same Menu and the main items after them, so
        // admins get both sets.
        if (new Admin(this).amIAdminUser()) {
            inflater.inflate(R.menu.admin_menu, menu);
        }

        inflater.inflate(R.menu.main_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings:
                Intent openSettings = new Intent(RecentMessagesActivity.this, UserSettingsActivitiy.class);
                openSettings.putExtra("edit", true);
                startActivity(openSettings);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
                finish();
                break;

            // Both length options share editMaxConfig, which picks the setting by the constant
            // passed in.
            case R.id.admin_change_max_nickname:
                editMaxConfig(Admin.EDIT_MAX_NAME_LEN);
                break;

            case R.id.admin_change_max_msg:
                editMaxConfig(Admin.EDIT_MAX_MSG_LEN);
                break;

            case R.id.admin_manage_watchers:
                Intent manageWatchers = new Intent(this, WatchersListActivity.class);
                startActivity(manageWatchers);
                break;

            case R.id.admin_manage_bans:
                Intent manageBans = new Intent(this, BlockedListActivity.class);
                startActivity(manageBans);
                break;
        }

        // Returns true for every item, including ones no case handles.
        return true;
    }


    /**
     * adminSecret counts menu-key releases. The 11th release, when the count first exceeds 10,
     * asks the server whether this user is an admin and a watcher, then sets the count to -1000,
     * so another query needs 1011 more presses. Earlier presses only show the watcher toast when
     * it applies; for an admin, handled becomes false, so the event is reported as not consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            adminSecret++;
            if (adminSecret > 10) {
                adminSecret = -1000;
                chatServices = new ChatServices(this);
                chatServices.askServerIfUserIsAdmin(currentUser.getImei());
                chatServices.askServerIfUserIsWatcher(currentUser.getImei());
            } else {
                if (new Admin(this).amIAdminUser()) {
                    if (new Admin(this).amIWatcherUser()) {
                        Toast.makeText(getApplicationContext(), "انت عضو مصرح له بالمراقبة, تنبيه وحظر المستخدمين"
                                , Toast.LENGTH_LONG).show();
                    }
                    handled = false;
                } else if (new Admin(this).amIWatcherUser()) {
                    Toast.makeText(getApplicationContext(), "انت عضو مصرح له بالمراقبة, تنبيه وحظر المستخدمين"
                            , Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Keys other than menu keep the default handling.
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }

    /**
     * The positive button gets a null listener in the builder and is rewired after show, because a
     * button set through the builder always dismisses the dialog. Here the dialog stays open on
     * non-numeric input: parseInt throws and the handler returns before dismiss. Example: entering
     * 40 for EDIT_MAX_NAME_LEN sets allowedNicknameLength to 40, sends the config and closes the
     * dialog.
     */
    private void editMaxConfig(final int what) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        layout.addView(input);

        final AlertDialog d = new AlertDialog.Builder(this)
                .setView(layout)
                .setTitle("يرجی تحديد الطول")
                .setPositiveButton("حفظ وتعميم", null)
                .setCancelable(false)
                .setNegativeButton("الغاء", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
        d.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns null until the dialog is shown, which is why the wiring
                // happens in onShow.
                Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try {
                            if (what == Admin.EDIT_MAX_NAME_LEN) {
                                ServerConfig.allowedNicknameLength = Integer.parseInt(input.getText().toString());
                                config.setAppConfigOnServer(config);
                            } else if (what == Admin.EDIT_MAX_MSG_LEN) {
                                ServerConfig.allowedMessageLength = Integer.parseInt(input.getText().toString());
                                config.setAppConfigOnServer(config);
                            }
                        } catch (NumberFormatException notANumber) {
                            return;
                        }
                        d.dismiss();
                    }
                });
            }
        });
        d.show();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    /**
     * 130 random bits written in base 32 give at most 26 characters, since each base-32 digit
     * carries 5 bits.
     */
    public String newRandomImei() {
        return new BigInteger(130, new SecureRandom()).toString(32);
    }

    /**
     * Reload sequence: onPreExecute shows the spinner, opens the database and swaps in empty lists
     * on the UI thread; doInBackground fills them; onPostExecute builds a new adapter over the
     * result and hides the spinner.
     */
    private class GetRecentMessages extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadRecentProgress.setVisibility(View.VISIBLE);
            DBHelper.open();
            recentStrangers = new ArrayList<>();
            recentMessagesArrayList = new ArrayList<>();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            recentMessagesAdapter = new RecentMessagesAdapter(getApplicationContext(), recentMessagesArrayList);
            recentMessages.setAdapter(recentMessagesAdapter);
            loadRecentProgress.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            prepareRecentStrangers();
            prepareRecentMessages();
            return null;
        }
    }

    /**
     * Setup once a user is known: onPreExecute makes sure a progress dialog is up and asks about
     * the ban state, doInBackground starts the chat service, and onPostExecute binds to it.
     * Starting before binding keeps the service running after this activity unbinds.
     */
    class PrepareEverything extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onResume dismissed the dialog just before running this task, so a new one is
            // normally shown here.
            if (!loadDialog.isShowing())
                loadDialog = ProgressDialog.show(RecentMessagesActivity.this, "يرجی الانتظار",
                        "يجري الاتصال");
            new ChatServices(RecentMessagesActivity.this).isUserBanned(currentUser.getImei());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Binding only after startService means onServiceConnected attaches to the instance
            // that is already started.
            doBindService();

            if (loadDialog.isShowing())
                loadDialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Intent serviceIntent = new Intent(getApplicationContext(), ChatServicesService.class);
            getApplicationContext().startService(serviceIntent);
            return null;
        }
    }
}
