/*
 * Handles a dialog button click by opening a second alert dialog that asks the user to run an adb
 * shell command granting READ_LOGS to the app.
 */
package app.trigger;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import app.dialog.AppAlertDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AdbGrantClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The dialog only displays the command text; nothing here runs it or checks whether
        // READ_LOGS was granted.
        AppAlertDialog.AppAlertDialogFactory.showDialog$default(AppAlertDialog.helper, activity, "运行adb命令获取系统READ_LOGS权限", "adb shell pm grant 本应用包名 android.permission.READ_LOGS", 0, null, null, 56);
    }

    public AdbGrantClickListener(EditText input, String key, Function0<Unit> callback, Activity activity) {
        this.activity = activity;
    }
}
