/*
 * Parses ad settings embedded in a fetched page and saves the merged list to disk. The text
 * between AUTODROID_CONTENT= and the next </p> holds records split by "--". Each record holds
 * key=value fields split by "::".
 */
package app.core

import a.v.FileUtils
import app.ads.AdManager
import okhttp3.Response

internal class ConfigFetchAction(private val response: Response): () -> Unit{
    override fun invoke() {
        val content: String = response.body!!.string()
        var content2 = content.substringAfter("AUTODROID_CONTENT=", "")
        content2 = content2.substringBefore("</p>", "")
        if (content2.isNotBlank()) {
            val scriptsList = content2.split("--")
            for (scriptData in scriptsList) {
                if (scriptData.isBlank()) continue
                val infoArray = scriptData.split("::")
                HashMap<String, String>().run {
                    for (info in infoArray) {
                        val infoPair = info.split("=")
                        // Fields without "=" are dropped. For "a=b=c", only a→b is kept, because
                        // just the first two pieces are used.
                        if (infoPair.size > 1) this[infoPair[0]] = infoPair[1]
                    }
                    //记录设置
                    AdManager.updateAdRecord(this)
                }
            }
            // The ad list is written only when the marker produced non-blank content.
            FileUtils.writeFile(AppConfig.adListFile, AdManager.adList, false)
        }
    }
}
