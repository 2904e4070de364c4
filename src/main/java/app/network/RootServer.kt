package app.network

import android.app.Application
import android.provider.Settings
import dc.xyn.auto.main.AutoDroidService

/**
 * Switches the app's accessibility service on as root, by writing the secure settings.
 */
object RootServer {

    /** Turns the service off and on again, so a dead service is bound anew; true when su did it. */
    fun start(app: Application): Boolean {
        val service = app.packageName + "/" + AutoDroidService::class.java.name
        val enabled = Settings.Secure.getString(app.contentResolver,
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: ""
        val others = enabled.split(':').filter { it.isNotEmpty() && !it.equals(service, true) }
        val off = if (others.isEmpty()) "settings delete secure enabled_accessibility_services"
        else "settings put secure enabled_accessibility_services '${others.joinToString(":")}'"
        return RootShell.exec(
                off,
                "settings put secure enabled_accessibility_services '${(others + service).joinToString(":")}'",
                "settings put secure accessibility_enabled 1")
    }
}
