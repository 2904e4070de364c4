package app.trigger;

import android.content.DialogInterface;
import android.widget.TimePicker;

import app.core.AppConfig;
import dc.xyn.auto.R;

/**
 * Button handler that calls postUnschedule for the task, refreshes the list and shows a toast. The
 * picker argument is ignored.
 */
public final class ScheduleOffClickListener implements DialogInterface.OnClickListener {

    public final ScriptListFragment owner;

    public final String taskName;

    public ScheduleOffClickListener(ScriptListFragment scriptListFragment, TimePicker timePicker, String taskName) {
        this.owner = scriptListFragment;
        this.taskName = taskName;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (dialogInterface == null) {
            throw null;
        }
        TaskScheduler.INSTANCE.postUnschedule(taskName);
        this.owner.refreshScriptList();
        AppConfig.INSTANCE.toastById(R.string.toast_closed);
    }
}
