package app.core;

import android.widget.Button;

import app.dialog.AppAlertDialog;

import dc.xyn.auto.R;

public final class NetworkErrorRunnable implements Runnable {
    public final LicenseCallback owner;

    // 网络错误的消息对话框

    @Override
    public final void run() {
        // 重置按钮状态
        Button button = owner.owner.checkButton;
        if (button != null) {
            button.setEnabled(true);
        }

        Button button2 = owner.owner.checkButton;
        if (button2 != null) {
            button2.setText(R.string.CHECK);
        }

        // 出现网络开小差的异常对话框
        AppAlertDialog.AppAlertDialogFactory.showDialog$default(AppAlertDialog.helper, owner.owner.activity, "操作失败, Error: 网络错误. 请切换WIFI或流量,或者稍后再试", null, 0, null, null, 60);

    }

    public NetworkErrorRunnable(LicenseCallback owner) {
        this.owner = owner;
    }
}
