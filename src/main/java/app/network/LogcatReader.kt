package app.network

import app.core.AppConfig
import app.log.LogKt as Logger
import app.trigger.TaskScheduler
import app.trigger.TriggerStore
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class LogcatReader(
    private val state: ProcessHolder
) : () -> Unit {

    override fun invoke() {
        state.stop()
        try {
            // Clearing the buffer keeps old lines from firing triggers again.
            val process = Runtime.getRuntime().exec("logcat -c")
            process.waitFor()
            process.destroy()
        } catch (e: Exception) {
            // clearing the old log is best effort
        }
        var current: Process? = null
        try {
            if (AppConfig.isLogRuntime) {
                Logger.appendLog("<<<<<<<<<< logcat 监听开启 >>>>>>>>>>")
            }
            // With "-v tag" each line reads like "E/Tag: message", and triggers are matched
            // against that text.
            current = Runtime.getRuntime().exec("logcat -v tag")
            state.process = current
            val reader = BufferedReader(InputStreamReader(current.inputStream))
            while (true) {
                val line = reader.readLine()
                // Null means the process ended (destroyed by a stop, or died), handled as an IOException.
                if (line == null) throw IOException("logcat ended")
                // The line goes into a script string literal, so quotes, backslashes and line terminators are escaped
                val quoted = line.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\r", "\\r").replace("\n", "\\n")
                    .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
                for (entry in TriggerStore.logcatTriggers.entries) {
                    if (entry.value.endsWith('=')) {
                        // a trailing '=' asks for the whole line to match
                        if (entry.value.length - 1 == line.length && entry.value.startsWith(line)) {
                            TaskScheduler.postEvent(entry.key, "var logcatText='$quoted'")
                        }
                        continue
                    }
                    // Otherwise any substring match fires, and one line can run several scripts.
                    if (line.contains(entry.value)) {
                        TaskScheduler.postEvent(entry.key, "var logcatText='$quoted'")
                    }
                }
            }
        } catch (e: IOException) {
            if (AppConfig.isLogRuntime) {
                Logger.appendLog("<<<<<<<<<< logcat 监听关闭 >>>>>>>>>>")
            }
            // Listening restarts only while triggers remain and no stop or newer reader replaced
            // this process.
            if (current != null && state.process === current && TriggerStore.logcatTriggers.isNotEmpty()) {
                state.start()
            }
        }
    }

}
