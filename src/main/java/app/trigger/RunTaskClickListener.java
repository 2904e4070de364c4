/*
 * Dialog button handler that opens the run mode dialog for a task.
 */
package app.trigger;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.core.AppConfig;
import dc.xyn.auto.R;
import dc.xyn.auto.main.AutoDroidService;

public final class RunTaskClickListener implements DialogInterface.OnClickListener {

    public final AlertDialog dialog;

    public final String taskName;

    public RunTaskClickListener(AlertDialog alertDialog, ScriptListFragment scriptListFragment, String taskName, String message) {
        this.dialog = alertDialog;
        this.taskName = taskName;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (dialogInterface == null) {
            throw null;
        } else if (!AutoDroidService.isRunning()) {
            AppConfig.INSTANCE.toastById(R.string.accessibility_not_running);
        }
        // This runs whether or not the toast above was shown, so the dialog opens even when the
        // accessibility service is not running.
        TaskScheduler.INSTANCE.showRunModeDialog(this.dialog.getContext(), this.taskName);
    }
}
