package dc.xyn.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.ads.AdManager;
import app.core.AppConfig;
import app.log.LogKt;
import app.network.AccessibilityHelper;
import app.script.bridge.WebViewManager;
import app.trigger.TaskScheduler;
import app.trigger.TouchInjector;
import app.trigger.ViewFinder;
import dc.xyn.auto.bean.ViewObj;
import app.trigger.TriggerStore;
import dc.xyn.auto.main.AutoDroidService;
import dc.xyn.auto.main.MainActivity;
import kotlin.Pair;

/** Issue 3: the accessibility service, the view finder and touch injector, the broadcast commands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccessibilityServiceTest {
    private Application app;
    private ServiceController<AutoDroidService> controller;
    private AutoDroidService service;
    private AccessibilityNodeInfo button;
    private AccessibilityNodeInfo field;

    @Before
    public void setUp() throws Exception {
        app = org.robolectric.RuntimeEnvironment.getApplication();
        // Every test checks the shared log buffer with contains, so it is emptied first; otherwise
        // text left by an earlier test could satisfy a check.
        LogKt.logBuffer.setLength(0);
        AppConfig.isLogRuntime = true;
        // The task queue is a shared singleton, so it is cleared here; otherwise the exact sizes
        // checked below, such as 1 and 2, would count tasks left by other tests.
        TaskScheduler.INSTANCE.getTaskQueue().clear();
        WebViewManager.INSTANCE.setStopped(false);
        // Script a is written before the service starts, because every trigger, schedule and
        // broadcast below names it.
        new File(AppConfig.scriptDir).mkdirs();
        Files.write(new File(AppConfig.scriptDir, "a").toPath(), "log('a')".getBytes());
        controller = Robolectric.buildService(AutoDroidService.class).create();
        service = controller.get();
        // A saved daily schedule, armed again when the service connects.
        TaskScheduler.INSTANCE.getScheduleMap().put("a", "08:00:00");
        // The schedule entry must be in the map before connecting, because the first test expects
        // connecting to arm it again.
        service.onServiceConnected();
        // A window: root > [button "确定" id ok at (100,200)-(300,260), edit field id name]
        AccessibilityNodeInfo root = node(null, "android:id/content", new Rect(0, 0, 1080, 1920));
        button = node("确定", "com.example:id/ok", new Rect(100, 200, 300, 260));
        button.setLongClickable(true);
        field = node(null, "com.example:id/name", new Rect(0, 300, 1080, 400));
        shadowOf(root).addChild(button);
        shadowOf(root).addChild(field);
        // Every finder call in these tests searches this tree, so both children are attached
        // before it is set.
        shadow().setRootInActiveWindow(root);
    }

    /**
     * Each node is visible, with text, id and bounds, because the finder matches on all three; the
     * rect search relies on the bounds.
     */
    private static AccessibilityNodeInfo node(String text, String id, Rect bounds) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setText(text);
        n.setViewIdResourceName(id);
        n.setClassName("android.widget.TextView");
        n.setPackageName("com.example");
        n.setBoundsInScreen(bounds);
        n.setVisibleToUser(true);
        return n;
    }

    private ShadowAccessibilityService shadow() {
        // The shadow records global actions and dispatched gestures, which the tests count.
        return (ShadowAccessibilityService) org.robolectric.shadow.api.Shadow.extract(service);
    }

    /** Sends a broadcast as adb would and waits until the work thread has run the command. */
    private void perform(Intent intent) throws Exception {
        app.sendBroadcast(intent);
        // Receivers run on the main thread, so the looper must be idled before the command can
        // reach the work handler.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // The work handler runs posts in order, so this countdown can only fire after the command
        // posted before it has finished.
        AppConfig.INSTANCE.getWorkHandler().post(done::countDown);
        // Twenty seconds allows for the finder's retries, which can take seconds before a command
        // fails.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Anything the command posted back to the main thread, such as a toast or an activity
        // start, runs here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This polls up to 200 times at 50 ms, about 10 seconds. The main looper is idled on each
        // pass so main-thread work can go on, and the final assert fails if the condition never
        // held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String log() {
        return LogKt.logBuffer.toString();
    }

    @Test
    public void connectedServiceIsForegroundRegistersReceiverAndRearmsSchedules() throws Exception {
        assertTrue(AutoDroidService.getServiceState().getValue());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("id_channel_dc_auto", n.getChannelId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // Schedules are armed off the test thread, so the log is polled rather than read once.
        waitFor(() -> log().contains("设置每天定时运行脚本: a"));

        // The condition receiver hears the system broadcasts until the service is destroyed.
        TaskScheduler.INSTANCE.getTaskQueue().add(new Pair<>("busy", null));
        TriggerStore.INSTANCE.getBluetoothConnectedTriggers().add("a");
        perform(new Intent("android.bluetooth.device.action.ACL_CONNECTED"));
        assertEquals("a", TaskScheduler.INSTANCE.getTaskQueue().getLast().getFirst());
        controller.destroy();
        assertFalse(AutoDroidService.getServiceState().getValue());
        // After the queued a is removed, only busy is left, so a size of 1 after the next
        // broadcast shows the receiver no longer hears it.
        TaskScheduler.INSTANCE.getTaskQueue().removeLast();
        perform(new Intent("android.bluetooth.device.action.ACL_CONNECTED"));
        assertEquals(1, TaskScheduler.INSTANCE.getTaskQueue().size());

        // Off: getInstance logs, toasts and throws.
        String msg = app.getString(R.string.error_call_without_start);
        try {
            AutoDroidService.getInstance();
            fail();
        } catch (Exception e) {
            assertEquals(msg, e.getMessage());
        }
        // The toast is shown through the main looper, so it cannot be read until the looper has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log().contains(msg));
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void windowStateEventReachesAdManager() throws Exception {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example");
        event.setClassName("com.example.SplashActivity");
        service.onAccessibilityEvent(event);
        // The event is handled off the test thread, so the page is polled.
        waitFor(() -> "com.example.SplashActivity".equals(AdManager.INSTANCE.getCurrentPage()));
        assertEquals("com.example", AdManager.INSTANCE.getCurrentPackage());
    }

    @Test
    public void performBroadcastFindsClicksTypesAndGoesBack() throws Exception {
        perform(new Intent("DC_AUTO_PERFORM").putExtra("click_view_by_text", "确定"));
        // A match by text acts on the node itself. No gesture is used, which is why the gesture
        // count below is only 2 after two coordinate commands.
        assertEquals(AccessibilityNodeInfo.ACTION_CLICK, (int) shadowOf(button).getPerformedActions().get(0));

        perform(new Intent("DC_AUTO_PERFORM").putExtra("find_view_by_id", "com.example:id/name"));
        // The id is printed JSON-escaped, with the slash written as \/, so the expected text
        // carries the backslash.
        assertTrue(log(), log().contains("\"id\": \"com.example:id\\/name\""));

        // The partial id id/name still matches the full resource name com.example:id/name.
        perform(new Intent("DC_AUTO_PERFORM").putExtra("input_view_by_id", "id/name").putExtra("text", "hi"));
        assertEquals("hi", shadowOf(field).getPerformedActionsWithArgs().get(0).second
                .getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString());
        perform(new Intent("DC_AUTO_PERFORM").putExtra("long_click_view_by_text", "确定"));
        assertTrue(shadowOf(button).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_LONG_CLICK));

        // perform_action 1 is the value of GLOBAL_ACTION_BACK.
        perform(new Intent("DC_AUTO_PERFORM").putExtra("perform_action", "1"));
        assertEquals(AccessibilityService.GLOBAL_ACTION_BACK, (int) shadow().getGlobalActionsPerformed().get(0));

        // A click or scroll by coordinates goes through gesture dispatch, and the scroll's stroke
        // takes its length from time, here 300 ms.
        perform(new Intent("DC_AUTO_PERFORM").putExtra("click", "").putExtra("x", 5).putExtra("y", 6));
        perform(new Intent("DC_AUTO_PERFORM").putExtra("scroll", "").putExtra("xy", new int[]{1, 2, 3, 4, 5, 6}).putExtra("time", 300L));
        assertEquals(2, shadow().getGesturesDispatched().size());
        assertEquals(300L, shadow().getGesturesDispatched().get(1).description().getStroke(0).getDuration());

        perform(new Intent("DC_AUTO_PERFORM").putExtra("long_click", "").putExtra("x", 5).putExtra("y", 6));
        // A long click given no time lasts 1000 ms.
        assertEquals(1000L, shadow().getGesturesDispatched().get(2).description().getStroke(0).getDuration());
        // The log is cleared because the earlier find_view_by_id output also contained id/name,
        // which would spoil the negative check.
        LogKt.logBuffer.setLength(0);
        // With x2 1080 and y2 280, the rect reaches below the button's bottom at 260 but stops
        // short of the field's top at 300. Only the button is reported.
        perform(new Intent("DC_AUTO_PERFORM").putExtra("find_view_in_rect", "").putExtra("x2", 1080).putExtra("y2", 280));
        assertTrue(log().contains("\"text\": \"确定\"") && !log().contains("id\\/name"));
        perform(new Intent("DC_AUTO_PERFORM").putExtra("print_all", ""));
        assertTrue(log().contains("打印全部View") && log().contains("id\\/name"));
        perform(new Intent("DC_AUTO_PERFORM").putExtra("wake_screen", ""));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        perform(new Intent("DC_AUTO_PERFORM").putExtra("open_app", app.getPackageName()).putExtra("activity", MainActivity.class.getName()));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Not on screen: after its retries the finder logs that nothing was found, and nothing is tapped.
        perform(new Intent("DC_AUTO_PERFORM").putExtra("click_view_by_text", "取消"));
        assertTrue(log().contains("找不到View: 取消"));
        assertEquals(3, shadow().getGesturesDispatched().size());
        // A broadcast with no known extra does nothing.
        perform(new Intent("DC_AUTO_PERFORM"));
        assertEquals(3, shadow().getGesturesDispatched().size());
    }

    @Test
    public void runPushTimeoutAndEnableBroadcasts() throws Exception {
        TaskScheduler.INSTANCE.getTaskQueue().add(new Pair<>("busy", null));
        perform(new Intent("DC_AUTO_RUN").putExtra("DC_AUTO_KEY_TASK_NAME", "a"));
        assertEquals("a", TaskScheduler.INSTANCE.getTaskQueue().removeLast().getFirst());
        perform(new Intent("DC_AUTO_PUSH").putExtra("DC_AUTO_KEY_TASK_NAME", "a"));
        assertEquals("a", TaskScheduler.INSTANCE.getTaskQueue().removeLast().getFirst());
        perform(new Intent("DC_AUTO_ENABLE_SERVICE"));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Timeout stops only the task that is running.
        TaskScheduler.INSTANCE.getCurrentTaskLiveData().setValue("a");
        // The name b does not match the running task a, so nothing is stopped or logged.
        perform(new Intent("DC_AUTO_TIMEOUT").putExtra("DC_AUTO_KEY_TASK_NAME", "b"));
        assertFalse(log().contains("任务超时"));
        perform(new Intent("DC_AUTO_TIMEOUT").putExtra("DC_AUTO_KEY_TASK_NAME", "a"));
        assertTrue(log().contains("a 任务超时，停止运行!!"));
    }

    @Test
    public void viewReadBackFromItsTextFindsItsStyledNode() throws Exception {
        // The spanned text is a different CharSequence type from the String searched for, so a
        // match has to compare the text content.
        button.setText(new SpannableString("确定"));
        ViewObj found = ViewFinder.INSTANCE.findViewByText("确定", 0, 0L, 0);
        // The view is turned into its string form and parsed back, and the parsed copy must still
        // locate the same node and click it.
        ViewObj parsed = new ViewObj(found.toString());
        assertEquals(button, ViewFinder.INSTANCE.findNode(parsed, 0, 0L, 0));
        assertTrue(TouchInjector.INSTANCE.processView(parsed));
        assertEquals(AccessibilityNodeInfo.ACTION_CLICK, (int) shadowOf(button).getPerformedActions().get(0));
    }

    @Test
    public void keyDownRunsBoundScriptOrFillsTheCaptureDialog() {
        TaskScheduler.INSTANCE.getTaskQueue().add(new Pair<>("busy", null));
        TriggerStore.INSTANCE.getKeyCodeTriggers().put("a", KeyEvent.KEYCODE_VOLUME_UP);
        // A bound key returns true, consuming the event, and queues its script behind busy.
        assertTrue(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals("a", TaskScheduler.INSTANCE.getTaskQueue().getLast().getFirst());
        // An unbound key returns false, leaving the event to the system, and queues nothing, so
        // the size stays 2.
        assertFalse(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(2, TaskScheduler.INSTANCE.getTaskQueue().size());
        // The trigger map is shared, so the binding is removed to keep it out of other tests.
        TriggerStore.INSTANCE.getKeyCodeTriggers().remove("a");
    }

    @Test
    public void rootStartWithoutSuReportsFailure() throws Exception {
        // With the pref removed, a true value read later can only come from the neutral button.
        AppConfig.sharedPrefs.edit().remove("PREF_ENABLE_SERVICE_WITH_ROOT").commit();
        AccessibilityHelper.INSTANCE.showAccessibilityDialog(app);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button only opens the accessibility settings screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        AccessibilityHelper.INSTANCE.showAccessibilityDialog(app);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppConfig.sharedPrefs.getBoolean("PREF_ENABLE_SERVICE_WITH_ROOT", false));
        // Root start fails in this environment, and the failure is reported by a toast from off
        // the main thread, so it is polled.
        waitFor(() -> "Root开启服务失败，请检查本软件是否有Root权限".equals(ShadowToast.getTextOfLatestToast()));

        // A one-slot array lets the callback hand its result to the test thread.
        Boolean[] result = {null};
        AccessibilityHelper.INSTANCE.toggleService(false, ok -> {
            result[0] = ok;
            return kotlin.Unit.INSTANCE;
        });
        waitFor(() -> result[0] != null);
        assertFalse(result[0]);
        // A failed root toggle starts no activity; it does not fall back to the settings screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
