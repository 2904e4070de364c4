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

    public ContextActionClickListener(int i, Object obj, Object obj2) {
        this.kind = i;
        // This must be a String and the next value a Context, or the casts on click fail.
        this.text = obj;
        this.context = obj2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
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
