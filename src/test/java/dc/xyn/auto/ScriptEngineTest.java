package dc.xyn.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.GestureDescription;
import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.AppConfig;
import app.log.LogKt;
import app.network.AesCipher;
import app.trigger.TaskScheduler;
import dc.xyn.auto.main.AutoDroidService;
import dc.xyn.auto.main.DroidApplication;

/** Issue 4: scripts run through the `auto` bridge and framework.js, one after another from the queue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptEngineTest {
    /**
     * One 50 ms tap at (10, 20) and one set-text on the EditText. Tests count exactly one of each
     * per run.
     */
    static final String DEMO = "wait(100)\nclickXY(10, 20, 50)\nvar view = findViewByClassName('EditText')\nsetTextToView('hi', view)\n";

    AutoDroidService service;
    AccessibilityNodeInfo editText;

    @Before
    public void connectServiceWithAWindow() {
        LogKt.clearLog();
        TaskScheduler.INSTANCE.getTaskQueue().clear();
        TaskScheduler.INSTANCE.setTaskToggle(true);
        service = Robolectric.setupService(AutoDroidService.class);
        service.onServiceConnected();
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setVisibleToUser(true);
        root.setClassName("android.widget.FrameLayout");
        root.setBoundsInScreen(new Rect(0, 0, 1080, 1920));
        editText = AccessibilityNodeInfo.obtain();
        editText.setVisibleToUser(true);
        editText.setClassName("android.widget.EditText");
        editText.setBoundsInScreen(new Rect(0, 100, 500, 200));
        shadowOf(root).addChild(editText);
        shadowOf(service).setRootInActiveWindow(root);
        new File(AppConfig.scriptDir).mkdirs();
        // Empties the script folder so files left by earlier tests cannot run by name.
        for (File old : AppConfig.INSTANCE.getScriptFolder().listFiles()) old.delete();
    }

    static void write(String name, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(AppConfig.scriptDir + name)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Queues on the app's work thread, as ScriptEnqueuer does. */
    static void enqueue(String... names) {
        // Both names are queued from one posted runnable, in this order.
        AppConfig.workHandler.post(() -> {
            for (String name : names) TaskScheduler.INSTANCE.enqueueTask(name, null);
        });
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Polls for up to 15 s, idling the main looper every 20 ms, because scripts run off the
        // main thread. A timeout reports the log.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + "; log:\n" + LogKt.takeLogText(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean logHas(String text) {
        return LogKt.takeLogText().contains(text);
    }

    static boolean queueEmpty() {
        // Both parts are needed: the queue is already empty while the last script is still
        // running.
        return TaskScheduler.INSTANCE.getTaskQueue().isEmpty() && !TaskScheduler.INSTANCE.isRunning();
    }

    @Test
    public void demoScriptClicksSetsTextLogsAndTheNextQueuedScriptRuns() throws Exception {
        write("demo", DEMO);
        write("next", "setVar('w', getScreenWidth())\n");
        enqueue("demo", "next");
        waitFor("both scripts", () -> logHas("next 脚本运行结束"));

        List<org.robolectric.shadows.ShadowAccessibilityService.GestureDispatch> gestures = shadowOf(service).getGesturesDispatched();
        assertEquals(1, gestures.size());
        GestureDescription.StrokeDescription stroke = gestures.get(0).description().getStroke(0);
        RectF at = new RectF();
        stroke.getPath().computeBounds(at, true);
        // A tap is a single-point path, so its bounds collapse to (10, 20, 10, 20).
        assertEquals(new RectF(10, 20, 10, 20), at);
        assertEquals(50, stroke.getDuration());

        List<Pair<Integer, Bundle>> actions = shadowOf(editText).getPerformedActionsWithArgs();
        assertEquals(AccessibilityNodeInfo.ACTION_SET_TEXT, (int) actions.get(0).first);
        assertEquals("hi", actions.get(0).second.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString());

        String log = LogKt.takeLogText();
        assertTrue(log, log.indexOf("开始运行脚本: demo") < log.indexOf("demo 脚本运行结束"));
        assertTrue(log, log.indexOf("demo 脚本运行结束") < log.indexOf("开始运行脚本: next"));
        // getScreenWidth gives the shorter portrait side, e.g. 1080 on a 1080×1920 screen.
        int shortSide = Math.min(DroidApplication.getInstance().getPortraitWidth(), DroidApplication.getInstance().getPortraitHeight());
        assertEquals(String.valueOf(shortSide), app.script.bridge.JsPromptChromeClient.Companion.getVarList().get("w"));
        assertTrue(queueEmpty());
    }

    /**
     * The --DC block encrypts a different text from the one in the runnable encrypted copy, so
     * this script fails to unlock and is refused before it starts.
     */
    static void writeWrongKey(String name) throws Exception {
        String key = "pw";
        write(name, "[已加密脚本]\n--DC" + AesCipher.instance.encryptText(key, "another key")
                + "--DCXYN" + AesCipher.instance.encryptWithKey(DEMO, AesCipher.toBytes(key)));
    }

    @Test
    public void timeoutAlarmIsSetAndItsBroadcastCancelsTheTask() throws Exception {
        write("slow", "wait(60000)\n");
        new File(AppConfig.scriptDir + "missing").delete();
        writeWrongKey("wrongkey");
        // Scripts that fail at once leave no timeout alarm behind.
        enqueue("missing", "wrongkey", "slow");
        waitFor("slow to start", () -> logHas("开始运行脚本: slow"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) DroidApplication.getInstance().getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The task name travels in the intent's type.
        assertEquals("slow", shadowOf(alarm.operation).getSavedIntent().getType());
        // Due taskTimeout seconds from now, within 5000 ms for time spent starting.
        assertEquals(AppConfig.taskTimeout * 1000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 5000);
        assertEquals("DC_AUTO_TIMEOUT", shadowOf(alarm.operation).getSavedIntent().getAction());
        // Sending the PendingIntent directly stands for the alarm firing.
        alarm.operation.send();
        waitFor("timeout stop", () -> logHas("slow 任务超时") && logHas("slow 脚本运行结束"));
        assertTrue(queueEmpty());
        assertEquals(null, TaskScheduler.INSTANCE.getCurrentTaskLiveData().getValue());
    }

    @Test
    public void failingScriptsAreLoggedAndTheQueueMovesOn() throws Exception {
        write("demo", DEMO);
        write("throws", "var a = 1\nundefinedFunction()\n");
        // One character over MAX_TEXT_SIZE, so the size check refuses the file.
        char[] big = new char[(int) a.v.FileUtils.MAX_TEXT_SIZE + 1];
        java.util.Arrays.fill(big, ' ');
        write("big", new String(big));
        new File(AppConfig.scriptDir + "missing").delete();
        writeWrongKey("wrongkey");
        enqueue("throws", "missing", "big", "wrongkey", "demo");
        waitFor("demo after the failures", () -> logHas("demo 脚本运行结束"));
        String log = LogKt.takeLogText();
        assertTrue(log, log.contains("line: 3, ") && log.contains("undefinedFunction"));
        assertTrue(log, log.contains("throws 脚本运行结束"));
        String readFail = DroidApplication.getInstance().getString(R.string.script_dl_fail);
        // Splitting with limit -1 keeps trailing empties, so parts minus one counts occurrences.
        // The missing and oversized scripts each log the read failure once; wrongkey is refused
        // without it and never starts.
        assertEquals(log, 2, log.split(java.util.regex.Pattern.quote(readFail), -1).length - 1);
        assertFalse(log, log.contains("开始运行脚本: wrongkey"));
        assertEquals(1, shadowOf(service).getGesturesDispatched().size());
        assertTrue(queueEmpty());
    }

    @Test
    public void encryptedCopyRunsTheSame() throws Exception {
        String key = "pw";
        write("secret", "[已加密脚本]\n--DC" + AesCipher.instance.encryptText(key, "ENCRYPTION_KEY_PLACEHOLDER")
                + "--DCXYN" + AesCipher.instance.encryptWithKey(DEMO, AesCipher.toBytes(key)));
        enqueue("secret");
        waitFor("secret", () -> logHas("secret 脚本运行结束"));
        assertEquals(1, shadowOf(service).getGesturesDispatched().size());
        assertEquals(1, shadowOf(editText).getPerformedActionsWithArgs().size());
        assertFalse(LogKt.takeLogText(), logHas("line:"));
    }

    @Test
    public void cancelTasksStopsTheRunningScriptAndEmptiesTheQueue() throws Exception {
        write("slow", "wait(60000)\nclickXY(1, 1, 1)\n");
        write("demo", DEMO);
        enqueue("slow", "demo");
        waitFor("slow to start", () -> logHas("开始运行脚本: slow"));
        AppConfig.workHandler.post(TaskScheduler.INSTANCE::cancelTasks);
        waitFor("queue empty", ScriptEngineTest::queueEmpty);
        // Waits after the queue empties so a late start of demo would still show in the log. Demo
        // must not start and slow's tap must never run.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LogKt.takeLogText(), logHas("开始运行脚本: demo"));
        assertEquals(0, shadowOf(service).getGesturesDispatched().size());
    }

    @Test
    public void scriptEnqueuerQueuesAndTheMasterSwitchDropsQueuedScripts() throws Exception {
        write("demo", DEMO);
        // With the switch off, the script is still logged as queued but is then dropped with a
        // notice instead of run.
        TaskScheduler.INSTANCE.setTaskToggle(false);
        TaskScheduler.INSTANCE.postEvent("demo", null);
        waitFor("switch notice", () -> logHas("自动操作开关已关闭"));
        assertTrue(logHas("脚本: demo 加入运行队列"));
        assertFalse(logHas("开始运行脚本: demo"));
        assertTrue(queueEmpty());
        TaskScheduler.INSTANCE.setTaskToggle(true);
        TaskScheduler.INSTANCE.postEvent("demo", null);
        waitFor("demo through the enqueuer", () -> logHas("demo 脚本运行结束"));
    }

    @Test
    public void finishedTaskDropsItsPendingNotificationButKeepsItsTrigger() throws Exception {
        // Sets up the parallel lists as if a notification for the note script had arrived.
        dc.xyn.auto.automation.NotificationTriggerService.Companion notif = dc.xyn.auto.automation.NotificationTriggerService.companion;
        notif.getNotificationTriggerMap().put("note", "hello");
        notif.getPendingTriggers().add(new kotlin.Triple<>("hello there", "body", "note"));
        notif.getPendingIntents().add(null);
        write("note", "setVar('t', getNotificationTitle())\n");
        enqueue("note");
        waitFor("note", () -> logHas("note 脚本运行结束"));
        assertEquals("hello there", app.script.bridge.JsPromptChromeClient.Companion.getVarList().get("t"));
        // Finishing the task removes its pending notification but keeps its trigger in the map.
        assertTrue(notif.getPendingTriggers().isEmpty());
        assertEquals("hello", notif.getNotificationTriggerMap().get("note"));
    }
}
