package dc.xyn.auto;

import static dc.xyn.auto.UiPolling.clickDialogButton;
import static dc.xyn.auto.UiPolling.latestDialogText;
import static dc.xyn.auto.UiPolling.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import a.v.FileUtils;
import app.ads.AdManager;
import app.core.AppConfig;
import app.core.UpdateChecker;
import app.log.LogKt;
import app.trigger.ViewFinder;
import dc.xyn.auto.ad.AdLocatorFloatView;
import dc.xyn.auto.main.AutoDroidService;
import dc.xyn.auto.main.MainActivity;
import stubs.StandInServer;

/** Issue 8: the ad-skip list, skipping on page events, the marker, reset and cloud rules. */
@RunWith(RobolectricTestRunner.class)
public class AdSkipTest {
    /**
     * Clicks may be noted off the test thread while waitFor reads the list, so a copy-on-write
     * list is used.
     */
    private final List<String> clicked = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the class, and the cloud-rule test reads its response
        // from it.
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void reset() {
        AppConfig.sharedPrefs.edit().clear().putBoolean("PREF_IS_FIRST_OPEN", false).commit();
        // A check time of now keeps activities started by these tests from fetching cloud rules.
        // The cloud test sets it to 0 to force a fetch.
        UpdateChecker.lastAdSkipCheck = System.currentTimeMillis();
        // The ad list is cleared while holding its own lock, because other threads may read it.
        synchronized (AdManager.INSTANCE.getAdList()) {
            AdManager.INSTANCE.getAdList().clear();
        }
        // Saving the empty list keeps records in the file from an earlier test from being loaded
        // again.
        AdManager.INSTANCE.saveAdList();
        AdManager.INSTANCE.setCurrentPackage(null);
        AdManager.INSTANCE.setCurrentPage(null);
        LogKt.clearLog();
        StandInServer.overrides.clear();
    }

    private static HashMap<String, String> record(String pkg, String page, String label) {
        HashMap<String, String> r = new HashMap<>();
        r.put("package", pkg);
        r.put("page", page);
        r.put("label", label);
        return r;
    }

    /** The service with a window of pkg holding a clickable node with the given text, then the other nodes. */
    private AutoDroidService serviceWithWindow(String pkg, String text, AccessibilityNodeInfo... others) {
        AutoDroidService service = Robolectric.setupService(AutoDroidService.class);
        service.onServiceConnected();
        AccessibilityNodeInfo root = node(pkg, null, new Rect(0, 0, 1080, 2340));
        shadowOf(root).addChild(node(pkg, text, new Rect(900, 100, 1040, 160)));
        for (AccessibilityNodeInfo other : others) {
            shadowOf(root).addChild(other);
        }
        shadowOf(service).setRootInActiveWindow(root);
        return service;
    }

    /** A visible, clickable node whose clicks are noted in clicked. */
    private AccessibilityNodeInfo node(String pkg, String text, Rect bounds) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setVisibleToUser(true);
        node.setClickable(true);
        node.setPackageName(pkg);
        node.setText(text);
        node.setBoundsInScreen(bounds);
        // Each action is noted as text:action. A click on the skip node, for example, reads 跳过:16,
        // since ACTION_CLICK is 16.
        shadowOf(node).setOnPerformActionListener((action, args) -> clicked.add(text + ":" + action));
        return node;
    }

    private static void windowEvent(AutoDroidService service, String pkg, String page) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(page);
        service.onAccessibilityEvent(event);
    }

    @Test
    public void theServiceClicksSkipOnARecordedAdPageAndLogsIt() {
        AdManager.INSTANCE.updateAdRecord(record("com.example.a", "SplashActivity", "App A"));
        AutoDroidService service = serviceWithWindow("com.example.a", "跳过");
        windowEvent(service, "com.example.a", "SplashActivity");
        // Clicking and logging happen off the test thread, so both are polled.
        waitFor("skip clicked", () -> clicked.contains("跳过:" + AccessibilityNodeInfo.ACTION_CLICK));
        waitFor("skip logged", () -> LogKt.takeLogText().contains("跳过广告: App A"));
    }

    @Test
    public void aRecordedSkipPathClicksItsViewAmongTenOrMoreSiblings() {
        // With c0 first, c10 becomes the root's eleventh child, so its path holds the two-digit
        // index 10.
        AccessibilityNodeInfo[] siblings = new AccessibilityNodeInfo[10];
        for (int i = 1; i <= 10; i++) {
            siblings[i - 1] = node("com.example.a", "c" + i, new Rect(0, 100 * i, 100, 100 * i + 100));
        }
        // If the index 10 were taken as 1 and then 0, the path would land on this inner node of
        // c1, and the click list would show it instead of c10.
        shadowOf(siblings[0]).addChild(node("com.example.a", "c1 inner", new Rect(0, 100, 50, 150)));
        AutoDroidService service = serviceWithWindow("com.example.a", "c0", siblings);
        HashMap<String, String> record = record("com.example.a", "SplashActivity", "App A");
        // the path as the marker records it: of the view under the point, the root's eleventh child
        record.put("path", ViewFinder.INSTANCE.findViewByXY(50, 1050, 0, 0L, false).opt("path").toString());
        AdManager.INSTANCE.updateAdRecord(record);
        windowEvent(service, "com.example.a", "SplashActivity");
        waitFor("skip clicked", () -> !clicked.isEmpty());
        // Exactly one click is expected, and only on c10.
        assertEquals("[c10:" + AccessibilityNodeInfo.ACTION_CLICK + "]", clicked.toString());
    }

    @Test
    public void noClickForAnUnknownPackageOrOnAPageWithoutSkipView() throws Exception {
        AdManager.INSTANCE.updateAdRecord(record("com.example.a", "SplashActivity", "App A"));
        AutoDroidService service = serviceWithWindow("com.example.other", "跳过");
        windowEvent(service, "com.example.other", "SplashActivity");
        // The current package shows the event was handled. The empty post below then waits for
        // queued work on the work handler to finish before no click is asserted.
        waitFor("event handled", () -> "com.example.other".equals(AdManager.INSTANCE.getCurrentPackage()));
        CountDownLatch workDone = new CountDownLatch(1);
        AppConfig.workHandler.post(workDone::countDown);
        workDone.await();
        assertTrue(clicked.toString(), clicked.isEmpty());

        service = serviceWithWindow("com.example.a", "欢迎");
        windowEvent(service, "com.example.a", "SplashActivity");
        Thread.sleep(3500); // the skip-word search retries 8 times at 300 ms
        assertTrue(clicked.toString(), clicked.isEmpty());
        assertFalse(LogKt.takeLogText().contains("跳过广告"));
    }

    @Test
    public void theListShowsARecordAndItsDialogDeletesIt() {
        AdManager.INSTANCE.updateAdRecord(record("com.example.a", "SplashActivity", "App A"));
        AdManager.INSTANCE.saveAdList();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.ad_list);
        // Rows are bound after layout, possibly later, so the first row is polled.
        waitFor("row", () -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(UiPolling.text(row), UiPolling.text(row).contains("App A"));

        row.performClick();
        waitFor("record dialog", () -> latestDialogText().contains("删除记录"));
        clickDialogButton(AlertDialog.BUTTON_NEUTRAL);
        waitFor("row gone", () -> list.getAdapter().getItemCount() == 0);
        // Deleting a record rewrites the file, so an empty read shows the removal was saved.
        assertTrue(((List<?>) FileUtils.readObject(AppConfig.adListFile)).isEmpty());
    }

    /**
     * Each package is added as a launcher activity, so the reset dialog lists it as Label plus the
     * package name.
     */
    private static void install(String... pkgs) {
        for (String pkg : pkgs) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Main";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = pkg;
            info.nonLocalizedLabel = "Label " + pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
    }

    @Test
    public void resetListsTheInstalledAppsAndSavesTheCheckedOne() {
        install("com.example.a", "com.example.b");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_reset).performClick();
        waitFor("app choice", () -> latestDialogText().contains("选择要跳过广告的应用"));
        ListView apps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int b = -1;
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            // Items end in a newline and the package name, so b is found whatever its position.
            if (apps.getAdapter().getItem(i).toString().endsWith("\ncom.example.b")) b = i;
        }
        // At least two items are expected, because other launcher entries may be listed too.
        assertTrue(apps.getAdapter().getCount() >= 2 && b >= 0);
        // Only b is checked, so the saved list must hold b alone.
        apps.performItemClick(null, b, 0);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, AdManager.INSTANCE.getAdList().size());
        assertEquals("com.example.b", AdManager.INSTANCE.getAdList().get(0).get("package"));
        assertEquals("com.example.b", ((List<HashMap<String, String>>) FileUtils.readObject(AppConfig.adListFile)).get(0).get("package"));
    }

    @Test
    public void resetThenCancelShowsOnlyTheRecordsLeft() {
        install("com.example.a");
        // com.example.gone is not installed, so after the reset is cancelled only App A's record
        // is left.
        AdManager.INSTANCE.updateAdRecord(record("com.example.gone", "SplashActivity", "Gone"));
        AdManager.INSTANCE.updateAdRecord(record("com.example.a", "SplashActivity", "App A"));
        AdManager.INSTANCE.saveAdList();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.ad_list);
        waitFor("two rows", () -> list.getChildCount() == 2);
        activity.findViewById(R.id.btn_reset).performClick();
        waitFor("app choice", () -> latestDialogText().contains("选择要跳过广告的应用"));
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, AdManager.INSTANCE.getAdList().size());
        waitFor("one row shown", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        waitFor("record dialog", () -> latestDialogText().contains("App A"));
    }

    @Test
    public void theMarkerAsksForOverlayPermissionThenItsDoubleTapRecordsThePage() {
        // Without overlay permission, the marker first asks for it and opens the overlay settings.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button locator = activity.findViewById(R.id.btn_locator);
        locator.performClick();
        waitFor("permission question", () -> latestDialogText().contains("悬浮窗"));
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Once permission is granted, the tips dialog shows instead, and confirming it turns the
        // marker on.
        ShadowSettings.setCanDrawOverlays(true);
        locator.performClick();
        waitFor("marker tips", () -> latestDialogText().contains("双击标记器"));
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AdLocatorFloatView.currentView().isOn());
        assertEquals("关闭广告页标记器", locator.getText().toString());

        AutoDroidService service = serviceWithWindow("com.example.b", "跳过");
        windowEvent(service, "com.example.b", "com.example.b.AdActivity");
        // The marker records AdManager's current page, so the page must be seen before the tap.
        waitFor("page seen", () -> "com.example.b.AdActivity".equals(AdManager.INSTANCE.getCurrentPage()));
        View marker = AdLocatorFloatView.currentView().getLayout();
        long t = SystemClock.uptimeMillis();
        // Two down-up pairs at the same time and point make a double tap on the marker.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            marker.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
        }
        waitFor("page recorded", () -> AdManager.INSTANCE.findAdByPackage("com.example.b") != null);
        assertEquals("com.example.b.AdActivity", AdManager.INSTANCE.findAdByPackage("com.example.b").get("page"));
    }

    @Test
    public void cloudRulesFromTheServerAreMergedAndSaved() {
        AdManager.INSTANCE.updateAdRecord(record("com.example.a", "SplashActivity", "App A"));
        // A check time of 0 makes starting the activity fetch cloud rules.
        UpdateChecker.lastAdSkipCheck = 0;
        // an empty rule after a trailing separator and a field without "=" are passed over
        StandInServer.overrides.put("github.com/example-user/AutoDroid_Pub/blob/master/AutoDroid_AdSkip_Cloud.md",
                "<p>AUTODROID_CONTENT=package=com.example.cloud::label=Cloud app::page=com.example.cloud.SplashActivity::new--</p>");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The file may be read while its writer is still at it: a null read means not yet.
        waitFor("cloud record saved", () -> FileUtils.readObject(AppConfig.adListFile) instanceof List && ((List<?>) FileUtils.readObject(AppConfig.adListFile)).size() == 2);
        // The local record plus the one valid cloud rule make 2; the empty rule and the field
        // without "=" add nothing.
        assertEquals("com.example.cloud.SplashActivity", AdManager.INSTANCE.findAdByPackage("com.example.cloud").get("page"));
    }
}
