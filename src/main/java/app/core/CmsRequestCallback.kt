package app.core

import android.widget.TextView
import http.CmsItem

class CmsRequestCallback(
    val timestamp : Long,
    val view: TextView
): (CmsItem) -> Unit {
    override fun invoke(item: CmsItem) {
        // The check time is recorded first, and parsing runs on a worker thread.
        UpdateChecker.lastCmsCheck = timestamp
        AppConfig.runOnWorkThread(false, CmsInfoLoader(this, item))
    }
}
