package app.core

import app.dialog.AppAlertDialog

internal class MessageDialogRunnable(private val owner: UpgradeCheckAction, private val message: String): Runnable{
    override fun run() {
        AppAlertDialog(owner.owner.activity).setTitle("提示")
            .setMessage(message)
            .setIcon(2131623936)
            .setPositiveButton(2131755109, IgnoreClickListener.INSTANCE)
            .show()
    }
}
