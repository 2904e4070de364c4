/*
 * Reads a one-letter directive from the page text between DC_CONTENT= and </p>. "F" plus a number
 * forces an update when the number exceeds the built-in version 69, and the number is persisted
 * first. "I" plus text shows that text as a notice on the main thread. Any other content is
 * ignored.
 */
package app.core

import okhttp3.Response

internal class UpgradeCheckAction(val owner: UpgradeCheckCallback, private val response: Response): () -> Unit{

    override fun invoke() {
        val content: String = response.body!!.string()
        var content2 = content.substringAfter("DC_CONTENT=", "")
        content2 = content2.substringBefore("</p>", "")
        val indicatorChar = content2.firstOrNull()
        if (indicatorChar == 'F') {//强制更新
            // For example, "F70" gives 70, which stores the version and calls checkUpdate, while
            // "F69" does nothing.
            val forceUpdateVersion = content2.removeRange(0, 1).toInt()
            //版本强制更新
            if (69 < forceUpdateVersion) {
                UpdateChecker.forceUpdateVersion = forceUpdateVersion
                AppConfig.sharedPrefs.edit().putInt("PREF_FORCE_UPDATE_VERSION", forceUpdateVersion).apply()
                //检查更新
                UpdateChecker.INSTANCE.checkUpdate(owner.activity)
            }
        } else if (indicatorChar == 'I') {//通知
            content2 = content2.removeRange(0, 1)
            AppConfig.mainHandler.post(MessageDialogRunnable(this, content2))
        }
    }
}
