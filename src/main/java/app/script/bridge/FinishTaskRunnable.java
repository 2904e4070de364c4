package app.script.bridge;

import app.trigger.TaskScheduler;

public final class FinishTaskRunnable implements Runnable {
    public static final FinishTaskRunnable INSTANCE = new FinishTaskRunnable();

    public final void run() {
        // Every completed script evaluation ends exactly one scheduler task, so the queue advances
        // one step per result.
        TaskScheduler.INSTANCE.finishCurrentTask();
    }
}
