package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import app.trigger.TaskScheduler;

/**
 * Kind 0 opens the delay dialog and kind 1 the repeat dialog, with the stored text and context.
 * Any other kind throws a NullPointerException.
 */
public final class ContextActionClickListener implements DialogInterface.OnClickListener {
    public final int          kind;
    public final String text;
    public final Context context;

    public ContextActionClickListener(int kind, String text, Context context) {
        this.kind = kind;
        this.text = text;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind != 0) {
            if (kind == 1) {
                TaskScheduler.INSTANCE.showRepeatDialog(
                        this.context, this.text, null);
                return;
            }
            throw null;
        }
        TaskScheduler.INSTANCE.showDelayDialog(
                this.context, this.text);
    }
}
