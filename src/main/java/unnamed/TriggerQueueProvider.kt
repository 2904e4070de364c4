package unnamed

import a.v.FileUtils
import app.core.AppConfig
import java.util.concurrent.ConcurrentLinkedQueue

// Loads a saved trigger queue, or an empty one when it can't be read
class TriggerQueueProvider(val kind: Int) : () -> ConcurrentLinkedQueue<String> {

    override fun invoke(): ConcurrentLinkedQueue<String> = try {
        val fileName = when (kind) {
            0 -> "FILE_BATTERY_CHARGE_TRIGGER"
            1 -> "FILE_BATTERY_DISCHARGE_TRIGGER"
            2 -> "FILE_NAME_BLUETOOTH_CONNECT_TRIGGER"
            3 -> "FILE_NAME_BLUETOOTH_DISCONNECT_TRIGGER"
            4 -> "FILE_BOOT_COMPLETE_TRIGGER"
            5 -> "FILE_SCREEN_OFF_TRIGGER"
            6 -> "FILE_NAME_WIFI_CONNECT_TRIGGER"
            7 -> "FILE_NAME_WIFI_DISCONNECT_TRIGGER"
            else -> throw IllegalStateException()
        }
        FileUtils.readObject(AppConfig.scriptRunModeDir + fileName) as ConcurrentLinkedQueue<String>
    } catch (e: Exception) {
        ConcurrentLinkedQueue()
    }

    companion object {
        val batteryChargeQueue = TriggerQueueProvider(0)
        val batteryDischargeQueue = TriggerQueueProvider(1)
        val bluetoothConnectQueue = TriggerQueueProvider(2)
        val bluetoothDisconnectQueue = TriggerQueueProvider(3)
        val bootCompleteQueue = TriggerQueueProvider(4)
        val screenOffQueue = TriggerQueueProvider(5)
        val wifiConnectQueue = TriggerQueueProvider(6)
        val wifiDisconnectQueue = TriggerQueueProvider(7)
    }
}
