/*
 * Starts a new numbered HandlerThread whose uncaught-exception handler wraps ReportErrorAction,
 * and installs a handler on its looper as AppConfig's workHandler. onWorkThreadError posts it to
 * the main handler.
 */
package app.core;

import android.os.Handler;
import android.os.HandlerThread;

public final class StartUtilThread implements Runnable {
    public static final StartUtilThread INSTANCE = new StartUtilThread();

    @Override
    public final void run() {
        AppConfig config = AppConfig.INSTANCE;
        ReportErrorAction callback = ReportErrorAction.INSTANCE;
        HandlerThread thread = new HandlerThread("AutoDroidThread" + CounterHolder.counter++);
        thread.start();
        thread.setUncaughtExceptionHandler(new LambdaExceptionHandler(callback));
        config.setWorkHandler(new Handler(thread.getLooper()));
    }
}
