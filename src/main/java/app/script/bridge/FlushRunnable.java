package app.script.bridge;

import app.trigger.TaskScheduler;

public final class FlushRunnable implements Runnable {
    public static final FlushRunnable INSTANCE = new FlushRunnable();

    public final void run() {
        // Every completed script evaluation ends exactly one scheduler task, so the queue advances
        // one step per result.
        TaskScheduler.INSTANCE.finishCurrentTask();
    }
}
