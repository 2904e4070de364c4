/*
 * Starts a new numbered HandlerThread whose uncaught-exception handler wraps LogErrorAction, and
 * installs a handler on its looper as AppConfig's backgroundHandler. onBackgroundThreadError posts
 * it to the main handler.
 */
package app.core;

import android.os.Handler;
import android.os.HandlerThread;

public final class StartLogThread implements Runnable {
    public static final StartLogThread INSTANCE = new StartLogThread();

    @Override
    public final void run() {
        AppConfig config = AppConfig.INSTANCE;
        LogErrorAction callback = LogErrorAction.INSTANCE;
        HandlerThread thread = new HandlerThread("AutoDroidThread" + CounterHolder.counter++);
        thread.start();
        thread.setUncaughtExceptionHandler(new LambdaExceptionHandler(callback));
        config.setBackgroundHandler(new Handler(thread.getLooper()));
    }
}
