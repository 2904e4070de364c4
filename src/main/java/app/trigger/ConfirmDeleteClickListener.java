/*
 * First step of deleting a script: it asks for confirmation in a second dialog whose title names
 * the script at the stored index. Its OK button hands this object to DeleteScriptClickListener,
 * which reads the owner and index back from it.
 */
package app.trigger;

import android.content.Context;
import android.content.DialogInterface;

import app.dialog.AppAlertDialog;
import dc.xyn.auto.R;

public final class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {

    public final ScriptListFragment owner;

    public final int index;

    public ConfirmDeleteClickListener(ScriptListFragment scriptListFragment, int index) {
        this.owner = scriptListFragment;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Both a null dialog and a null fragment context end in a NullPointerException.
        if (dialogInterface == null) {
            throw null;
        }
        Context context = this.owner.getContext();
        if (context != null) {
            AppAlertDialog appAlertDialog = new AppAlertDialog(context);
            // The name is looked up in the fragment's current names array by index, so the index
            // must still be in range when the click happens.
            appAlertDialog.setTitle(new StringBuilder("确定要删除脚本 ").append(ScriptListFragment.getScriptNames(this.owner)[this.index]).append('?').toString())
                    .setIcon(R.mipmap.ic_launcher)
                    .setPositiveButton(R.string.comm_ok, new DeleteScriptClickListener(this))
                    .setNeutralButton(R.string.cancel, IgnoreClickListener.instance).show();
            return;
        }
        throw null;
    }
}
