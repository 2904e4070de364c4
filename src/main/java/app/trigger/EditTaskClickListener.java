/*
 * Dialog button handler that opens EditActivity for one task, passing the task name under the
 * DC_AUTO_KEY_TASK_NAME extra.
 */
package app.trigger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import dc.xyn.auto.automation.edit.EditActivity;

public final class EditTaskClickListener implements DialogInterface.OnClickListener {

    public final AlertDialog dialog;

    public final ScriptListFragment owner;

    public final String taskName;

    public EditTaskClickListener(AlertDialog alertDialog, ScriptListFragment scriptListFragment, String taskName, String message) {
        this.dialog = alertDialog;
        this.owner = scriptListFragment;
        this.taskName = taskName;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (dialogInterface == null) {
            throw null;
        }
        // The intent is built from the dialog's context but started through the owning fragment.
        Intent intent = new Intent(this.dialog.getContext(), EditActivity.class).putExtra("DC_AUTO_KEY_TASK_NAME", taskName);
        this.owner.startActivity(intent, null);
    }
}
