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
    public ActionClickListener(AppAlertDialog dialog, CharSequence title, Integer buttonTextId, Function0<Unit> actionCallback, View view, CharSequence message) {
        this.action = actionCallback;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // A null callback makes the button simply close the dialog.
        if (action != null) {
            action.invoke();
        }
    }
}
