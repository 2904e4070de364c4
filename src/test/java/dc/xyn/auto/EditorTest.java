package dc.xyn.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.core.AppConfig;
import app.core.LicenseManager;
import app.editor.EditFragment;
import app.log.LogKt;
import app.trigger.TaskScheduler;
import dc.xyn.auto.automation.ViewLocatorFloatView;
import dc.xyn.auto.automation.edit.EditActivity;
import dc.xyn.auto.automation.edit.ScriptRecordFloatView;
import dc.xyn.auto.main.AutoDroidService;

/** Issue 7: the script editor, its add-operation menu, the recorder and the view locator. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    File A;
    AutoDroidService service;

    @Before
    public void scriptAWithTheServiceConnected() throws Exception {
        // scriptDir is joined with no separator, so it has to end with one.
        A = new File(AppConfig.scriptDir + "a");
        LicenseManager.INSTANCE.setProUnlocked(false);
        LogKt.clearLog();
        TaskScheduler.INSTANCE.getTaskQueue().clear();
        // Clears scripts left by other tests.
        File[] old = AppConfig.INSTANCE.getScriptFolder().listFiles();
        if (old != null) for (File f : old) f.delete();
        A.getParentFile().mkdirs();
        Files.write(A.toPath(), "wait(1)".getBytes(StandardCharsets.UTF_8));
        // Overlays are allowed by default. One test revokes this to reach the prompt.
        ShadowSettings.setCanDrawOverlays(true);
        AppConfig.sharedPrefs.edit().putBoolean("Locator_not_tips", true).commit();
        service = Robolectric.setupService(AutoDroidService.class);
        service.onServiceConnected();
    }

    @org.junit.After
    public void closeFloatWindows() {
        // Float windows are held statically, so they would leak into the next test.
        if (ScriptRecordFloatView.Instance.get() != null) ScriptRecordFloatView.Instance.get().removeWindow();
        if (ViewLocatorFloatView.getInstanceOrNull() != null) ViewLocatorFloatView.getInstanceOrNull().removeWindow();
    }

    static ActivityController<EditActivity> open() {
        ActivityController<EditActivity> c = Robolectric.buildActivity(EditActivity.class,
                new Intent().putExtra("DC_AUTO_KEY_TASK_NAME", "a")).setup();
        idle();
        return c;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static void waitFor(String what, java.util.function.BooleanSupplier done) throws Exception {
        // 15-second deadline. Each round advances the main-looper clock by 50 ms so delayed posts
        // fire, then sleeps 20 ms for background threads. On timeout the log is added to the
        // failure message.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + "; log:\n" + LogKt.takeLogText(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        idle();
    }

    static AlertDialog menuItem(EditFragment f, int item) {
        f.getView().findViewById(R.id.edit_add).performClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // 16 items. This file uses 0 app, 1 wait, 2–11 fixed lines, 12 ringtone, 13 recorder, 14
        // encryption and 15 locator.
        assertEquals(16, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(item);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void answer(AlertDialog dialog, String text) {
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void editSaveReopenAndBackAsksToSave() throws Exception {
        ActivityController<EditActivity> c = open();
        EditFragment f = c.get().editFragment;
        com.google.android.material.tabs.TabLayout tabs = c.get().findViewById(R.id.edit_tab);
        assertEquals("脚本|输出|帮助", tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText() + "|" + tabs.getTabAt(2).getText());
        assertEquals("wait(1)", f.editText.getText().toString());
        f.editText.setSelection(0);
        // Each button inserts at the cursor. With the cursor at 0 the characters come before the
        // existing text, in click order.
        for (int id : new int[]{R.id.input_plus, R.id.input_minus, R.id.input_equal, R.id.input_comma, R.id.input_squotes,
                R.id.input_lparentheses, R.id.input_rparentheses, R.id.input_lbrace, R.id.input_rbrace}) {
            f.getView().findViewById(id).performClick();
        }
        assertEquals("+-=,'(){}wait(1)", f.editText.getText().toString());
        f.editText.setText("wait(1)\nback()");
        f.getView().findViewById(R.id.btn_save).performClick();
        // Saving is asynchronous. The text is ASCII, so the file length equals the character
        // count.
        waitFor("save", () -> A.length() == "wait(1)\nback()".length());
        c.pause().stop().destroy();

        c = open();
        f = c.get().editFragment;
        assertEquals("wait(1)\nback()", f.editText.getText().toString());
        f.editText.append("\nhome()");
        // With unsaved changes, back asks first. Confirming saves, then finishes.
        c.get().onBackPressed();
        idle();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor("save on back", () -> A.length() == "wait(1)\nback()\nhome()".length());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void runShowsStopWhileTheScriptRunsAndStopEndsIt() throws Exception {
        // The script waits long enough that only Stop can end it within the test.
        Files.write(A.toPath(), "wait(20000)".getBytes(StandardCharsets.UTF_8));
        EditFragment f = open().get().editFragment;
        f.btnRun.performClick();
        waitFor("Stop shown", () -> f.btnStop.getVisibility() == View.VISIBLE && f.btnRun.getVisibility() != View.VISIBLE);
        waitFor("script started", () -> LogKt.takeLogText().contains("开始运行脚本: a"));
        f.btnStop.performClick();
        // Run is shown and enabled again only after the script has ended.
        waitFor("Run shown", () -> f.btnRun.getVisibility() == View.VISIBLE && f.btnRun.isEnabled());
        assertTrue(LogKt.takeLogText().contains("a 脚本运行结束"));
    }

    @Test
    public void everyMenuItemInsertsItsLine() throws Exception {
        // A fake launcher app gives the chooser an entry with a known label and package.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.notes";
        app.activityInfo.name = "com.example.notes.Main";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = "com.example.notes";
        app.nonLocalizedLabel = "Notes";
        shadowOf(RuntimeEnvironment_app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), app);
        shadowOf(RuntimeEnvironment_app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditActivity activity = open().get();
        EditFragment f = activity.editFragment;
        f.editText.setText("");

        AlertDialog progress = menuItem(f, 0);
        // Item 0 first shows a progress dialog. The app chooser replaces it once the app list is
        // loaded.
        waitFor("app chooser", () -> ShadowAlertDialog.getLatestAlertDialog() != progress);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        int notes = 0;
        while (!chooser.getListView().getAdapter().getItem(notes).toString().equals("Notes\ncom.example.notes")) notes++;
        shadowOf(chooser).clickOnItem(notes);
        answer(menuItem(f, 1), "500");
        answer(menuItem(f, 1), " ");
        for (int i = 2; i <= 11; i++) menuItem(f, i);
        // A downloads document whose id is not a number gives no path, and nothing is inserted.
        ComponentName downloads = new ComponentName("com.android.providers.downloads", "Downloads");
        shadowOf(RuntimeEnvironment_app().getPackageManager()).addProviderIfNotPresent(downloads).authority = "com.android.providers.downloads.documents";
        shadowOf(RuntimeEnvironment_app().getPackageManager()).addIntentFilterForProvider(downloads, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        menuItem(f, 12);
        // The result must go back to the intent that the menu item started.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "raw:/sdcard/ring.mp3")));
        idle();
        assertTrue(LogKt.takeLogText().contains("获取铃声文件路径失败"));
        menuItem(f, 12);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/sdcard/ring.mp3"))));
        idle();
        // Every inserted block starts with a newline, and most end with a wait. The blank wait
        // input adds nothing, and the first ringtone pick adds nothing either.
        assertEquals("\nopenApp('com.example.notes')\nwait(5000)\n\nwait(500)\n"
                + "\nwakeUpScreen()\nwait(1000)\n\nlockScreen()\nwait(1000)\n\nscreenshot()\nwait(2000)\n"
                + "\npowerDialog()\nwait(1500)\n\nnotification()\nwait(1000)\n\nquickSetting()\nwait(1000)\n"
                + "\nsetWifi(true)\nwait(1000)\n\nsetWifi(false)\nwait(1000)\n"
                + "\nsetBluetooth(true)\nwait(1000)\n\nsetBluetooth(false)\nwait(1000)\n"
                + "\nplayMedia('/sdcard/ring.mp3')\n", f.editText.getText().toString());

        // 13 recorder, 15 locator on and off; without overlay permission both ask for it.
        menuItem(f, 13).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ScriptRecordFloatView.Instance.get().isOn());
        menuItem(f, 15);
        assertTrue(ViewLocatorFloatView.getInstance().isOn());
        menuItem(f, 15);
        assertFalse(ViewLocatorFloatView.getInstance().isOn());
        // Without overlay permission, item 15 only shows the prompt and the locator stays off.
        ShadowSettings.setCanDrawOverlays(false);
        AlertDialog ask = menuItem(f, 15);
        assertFalse(ViewLocatorFloatView.getInstance().isOn());
        assertEquals("需要授予'显示在其他应用的上层/悬浮窗'权限", shadowOf(ask).getMessage().toString());
    }

    static android.app.Application RuntimeEnvironment_app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @Test
    public void encryptedScriptRunsAndDecryptsWithItsPasswordOnly() throws Exception {
        Files.write(A.toPath(), "back()".getBytes(StandardCharsets.UTF_8));
        EditFragment f = open().get().editFragment;
        f.editText.setText("home()");
        // Item 14 encrypts plain text with the entered password and decrypts text that is already
        // encrypted.
        answer(menuItem(f, 14), "pw");
        String encrypted = f.editText.getText().toString();
        assertTrue(encrypted, encrypted.startsWith("[已加密脚本]") && !encrypted.contains("home()"));
        // Input buttons leave encrypted text unchanged.
        f.getView().findViewById(R.id.input_plus).performClick();
        assertEquals(encrypted, f.editText.getText().toString());
        // The encrypted text is saved without pressing save.
        waitFor("encrypted save", () -> { try { return read(A).equals(encrypted); } catch (Exception e) { return false; } });

        AppConfig.workHandler.post(() -> TaskScheduler.INSTANCE.enqueueTask("a", null));
        waitFor("encrypted run", () -> LogKt.takeLogText().contains("a 脚本运行结束"));
        // The script ran the decrypted home() exactly once, not the back() that was on disk
        // before.
        assertEquals(java.util.Collections.singletonList(android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME),
                shadowOf(service).getGlobalActionsPerformed());

        // A wrong password shows a failure dialog and leaves the text as it was.
        answer(menuItem(f, 14), "wrong");
        assertEquals("操作失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(encrypted, f.editText.getText().toString());
        answer(menuItem(f, 14), "pw");
        assertEquals("home()", f.editText.getText().toString());
    }

    @Test
    public void freeTierCapsTheScriptAt800CharactersAndShowsTheLicenceDialog() throws Exception {
        EditFragment f = open().get().editFragment;
        Dialog before = ShadowDialog.getLatestDialog();
        char[] more = new char[900];
        java.util.Arrays.fill(more, 'x');
        // 7 characters plus 900 are cut back to 800 on the free tier.
        f.editText.append(new String(more));
        idle();
        assertEquals(800, f.editText.length());
        Dialog licence = ShadowDialog.getLatestDialog();
        assertTrue(licence != before && licence.isShowing());
        assertNotNull(licence.findViewById(R.id.purchase_button));
    }

    @Test
    public void recorderClickAppendsClickXYAndTapsThere() throws Exception {
        EditFragment f = open().get().editFragment;
        menuItem(f, 13).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        ScriptRecordFloatView recorder = ScriptRecordFloatView.Instance.get();
        recorder.getLayout().findViewById(R.id.btn_record_add).performClick();
        recorder.getLayout().findViewById(2131296344).performClick();
        idle();
        touch(recorder.eventRecordView, MotionEvent.ACTION_DOWN, 100, 200);
        touch(recorder.eventRecordView, MotionEvent.ACTION_UP, 100, 200);
        idle();
        // The recorded line carries the touch point, then any number.
        assertTrue(f.editText.getText().toString(), f.editText.getText().toString().matches("(?s)wait\\(1\\)\nclickXY\\(100, 200, \\d+\\)\n"));
        waitFor("tap replayed", () -> shadowOf(service).getGesturesDispatched().size() == 1);
        RectF at = new RectF();
        shadowOf(service).getGesturesDispatched().get(0).description().getStroke(0).getPath().computeBounds(at, true);
        // The replayed tap is a zero-size path at the touched point.
        assertEquals(new RectF(100, 200, 100, 200), at);
    }

    @Test
    public void locatorDoubleTapLogsTheNodeAtItsPoint() throws Exception {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setVisibleToUser(true);
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setVisibleToUser(true);
        button.setClassName("android.widget.Button");
        button.setText("OK");
        button.setBoundsInScreen(new Rect(0, 0, 100, 100));
        shadowOf(root).addChild(button);
        shadowOf(service).setRootInActiveWindow(root);
        EditFragment f = open().get().editFragment;
        menuItem(f, 15);
        ViewLocatorFloatView locator = ViewLocatorFloatView.getInstance();
        assertTrue(locator.isOn());
        View marker = locator.getLayout();
        // Two down/up pairs in a row form the double tap.
        for (int i = 0; i < 2; i++) {
            touch(marker, MotionEvent.ACTION_DOWN, 5, 5);
            touch(marker, MotionEvent.ACTION_UP, 5, 5);
        }
        assertTrue(locator.mTextView.getText().toString().matches("\\(\\d+, \\d+\\)"));
        // The node whose bounds contain the point is logged with its text.
        waitFor("node logged", () -> LogKt.takeLogText().matches("(?s).*找到View.*\"text\": \"OK\".*"));
    }
}
