/*
 * Saves a downloaded script into the script folder and toasts success or failure. The script text
 * follows AUTODROID_DOWNLOAD= up to an optional </p>, and it is HTML-unescaped before writing.
 */
package app.download

import a.v.FileUtils
import app.core.AppConfig
import app.core.LicenseManager
import okhttp3.Response
import java.io.File

internal class DownloadAction(private val callback: DownloadCallback, private val response: Response) : () -> Unit {
    override fun invoke() {
        try {
            //非专业版最多允许5个脚本
            if (AppConfig.scriptFolder.list().size <= 5 || LicenseManager.isProUnlocked) {
                val content: String = response.body!!.string()
                if (!content.contains("AUTODROID_DOWNLOAD=")) throw IllegalStateException(callback.scriptName)
                var result = content.substring(content.indexOf("AUTODROID_DOWNLOAD=")+19)
                if(result.contains("</p>")) {
                    result = result.substring(0, result.indexOf("</p>"))
                }
                // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
                result = result.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&")
                val targetPath = AppConfig.scriptDir.toString() + callback.scriptName
                val basePath = File(AppConfig.scriptDir.toString()).canonicalPath
                // Rejects names whose canonical path leaves the script directory, such as "../x".
                // The check requires the base path plus a separator as a prefix.
                if (!File(targetPath).canonicalPath.startsWith(basePath + File.separator)) {
                    throw IllegalArgumentException(callback.scriptName)
                }
                FileUtils.writeFile(targetPath, result,true)
                AppConfig.INSTANCE.toast("下载成功: ${callback.scriptName}")
            }
        } catch (e: Exception) {
            // Any exception, including the marker and path checks above, ends in the failure
            // toast.
            AppConfig.INSTANCE.toast("下载失败: ${callback.scriptName}")
        }
    }

}
