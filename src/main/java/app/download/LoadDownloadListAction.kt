/*
 * Fills the download fragment's script list from a fetched page and reports the outcome on the
 * main thread. Records between DC_CONTENT= and </p> are split by "--". Each record is split into a
 * title and an optional desc by "::". DownloadProgressRunnable gets 0 after success and 1 after
 * failure, and it is posted only while the fragment is still added.
 */
package app.download

import app.core.AppConfig
import dc.xyn.auto.download.DownloadFragment
import okhttp3.Response
import unnamed.DownloadProgressRunnable
import java.util.HashMap

internal class LoadDownloadListAction(@JvmField val owner: LoadCallback, private val response: Response) : () -> Unit {
    override fun invoke() {
        try{
            val content: String = response.body!!.string()
            var listText = content.substring(content.indexOf("DC_CONTENT=")+11)
            listText = listText.substring(0, listText.indexOf("</p>"))
            if (!listText.isBlank()) {
                val scriptsList = listText.split("--")
                // The old list is cleared only when the new content is non-blank, so a blank page
                // keeps the previous entries.
                DownloadFragment.getScripts(owner.fragment).clear()
                for (scriptData in scriptsList) {
                    val infoArray = scriptData.split("::")
                    DownloadFragment.getScripts(owner.fragment).add(
                        HashMap<String, String>().run {
                            set("title", infoArray[0])
                            if(infoArray.size>1) {set("desc", infoArray[1])}
                            this
                        }
                    )
                }
            }
            if (owner.fragment.isAdded()) AppConfig.mainHandler.post(
                DownloadProgressRunnable(0, this)
            )
        } catch (e: Exception) {
            // Any exception raised while parsing lands here, such as a missing </p>.
            AppConfig.INSTANCE.toast("加载失败")
            if (owner.fragment.isAdded()) AppConfig.mainHandler.post(
                DownloadProgressRunnable(1, this)
            )
        }
    }

}
