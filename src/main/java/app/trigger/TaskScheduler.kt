/*
 * Runs named scripts one at a time in the WebView and arms AlarmManager broadcasts for timeouts
 * and scheduled starts. enqueueTask appends to taskQueue and starts work only when the queue was
 * empty; runNextTask leaves the running task at the head, and finishCurrentTask removes it and
 * starts the next. currentTask and currentTaskLiveData hold the task that started on an empty
 * queue until the queue empties.
 */
package app.trigger

import a.v.FileUtils
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.text.InputType
import android.widget.EditText
import androidx.lifecycle.MutableLiveData
import app.core.AppConfig
import app.dialog.AppAlertDialog
import app.log.LogKt.appendLog
import app.network.AccessibilityHelper
import app.network.AesCipher
import app.script.bridge.WebViewManager
import dc.xyn.auto.R
import dc.xyn.auto.automation.NotificationTriggerService
import dc.xyn.auto.automation.TaskTriggerFloatView
import dc.xyn.auto.main.AutoDroidService
import dc.xyn.auto.main.DroidApplication
import dc.xyn.auto.main.DroidReceiver
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import unnamed.ContextActionClickListener

/**
 * Core task scheduler for the automation system.
 *
 * Manages a FIFO task queue for sequential WebView script execution, handles timeout
 * via [AlarmManager], and provides scheduling hooks for one-shot delayed and
 * daily-recurring runs.
 *
 * Scripts are loaded from the scripts directory, decrypted when they contain
 * "[已加密脚本]", and run in the embedded WebView via `startTask(...)` JavaScript calls.
 */
object TaskScheduler {

    /**
     * Daily run times keyed by task name, read once on first use of the object; with no saved
     * object it starts empty.
     */
    val scheduleMap = (FileUtils.readObject(AppConfig.scriptRunModeDir + "FILE_TASK_SCHEDULE") ?: ConcurrentHashMap<String, String>()) as ConcurrentHashMap<String, String>
    val currentTaskLiveData = MutableLiveData<String>()
    /**
     * Pairs of task name and trigger event. The head is the running task and stays queued until
     * finishCurrentTask or a drain removes it.
     */
    val taskQueue = LinkedList<Pair<String, String?>>()

    /**
     * Master switch from preferences, default on; when off, runNextTask discards queued tasks
     * instead of running them.
     */
    private var taskToggle = AppConfig.sharedPrefs.getBoolean("task_toggle", true)

    // Java 类的静态字段 Companion 与其内部类同名, Kotlin 只能经属性引用取得
    private val floatViews: () -> TaskTriggerFloatView.Companion = TaskTriggerFloatView::Companion

    fun markRunning(taskName: String) {
        running = true
        appendLog("————————————————————\n开始运行脚本: " + taskName)
        if (AppConfig.isToastRuntime) {
            AppConfig.INSTANCE.toast("开始运行脚本: $taskName")
        }
    }

    /**
     * pollNextTask removes the head and returns its name; only then is the end logged and the next
     * task started. With an empty queue it only clears current-task state.
     */
    fun finishCurrentTask() {
        running = false
        val path = pollNextTask()
        if (path != null) {
            appendLog(path + " 脚本运行结束\n————————————————————")
            if (AppConfig.isToastRuntime) {
                AppConfig.INSTANCE.toast("$path 脚本运行结束")
            }
            runNextTask()
        }
    }

    /**
     * 任务队列
     * @param task 任务名称
     * @param event 脚本触发事件, 超时任务则没有这个事件
     */
    fun enqueueTask(task: String, event: String? = null) {
        taskQueue.addLast(task to event)
        // Size 1 after adding means the queue was empty, so this task starts now; otherwise it
        // waits behind the head.
        if (taskQueue.size <= 1) {
            setCurrentTask(task)
            floatViews().updateAllStates(true)
            val alarmManager =
                DroidApplication.instance.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val now = System.currentTimeMillis()
            // Timeout fires taskTimeout seconds ahead, e.g. 60 gives now + 60000 ms.
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                AppConfig.taskTimeout * 1000 + now,
                buildPendingIntent(task, "DC_AUTO_TIMEOUT")
            )
            // Must precede runNextTask, which drops every queued task while the WebView reports
            // stopped.
            WebViewManager.INSTANCE.setStopped(false)
            runNextTask()
        }
    }

    /**
     * Starts the head task without removing it. A disabled switch or stopped WebView drains the
     * queue; a missing or undecryptable script is dropped and the method recurses for the next
     * head.
     */
    private fun runNextTask() {
        if (taskQueue.isEmpty()) return
        if (!taskToggle) {
            appendLog("————————————————————\n" + "自动操作开关已关闭，脚本不运行")
            // The last poll clears the current task and cancels its timeout alarm.
            while (taskQueue.isNotEmpty()) {
                pollNextTask()
            }
        } else if (WebViewManager.INSTANCE.isStopped) {
            while (taskQueue.isNotEmpty()) {
                pollNextTask()
            }
        } else {
            val task = taskQueue.first
            val scripts = FileUtils.readText(AppConfig.scriptDir + task.first)
            if (scripts == null) {
                val error = AppConfig.INSTANCE.getStringById(R.string.script_dl_fail)
                appendLog(error)
                AppConfig.INSTANCE.toast(error)
                pollNextTask()
                runNextTask()
            } else {
                if (scripts.trim().contains("[已加密脚本]")) {
                    try {
                        // The text between the "--DC" marker (4 chars) and "--DCXYN" (7 chars)
                        // decrypts to the key for everything after the second marker; the text
                        // from offset 7 up to the first marker is prepended as is. A missing
                        // marker gives index -1, so substring throws into the catch.
                        val startIdx = scripts.indexOf("--DC")
                        val endIdx = scripts.indexOf("--DCXYN")
                        val logic = scripts.substring(startIdx + 4, endIdx)
                        val cipher = AesCipher.getInstance()
                        val data = cipher.decryptText(logic, "ENCRYPTION_KEY_PLACEHOLDER")
                        val header = scripts.substring(7, startIdx)
                        val footer = scripts.substring(endIdx + 7)
                        val scriptCode = header + cipher.decryptText(footer, data)
                        // The startTask call is followed by the event on its own line; a null
                        // event is formatted as the word null.
                        WebViewManager.INSTANCE.evaluate(
                            String.format(
                                "startTask('%s')\n%s\n%s",
                                task.first,
                                task.second,
                                scriptCode
                            ), true
                        )
                    } catch (e: Exception) {
                        // A decryption or marker failure skips this task and moves on, as a
                        // missing script does.
                        AppConfig.INSTANCE.toast("解密脚本失败, 无法运行")
                        pollNextTask()
                        runNextTask()
                    }
                } else {
                    WebViewManager.INSTANCE.evaluate(
                        String.format(
                            "startTask('%s')\n%s\n%s",
                            task.first,
                            task.second,
                            scripts
                        ), true
                    )
                }
            }
        }
    }

    val isRunning: Boolean
        get() = running

    /**
     * 获取下一个任务
     */
    private fun pollNextTask(): String? {
        // Current-task state is cleared whenever the queue ends up empty, so the timeout alarm is
        // cancelled only after the last queued task.
        if (taskQueue.isEmpty()) {
            clearCurrentTask()
            return null
        }
        val task = taskQueue.removeFirst()
        if (taskQueue.isEmpty()) {
            clearCurrentTask()
        }
        // Runs for every removed task, whether it ran, failed or was drained.
        NotificationTriggerService.removeTrigger(task.first)
        return task.first
    }

    /**
     * 取消超时任务
     */
    private fun cancelTimeout(path: String?) {
        if (path == null) {
            return
        }
        val alarmManager = DroidApplication.instance.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The same name and timeout action give a PendingIntent equal to the one armed in
        // enqueueTask, which is what AlarmManager.cancel matches.
        val pendingIntent = buildPendingIntent(path, "DC_AUTO_TIMEOUT")
        alarmManager.cancel(pendingIntent)
    }

    /**
     * 取消所有任务
     */
    fun cancelTasks() {
        WebViewManager.INSTANCE.stopTask()
    }

    // 工作线程上不能 setValue, 改为 postValue; 所设的值在投递落地前先记在 currentTask
    private var currentTask: String? = null

    private fun setCurrentTask(task: String?) {
        // Written synchronously so clearCurrentTask cancels the right alarm even while a posted
        // LiveData value is pending.
        currentTask = task
        if (Looper.myLooper() == Looper.getMainLooper()) currentTaskLiveData.value = task
        else currentTaskLiveData.postValue(task)
    }

    /**
     * 清除当前任务
     */
    private fun clearCurrentTask() {
        // Must run before the name is nulled; swapped, cancelTimeout would get null and leave the
        // alarm armed.
        cancelTimeout(currentTask)
        setCurrentTask(null)
        floatViews().updateAllStates(false)
    }

    /**
     * 设置脚本开关
     * @param isToggle 脚本开关
     */
    fun setTaskToggle(isToggle: Boolean) {
        this.taskToggle = isToggle
        AppConfig.sharedPrefs.edit().putBoolean("task_toggle", this.taskToggle).apply()
        if (!this.taskToggle) {
            // Turning the switch off also stops the running script; turning it on starts nothing.
            cancelTasks()
        }
    }

    fun postRestoreSchedules() {
        // The post methods hand work to AppConfig.workHandler, so it runs later on that handler's
        // thread in posting order.
        AppConfig.workHandler.post(ScheduleRestorer.INSTANCE)
    }

    /**
     * 提交删除定时设置
     * @param taskName 任务路径
     */
    fun postUnschedule(taskName: String) {
        AppConfig.workHandler.post(ScheduleRemover(taskName))
    }

    /**
     * 提交事件
     * @param taskName 任务路径
     * @param event 事件
     */
    fun postEvent(taskName: String, event: String? = null) {
        AppConfig.workHandler.post(ScriptEnqueuer(taskName, event))
    }

    /**
     * 立即执行任务
     * @param taskName 任务路径
     */
    fun runTaskNow(taskName: String) {
        if (!AutoDroidService.isRunning()) {
            appendLog(AppConfig.INSTANCE.getStringById(R.string.waiting_service_open))
            AccessibilityHelper.toggleService(callback = ToggleCallback(taskName))
        } else {
            // Re-arms the saved daily time, if any, without logging; the shared PendingIntent
            // replaces any pending start alarm for this task, including a delayed run.
            scheduleDaily(taskName, scheduleMap[taskName], false)
            postEvent(taskName, null)
        }
    }

    fun isTaskToggleOn(): Boolean = taskToggle

    fun postSchedule(taskName: String, time: String) {
        AppConfig.workHandler.post(ScheduleSaver(taskName, time))
    }

    private fun scheduleAt(task: String, timeMs: Long) {
        val alarmManager =
            DroidApplication.instance.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            timeMs,
            buildPendingIntent(task, "DC_AUTO_PUSH")
        )
    }

    /**
     * The task name supplies the request code via hashCode, the intent type and an extra. Type
     * takes part in Intent.filterEquals, so names with equal hashCodes still get separate
     * PendingIntents, while the same name and action always map to one, refreshed by
     * FLAG_UPDATE_CURRENT.
     */
    internal fun buildPendingIntent(task: String, action: String? = "DC_AUTO_PUSH"): PendingIntent {
        val receiverIntent = Intent()
        receiverIntent.action = action
        receiverIntent.component = ComponentName(
            DroidApplication.instance,
            DroidReceiver::class.java.name
        )
        receiverIntent.putExtra("DC_AUTO_KEY_TASK_NAME", task)
        receiverIntent.type = task
        return PendingIntent.getBroadcast(
            DroidApplication.instance,
            task.hashCode(),
            receiverIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    fun handleTimeout(taskName: String) {
        // Acts only when the name equals currentTaskLiveData's value; any other name is ignored.
        if (taskName == currentTaskLiveData.value) {
            cancelTasks()
            val error = "$taskName 任务超时，停止运行!!"
            appendLog(error)
            AppConfig.INSTANCE.toast(error)
        }
    }

    /**
     * 显示运行次数输入框, 未传入回调时按次数提交事件
     * @param context 上下文
     * @param taskName 任务路径
     * @param callback 接收运行次数的回调
     */
    fun showRepeatDialog(context: Context, taskName: String, callback: ((Int) -> Unit)?) {
        val countInput = EditText(context)
        countInput.inputType = InputType.TYPE_CLASS_NUMBER
        countInput.setText("1")
        AppAlertDialog.helper.showDialog(context, "请输入运行次数(最多999次)", null, R.string.comm_ok, countInput) {
            val text = countInput.text
            if (!text.isNullOrBlank()) {
                // Text too large for an Int becomes 0, so it and any count outside 1..999, e.g.
                // 1000, is dropped without a message.
                val count = text.toString().toIntOrNull() ?: 0
                if (count in 1..999) {
                    if (callback != null) {
                        callback(count)
                    } else {
                        // A count of 3 makes three separate posts to the work handler, each with
                        // no event.
                        repeat(count) {
                            postEvent(taskName)
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示运行方式选择对话框
     * @param context 上下文
     * @param taskName 任务路径
     */
    fun showRunModeDialog(context: Context, taskName: String) {
        AppAlertDialog(context).apply {
            setTitle(taskName).setIcon(R.drawable.icon_dc)
            setMessage("请选择运行方式")
            setPositiveButton("立即运行", RunScriptClickListener(taskName, context))
            setNegativeButton("延时运行", ContextActionClickListener(0, taskName, context))
            setNeutralButton("多次运行", ContextActionClickListener(1, taskName, context))
            show()
        }
    }

    /**
     * 显示延时运行时间输入框
     * @param scope 上下文
     * @param task 任务路径
     */
    fun showDelayDialog(scope: Context, task: String) {
        val delayInput = EditText(scope)
        delayInput.setHint("锁屏后由于系统休眠，运行时间可能会推迟")
        AppAlertDialog.helper.showDialog(scope, "请输入延时运行时间(秒为单位)", null, R.string.comm_ok, delayInput) {
            try {
                val delay = delayInput.text.trim().toString()
                if (delay.isNotBlank()) {
                    val delayTime = delay.toInt()
                    // Accepts 1 to 9999999 seconds; non-numeric text makes toInt throw into the
                    // same invalid-input toast, while blank text does nothing.
                    if (1 > delayTime || 9999999 < delayTime) {
                        AppConfig.INSTANCE.toast("无效的输入")
                    } else {
                        scheduleDelayed(task, delayTime)
                        AppConfig.INSTANCE.toast(delayTime.toString() + " 秒后运行 " + task)
                    }
                }
            } catch (e: Exception) {
                AppConfig.INSTANCE.toast("无效的输入")
            }
        }
    }

    fun scheduleDelayed(taskName: String, delaySec: Int) {
        // The Long literal avoids Int overflow: 9999999 s is 9999999000 ms, beyond 2147483647.
        scheduleAt(taskName, System.currentTimeMillis() + delaySec * 1_000L)
        appendLog(delaySec.toString() + " 秒后运行 " + taskName)
    }

    /**
     * A null time does nothing. The 19-char formatted now loses its last 8 chars, leaving the date
     * and a space, and time is appended. At 09:00:00 with time 08:00:00 today's moment has passed,
     * so tomorrow's date is used; with 10:00:00 it runs today, as does a moment equal to now.
     */
    fun scheduleDaily(task: String, time: String?, logAction: Boolean = false) {
        if (time != null) {
            val now = System.currentTimeMillis()
            val nowDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(now))
            val dataTime = nowDate.substring(
                0,
                nowDate.length - "10:32:11".length
            ) + time
            val runTime = FileUtils.parseDateTime(dataTime)
            if (runTime < now) {
                val tomorrow =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(now + TimeUnit.DAYS.toMillis(1L)))
                val newDataTime = tomorrow.substring(
                    0,
                    nowDate.length - "10:32:11".length
                ) + time
                scheduleAt(task, FileUtils.parseDateTime(newDataTime))
                if (logAction) {
                    appendLog(
                        "————————————————————\n设置每天定时运行脚本: " + task
                                + " \n下次自动运行时间: " + newDataTime
                                + "\n————————————————————"
                    )
                }
            } else {
                scheduleAt(task, runTime)
                if (logAction) {
                    appendLog(
                        "————————————————————\n设置每天定时运行脚本: " + task
                                + " \n下次自动运行时间: " + dataTime
                                + "\n————————————————————"
                    )
                }
            }
        }
    }

    /**
     * Only markRunning sets this and only finishCurrentTask clears it here.
     */
    private var running = false
}
