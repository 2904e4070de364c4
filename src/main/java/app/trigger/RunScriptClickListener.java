/*
 * Dialog listener that queues the named script on TaskScheduler with a null event whenever it is
 * clicked.
 */
package app.trigger;

import android.content.Context;
import android.content.DialogInterface;

public final class RunScriptClickListener implements DialogInterface.OnClickListener {
    public final String taskName;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        TaskScheduler.INSTANCE.enqueueTask(this.taskName, null);
    }

    public RunScriptClickListener(String taskName, Context context) {
        this.taskName = taskName;
    }
}
