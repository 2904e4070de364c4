package app.trigger

import a.v.M
import android.widget.EditText
import app.core.AppConfig
import dc.xyn.auto.R
import dc.xyn.auto.automation.NotificationTriggerService

class SaveNotifTriggerAction(private val input: EditText, private val key: String, private val callback: () -> Unit) : () -> Unit {
    override fun invoke() {
        val text = input.text?.trim()
        if (text.isNullOrBlank()) {
            NotificationTriggerService.pendingTriggers.remove(key)
            AppConfig.toastStringId(R.string.task_notif_trigger_unset)
        } else {
            NotificationTriggerService.pendingTriggers[key] = text.toString()
            AppConfig.toastStringId(R.string.task_notif_trigger_set)
        }
        M.a(
            AppConfig.scriptRunModeDir + "FILE_NOTIF_TRIGGER",
            NotificationTriggerService.pendingTriggers,
            false
        )
        callback()
    }
}
