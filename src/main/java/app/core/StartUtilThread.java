package app.core;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Replaces the work handler with a fresh thread after the old one died from an uncaught exception.
 */
public final class StartUtilThread implements Runnable {
    public static final StartUtilThread INSTANCE = new StartUtilThread();

    @Override
    public final void run() {
        AppConfig config = AppConfig.INSTANCE;
        WorkErrorCallback callback = WorkErrorCallback.INSTANCE;
        HandlerThread thread = new HandlerThread("AutoDroidThread" + ThreadCounter.count++);
        thread.start();
        thread.setUncaughtExceptionHandler(new ThreadErrorHandler(callback));
        config.setWorkHandler(new Handler(thread.getLooper()));
    }
}
