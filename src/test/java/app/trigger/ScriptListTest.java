package app.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import a.v.FileUtils;
import app.core.AppConfig;
import app.log.LogKt;
import dc.xyn.auto.R;
import dc.xyn.auto.automation.TaskTriggerFloatView;
import dc.xyn.auto.main.AutoDroidService;
import dc.xyn.auto.main.DroidReceiver;
import dc.xyn.auto.main.MainActivity;

/** Issue 5: the script list tab, driven from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ScriptListTest {
    private ActivityController<MainActivity> controller;
    private ScriptListFragment list;

    @Before
    public void home() throws Exception {
        // commit writes synchronously, so first-open is skipped and the task switch is on before
        // the activity is built.
        AppConfig.sharedPrefs.edit().putBoolean("PREF_IS_FIRST_OPEN", false).putBoolean("task_toggle", true).commit();
        File[] old = AppConfig.scriptFolder.listFiles();
        // Empties the script folder so each test starts with exactly a and b.
        if (old != null) for (File f : old) f.delete();
        AppConfig.scriptFolder.mkdirs();
        write("a", "var x = 1;");
        write("b", "var y = 2;");
        // Schedules, triggers and the queue live in singletons that outlive a single test, so all
        // are cleared.
        TaskScheduler.INSTANCE.getScheduleMap().clear();
        TriggerStore t = TriggerStore.INSTANCE;
        for (Map<?, ?> m : new Map<?, ?>[]{t.getLogcatTriggers(), t.getKeyCodeTriggers(), t.getBatteryLvlUpTriggers(), t.getBatteryLvlDownTriggers()}) m.clear();
        for (java.util.Collection<?> q : java.util.List.of(t.getBluetoothConnectedTriggers(), t.getBluetoothDisconnectedTriggers(), t.getWifiConnectedTriggers(),
                t.getWifiDisconnectedTriggers(), t.getScreenOffTriggers(), t.getBatteryChargeTriggers(), t.getBatteryDischargeTriggers(), t.getBootCompleteTriggers())) q.clear();
        TaskScheduler.INSTANCE.getTaskQueue().clear();
        TaskScheduler.INSTANCE.setTaskToggle(true);
        // Log assertions count lines, so earlier runs must not remain in the buffer.
        LogKt.clearLog();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The list fragment may be nested, so find searches child fragment managers too.
        list = find(controller.get().getSupportFragmentManager());
        assertNotNull(list);
        settle();
    }

    @After
    public void stop() throws Exception {
        // A finished script clears the current task on the work thread after its last log line:
        // let that land before the next test starts.
        settle();
        // A service set by one test must not carry into the next.
        AutoDroidService.instance = null;
    }

    @Test
    public void listShowsScriptsAndNewScriptIsCreatedOnce() throws Exception {
        assertEquals("[a, b]", items().toString());
        clickNew("c");
        assertTrue(new File(AppConfig.scriptDir + "c").exists());
        assertEquals("[a, b, c]", items().toString());
        // an existing or blank name is refused
        clickNew("c");
        assertEquals("操作失败，换个名称试试吧", ShadowToast.getTextOfLatestToast());
        clickNew("  ");
        assertEquals("操作失败，名称不能为空", ShadowToast.getTextOfLatestToast());
        // Only a, b and c exist on disk, because the refused names made no file.
        assertEquals(3, AppConfig.scriptFolder.list().length);
        // the free tier stops at five scripts
        write("d", "");
        write("e", "");
        list.onClick(list.getView().findViewById(R.id.refreshTaskList));
        settle();
        // sendLogData is the create button, as clickNew shows.
        list.getView().findViewById(R.id.sendLogData).performClick();
        idle();
        assertEquals("脚本数量已达到免费上限", ShadowToast.getTextOfLatestToast());
        assertEquals(5, items().size());
        controller.pause().stop().destroy();
    }

    @Test
    public void runNowRunsTheScript() throws Exception {
        // Positive on the row dialog opens the run choices, and positive there runs the script at
        // once.
        runDialog(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The script ends off the main looper, so its end line is polled.
        waitFor(() -> log().contains("a 脚本运行结束"));
        assertTrue(log(), log().contains("开始运行脚本: a"));

        // The row dialog's negative button opens the editor for that script.
        runDialog(1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent edit = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(dc.xyn.auto.automation.edit.EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("b", edit.getStringExtra("DC_AUTO_KEY_TASK_NAME"));
    }

    @Test
    public void repeatRunsThreeTimesAndDelayedRunSetsAnAlarm() throws Exception {
        // Cleared again in stop().
        AutoDroidService.instance = Robolectric.setupService(AutoDroidService.class);
        runDialog(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Neutral asks for a repeat count.
        latest().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        confirmInput("3");
        waitFor(() -> count(log(), "a 脚本运行结束") == 3);
        // Each of the three runs is queued on its own, one log line apiece.
        assertEquals(3, count(log(), "脚本: a 加入运行队列"));

        runDialog(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // A non-number is refused with a toast and sets no alarm.
        confirmInput("abc");
        assertEquals("无效的输入", ShadowToast.getTextOfLatestToast());
        assertNull(alarms().getNextScheduledAlarm());
        runDialog(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        confirmInput("60");
        // A delay of 60 sets an alarm whose intent pushes script a to DroidReceiver.
        assertPush(alarms().getNextScheduledAlarm().operation, "a");
    }

    @Test
    public void dailyScheduleIsSavedFiresAndIsTurnedOff() throws Exception {
        AutoDroidService.instance = Robolectric.setupService(AutoDroidService.class);
        // timePicker walks the row dialog and the run mode dialog to the daily time picker.
        TimePicker picker = timePicker(0);
        picker.setHour(8);
        picker.setMinute(30);
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle is called twice so the saved schedule and the list refresh after it have both
        // landed.
        settle();
        settle();
        assertEquals("a\n定时运行08:30:00", items().get(0));
        PendingIntent alarm = alarms().getNextScheduledAlarm().operation;
        assertPush(alarm, "a");
        // The schedule file maps a script name to "HH:mm:ss".
        Map<?, ?> saved = (Map<?, ?>) FileUtils.readObject(AppConfig.scriptRunModeDir + "FILE_TASK_SCHEDULE");
        assertEquals("08:30:00", saved.get("a"));

        // The alarm is fired by hand by passing its saved intent straight to the receiver.
        new DroidReceiver().onReceive(context(), shadowOf(alarm).getSavedIntent());
        waitFor(() -> log().contains("a 脚本运行结束"));

        timePicker(0);
        // Neutral in the time dialog turns the daily run off.
        latest().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        settle();
        // Other alarms may remain, but none of them may push a script.
        for (ShadowAlarmManager.ScheduledAlarm left : alarms().getScheduledAlarms()) {
            assertFalse("DC_AUTO_PUSH".equals(shadowOf(left.operation).getSavedIntent().getAction()));
        }
        assertNull(((Map<?, ?>) FileUtils.readObject(AppConfig.scriptRunModeDir + "FILE_TASK_SCHEDULE")).get("a"));
        assertEquals("a", items().get(0));
    }

    @Test
    public void floatWindowRunsTheScriptOnTap() throws Exception {
        // activeViewList is static, so windows left by other tests are cleared first.
        TaskTriggerFloatView.activeViewList.clear();
        ShadowSettings.setCanDrawOverlays(false);
        // Without overlay permission no window is made.
        runModeDialog(1).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(TaskTriggerFloatView.activeViewList.isEmpty());

        ShadowSettings.setCanDrawOverlays(true);
        runModeDialog(1).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        confirmInput("1");
        TaskTriggerFloatView view = TaskTriggerFloatView.activeViewList.getLast().get();
        assertTrue(view.isOn());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same instant form a tap, which runs script b of row 1.
        view.getLayout().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.getLayout().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> log().contains("b 脚本运行结束"));
        // a long press closes it
        view.getLayout().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Moving the down time back 1000 ms turns this release into a long press, which closes the
        // window.
        view.thisClickDown -= 1000;
        view.getLayout().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(view.isOn());
    }

    @Test
    public void renameKeepsScheduleAndTriggersDeleteRemovesThem() throws Exception {
        // a gets a schedule and three triggers that the rename must carry over. b gets triggers
        // that deletion must drop.
        TaskScheduler.INSTANCE.postSchedule("a", "08:30:00");
        TriggerStore.INSTANCE.getKeyCodeTriggers().put("a", 24);
        TriggerStore.INSTANCE.getBatteryLvlUpTriggers().put("a", 80);
        TriggerStore.INSTANCE.getScreenOffTriggers().add("a");
        TriggerStore.INSTANCE.getLogcatTriggers().put("b", "kw");
        TriggerStore.INSTANCE.getKeyCodeTriggers().put("b", 25);
        TriggerStore.INSTANCE.getBootCompleteTriggers().add("b");
        settle();
        // a real long press on a row opens its menu, and no click (the run dialog) follows it
        View first = ((RecyclerView) list.getView().findViewById(R.id.task_list)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the main looper one second lets the long-press timeout fire before the finger
        // lifts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        first.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertEquals("重命名", latest().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // A taken name and a blank one are both refused and leave a's file unchanged.
        for (String bad : new String[]{"b", " "}) {
            itemMenu(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            confirmInput(bad);
            assertEquals(bad.equals("b") ? "操作失败，换个名称试试吧" : "操作失败，新名称不能为空", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("var x = 1;", FileUtils.readText(AppConfig.scriptDir + "a"));
        itemMenu(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        confirmInput("a2");
        settle();
        settle();
        assertFalse(new File(AppConfig.scriptDir + "a").exists());
        assertTrue(new File(AppConfig.scriptDir + "a2").exists());
        assertEquals("08:30:00", TaskScheduler.INSTANCE.getScheduleMap().get("a2"));
        assertNull(TaskScheduler.INSTANCE.getScheduleMap().get("a"));
        assertEquals(Integer.valueOf(24), TriggerStore.INSTANCE.getKeyCodeTriggers().get("a2"));
        assertEquals(Integer.valueOf(80), TriggerStore.INSTANCE.getBatteryLvlUpTriggers().get("a2"));
        assertTrue(TriggerStore.INSTANCE.getScreenOffTriggers().contains("a2"));
        assertFalse(TriggerStore.INSTANCE.getScreenOffTriggers().contains("a"));

        // Row order after the rename is read from the fragment, because a2 may sort after b.
        int b = ScriptListFragment.getScriptNames(list)[0].equals("b") ? 0 : 1;
        // Neutral in the row menu asks to delete, and positive confirms.
        itemMenu(b).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(new File(AppConfig.scriptDir + "b").exists());
        assertFalse(TriggerStore.INSTANCE.getLogcatTriggers().containsKey("b"));
        assertFalse(TriggerStore.INSTANCE.getKeyCodeTriggers().containsKey("b"));
        assertFalse(TriggerStore.INSTANCE.getBootCompleteTriggers().contains("b"));
        // Only a2 remains, with its labels in the order the adapter builds them.
        assertEquals("[a2\n定时运行08:30:00\n按键24触发\n锁屏时触发\n充电到80%触发]", items().toString());
        // The saved trigger files hold a2's entries and none of b's.
        assertEquals(80, ((Map<?, ?>) FileUtils.readObject(AppConfig.scriptRunModeDir + "FILE_BATTERY_LEVEL_UP_TRIGGER")).get("a2"));
        assertEquals("{a2=24}", FileUtils.readObject(AppConfig.scriptRunModeDir + "FILE_NAME_KEY_CODE_TRIGGER").toString());
        assertEquals("{}", FileUtils.readObject(AppConfig.scriptRunModeDir + "FILE_NAME_LOGCAT_TRIGGER").toString());
    }

    @Test
    public void switchAndStopAllFollowTheTask() {
        // With no service running, the switch asks for it to be enabled.
        list.getView().findViewById(R.id.openAccessibilityService).performClick();
        idle();
        assertEquals("开启自动化服务", shadowOf(latest()).getTitle().toString());
        View stopAll = list.getView().findViewById(R.id.stopAllTasks);
        // Stop-all is shown only while a task is current.
        assertTrue(stopAll.getVisibility() != View.VISIBLE);
        TaskScheduler.INSTANCE.getCurrentTaskLiveData().setValue("a");
        idle();
        assertEquals(View.VISIBLE, stopAll.getVisibility());
        stopAll.performClick();
        assertTrue(app.script.bridge.WebViewManager.INSTANCE.isStopped());

        // appSwitch turns task_toggle off. Enqueueing afterwards logs a refusal and leaves the
        // queue empty.
        list.getView().findViewById(R.id.appSwitch).performClick();
        assertFalse(AppConfig.sharedPrefs.getBoolean("task_toggle", true));
        TaskScheduler.INSTANCE.getCurrentTaskLiveData().setValue(null);
        TaskScheduler.INSTANCE.enqueueTask("a", null);
        assertTrue(log().contains("自动操作开关已关闭，脚本不运行"));
        assertTrue(TaskScheduler.INSTANCE.getTaskQueue().isEmpty());
    }

    // ---- helpers ----

    private static ScriptListFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof ScriptListFragment) return (ScriptListFragment) f;
            ScriptListFragment inner = find(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    private static void write(String name, String text) throws Exception {
        try (FileWriter w = new FileWriter(AppConfig.scriptDir + name)) {
            w.write(text);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the work thread finish what is posted, then the main looper. */
    private static void settle() throws InterruptedException {
        // Two rounds, so work that bounces from the work thread to the main looper and back also
        // runs.
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AppConfig.workHandler.post(done::countDown);
            // Fails instead of hanging if the work thread is stuck for 10 s.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            idle();
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 s and prints the log in the failure message.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; log:\n" + log(), System.currentTimeMillis() < end);
            settle();
            Thread.sleep(20);
        }
    }

    private static String log() {
        return LogKt.logBuffer.toString();
    }

    private static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so a match at the very end counts. "xax" split on
        // "x" gives 3 pieces, so the count is 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private static Context context() {
        return dc.xyn.auto.main.DroidApplication.getInstance();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    private static void assertPush(PendingIntent operation, String name) {
        Intent intent = shadowOf(operation).getSavedIntent();
        assertEquals("DC_AUTO_PUSH", intent.getAction());
        assertEquals(DroidReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(name, intent.getStringExtra("DC_AUTO_KEY_TASK_NAME"));
    }

    private java.util.List<String> items() {
        return ((ScriptListAdapter) ((RecyclerView) list.getView().findViewById(R.id.task_list)).getAdapter()).items;
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static <T extends View> T findIn(View root, Class<T> type) {
        // Depth-first, returning the first match.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findIn(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into the latest dialog's field and presses its confirm button. */
    private static void confirmInput(String text) throws InterruptedException {
        AlertDialog dialog = latest();
        findIn(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private void clickNew(String name) throws InterruptedException {
        list.getView().findViewById(R.id.sendLogData).performClick();
        idle();
        confirmInput(name);
        settle();
    }

    private View row(int position) {
        RecyclerView rv = list.getView().findViewById(R.id.task_list);
        ScriptListAdapter adapter = (ScriptListAdapter) rv.getAdapter();
        // Binds a fresh holder outside the RecyclerView, so rows that are not laid out can still
        // be clicked.
        ScriptListAdapter.RowHolder holder = adapter.createViewHolder(rv, 0);
        adapter.bindViewHolder(holder, position);
        new android.widget.FrameLayout(rv.getContext()).addView(holder.itemView);
        return holder.itemView;
    }

    private AlertDialog runDialog(int position) {
        row(position).performClick();
        idle();
        return latest();
    }

    private AlertDialog runModeDialog(int position) {
        runDialog(position).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        return latest();
    }

    private TimePicker timePicker(int position) {
        runModeDialog(position).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return findIn(latest().getWindow().getDecorView(), TimePicker.class);
    }

    private AlertDialog itemMenu(int position) {
        row(position).performLongClick();
        idle();
        return latest();
    }
}
