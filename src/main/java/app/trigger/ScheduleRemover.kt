package app.trigger

import android.app.AlarmManager
import android.content.Context

import a.v.FileUtils
import app.core.AppConfig
import dc.xyn.auto.main.DroidApplication

/**
 * 删除指定脚本名称的定时设置
 */
internal class ScheduleRemover(val scriptName: String): Runnable {
    override fun run() {
        // A script with no schedule returns at once, with no alarm cancel or file write.
        if (TaskScheduler.scheduleMap.remove(scriptName) == null) return
        val service = DroidApplication.getInstance().
                getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The alarm is cancelled with the same pending intent that scheduleDaily arms for this
        // name, then the reduced map is saved.
        service.cancel(TaskScheduler.buildPendingIntent(scriptName))
        FileUtils.writeFile(AppConfig.scriptRunModeDir +
                "FILE_TASK_SCHEDULE", TaskScheduler.scheduleMap, false)
    }
}
