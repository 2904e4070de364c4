/*
 * Dialog button handler for running a task in a floating window. It checks the overlay permission
 * through the stored dialog's context.
 */
package app.trigger;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

import app.dialog.AppAlertDialog;

public final class OverlayPermissionClickListener implements DialogInterface.OnClickListener {

    public final app.dialog.AppAlertDialog builder;

    public final ScriptListFragment owner;

    public final String taskName;

    public OverlayPermissionClickListener(AppAlertDialog appAlertDialog, ScriptListFragment scriptListFragment, String taskName) {
        this.builder = appAlertDialog;
        this.owner = scriptListFragment;
        this.taskName = taskName;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Context context = this.builder.getContext();
        // Without the permission it opens the run options with the floating window label and
        // returns.
        if (!Settings.canDrawOverlays(context)) {
            ScriptListFragment.openRunOptions(this.owner, "悬浮窗运行");
            return;
        }
        // With the permission, the repeat dialog opens and is given a RepeatDialogCallback
        // wrapping this listener.
        TaskScheduler.INSTANCE.showRepeatDialog(context, this.taskName, new RepeatDialogCallback(this));
    }
}
