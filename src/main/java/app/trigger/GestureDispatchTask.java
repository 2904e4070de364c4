/*
 * A runnable that sends one stored gesture through the AutoDroidService instance when it runs.
 */
package app.trigger;

import android.accessibilityservice.GestureDescription;

import app.log.LogKt;

import dc.xyn.auto.main.AutoDroidService;

public final class GestureDispatchTask implements Runnable {
    public final GestureDescription gesture;

    @Override
    public final void run() {
        try {
            // Each run creates a new no-op callback. Passing a null handler means the callback is
            // delivered on the main thread.
            AutoDroidService.getInstance().dispatchGesture(this.gesture, new GestureDispatchCallback(), null);
        } catch (Exception e) {
            // Any exception, including one from the service lookup, is only logged by its message
            // and is not passed on.
            LogKt.appendLog(e.getMessage());
        }
    }

    public GestureDispatchTask(GestureDescription gesture) {
        this.gesture = gesture;
    }
}
