/*
 * Opens the notification settings screen from the holder's activity when invoked.
 */
package app.trigger

import dc.xyn.auto.automation.NotificationTriggerService

class NotifyTriggerAction(private val holder: NotifyFixDialogListener) : () -> Unit {
    override fun invoke() {
        NotificationTriggerService.openNotificationSettings(holder.activity)
    }
}
