/*
 * Builds and shows a non-cancelable AppAlertDialog whose negative button uses copyLinkListener and
 * whose positive button uses dismissListener, both shared from CopyLinkClickListener. Whatever
 * closes the dialog, DismissExitListener then finishes the activity. It must run on the main
 * thread, which is why showUpdateDialog posts it.
 */
package app.core;

import android.app.Activity;

import app.dialog.AppAlertDialog;

import dc.xyn.auto.R;

import unnamed.CopyLinkClickListener;

public final class UpdateDialogTask implements Runnable {
    public final Activity activity;

    @Override
    public final void run() {
        new AppAlertDialog(activity).setTitle("\u5e94\u7528\u9700\u8981\u66f4\u65b0")
                .setMessage("\u8bf7\u66f4\u65b0\u672c\u5e94\u7528\u540e\u518d\u4f7f\u7528\u3002").setIcon(R.mipmap.ic_launcher)
                .setNegativeButton("\u590d\u5236\u4e0b\u8f7d\u94fe\u63a5", CopyLinkClickListener.copyLinkListener)
                .setPositiveButton("\u9000\u51fa", CopyLinkClickListener.dismissListener)
                .setOnDismissListener(new DismissExitListener(this)).setCancelable(false)
                .show();
    }

    public UpdateDialogTask(Activity activity) {
        this.activity = activity;
    }
}
