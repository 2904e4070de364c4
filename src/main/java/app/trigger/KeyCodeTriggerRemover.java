/*
 * Removes a script's key-code trigger on confirm and resets the dialog flag. It then writes the
 * remaining map to the same file the adder uses and runs the callback.
 */
package app.trigger;

import android.app.Activity;
import android.content.DialogInterface;

import app.core.AppConfig;
import dc.xyn.auto.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.concurrent.ConcurrentHashMap;

public final class KeyCodeTriggerRemover implements DialogInterface.OnClickListener {
    public final Function0<Unit> callback;
    public final String key;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        TriggerSettings.keyDialogShowing = false;
        ConcurrentHashMap<String, Integer> map = TriggerStore.INSTANCE.getKeyCodeTriggers();
        // Removing a key with no entry changes nothing, but the toast, the file write and the
        // callback still happen.
        map.remove(this.key);
        AppConfig.INSTANCE.toastById(R.string.text_del_script_set);
        a.v.FileUtils.writeFile(AppConfig.INSTANCE.getScriptRunModeDir() + "FILE_NAME_KEY_CODE_TRIGGER", map, false);
        this.callback.invoke();
    }

    public KeyCodeTriggerRemover(Activity activity, String key, Function0<Unit> callback) {
        this.key = key;
        this.callback = callback;
    }
}
