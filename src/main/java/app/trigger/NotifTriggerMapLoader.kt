/*
 * Reads the saved notification trigger map, keyed by task name, from the run-mode directory.
 */
package app.trigger

import a.v.FileUtils
import app.core.AppConfig
import java.util.concurrent.ConcurrentHashMap

object NotifTriggerMapLoader : () -> ConcurrentHashMap<String, String> {
    override fun invoke(): ConcurrentHashMap<String, String> {
        return try {
            val savedTriggers = FileUtils.readObject(AppConfig.scriptRunModeDir + "FILE_NOTIF_TRIGGER")
            @Suppress("UNCHECKED_CAST")
            savedTriggers as ConcurrentHashMap<String, String>
        } catch (e: Exception) {
            // A missing file, read error or wrong type all throw here, so callers always get a
            // usable empty map.
            ConcurrentHashMap()
        }
    }
}
