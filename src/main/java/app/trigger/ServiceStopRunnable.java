/*
 * Runnable that attaches the shared floatContent to the activity of the loader's fragment.
 */
package app.trigger;

import androidx.fragment.app.FragmentActivity;

import app.core.FloatContentKt;

public final class ServiceStopRunnable implements Runnable {

    public final ScriptListLoader worker;

    public ServiceStopRunnable(ScriptListLoader scriptListLoader) {
        this.worker = scriptListLoader;
    }

    @Override
    public final void run() {
        // The activity is read when the runnable runs, not when it is created.
        FragmentActivity activity = this.worker.fragment.getActivity();
        FloatContentKt.floatContent.attach(activity);
    }
}
