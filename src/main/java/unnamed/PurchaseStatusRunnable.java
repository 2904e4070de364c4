/*
 * Finishes a license check for a LicenseCallback, whose owner supplies the check button, the
 * activity and a dialog. Kind 0 reports that no order was found yet, kind 1 reports a successful
 * unlock and dismisses the owner's dialog, and kinds 2 and 3 report two distinct failures. Kinds
 * 0, 2 and 3 first re-enable the check button and reset its label to comm_ok, so the check can be
 * tried again. Any other kind throws a NullPointerException.
 */
package unnamed;

import android.app.AlertDialog;
import android.widget.Button;

import app.core.LicenseCallback;
import app.dialog.AppAlertDialog;
import dc.xyn.auto.R;

public final class PurchaseStatusRunnable implements Runnable {
    public final  int      kind;
    /**
     * Typed as Object, but every case casts it to LicenseCallback, so any other type throws a
     * ClassCastException when run.
     */
    public final  Object target;

    public PurchaseStatusRunnable(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The button may be null, so enabling and relabeling are each skipped when it is
                // absent.
                Button button = ((LicenseCallback) this.target).owner.checkButton;
                if (button != null) {
                    button.setEnabled(true);
                }
                Button button2 = ((LicenseCallback) this.target).owner.checkButton;
                if (button2 != null) {
                    button2.setText(R.string.comm_ok);
                }
                AppAlertDialog.AppAlertDialogFactory.showDialog$default(AppAlertDialog.helper,
                        ((LicenseCallback) this.target).owner.activity,
                        "未查询到订单信息,请稍后再试",
                        "订单信息录入会有些延迟，请耐心等待。(偶尔有漏单情况，如果等待时间太长，请在账单-支付记录里留言或发邮件反馈)",
                        0, null, null, 56);
                return;
            case 1:
                AppAlertDialog.AppAlertDialogFactory.showDialog$default(AppAlertDialog.helper,
                        ((LicenseCallback) this.target).owner.activity,
                        "解锁成功! 谢谢你的支持!", null, 0, null, null, 60);
                // Success leaves the check button as it is and closes the owner's dialog only when
                // one exists.
                AlertDialog dialog = ((LicenseCallback) this.target).owner.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                    return;
                }
                return;
            case 2:
                Button button3 = ((LicenseCallback) this.target).owner.checkButton;
                if (button3 != null) {
                    button3.setEnabled(true);
                }
                Button button4 = ((LicenseCallback) this.target).owner.checkButton;
                if (button4 != null) {
                    button4.setText(R.string.comm_ok);
                }
                AppAlertDialog.AppAlertDialogFactory.showDialog$default(AppAlertDialog.helper,
                        ((LicenseCallback) this.target).owner.activity,
                        "操作失败, Error: 代码9",
                        null, 0, null, null, 60);
                return;
            case 3:
                Button button5 = ((LicenseCallback) this.target).owner.checkButton;
                if (button5 != null) {
                    button5.setEnabled(true);
                }
                Button button6 = ((LicenseCallback) this.target).owner.checkButton;
                if (button6 != null) {
                    button6.setText(R.string.comm_ok);
                }
                // Same steps as case 2, differing only in the error text shown.
                AppAlertDialog.AppAlertDialogFactory.showDialog$default(AppAlertDialog.helper,
                        ((LicenseCallback) this.target).owner.activity, "操作失败, Error: 程序1",
                        null, 0, null, null, 60);
                return;
            default:
                throw null;
        }
    }
}
