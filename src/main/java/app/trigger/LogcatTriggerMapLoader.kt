/*
 * Supplies the lazy initial value of TriggerStore.logcatTriggers by reading the saved map. A
 * missing file, a read error or an object that is not a ConcurrentHashMap all produce a new empty
 * map instead.
 */
package app.trigger

import java.util.concurrent.ConcurrentHashMap

import a.v.FileUtils
import app.core.AppConfig

class LogcatTriggerMapLoader : () -> ConcurrentHashMap<String, String> {
    override fun invoke(): ConcurrentHashMap<String, String> {
        // 读取已保存的集合 失败时返回空集合
        try {
            return FileUtils.readObject(AppConfig.scriptRunModeDir + "FILE_NAME_LOGCAT_TRIGGER") as
                    ConcurrentHashMap<String, String>
        } catch(e : Exception) {
        }
        return ConcurrentHashMap<String, String>()
    }
}
