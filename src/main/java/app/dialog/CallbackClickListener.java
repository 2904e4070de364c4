package app.dialog;

import android.content.DialogInterface;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class CallbackClickListener implements DialogInterface.OnClickListener {
    public final Function0<Unit> action;

    /**
     * Only the callback is kept; the other arguments are ignored.
     */
    public CallbackClickListener(CharSequence title, int buttonTextId, Function0<Unit> actionCallback, CharSequence message, View view) {
        this.action = actionCallback;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The dialog argument must be non-null even though it is never used.
        if (dialog == null) {
            Intrinsics.throwNpe("<anonymous parameter 0>");
            throw null;
        }
        // With no callback, clicking just dismisses the dialog.
        if (action != null) {
            action.invoke();
        }
    }
}
