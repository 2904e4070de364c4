/*
 * Keeps an in-memory, timestamped log in a StringBuilder guarded by the class lock and mirrors it
 * into an optional TextView. Appends and clears set logDirty and, when a view is attached and
 * shown, post main-thread runnables that read the text out through takeLogText, which clears the
 * flag. logEnabled, a LiveData seeded from the log_toggle preference, gates appends.
 * checkAndSaveCrash forces logging on to record a stored crash report, then uploads the log.
 */
package app.log;

import androidx.lifecycle.MutableLiveData;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.AppConfig;
import app.core.LicenseManager;
import app.network.HttpHelper;

import kotlin.text.StringsKt;

import dc.xyn.auto.main.DroidApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import unnamed.ScrollTextRunnable;

@SuppressLint("StaticFieldLeak")
public final class LogKt {
    public static TextView logView;
    public static ScrollView logScrollView;
    public static boolean logVisible;
    /**
     * Set by every append and clear and reset by takeLogText, so isLogDirty tells a poller whether
     * there is new text to pull.
     */
    public static boolean logDirty;
    public static final LogKt INSTANCE = null;
    public static StringBuilder logBuffer = new StringBuilder();
    public static final MutableLiveData<Boolean> logEnabled;

    static {
        MutableLiveData<Boolean> toggle = new MutableLiveData<>();
        // postValue delivers the value later on the main thread, so until then getValue() is null;
        // appendLogln treats null as enabled because it rejects only Boolean.FALSE.
        toggle.postValue(AppConfig.INSTANCE.getSharedPrefs().getBoolean("log_toggle", true));
        logEnabled = toggle;
    }

    public static final void setLogView(TextView view) {
        logView = view;
    }

    public static final void setLogVisible(boolean visible) {
        logVisible = visible;
    }

    public static final boolean isLogDirty() {
        return logDirty;
    }

    /**
     * Synchronized with appendLogln and clearLog, so the snapshot and the flag reset see the same
     * buffer state.
     */
    public static final synchronized String takeLogText() {
        logDirty = false;
        return logBuffer.toString();
    }

    public static final TextView getLogView() {
        return logView;
    }

    public static final ScrollView getLogScrollView() {
        return logScrollView;
    }

    public static final MutableLiveData<Boolean> getLogEnabled() {
        return logEnabled;
    }

    public static final void setLogScrollView(ScrollView view) {
        logScrollView = view;
    }

    public static final synchronized void clearLog() {
        logBuffer.setLength(0);
        logDirty = true;
        // Unlike appendLogln, this checks only logVisible and not the view's own visibility.
        if (logView != null && logVisible) {
            AppConfig.INSTANCE.getMainHandler().post(LogTextUpdater.INSTANCE);
        }
    }

    /** Moves a pending crash report into the log and uploads it; returns whether one was found. */
    public static final boolean checkAndSaveCrash() {
        Application application = DroidApplication.getInstance();
        boolean found = false;
        SharedPreferences sharePrefs = application.getSharedPreferences("PREF_KEY_Crash_Info", Context.MODE_PRIVATE);
        if (sharePrefs.getBoolean("PREF_KEY_Has_New_Crash", false)) {
            // setValue takes effect at once, so the append below is kept even when log_toggle is
            // off; LiveData requires setValue on the main thread, so this method must be called
            // there.
            logEnabled.setValue(true);
            appendLogln("\u5d29\u6e83\u65e5\u5fd7\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n"
                    + sharePrefs.getString("PREF_KEY_Crash_Info", ""));
            // The crash flag is cleared before the upload, so a failed upload is not retried on
            // the next call.
            sharePrefs.edit().putBoolean("PREF_KEY_Has_New_Crash", false).apply();
            // Restores the preference value afterwards, delivered later through postValue.
            logEnabled.postValue(AppConfig.INSTANCE.getSharedPrefs().getBoolean("log_toggle", true));
            HashMap map = new HashMap<>();
            // "crash" carries the whole buffer from takeLogText, not only the crash text, and that
            // call also clears logDirty.
            map.put("i", Build.BRAND + "_" + Build.PRODUCT + "_" + LicenseManager.INSTANCE.getKey());
            map.put("crash", takeLogText());
            HttpHelper.INSTANCE.postWithHandlers(AppConfig.INSTANCE.getCheckUrl(), map, false, null, CloseResponseAction.INSTANCE);
            found = true;
        }
        return found;
    }

    public static final synchronized void appendLogln(CharSequence msg) {
        // Null or blank messages are ignored, as is everything while logEnabled is FALSE.
        if (msg != null && !StringsKt.isBlank(msg) && !Boolean.FALSE.equals(logEnabled.getValue())) {
            Date date = new Date(System.currentTimeMillis());
            logBuffer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
            logBuffer.append('\n');
            logBuffer.append(msg);
            logBuffer.append('\n');
            // Drop the oldest 10000 characters once the buffer grows past 30000
            if (logBuffer.length() > 30000) {
                // For example, a 30050-character buffer drops to 20050; the cut can fall
                // mid-entry, so the first remaining line may be partial.
                logBuffer.delete(0, 10000);
            }
            logDirty = true;
            TextView view = logView;
            // Requires both the view's VISIBLE state and logVisible; the scroll runnable is
            // delayed 100 ms so it runs after the text update posted just before it.
            if (view != null && view.getVisibility() == View.VISIBLE && logVisible) {
                AppConfig.INSTANCE.getMainHandler().post(ScrollTextRunnable.TEXT_UPDATER);
                AppConfig.INSTANCE.getMainHandler().postDelayed(ScrollTextRunnable.SCROLL_DOWNER, 100L);
            }
        }
    }

    public static final void appendLog(CharSequence msg) {
        // Same as appendLogln; every entry still gets its timestamp line and trailing newline.
        appendLogln(msg);
    }

    public static final void logThrowable(Throwable throwable) {
        // Log.getStackTraceString returns an empty string for null, which appendLogln then
        // ignores.
        appendLogln(Log.getStackTraceString(throwable));
    }

    public static final void setLogEnabled(boolean v) {
        // Uses setValue, so like checkAndSaveCrash it must be called on the main thread.
        logEnabled.setValue(v);
    }
}
