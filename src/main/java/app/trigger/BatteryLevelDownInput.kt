/*
 * Validates and saves the battery-level-down threshold for one trigger key. Blank input deletes
 * the key, and a whole number from 1 to 99 is stored. Either change rewrites the whole
 * batteryLvlDownTriggers map to its file in scriptRunModeDir and then calls onSaved. Any other
 * input only shows a toast and changes nothing.
 */
package app.trigger

import android.widget.EditText

import a.v.FileUtils
import app.core.AppConfig
import dc.xyn.auto.R

class BatteryLevelDownInput(val inputView: EditText, val triggerKey: String,
                                    val onSaved: () -> Unit): () -> Unit {
    /**
     * 保存电量降低触发的阈值(1-99) 输入为空时清除该触发
     */
    override fun invoke() {
        // A null Editable returns without any toast, and the trim lets " 15 " parse as 15.
        val userInput = inputView.text?.trim() ?: return
        if(userInput.isBlank()) {
            TriggerStore.batteryLvlDownTriggers.remove(triggerKey)
            AppConfig.INSTANCE.toastById(R.string.clear_trigger)
            FileUtils.writeFile(AppConfig.scriptRunModeDir +
                    "FILE_BATTERY_LEVEL_DOWN_TRIGGER",
                    TriggerStore.batteryLvlDownTriggers, false)
            onSaved()
            return
        }
        try {
            val value = Integer.parseInt(userInput.toString())
            // Bounds are inclusive, so 1 and 99 pass while 0 and 100 are rejected.
            if(1 > value || 99 < value) {
                AppConfig.INSTANCE.toast("无效的输入")
                return
            }
            TriggerStore.batteryLvlDownTriggers[triggerKey] = value
            AppConfig.INSTANCE.toastById(R.string.trigger_set)
            FileUtils.writeFile(AppConfig.scriptRunModeDir +
                    "FILE_BATTERY_LEVEL_DOWN_TRIGGER",
                    TriggerStore.batteryLvlDownTriggers, false)
            onSaved()
        } catch(e : Exception) {
            AppConfig.INSTANCE.toast("无效的输入")
        }
    }
}
