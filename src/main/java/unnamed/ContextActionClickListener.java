package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import app.trigger.ScriptRunner;

/**
 * Kinds 0 and 1 run the same delay dialog with the stored text and context. Any other kind throws
 * a NullPointerException.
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
                ScriptRunner.showDelayDialog(ScriptRunner.INSTANCE,
                        (Context) this.context, (String) this.text);
                return;
            }
            throw null;
        }
        ScriptRunner.showDelayDialog(ScriptRunner.INSTANCE,
                (Context) this.context, (String) this.text);
    }
}
