package app.core

import okhttp3.Response

class CmsInfoLoader(
    val parent: CmsRequestCallback,
    val item: Response
) : () -> Unit {
    override fun invoke() {
        val text = item.body!!.string()
        if (!text.contains("DC_CONTENT=")) return
        // The notice sits between "DC_CONTENT=" and the next "</p>"; "--" marks a line break
        // Example: "xDC_CONTENT=a--b</p>" leaves "a\nb".
        var data = text.substring(text.indexOf("DC_CONTENT=") + "DC_CONTENT=".length)
        data = data.substring(0, data.indexOf("</p>"))
        data = data.replace("--", "\n")
        UpdateChecker.cmsInfo = data
        // Saved under CMS_INFO so the notice is kept after the app restarts.
        AppConfig.sharedPrefs.edit().putString("CMS_INFO", UpdateChecker.cmsInfo).apply()
        // This runs on a worker thread, so the view update is posted to the main thread.
        AppConfig.mainHandler.post(SetTextRunnable(this, data))
    }
}
