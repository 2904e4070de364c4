/*
 * Saves a key-code trigger for a script when its dialog is confirmed. The number typed in
 * TriggerSettings.keyInputView is stored under the script key in TriggerStore's key-code map. The
 * whole map is then written under the script run mode directory, and the callback runs.
 */
package app.trigger;

import android.app.Activity;
import android.content.DialogInterface;

import app.core.AppConfig;
import dc.xyn.auto.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.concurrent.ConcurrentHashMap;

public final class KeyCodeTriggerAdder implements DialogInterface.OnClickListener {
    public final Function0<Unit> callback;
    public final String key;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Integer keyCode;
        // Cleared first, so the dialog flag resets even when the input is rejected.
        TriggerSettings.keyDialogShowing = false;

        try {
            String keyCodeStr = null;
            if (TriggerSettings.keyInputView != null) {
                CharSequence text = TriggerSettings.keyInputView.getText();
                if (text != null) {
                    keyCodeStr = text.toString();
                }
            }

            if (keyCodeStr != null) {
                keyCode = Integer.parseInt(keyCodeStr);
            } else {
                keyCode = null;
            }
        } catch (Exception e) {
            // Non-numeric or empty text, e.g. "abc", ends here and nothing is saved, toasted or
            // called back.
            keyCode = null;
        }

        if (keyCode != null) {
            ConcurrentHashMap<String, Integer> map = TriggerStore.INSTANCE.getKeyCodeTriggers();
            // Replaces any earlier code for the same key; the map changes before the file write,
            // so the file includes the new entry.
            map.put(this.key, keyCode);
            AppConfig.INSTANCE.toastById(R.string.text_add_script_set);
            a.v.FileUtils.writeFile(AppConfig.INSTANCE.getScriptRunModeDir() + "FILE_NAME_KEY_CODE_TRIGGER", map, false);
            this.callback.invoke();
        }
    }

    public KeyCodeTriggerAdder(Activity activity, String key, Function0<Unit> callback) {
        this.key = key;
        this.callback = callback;
    }
}
