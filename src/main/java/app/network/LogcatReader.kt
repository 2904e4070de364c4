package app.network

import app.core.AppConfig
import app.log.Logger
import app.script.ScriptEngine
import app.script.ScriptManager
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
        try {
            if (AppConfig.isLogEnabled()) {
                Logger.log("<<<<<<<<<< logcat 监听开启 >>>>>>>>>>")
            }
            // With "-v tag" each line reads like "E/Tag: message", and triggers are matched
            // against that text.
            state.process = Runtime.getRuntime().exec("logcat -v tag")
            val reader = BufferedReader(InputStreamReader(state.process?.inputStream))
            while (true) {
                val line = reader.readLine()
                // On null the loop sleeps 50 ms and reads again; it leaves only through an
                // IOException.
                if (line == null) {
                    Thread.sleep(50L)
                    continue
                }
                // The line goes into a script string literal, so quotes, backslashes and line terminators are escaped
                val quoted = line.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\r", "\\r").replace("\n", "\\n")
                    .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
                for (entry in ScriptManager.instance.logcatTriggers().entries) {
                    if (entry.value.endsWith('=')) {
                        // a trailing '=' asks for the whole line to match
                        if (entry.value.length - 1 == line.length && entry.value.startsWith(line)) {
                            ScriptEngine.instance.evaluate(entry.key, "var logcatText='$quoted'")
                        }
                        continue
                    }
                    // Otherwise any substring match fires, and one line can run several scripts.
                    if (line.contains(entry.value)) {
                        ScriptEngine.instance.evaluate(entry.key, "var logcatText='$quoted'")
                    }
                }
            }
        } catch (e: IOException) {
            if (AppConfig.isLogEnabled()) {
                Logger.log("<<<<<<<<<< logcat 监听关闭 >>>>>>>>>>")
            }
            // After the process ends, listening restarts only while triggers remain.
            if (ScriptManager.instance.logcatTriggers().isNotEmpty()) {
                state.start()
            }
        }
    }

}
