/*
 * Sends a device and usage report at most once per 12 hours, and never while PREF_IS_FIRST_OPEN is
 * unset or true. The flag test and the flag set both happen under the UpdateChecker lock, so
 * overlapping runs cannot both start a request. IgnoreIoExceptionAction clears the flag on I/O
 * failure. CheckTimeSaveAction clears it on success and stores the timestamp that the interval
 * check compares against.
 */
package app.core

import android.os.Build
import app.ads.AdManager
import app.network.HttpHelper
import java.util.HashMap

internal object UpdateCheckTask: ()->Unit{

    override fun invoke() {
        runCheck()
    }

    private fun runCheck() {
        if (AppConfig.sharedPrefs.getBoolean("PREF_IS_FIRST_OPEN", true)) return
        synchronized(UpdateChecker.INSTANCE) {
            if (UpdateChecker.checkingUpdate) return
            val timestamp = System.currentTimeMillis()
            //距上次检查超过12小时才上报
            if(timestamp - UpdateChecker.userLastCheck > 43200000) {
                UpdateChecker.checkingUpdate = true
                //参数
                AppConfig.INSTANCE.run {
                    val script: Array<String> = scriptFolder.list()
                    HttpHelper.postWithHandlers(
                        checkUrl,
                        HashMap<String, String>().apply {
                            // The id combines brand, product and the device key from
                            // LicenseManager.
                            put("i", "${Build.BRAND}_${Build.PRODUCT}_${LicenseManager.key}")
                            put("app", "dc.xyn.auto")
                            put("device", Build.FINGERPRINT)
                            put("version", "4.1")
                            put("versionCode", 69.toString())
                            //脚本列表
                            put("script", when (script.size) {
                                0 -> emptyList<String>()
                                1 -> listOf(script[0])
                                else -> script.toList()
                            }.toString())
                            put("ad", AdManager.adList.toString()+"\n"+AdManager.logBuilder)
                            // The ad log is cleared right after being copied into the request, so
                            // each logged entry goes into only one report.
                            AdManager.logBuilder!!.setLength(0)
                            // The "d" field is sent only when PREF_D has been stored.
                            if (AppConfig.sharedPrefs.contains("PREF_D")) {
                                put("d", AppConfig.sharedPrefs.getString("PREF_D", "")!!)
                            }
                        }, false,
                        IgnoreIoExceptionAction,
                        CheckTimeSaveAction(timestamp)
                    )
                }
            }
        }
    }

}
