package app.trigger;

import android.content.DialogInterface;

/**
 * Shared no-op handler that lets the rename dialog close without changes.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    public static final DismissClickListener instance = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

    }
}
