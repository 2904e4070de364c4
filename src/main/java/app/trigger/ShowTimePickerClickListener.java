/*
 * Dialog button handler that asks the owning fragment to open the time picker for the stored task
 * name.
 */
package app.trigger;

import android.content.DialogInterface;

public final class ShowTimePickerClickListener implements DialogInterface.OnClickListener {

    public final ScriptListFragment owner;

    public final String taskName;

    public ShowTimePickerClickListener(ScriptListFragment scriptListFragment, String taskName) {
        this.owner = scriptListFragment;
        this.taskName = taskName;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // No null check is made here; the fragment method receives the owner and name as stored.
        ScriptListFragment.openTimePickerDialog(owner, taskName);
    }
}
