/*
 * Handles a CMS response by stamping the check time, then hands the response to CmsInfoLoader for
 * parsing.
 */
package app.core

import android.widget.TextView
import okhttp3.Response

class CmsRequestCallback(
    val timestamp : Long,
    val view: TextView?
): (Response) -> Unit {
    override fun invoke(item: Response) {
        UpdateChecker.lastCmsCheck = timestamp
        AppConfig.INSTANCE.runSafely(false, CmsInfoLoader(this, item))
    }
}
