/*
 * Button handlers for a log clearing dialog: CONFIRM_LISTENER calls LogKt.clearLog, and
 * CANCEL_LISTENER does nothing, so the dialog just closes.
 */
package unnamed;

import android.content.DialogInterface;

import app.log.LogKt;

public final class LogClearClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public static final LogClearClickListener CONFIRM_LISTENER = new LogClearClickListener(0);
    public static final LogClearClickListener CANCEL_LISTENER = new LogClearClickListener(1);

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                LogKt.clearLog();
                return;
            case 1:
                return;
            default:
                // Reached only by kinds other than 0 and 1, which the shared instances never use.
                throw null;
        }
    }

    public LogClearClickListener(int kind) {
        this.kind = kind;
    }


}
