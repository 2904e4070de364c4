package app.script.bridge;

import android.webkit.ValueCallback;

import app.core.AppConfig;

public final class ScriptResultCallback implements ValueCallback<String> {
    public static final ScriptResultCallback INSTANCE = new ScriptResultCallback();

    public void onReceiveValue(String value) {
        // Hands the completion back to the work thread instead of finishing the task on the main
        // thread that delivers the result.
        AppConfig.INSTANCE.getWorkHandler().post(FinishTaskRunnable.INSTANCE);
    }
}
