package app.dialog;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    public static final DismissListener INSTANCE = new DismissListener();

    /**
     * Does nothing; the dialog closes on its own after a button click.
     */
    DismissListener() {
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
