/*
 * Looks for su or magisk files, then asks RootShell for root and starts RootServer, reporting the
 * outcome to the optional callback.
 */
package app.network

import app.log.LogKt as Logger
import dc.xyn.auto.main.DroidApplication
import java.io.File

class RootCheckTask(
    private val callback: ((Boolean) -> Unit)?
) : () -> Unit {
    override fun invoke() {
        // Looks for the usual su and magisk binaries
        val rooted = try {
            File("/system/bin/su").exists() || File("/system/xbin/su").exists()
                    || File("/sbin/su").exists() || File("/sbin/magisk").exists()
        } catch (e: Exception) {
            Logger.appendLog(e.message)
            // A failed file check counts as not rooted, after its message is logged.
            false
        }
        if (rooted) {
            val packageCodePath = DroidApplication.getInstance().packageCodePath!!
            // Both the request and the follow-up check must succeed before the server starts.
            if (RootShell.requestRoot(packageCodePath) && RootShell.hasRoot()) {
                val started = RootServer.start(DroidApplication.getInstance())
                callback?.invoke(started)
            } else {
                callback?.invoke(false)
            }
        } else {
            callback?.invoke(false)
        }
    }
}
