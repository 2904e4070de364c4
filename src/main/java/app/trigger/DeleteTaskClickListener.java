package app.trigger;

import android.content.DialogInterface;


/**
 * Button handler that hands the task name to the fragment's openRunModeDialog.
 */
public final class DeleteTaskClickListener implements DialogInterface.OnClickListener {

    public final ScriptListFragment owner;

    public final String taskName;

    public DeleteTaskClickListener(ScriptListFragment scriptListFragment, String str, String str2) {
        this.owner = scriptListFragment;
        this.taskName = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (dialogInterface == null) {
            throw null;
        }
        // Despite the class name, this opens the run-mode dialog rather than deleting anything.
        ScriptListFragment.openRunModeDialog(owner, taskName);
    }
}
