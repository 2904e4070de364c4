/*
 * Saves a logcat trigger keyword for a script from a dialog's text field, handing storage and the
 * callback to TriggerSettings.saveLogcatKeyword.
 */
package app.trigger;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LogcatExactMatchListener implements DialogInterface.OnClickListener {
    public final Function0<Unit> callback;
    public final EditText input;
    public final String key;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Editable text = this.input.getText();
        // Whitespace is trimmed before the marker is added, e.g. "  err " becomes "err="; when the
        // field has no text, null is passed through.
        CharSequence keyword = text != null ? kotlin.text.StringsKt.trim(text) : null;
        // The keyword is stored with a trailing "=", which LogcatReader reads as an exact-line match.
        TriggerSettings.INSTANCE.saveLogcatKeyword(keyword != null ? keyword + "=" : null, this.key, this.callback);
    }

    public LogcatExactMatchListener(EditText input, String key, Function0<Unit> callback, Activity activity) {
        this.input = input;
        this.key = key;
        this.callback = callback;
    }
}
