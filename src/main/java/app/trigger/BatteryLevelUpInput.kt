/*
 * Works like the level-down input but uses batteryLvlUpTriggers, its own file and an accepted
 * range of 2 to 100. Blank input clears the key and a valid number is stored. Each change rewrites
 * the whole map and then calls onSaved.
 */
package app.trigger

import android.widget.EditText

import a.v.FileUtils
import app.core.AppConfig
import dc.xyn.auto.R

class BatteryLevelUpInput(val inputView: EditText, val triggerKey: String,
                                  val onSaved: () -> Unit): () -> Unit {
    /**
     * 保存电量升高触发的阈值(2-100) 输入为空时清除该触发
     */
    override fun invoke() {
        val userInput = inputView.text?.trim() ?: return
        if(userInput.isBlank()) {
            TriggerStore.batteryLvlUpTriggers.remove(triggerKey)
            AppConfig.INSTANCE.toastById(R.string.clear_trigger)
            FileUtils.writeFile(AppConfig.scriptRunModeDir +
                    "FILE_BATTERY_LEVEL_UP_TRIGGER",
                    TriggerStore.batteryLvlUpTriggers, false)
            onSaved()
            return
        }
        try {
            // Non-numeric text such as "50%" makes parseInt throw, and the catch below turns that
            // into the invalid-input toast.
            val value = Integer.parseInt(userInput.toString())
            // Inclusive: 2 and 100 are kept, while 1 and 101 are rejected.
            if(2 > value || 100 < value) {
                AppConfig.INSTANCE.toast("无效的输入")
                return
            }
            TriggerStore.batteryLvlUpTriggers[triggerKey] = value
            AppConfig.INSTANCE.toastById(R.string.trigger_set)
            FileUtils.writeFile(AppConfig.scriptRunModeDir +
                    "FILE_BATTERY_LEVEL_UP_TRIGGER",
                    TriggerStore.batteryLvlUpTriggers, false)
            onSaved()
        } catch(e : Exception) {
            AppConfig.INSTANCE.toast("无效的输入")
        }
    }
}
