/*
 * Shows a server-sent notice in a simple dialog on the activity reached through
 * UpgradeCheckAction's callback. It is posted to the main handler because dialogs need the UI
 * thread.
 */
package app.core

import app.dialog.AppAlertDialog
import dc.xyn.auto.R

internal class MessageDialogRunnable(private val owner: UpgradeCheckAction, private val message: String): Runnable{
    override fun run() {
        AppAlertDialog(owner.owner.activity).setTitle("提示")
            .setMessage(message)
            .setIcon(R.mipmap.ic_launcher)
            .setPositiveButton(R.string.comm_ok, IgnoreClickListener.INSTANCE)
            .show()
    }
}
