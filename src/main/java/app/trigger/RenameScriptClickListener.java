/*
 * Confirms a rename: it reads the edited text, trims it and asks the fragment's view model to
 * rename the old task name to it.
 */
package app.trigger;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;


public final class RenameScriptClickListener implements DialogInterface.OnClickListener {

    public final ShowRenameDialogClickListener dialogHost;

    public final String oldName;

    public final EditText input;

    public RenameScriptClickListener(ShowRenameDialogClickListener showRenameDialogClickListener, String oldName, EditText editText) {
        this.dialogHost = showRenameDialogClickListener;
        this.oldName = oldName;
        this.input = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (dialogInterface == null) {
            throw null;
        }
        ScriptListViewModel viewModel = ScriptListFragment.getViewModel(this.dialogHost.owner);
        Editable text = this.input.getText();
        // A null Editable yields a null name, which is passed on untrimmed as null; otherwise
        // surrounding whitespace is dropped, so "  a  " becomes "a".
        String name = text != null ? text.toString() : null;
        viewModel.renameTask(this.oldName, name != null ? kotlin.text.StringsKt.trim(name).toString() : null);
    }
}
