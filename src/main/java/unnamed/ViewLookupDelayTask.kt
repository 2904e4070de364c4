package unnamed

import app.ads.AdManager
import app.trigger.ViewFinder
import dc.xyn.auto.bean.ViewObj
import kotlin.jvm.internal.Ref

class ViewLookupDelayTask(
    val mode: Int,
    val keyword: String,
    val resultRef: Ref.ObjectRef<ViewObj>,
    val cacheMap: HashMap<String, Any>
) : () -> Unit {

    override fun invoke() {
        if (mode == 0) {
            val foundView =
                ViewFinder.findViewByPath(keyword, 8, 300L, false)
            if (resultRef.element == null && foundView != null) {
                resultRef.element = foundView
                AdManager.onAdSkipped(foundView, cacheMap)
            }
        } else {
            val foundView = ViewFinder.findViewById(keyword, 8, 300L, 0, false)
            if (resultRef.element == null && foundView != null) {
                resultRef.element = foundView
                AdManager.onAdSkipped(foundView, cacheMap)
            }
        }
    }
}
