package app.trigger;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Saves the typed logcat keyword for one script.
 */
public final class EditTextInputListener implements DialogInterface.OnClickListener {
    public final Function0<Unit> callback;
    public final EditText input;
    public final String key;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Editable text = this.input.getText();
        CharSequence keyword = text != null ? d.g.s.c(text) : null;
        // The keyword is stored with a leading "=" prefix; a null text becomes the string "=null".
        TriggerSettings.saveLogcatKeyword(TriggerSettings.INSTANCE, "=" + keyword, this.key, this.callback);
    }

    public EditTextInputListener(EditText input, String key, Function0<Unit> callback, Activity activity) {
        this.input = input;
        this.key = key;
        this.callback = callback;
    }
}
