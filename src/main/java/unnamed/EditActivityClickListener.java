/*
 * Dialog button handler for leaving the editor. Kind 0 saves the script through the activity's
 * EditFragment and then closes the editor, kind 1 closes without saving, and any other kind throws
 * a NullPointerException.
 */
package unnamed;

import android.content.DialogInterface;

import app.editor.EditFragment;
import dc.xyn.auto.automation.edit.EditActivity;

public final class EditActivityClickListener implements DialogInterface.OnClickListener {
    public final int          kind;
    public final EditActivity activity;

    public EditActivityClickListener(int kind, EditActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind != 0) {
            if (kind == 1) {
                EditActivity.closeEditor(this.activity);
                return;
            }
            throw null;
        }
        // Saving comes first; closeEditor runs only after saveScriptDefault returns.
        EditFragment.saveScriptDefault(
                EditActivity.getEditFragment(this.activity),
                false,
                1);
        EditActivity.closeEditor(this.activity);
    }
}
