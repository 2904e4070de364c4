package app.network;

import app.core.AppConfig;

/**
 * Holds the running logcat process of the logcat triggers.
 */
public final class ProcessHolder {
    private static final ProcessHolder instance = new ProcessHolder();
    private volatile Process process;

    public static ProcessHolder getInstance() {
        return instance;
    }

    public Process getProcess() {
        return process;
    }

    public void setProcess(Process process) {
        this.process = process;
    }

    /** Starts listening on a new thread; the reader first stops any earlier logcat process. */
    public void start() {
        AppConfig.INSTANCE.runSafely(false, new LogcatReader(this));
    }

    public void stop() {
        new LogcatStopper(this).invoke();
    }

    public void stopService() {
        stop();
    }
}
