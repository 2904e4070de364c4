package dc.xyn.auto.automation

import a.v.FileUtils
import android.app.Activity
import android.app.Notification
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationManagerCompat
import app.core.AppConfig
import app.trigger.NotifTriggerMapLoader
import app.trigger.NotificationTriggerTask
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap

/**
 * Runs scripts when a notification arrives whose title or text contains the keyword set for them.
 */
class NotificationTriggerService : NotificationListenerService() {

    companion object {
        /** Java callers reach the members through this field: `NotificationTriggerService.companion`. */
        @JvmField
        val companion = this

        /** Script name -> keyword, saved in ScriptRunMode/FILE_NOTIF_TRIGGER. */
        val notificationTriggerMap: ConcurrentHashMap<String, String> by lazy(NotifTriggerMapLoader)

        /**
         * (title, text, script name) of each notification that queued a script, oldest first; the
         * script reads the first entry. pendingIntents holds each one's content intent at the same
         * position.
         */
        val pendingTriggers = LinkedList<Triple<String?, String?, String>>()
        /**
         * Kept index for index with pendingTriggers: removeTrigger drops both at the same
         * position.
         */
        val pendingIntents = LinkedList<PendingIntent?>()

        fun hasNotificationAccess(context: Context): Boolean {
            // True only when this package is among the enabled notification listeners.
            return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)
        }

        /**
         * Enabled means notification access is granted; no separate switch is read.
         */
        fun isEnabled(context: Context): Boolean {
            return hasNotificationAccess(context)
        }

        /**
         * Disabling and re-enabling the component makes the system bind the listener again.
         */
        fun start(context: Context) {
            val component = ComponentName(context, NotificationTriggerService::class.java)
            val pm = context.packageManager
            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
        }

        fun openNotificationSettings(activity: Activity) {
            activity.startActivity(Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"))
        }

        /** Drops the keyword of a script (deleted or missing) and saves the map. */
        fun removeTask(name: String) {
            if (notificationTriggerMap.remove(name) != null) {
                // The whole map is written back after each removal. Nothing is written when the
                // name had no keyword.
                FileUtils.writeFile(AppConfig.scriptRunModeDir + "FILE_NOTIF_TRIGGER", notificationTriggerMap, false)
            }
        }

        /** Drops the pending notification data of a task that has left the queue. */
        fun removeTrigger(name: String) {
            // Only the oldest entry for this script is dropped, so later notifications for the
            // same script stay queued.
            val index = pendingTriggers.indexOfFirst { it.third == name }
            if (index >= 0) {
                pendingTriggers.removeAt(index)
                // Where pendingIntents is shorter, only the trigger entry is removed.
                if (index < pendingIntents.size) pendingIntents.removeAt(index)
            }
        }
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        // An event without a notification is ignored.
        val notification = sbn?.notification ?: return
        val title = notification.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
        val text = notification.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()
        for (entry in notificationTriggerMap.entries) {
            // Keywords match as plain substrings, and a missing title or text never matches. One
            // notification can queue several scripts.
            if (title?.contains(entry.value) == true || text?.contains(entry.value) == true) {
                // The task queue and its live data belong to the main thread.
                AppConfig.mainHandler.post(NotificationTriggerTask(entry, title, text, notification.contentIntent))
            }
        }
    }
}
