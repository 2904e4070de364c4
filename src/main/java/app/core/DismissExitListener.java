/*
 * Finishes the update dialog task's activity whenever its dialog is dismissed, so closing the
 * dialog also closes the screen.
 */
package app.core;

import android.content.DialogInterface;

public final class DismissExitListener implements DialogInterface.OnDismissListener {
    public final UpdateDialogTask task;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        task.activity.finish();
    }

    public DismissExitListener(UpdateDialogTask task) {
        this.task = task;
    }
}
