/*
 * Click listener that answers a dialog button by opening another alert with
 * notification-permission instructions, whose action is a NotifyTriggerAction holding this
 * listener and so its activity.
 */
package app.trigger;

import android.app.Activity;
import android.content.DialogInterface;

import app.dialog.AppAlertDialog;
import dc.xyn.auto.R;

public final class NotifyFixDialogListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public NotifyFixDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppAlertDialog.AppAlertDialogFactory.showDialog$default(AppAlertDialog.helper, this.activity, "通知触发无效解决方法", "请取消勾选本应用的通知权限然后再重新勾选", R.string.dialog_confirm, null, new NotifyTriggerAction(this), 16);
    }
}
