/*
 * Opens a rename dialog for the script at the stored index. The dialog holds an EditText prefilled
 * with the current name, and its OK button is wired to RenameScriptClickListener.
 */
package app.trigger;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import app.dialog.AppAlertDialog;
import dc.xyn.auto.R;

public final class ShowRenameDialogClickListener implements DialogInterface.OnClickListener {

    public final int index;

    public final ScriptListFragment owner;

    public ShowRenameDialogClickListener(ScriptListFragment scriptListFragment, int index) {
        this.owner = scriptListFragment;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The current name is captured now and handed on as the old name, so the rename targets
        // this name even if the text is edited.
        String str = ScriptListFragment.getScriptNames(this.owner)[this.index];
        EditText editText = new EditText(this.owner.getContext());
        editText.getText().append(str);
        Context context = this.owner.getContext();

        if (context != null) {
            // The EditText is passed both as the dialog view and to the OK listener, which reads
            // its text on confirm; a null context throws instead.
            new AppAlertDialog(context)
                    .setTitle("请输入脚本的新名称").setView(editText)
                    .setIcon(R.mipmap.ic_launcher)
                    .setPositiveButton(R.string.comm_ok, new RenameScriptClickListener(this, str, editText))
                    .setNeutralButton(R.string.cancel, DismissClickListener.instance).show();
        } else {
            throw null;
        }
    }
}
