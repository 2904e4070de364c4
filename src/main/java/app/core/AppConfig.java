/*
 * Holds process-wide settings and shared handlers in static fields, filled once by the static
 * initializer from the default shared preferences, the build info and the app's external files
 * directory. Getters and setters on the singleton INSTANCE read and overwrite those statics; none
 * of the setters write back to preferences, so their changes last only for the process. Two
 * HandlerThreads are started at class load, one behind workHandler and one behind
 * backgroundHandler. The two onXThreadError methods log the message and post a task to the main
 * handler that starts a fresh thread and swaps in a new handler. toast and runSafely let any
 * thread show a message or run a block off the caller's thread.
 */
package app.core;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.log.LogKt;

import dc.xyn.auto.R;
import dc.xyn.auto.main.DroidApplication;

import java.io.File;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import unnamed.ErrorLogger;

public final class AppConfig {
    /**
     * Declared before the static block, and static initializers run in textual order, so INSTANCE
     * is already set when the block calls INSTANCE.getStringById.
     */
    public static final AppConfig INSTANCE = new AppConfig();
    public static final SharedPreferences sharedPrefs;
    /**
     * domain, PRO_URL and CHECK_URL must move together; setDomain rebuilds both URLs, while
     * assigning domain directly would leave them pointing at the old value.
     */
    public static String domain;
    public static String PRO_URL;
    public static String CHECK_URL;
    public static final String USER_AGENT;
    public static boolean isDarkMode;
    public static boolean isLogRuntime;
    public static boolean isToastRuntime;
    public static boolean isFunctionMain;
    public static long taskTimeout;
    public static boolean isForceAdSkip;
    public static final String baseDir;
    public static final String userDataDir;
    public static final String scriptDir;
    public static final String scriptRunModeDir;
    public static final String crashLogDir;
    public static final File scriptFolder;
    public static final String adListFile;
    public static final Handler mainHandler;
    /**
     * Not final because StartUtilThread and StartLogThread replace these after a thread failure; a
     * handler captured earlier keeps pointing at the old thread's looper, so callers should read
     * it through the getter each time.
     */
    public static Handler workHandler;
    public static Handler backgroundHandler;

    static {
        // Everything below reads through DroidApplication.getInstance(), so the first touch of
        // AppConfig must come after the application instance is available.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(DroidApplication.getInstance());
        domain = sharedPrefs.getString("PREF_DOMAIN", "https://api.example:53878");
        PRO_URL = domain + "/pro";
        CHECK_URL = domain + "/check";
        USER_AGENT = String.format("Mozilla/5.0 (Linux; Android %s; %s Build/%s)",
                Build.VERSION.RELEASE, Build.MANUFACTURER, Build.ID);
        isDarkMode = sharedPrefs.getBoolean("dark_mode", false);
        isLogRuntime = sharedPrefs.getBoolean("log_runtime_toggle", true);
        isToastRuntime = sharedPrefs.getBoolean("toast_runtime_toggle", true);
        // True when the stored "function_main" equals the tab_script string, and also when nothing
        // is stored, since the default is that same string; Objects.equals also covers a null
        // result.
        isFunctionMain = Objects.equals(sharedPrefs.getString("function_main", INSTANCE.getStringById(R.string.tab_script)),
                INSTANCE.getStringById(R.string.tab_script));
        // The timeout is stored as a string preference; for example "600" gives 600L, and a null
        // result falls back to 1800L.
        String timeout = sharedPrefs.getString("task_timeout", "1800");
        taskTimeout = timeout != null ? Long.parseLong(timeout) : 1800L;
        isForceAdSkip = sharedPrefs.getBoolean("force_ad_skip", false);
        // getExternalFilesDir(null) can return null when shared storage is unavailable, in which
        // case the fixed path below is used.
        File externalFilesDir = DroidApplication.getInstance().getExternalFilesDir(null);
        String path;
        if (externalFilesDir == null || (path = externalFilesDir.getPath()) == null) {
            path = "/storage/emulated/0/Android/data/dc.xyn.auto/files";
        }
        baseDir = path;
        // Each directory is baseDir plus a suffix with a trailing slash, so a baseDir of B gives B
        // + "/Script/"; adListFile is a file path and has no trailing slash.
        userDataDir = baseDir + "/UserData/";
        scriptDir = baseDir + "/Script/";
        scriptRunModeDir = baseDir + "/ScriptRunMode/";
        crashLogDir = baseDir + "/CrashLog/";
        scriptFolder = new File(scriptDir);
        // The script count checks (free limit, downloads, usage report) list this folder.
        scriptFolder.mkdirs();
        adListFile = baseDir + "/FILE_AD_LIST";
        mainHandler = new Handler(Looper.getMainLooper());
        // The post-incremented shared counter gives each thread a distinct numeric suffix,
        // including threads made later by the restart tasks; start() must come before getLooper(),
        // which waits for the looper to exist.
        HandlerThread workThread = new HandlerThread("AutoDroidThread" + CounterHolder.counter++);
        workThread.start();
        workThread.setUncaughtExceptionHandler(new LambdaExceptionHandler(ErrorLogger.onWorkThreadError));
        workHandler = new Handler(workThread.getLooper());
        HandlerThread backgroundThread = new HandlerThread("AutoDroidThread" + CounterHolder.counter++);
        backgroundThread.start();
        backgroundThread.setUncaughtExceptionHandler(new LambdaExceptionHandler(ErrorLogger.onBackgroundThreadError));
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    public final void setLogRuntime(boolean isLogRuntime) {
        AppConfig.isLogRuntime = isLogRuntime;
    }

    public final void setToastRuntime(boolean isToastRuntime) {
        AppConfig.isToastRuntime = isToastRuntime;
    }

    public final String getUserAgent() {
        return USER_AGENT;
    }

    public final Handler getMainHandler() {
        return mainHandler;
    }

    public final String getCrashLogDir() {
        return crashLogDir;
    }

    public final String getScriptDir() {
        return scriptDir;
    }

    public final String getScriptRunModeDir() {
        return scriptRunModeDir;
    }

    public final String getUserDataDir() {
        return userDataDir;
    }

    public final SharedPreferences getSharedPrefs() {
        return sharedPrefs;
    }

    public final long getTaskTimeout() {
        return taskTimeout;
    }

    public final String getCheckUrl() {
        return CHECK_URL;
    }

    public final String getProUrl() {
        return PRO_URL;
    }

    public final boolean isDarkMode() {
        return isDarkMode;
    }

    public final boolean isForceAdSkip() {
        return isForceAdSkip;
    }

    public final boolean isLogRuntime() {
        return isLogRuntime;
    }

    public final boolean isToastRuntime() {
        return isToastRuntime;
    }

    public final boolean isFunctionMain() {
        return isFunctionMain;
    }

    public final void setDarkMode(boolean isDarkMode) {
        AppConfig.isDarkMode = isDarkMode;
    }

    /**
     * Changes only the in-memory values; with domain D the URLs become D + "/pro" and D +
     * "/check", and the stored PREF_DOMAIN is untouched.
     */
    public final void setDomain(String domain) {
        AppConfig.domain = domain;
        PRO_URL = AppConfig.domain + "/pro";
        CHECK_URL = AppConfig.domain + "/check";
    }

    public final File getScriptFolder() {
        return scriptFolder;
    }

    public final String getAdListFile() {
        return adListFile;
    }

    public final void setTaskTimeout(long taskTimeout) {
        AppConfig.taskTimeout = taskTimeout;
    }

    /**
     * Resolves the resource through the application context, so it works from any thread without
     * an activity.
     */
    public final String getStringById(int id) {
        return DroidApplication.getInstance().getString(id);
    }

    public final Handler getBackgroundHandler() {
        return backgroundHandler;
    }

    public final void setBackgroundHandler(Handler backgroundHandler) {
        AppConfig.backgroundHandler = backgroundHandler;
    }

    public final void setForceAdSkip(boolean isForceAdSkip) {
        AppConfig.isForceAdSkip = isForceAdSkip;
    }

    public final Handler getWorkHandler() {
        return workHandler;
    }

    /** Logs the error and restarts the background handler thread. */
    public final void onBackgroundThreadError(Throwable e) {
        LogKt.appendLogln(e.getMessage());
        // The replacement thread is created from the main looper, not from the thread that is
        // failing.
        mainHandler.post(StartLogThread.INSTANCE);
    }

    public final void setWorkHandler(Handler workHandler) {
        AppConfig.workHandler = workHandler;
    }

    /**
     * Starts a new plain Thread for each call instead of using workHandler; the caller gets no
     * result, and showErrors only decides whether an exception's message reaches the log.
     */
    public final void runSafely(boolean showErrors, Function0<Unit> block) {
        new Thread(new SafeRunnable(block, showErrors)).start();
    }

    /** Logs the error and restarts the work handler thread. */
    public final void onWorkThreadError(Throwable e) {
        LogKt.appendLogln(e.getMessage());
        mainHandler.post(StartUtilThread.INSTANCE);
    }

    /**
     * The string is resolved on the calling thread; only the display is moved to the main thread.
     */
    public final void toastById(int id) {
        toast(getStringById(id));
    }

    public final void toast(String msg) {
        // Posting through mainHandler lets callers on any thread show a toast, since ToastRunnable
        // then runs on the main looper.
        AppConfig.mainHandler.post(new ToastRunnable(msg));
    }
}
