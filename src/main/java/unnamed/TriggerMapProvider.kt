package unnamed

import a.v.FileUtils
import app.core.AppConfig
import java.util.concurrent.ConcurrentHashMap

// Loads a saved trigger map, or an empty one when it can't be read
class TriggerMapProvider(val kind: Int) : () -> ConcurrentHashMap<String, Int> {

    override fun invoke(): ConcurrentHashMap<String, Int> = try {
        val fileName = when (kind) {
            0 -> "FILE_BATTERY_LEVEL_DOWN_TRIGGER"
            1 -> "FILE_BATTERY_LEVEL_UP_TRIGGER"
            2 -> "FILE_NAME_KEY_CODE_TRIGGER"
            else -> throw IllegalStateException()
        }
        FileUtils.readObject(AppConfig.scriptRunModeDir + fileName) as ConcurrentHashMap<String, Int>
    } catch (e: Exception) {
        ConcurrentHashMap()
    }

    companion object {
        val batteryDownMap = TriggerMapProvider(0)
        val batteryUpMap = TriggerMapProvider(1)
        val keyCodeMap = TriggerMapProvider(2)
    }
}
