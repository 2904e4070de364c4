package app.trigger

import app.core.AppConfig

/**
 * 在工作线程读取脚本目录中的脚本名称, 再由 TriggerLabelUpdater 生成列表文字并刷新列表
 */
class ScriptListLoader(@JvmField val fragment: ScriptListFragment) : Runnable {
    override fun run() {
        val names = AppConfig.scriptFolder.list()?.sortedArray() ?: arrayOf()
        fragment.scriptNames = names
        TriggerLabelUpdater(ScriptListLabels(fragment.taskListAdapter), names).run()
    }
}
