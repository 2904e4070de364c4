package app.script.bridge;

import android.accessibilityservice.AccessibilityService;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.webkit.JavascriptInterface;

import app.core.AppConfig;
import app.log.LogKt;
import app.trigger.SpeechPlayer;
import app.trigger.TaskScheduler;
import app.trigger.TouchInjector;
import app.trigger.ViewFinder;

import dc.xyn.auto.bean.ViewObj;
import dc.xyn.auto.main.DroidApplication;

import org.json.JSONException;

/**
 * The object scripts reach as the global "auto" (see WebViewManager and assets/framework.js).
 * Each method runs on the WebView's bridge thread while the script waits for it, so the blocking
 * lookups and the sleep in here pause the script, not the UI. Views found for the script are
 * handed over through ViewFinder's pending view, which the script reads with the
 * "auto_get_view" prompt.
 */
public final class ScriptBridge {
    /** Set when the running task is cancelled; framework.js then ends the script at its next call. */
    private volatile boolean stopped;
    /** Duration in ms of the next scroll() gesture, set by setScrollDelay(); 0 means the default. */
    private long scrollDelay;

    @JavascriptInterface
    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    @JavascriptInterface
    public void startTask(String taskName) {
        TaskScheduler.INSTANCE.markRunning(taskName);
    }

    /** Blocks the script for ms milliseconds, or less when the task is stopped meanwhile. */
    @JavascriptInterface
    public void sleep(long ms) {
        long end = System.currentTimeMillis() + ms;
        try {
            for (long left = ms; !stopped && left > 0; left = end - System.currentTimeMillis()) {
                Thread.sleep(Math.min(left, 100L));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @JavascriptInterface
    public void openApp(String pkg) {
        TouchInjector.INSTANCE.openApp(pkg, null);
    }

    @JavascriptInterface
    public void clickXY(int x, int y, long time) {
        TouchInjector.INSTANCE.clickAt(x, y, time, true);
    }

    @JavascriptInterface
    public void setScrollDelay(long time) {
        scrollDelay = time;
    }

    /** xy is "x0,y0,x1,y1,..." (framework.js joins the script's array). */
    @JavascriptInterface
    public void scroll(String xy) {
        String[] parts = xy.split(",");
        int[] points = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            points[i] = (int) Double.parseDouble(parts[i].trim());
        }
        TouchInjector.INSTANCE.scrollThrough(points, scrollDelay, true);
    }

    @JavascriptInterface
    public void findViewByXY(int x, int y) {
        ViewFinder finder = ViewFinder.INSTANCE;
        finder.setPendingView(finder.findViewByXY(x, y, finder.getRetryCount(), finder.getRetryIntervalMs(), true));
    }

    @JavascriptInterface
    public void findViewByClassName(String className) {
        ViewFinder finder = ViewFinder.INSTANCE;
        finder.setPendingView(finder.findViewByClassName(className, finder.getRetryCount(), finder.getRetryIntervalMs(), 0, true));
    }

    /** view is the text of a view the script got from a find call. */
    @JavascriptInterface
    public boolean setTextToView(String text, String view) throws JSONException {
        if (view == null) {
            LogKt.appendLog("setTextToView: view == null");
            return false;
        }
        return TouchInjector.INSTANCE.setTextOnView(new ViewObj(view), text, true);
    }

    @JavascriptInterface
    public void back() {
        TouchInjector.INSTANCE.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK, true);
    }

    @JavascriptInterface
    public void home() {
        TouchInjector.INSTANCE.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME, true);
    }

    @JavascriptInterface
    public void recent() {
        TouchInjector.INSTANCE.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS, true);
    }

    @JavascriptInterface
    public void notification() {
        TouchInjector.INSTANCE.performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS, true);
    }

    @JavascriptInterface
    public void quickSetting() {
        TouchInjector.INSTANCE.performGlobalAction(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS, true);
    }

    @JavascriptInterface
    public void powerDialog() {
        TouchInjector.INSTANCE.performGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG, true);
    }

    @JavascriptInterface
    public void lockScreen() {
        TouchInjector.INSTANCE.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN, true);
    }

    @JavascriptInterface
    public void screenshot() {
        TouchInjector.INSTANCE.performGlobalAction(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT, true);
    }

    @JavascriptInterface
    public void wakeUpScreen() {
        TouchInjector.INSTANCE.wakeUpScreen();
    }

    @SuppressWarnings("deprecation")
    @JavascriptInterface
    public boolean setWifi(boolean enable) {
        if (AppConfig.isLogRuntime) {
            LogKt.appendLog("setWifi: " + enable);
        }
        WifiManager wifiManager = (WifiManager) DroidApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.setWifiEnabled(enable);
    }

    @SuppressWarnings({"deprecation", "MissingPermission"})
    @JavascriptInterface
    public boolean setBluetooth(boolean enable) {
        if (AppConfig.isLogRuntime) {
            LogKt.appendLog("setBluetooth: " + enable);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        return enable ? adapter.enable() : adapter.disable();
    }

    @JavascriptInterface
    public void playMedia(String path) {
        SpeechPlayer.INSTANCE.playFile(path);
    }

    /** Stores a value that any later script reads back with getVar (prompt "auto_get_var"). */
    @JavascriptInterface
    public void setVar(String name, String value) {
        JsPromptChromeClient.Companion.getVarList().put(name, value);
    }
}
