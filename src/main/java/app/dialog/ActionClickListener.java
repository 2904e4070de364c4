package app.dialog;

import android.content.DialogInterface;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final Function0<Unit> action;

    /**
     * Only the callback is kept; the other arguments are ignored.
     */
    public ActionClickListener(AppAlertDialog appAlertDialog, CharSequence charSequence, Integer num, Function0<Unit> actionCallback, View view, CharSequence charSequence2) {
        this.action = actionCallback;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        Function0 actionCallback = this.action;
        // A null callback makes the button simply close the dialog.
        if (actionCallback != null) {
            Unit unit = (Unit) actionCallback.invoke();
        }
    }
}
