/*
 * Saves or clears the notification trigger text for one task key when invoked, then writes the
 * whole shared map back to its file and runs the callback.
 */
package app.trigger

import a.v.FileUtils
import android.widget.EditText
import app.core.AppConfig
import dc.xyn.auto.R
import dc.xyn.auto.automation.NotificationTriggerService

class SaveNotifTriggerAction(private val input: EditText, private val key: String, private val callback: () -> Unit) : () -> Unit {
    override fun invoke() {
        val text = input.text?.trim()
        // Blank or empty input removes the key, so clearing the field unsets the trigger rather
        // than storing an empty string.
        if (text.isNullOrBlank()) {
            NotificationTriggerService.notificationTriggerMap.remove(key)
            AppConfig.INSTANCE.toastById(R.string.task_notif_trigger_unset)
        } else {
            NotificationTriggerService.notificationTriggerMap[key] = text.toString()
            AppConfig.INSTANCE.toastById(R.string.task_notif_trigger_set)
        }
        FileUtils.writeFile(
            AppConfig.scriptRunModeDir + "FILE_NOTIF_TRIGGER",
            NotificationTriggerService.notificationTriggerMap,
            false
        )
        callback()
    }
}
