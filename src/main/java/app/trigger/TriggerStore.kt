/*
 * Holds the app-wide trigger collections, one per event kind. Queues list script names for an
 * event, and maps pair a name with a value such as a key code, a battery threshold or a logcat
 * string. Each collection is built on first access by its loader or provider, and lazy's default
 * synchronized mode runs that initializer once even when the first reads happen concurrently. The
 * helpers remove or rename a name in one collection and rewrite its file in scriptRunModeDir only
 * when the collection actually changed.
 */
package app.trigger

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

import a.v.FileUtils
import app.core.AppConfig
import unnamed.TriggerMapProvider
import unnamed.TriggerQueueProvider

internal object TriggerStore {

    /**
     * 脚本条件触发的系统日志容器
     */
    val logcatTriggers : ConcurrentHashMap<String, String>
      by lazy(LogcatTriggerMapLoader())

    val keyCodeTriggers : ConcurrentHashMap<String, Int>
      by lazy(TriggerMapProvider.keyCodeMap)

    /**
     * 脚本条件触发的蓝牙已连接事件容器
     */
    val bluetoothConnectedTriggers : ConcurrentLinkedQueue<String>
      by lazy(TriggerQueueProvider.bluetoothConnectQueue)
    /**
     * 脚本条件触发的蓝牙已断开事件容器
     */
    val bluetoothDisconnectedTriggers : ConcurrentLinkedQueue<String>
      by lazy(TriggerQueueProvider.bluetoothDisconnectQueue)
    /**
     * 脚本条件触发的Wi-Fi已连接事件容器
     */
    val wifiConnectedTriggers : ConcurrentLinkedQueue<String>
      by lazy(TriggerQueueProvider.wifiConnectQueue)
    /**
     * 脚本条件触发的Wi-Fi已断开事件容器
     */
    val wifiDisconnectedTriggers : ConcurrentLinkedQueue<String>
      by lazy(TriggerQueueProvider.wifiDisconnectQueue)
    /**
     * 脚本条件触发的黑屏事件容器
     */
    val screenOffTriggers : ConcurrentLinkedQueue<String>
      by lazy(TriggerQueueProvider.screenOffQueue)
    /**
     * 脚本条件触发的连接电源事件容器
     */
    val batteryChargeTriggers : ConcurrentLinkedQueue<String>
      by lazy(TriggerQueueProvider.batteryChargeQueue)
    /**
     * 脚本条件触发的断开电源事件容器
     */
    val batteryDischargeTriggers : ConcurrentLinkedQueue<String>
      by lazy(TriggerQueueProvider.batteryDischargeQueue)
    /**
     * 脚本条件触发的电池电量升高事件容器
     */
    val batteryLvlUpTriggers : ConcurrentHashMap<String, Int>
      by lazy(TriggerMapProvider.batteryUpMap)

    /**
     * 脚本条件触发的电池电量降低事件容器
     */
    val batteryLvlDownTriggers : ConcurrentHashMap<String, Int>
      by lazy(TriggerMapProvider.batteryDownMap)
    /**
     * 脚本条件触发的系统启动完成事件容器
     */
    val bootCompleteTriggers : ConcurrentLinkedQueue<String>
      by lazy(TriggerQueueProvider.bootCompleteQueue)

    /**
     * 从触发集合中删除脚本名
     * 如果找到则保存到文件
     */
    fun removeFromQueue(scripts: ConcurrentLinkedQueue<*>, scriptName: String, filename:String ) {
        // remove drops only the first matching element and returns false when the name is absent,
        // in which case the file is not rewritten.
        if(scripts.remove(scriptName))
            FileUtils.writeFile(AppConfig.scriptRunModeDir +filename, scripts , false)
    }

    /**
     * 重命名触发集合中的脚本名
     * 如果找到则保存到文件
     */
    fun renameInQueue(scripts: ConcurrentLinkedQueue<String>, oldName: String,
                      newName: String, filename: String ) {
        if(scripts.remove(oldName)) {
            // add appends, so a renamed script moves to the end of the queue.
            scripts.add(newName)
            FileUtils.writeFile(AppConfig.scriptRunModeDir +filename, scripts , false)
        }
    }

    /**
     * 重命名触发集合中的脚本名
     * 如果找到则保存到文件
     */
    fun <T> renameInMap(scripts: ConcurrentHashMap<String, T>, oldName: String,
                      newName: String, filename: String ) {
        // Removing first returns the old value, which is then stored under newName; a missing
        // oldName leaves both the map and the file unchanged.
        val value = scripts.remove(oldName)
        if(value != null) {
            scripts.put(newName, value)
            FileUtils.writeFile(AppConfig.scriptRunModeDir +filename, scripts , false)
        }
    }

    /**
     * 从触发集合中删除脚本名
     * 如果找到则保存到文件
     */
    fun removeFromMap(scripts: ConcurrentHashMap<*, *>, scriptName: String, filename:String ) {
        if(scripts.remove(scriptName) != null)
            FileUtils.writeFile(AppConfig.scriptRunModeDir +filename, scripts , false)
    }
}
