/*
 * Opens notification settings only when LicenseManager reports pro unlocked; otherwise shows the
 * pro dialog and a toast saying the feature needs unlocking.
 */
package app.trigger

import android.app.Activity
import app.core.AppConfig
import app.core.LicenseManager
import dc.xyn.auto.automation.NotificationTriggerService

class NotifyUnlockAction(private val activity: Activity) : () -> Unit {
    override fun invoke() {
        if (!LicenseManager.isProUnlocked) {
            LicenseManager.showProDialog(activity)
            AppConfig.INSTANCE.toast("此功能需要解锁")
        } else {
            NotificationTriggerService.openNotificationSettings(activity)
        }
    }
}
