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
    public final Object text;
    public final Object context;

    public ContextActionClickListener(int kind, Object text, Object context) {
        this.kind = kind;
        // This must be a String and the next value a Context, or the casts on click fail.
        this.text = text;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int i2 = this.kind;
        if (i2 != 0) {
            if (i2 == 1) {
                TaskScheduler.INSTANCE.showRepeatDialog(
                        (Context) this.context, (String) this.text, null);
                return;
            }
            throw null;
        }
        TaskScheduler.INSTANCE.showDelayDialog(
                (Context) this.context, (String) this.text);
    }
}
