package dc.xyn.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.core.AppConfig;
import app.core.LicenseManager;
import app.network.ProcessHolder;
import app.trigger.ScriptListFragment;
import app.trigger.TaskScheduler;
import app.trigger.TriggerStore;
import dc.xyn.auto.automation.NotificationTriggerService;
import dc.xyn.auto.main.AutoDroidService;
import dc.xyn.auto.main.MainActivity;
import kotlin.Pair;

/** Issue 6: the 13 condition triggers, set from the run-mode dialogs and fired by their events. */
@RunWith(RobolectricTestRunner.class)
public class ConditionTriggerTest {
    private Application app;
    private AutoDroidService service;
    private ScriptListFragment list;

    @Before
    public void setUp() throws Exception {
        app = org.robolectric.RuntimeEnvironment.getApplication();
        // With the first-open flag false, the activity opens the home screen and its script list.
        AppConfig.sharedPrefs.edit().putBoolean("PREF_IS_FIRST_OPEN", false).commit();
        new File(AppConfig.scriptDir).mkdirs();
        Files.write(new File(AppConfig.scriptDir, "a").toPath(), "log('a')".getBytes());
        service = Robolectric.buildService(AutoDroidService.class).create().get();
        // Robolectric does not bind services, so the connect callback is called directly.
        service.onServiceConnected();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The list fragment may be nested inside child fragment managers.
        list = find(activity.getSupportFragmentManager());
        assertNotNull(list);
        // Fresh state: locked, no triggers saved.
        LicenseManager.INSTANCE.setProUnlocked(false);
        // Trigger sets live in singletons that outlast a single test, so every one is emptied
        // here.
        TriggerStore s = TriggerStore.INSTANCE;
        for (java.util.Collection<String> q : java.util.Arrays.asList(s.getScreenOffTriggers(), s.getBatteryChargeTriggers(),
                s.getBatteryDischargeTriggers(), s.getBootCompleteTriggers(), s.getWifiConnectedTriggers(),
                s.getWifiDisconnectedTriggers(), s.getBluetoothConnectedTriggers(), s.getBluetoothDisconnectedTriggers())) {
            q.clear();
        }
        s.getBatteryLvlUpTriggers().clear();
        s.getBatteryLvlDownTriggers().clear();
        s.getKeyCodeTriggers().clear();
        s.getLogcatTriggers().clear();
        NotificationTriggerService.companion.getNotificationTriggerMap().clear();
        // listFiles returns null when the folder does not exist yet.
        File[] saved = new File(AppConfig.scriptRunModeDir).listFiles();
        for (File f : saved == null ? new File[0] : saved) {
            f.delete();
        }
        // A task already runs, so a triggered script stays in the queue behind it.
        TaskScheduler.INSTANCE.getTaskQueue().clear();
        TaskScheduler.INSTANCE.getTaskQueue().add(new Pair<>("busy", null));
    }

    private static ScriptListFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof ScriptListFragment) return (ScriptListFragment) f;
            // Child managers are only walked for fragments that are added.
            ScriptListFragment inner = f.isAdded() ? find(f.getChildFragmentManager()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Run mode > 条件触发 > the trigger at position {@code which}; returns the dialog it opens. */
    private AlertDialog choose(int which) {
        // The negative button of the run-mode dialog opens the list of 13 trigger types. "which"
        // indexes that list.
        ScriptListFragment.openRunModeDialog(list, "a");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(13, types.getListView().getAdapter().getCount());
        types.getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private AlertDialog enter(int which, String text) {
        AlertDialog dialog = choose(which);
        findEdit(dialog).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static EditText findEdit(AlertDialog dialog) {
        return findEdit(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first EditText, or null when the dialog has none.
     */
    private static EditText findEdit(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            EditText found = findEdit(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 × 50 ms = 10 s, idling the main looper each round. Fails if the
        // condition is still false.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idleWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The work handler runs its posts in order. When this countDown runs, everything posted
        // before it has finished. Fails after 20 seconds.
        AppConfig.INSTANCE.getWorkHandler().post(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the system broadcast and tells whether it queued script a. */
    private boolean queuesA(Intent event) throws InterruptedException {
        // Leaves only the "busy" entry. A size of 2 afterwards then means exactly one new entry.
        TaskScheduler.INSTANCE.getTaskQueue().retainAll(java.util.Collections.singleton(new Pair<>("busy", null)));
        app.sendBroadcast(event);
        // Receivers run on the main looper and may post on to the work handler, so both are
        // drained.
        shadowOf(Looper.getMainLooper()).idle();
        idleWork();
        return TaskScheduler.INSTANCE.getTaskQueue().size() == 2
                && "a".equals(TaskScheduler.INSTANCE.getTaskQueue().getLast().getFirst());
    }

    private String label() {
        // The list item for a is either "a" alone or "a" followed by one line per trigger.
        return list.taskListAdapter.items.stream().filter(s -> s.equals("a") || s.startsWith("a\n")).findFirst().orElse("");
    }

    private static Intent wifi(NetworkInfo.State state) {
        // Takes the DetailedState whose name matches the State. This works for CONNECTED,
        // DISCONNECTED and CONNECTING.
        NetworkInfo.DetailedState detail = NetworkInfo.DetailedState.valueOf(state.name());
        NetworkInfo info = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state);
        return new Intent("android.net.wifi.STATE_CHANGE").putExtra("networkInfo", info);
    }

    private static Intent battery(int status, int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", status).putExtra("level", level);
    }

    @Test
    public void eachTriggerIsSetFromTheDialogsShownInTheListAndFiredByItsEvent() throws Exception {
        LicenseManager.INSTANCE.setProUnlocked(true);
        // Marks the listener as enabled, so position 0 asks for a keyword instead of showing the
        // permission prompt.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationTriggerService.class).flattenToString());
        enter(0, "快递");
        // These positions take no input. Choosing them is enough to set the trigger.
        for (int toggle : new int[]{1, 2, 3, 6, 7, 8, 9, 10}) {
            choose(toggle);
        }
        enter(4, "80");
        enter(5, "20");
        AlertDialog key = choose(11);
        // While the key dialog is open, the next key is captured and consumed. VOLUME_UP is key
        // code 24, hence "按键24触发" in the label.
        assertTrue(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        key.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        enter(12, "Boom");
        idleWork();
        // 14 lines are the name "a" plus one line for each of the 13 triggers.
        waitFor(() -> label().split("\n").length == 14);
        String label = label();
        for (String part : new String[]{"通知触发:快递", "充电到80%触发", "掉电到20%触发", "按键24触发", "日志触发:Boom", "开机时触发", "蓝牙连接时触发"}) {
            assertTrue(label, label.contains(part));
        }
        // Saved under ScriptRunMode/ and read back from there.
        assertTrue(new File(AppConfig.scriptRunModeDir, "FILE_SCREEN_OFF_TRIGGER").exists());
        assertTrue(new File(AppConfig.scriptRunModeDir, "FILE_NOTIF_TRIGGER").exists());

        // Each event below depends on the trigger state left by the one before, so the order
        // matters.
        assertTrue(queuesA(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertFalse(queuesA(new Intent(Intent.ACTION_SCREEN_OFF)));   // once per unlock
        assertFalse(queuesA(new Intent(Intent.ACTION_USER_PRESENT)));
        assertTrue(queuesA(new Intent(Intent.ACTION_SCREEN_OFF)));
        // Battery status values follow BatteryManager: 2 charging, 3 discharging, 4 not charging.
        assertTrue(queuesA(battery(2, 79)));                             // charging starts
        // The same status and level again fires nothing.
        assertFalse(queuesA(battery(2, 79)));
        assertTrue(queuesA(battery(2, 80)));                             // rising to 80
        assertTrue(queuesA(battery(4, 20)));                             // falling to 20
        assertTrue(queuesA(battery(3, 21)));                             // unplugged
        assertTrue(queuesA(wifi(NetworkInfo.State.CONNECTED)));
        assertTrue(queuesA(wifi(NetworkInfo.State.DISCONNECTED)));
        // CONNECTING fires neither the connected nor the disconnected trigger.
        assertFalse(queuesA(wifi(NetworkInfo.State.CONNECTING)));
        assertTrue(queuesA(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)));
        assertTrue(queuesA(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)));
        assertTrue(queuesA(new Intent(Intent.ACTION_BOOT_COMPLETED)));

        // Key code.
        TaskScheduler.INSTANCE.getTaskQueue().removeLast();
        assertTrue(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals("a", TaskScheduler.INSTANCE.getTaskQueue().removeLast().getFirst());

        // Notification: the keyword in the title queues a, and the script reads that title.
        Notification n = new Notification.Builder(app, "x").setContentTitle("你的快递到了").setContentText("取件码 1234").build();
        NotificationTriggerService listener = Robolectric.setupService(NotificationTriggerService.class);
        listener.onNotificationPosted(new StatusBarNotification("com.shop", "com.shop", 1, null, 0, 0, n, Process.myUserHandle(), null, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a", TaskScheduler.INSTANCE.getTaskQueue().removeLast().getFirst());
        // The pending trigger keeps the matched title for the script to read.
        assertEquals("你的快递到了", NotificationTriggerService.companion.getPendingTriggers().getFirst().getFirst());

        // Logcat: a line with the keyword queues a with the line as logcatText (stubs/logcat plays logcat).
        waitFor(() -> ProcessHolder.getInstance().getProcess() != null);
        File logFile = new File("/tmp/dc-auto-logcat.txt");
        try (FileWriter w = new FileWriter(logFile, true)) {
            w.write("I/Net: all fine\nE/App: Boom at start\n");
        }
        // Only the line containing the keyword fires. "all fine" does not.
        waitFor(() -> TaskScheduler.INSTANCE.getTaskQueue().size() == 2);
        Pair<String, String> run = TaskScheduler.INSTANCE.getTaskQueue().getLast();
        assertEquals("a", run.getFirst());
        assertEquals("var logcatText='E/App: Boom at start'", run.getSecond());
        // Exact match ("完全匹配") stores keyword + "=" and only a whole equal line fires.
        AlertDialog logcat = choose(12);
        findEdit(logcat).setText("E/App: Boom");
        // In this dialog the negative button is the exact-match choice.
        logcat.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("E/App: Boom=", TriggerStore.INSTANCE.getLogcatTriggers().get("a"));
        TaskScheduler.INSTANCE.getTaskQueue().removeLast();
        try (FileWriter w = new FileWriter(logFile, true)) {
            w.write("E/App: Boom again\nE/App: Boom\n");
        }
        waitFor(() -> TaskScheduler.INSTANCE.getTaskQueue().size() == 2);
        // Gives a late second match time to appear. The size staying 2 shows that "Boom again" did
        // not fire.
        Thread.sleep(300);
        assertEquals(2, TaskScheduler.INSTANCE.getTaskQueue().size());
        assertEquals("var logcatText='E/App: Boom'", TaskScheduler.INSTANCE.getTaskQueue().getLast().getSecond());
        // A blank keyword removes the trigger and stops the reader.
        enter(12, " ");
        assertNull(TriggerStore.INSTANCE.getLogcatTriggers().get("a"));
        assertNull(ProcessHolder.getInstance().getProcess());

        // Key dialog: the other button unbinds.
        choose(11).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TriggerStore.INSTANCE.getKeyCodeTriggers().containsKey("a"));
    }

    @Test
    public void badInputAndMissingAccessAreRefused() {
        LicenseManager.INSTANCE.setProUnlocked(true);
        // Level out of range: nothing saved.
        enter(4, "101");
        assertEquals("无效的输入", ShadowToast.getTextOfLatestToast());
        enter(5, "0");
        assertEquals("无效的输入", ShadowToast.getTextOfLatestToast());
        assertFalse(TriggerStore.INSTANCE.getBatteryLvlUpTriggers().containsKey("a"));
        assertFalse(TriggerStore.INSTANCE.getBatteryLvlDownTriggers().containsKey("a"));
        // An empty listener list means notification access is missing.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        // No notification access: only the permission prompt, whose confirm opens the listener settings.
        AlertDialog prompt = choose(0);
        assertNull(findEdit(prompt));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        // Empty notification keyword: the trigger is cleared.
        NotificationTriggerService.companion.getNotificationTriggerMap().put("a", "x");
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationTriggerService.class).flattenToString());
        enter(0, "  ");
        assertFalse(NotificationTriggerService.companion.getNotificationTriggerMap().containsKey("a"));
    }

    @Test
    public void lockedAppShowsTheLicenceDialogAndSavesNothing() {
        assertFalse(LicenseManager.INSTANCE.isProUnlocked());
        // Positions 1 to 12 each show the licence dialog while the app is locked.
        for (int which = 1; which < 13; which++) {
            AlertDialog shown = choose(which);
            assertNotNull(shown.findViewById(R.id.check_license));
            assertEquals("此功能需要解锁", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(TriggerStore.INSTANCE.getScreenOffTriggers().isEmpty());
        assertTrue(TriggerStore.INSTANCE.getBootCompleteTriggers().isEmpty());
        assertTrue(TriggerStore.INSTANCE.getKeyCodeTriggers().isEmpty());
        assertTrue(TriggerStore.INSTANCE.getLogcatTriggers().isEmpty());
        assertFalse(new File(AppConfig.scriptRunModeDir, "FILE_SCREEN_OFF_TRIGGER").exists());
    }
}
