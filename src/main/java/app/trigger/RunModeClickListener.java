/*
 * Dialog button handler that asks the owning fragment to open the run mode dialog for the stored
 * task name.
 */
package app.trigger;

import android.content.DialogInterface;


public final class RunModeClickListener implements DialogInterface.OnClickListener {

    public final ScriptListFragment owner;

    public final String taskName;

    public RunModeClickListener(ScriptListFragment scriptListFragment, String taskName, String message) {
        this.owner = scriptListFragment;
        this.taskName = taskName;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (dialogInterface == null) {
            throw null;
        }
        // A null dialog argument throws before this call.
        ScriptListFragment.openRunModeDialog(owner, taskName);
    }
}
