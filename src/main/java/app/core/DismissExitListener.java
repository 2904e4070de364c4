package app.core;

import android.content.DialogInterface;

/**
 * Finishes the owning activity whenever the update dialog closes, so the app cannot be used
 * without updating.
 */
public final class DismissExitListener implements DialogInterface.OnDismissListener {
    public final UpdateDialogTask dialog;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        dialog.activity.finish();
    }

    public DismissExitListener(UpdateDialogTask dialog) {
        this.dialog = dialog;
    }
}
