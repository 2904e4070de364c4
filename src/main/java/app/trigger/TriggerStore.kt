package app.trigger

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

import a.v.M
import app.core.AppConfig
import loader.MapTriggerLoader
import loader.QueueTriggerLoader

/**
 * Each trigger collection loads from its file on first access only, so scripts that never touch a
 * trigger type never read its file.
 */
internal object TriggerStore {

    /**
     * 脚本条件触发的系统日志容器
     */
    val logcatTriggerList : ConcurrentHashMap<String, String>
      by lazy(TriggerMapLoader())

    val keyCodeTriggerList : ConcurrentHashMap<String, Int>
      by lazy(MapTriggerLoader.keyCode)

    /**
     * 脚本条件触发的蓝牙已连接事件容器
     */
    val bluetoothConnectedTriggerList : ConcurrentLinkedQueue<String>
      by lazy(QueueTriggerLoader.bluetoothConnected)
    /**
     * 脚本条件触发的蓝牙已断开事件容器
     */
    val bluetoothDisconnectedTriggerList : ConcurrentLinkedQueue<String>
      by lazy(QueueTriggerLoader.bluetoothDisconnected)
    /**
     * 脚本条件触发的Wi-Fi已连接事件容器
     */
    val wifiConnectedTriggerList : ConcurrentLinkedQueue<String>
      by lazy(QueueTriggerLoader.wifiConnected)
    /**
     * 脚本条件触发的Wi-Fi已断开事件容器
     */
    val wifiDisconnectedTriggerList : ConcurrentLinkedQueue<String>
      by lazy(QueueTriggerLoader.wifiDisconnected)
    /**
     * 脚本条件触发的黑屏事件容器
     */
    val screenOffTriggerList : ConcurrentLinkedQueue<String>
      by lazy(QueueTriggerLoader.screenOff)
    /**
     * 脚本条件触发的连接电源事件容器
     */
    val batteryChargeTriggerList : ConcurrentLinkedQueue<String>
      by lazy(QueueTriggerLoader.batteryCharge)
    /**
     * 脚本条件触发的断开电源事件容器
     */
    val batteryDischargeTriggerList : ConcurrentLinkedQueue<String>
      by lazy(QueueTriggerLoader.batteryDischarge)
    /**
     * 脚本条件触发的电池电量升高事件容器
     */
    val batteryLvlUpTriggerList : ConcurrentHashMap<String, Int>
      by lazy(MapTriggerLoader.batteryLvlUp)

    /**
     * 脚本条件触发的电池电量降低事件容器
     */
    val batteryLvlDownTriggerList : ConcurrentHashMap<String, Int>
      by lazy(MapTriggerLoader.batteryLvlDown)
    /**
     * 脚本条件触发的系统启动完成事件容器
     */
    val bootCompleteTriggerList : ConcurrentLinkedQueue<String>
      by lazy(QueueTriggerLoader.bootComplete)

    /**
     * 从触发集合中删除脚本名
     * 如果找到则保存到文件
     */
    fun removeFromQueue(scripts: ConcurrentLinkedQueue<*>, scriptName: String, filename:String ) {
        // The file is rewritten only when something was actually removed, avoiding needless
        // writes.
        if(scripts.remove(scriptName))
            M.a(AppConfig.scriptRunModeDir +filename, scripts , false)
    }

    /**
     * 重命名触发集合中的脚本名
     * 如果找到则保存到文件
     */
    fun renameInQueue(scripts: ConcurrentLinkedQueue<String>, oldName: String,
                      newName: String, filename: String ) {
        // Renaming is remove-then-add, so the new name moves to the end of the queue; nothing is
        // written when the old name is absent.
        if(scripts.remove(oldName)) {
            scripts.add(newName)
            M.a(AppConfig.scriptRunModeDir +filename, scripts , false)
        }
    }

    /**
     * 重命名触发集合中的脚本名
     * 如果找到则保存到文件
     */
    fun <T> renameInMap(scripts: ConcurrentHashMap<String, T>, oldName: String,
                      newName: String, filename: String ) {
        // The old entry's value is carried over to the new key; a missing old name leaves the map
        // and file untouched.
        val value = scripts.remove(oldName)
        if(value != null) {
            scripts.put(newName, value)
            M.a(AppConfig.scriptRunModeDir +filename, scripts , false)
        }
    }

    /**
     * 从触发集合中删除脚本名
     * 如果找到则保存到文件
     */
    fun removeFromMap(scripts: ConcurrentHashMap<*, *>, scriptName: String, filename:String ) {
        // Saving happens only when the key existed, mirroring removeFromQueue.
        if(scripts.remove(scriptName) != null)
            M.a(AppConfig.scriptRunModeDir +filename, scripts , false)
    }
}
