package unnamed

import app.ads.AdManager
import app.trigger.ViewFinder
import dc.xyn.auto.bean.ViewListObj
import dc.xyn.auto.bean.ViewObj
import kotlin.jvm.internal.Ref

// mode 0 looks for the skip view, the other modes look a view up by its path
class ViewLookupTask(
    val mode: Int,
    val retry: Int,
    val delayMs: Long,
    val keyword: Any?,
    val resultRef: Any?,
    val cacheMap: Any?,
    val mark: Boolean
) : () -> Unit {

    override fun invoke() {
        if (mode == 0) {
            val foundView =
                ViewFinder.findSkipView(retry, delayMs, 0, false)
            if (foundView != null) {
                val objectRef = keyword as Ref.ObjectRef<ViewObj?>
                if (objectRef.element == null) {
                    objectRef.element = foundView
                    AdManager.checkAdPackage(
                        foundView,
                        resultRef as HashMap<String, Any>,
                        mark
                    )
                }
            } else if ((keyword as Ref.ObjectRef<ViewObj?>).element == null) {
                AdManager.logMarkResult(
                    false,
                    mark,
                    (cacheMap as Ref.ObjectRef<ViewListObj?>).element,
                    resultRef as HashMap<String, Any>
                )
            }
        } else {
            val foundView =
                ViewFinder.findViewByPath(keyword as String, retry, delayMs, false)
            val objectRef = resultRef as Ref.ObjectRef<ViewObj?>
            if (objectRef.element == null && foundView != null) {
                objectRef.element = foundView
                AdManager.checkAdPackage(
                    foundView,
                    cacheMap as HashMap<String, Any>,
                    mark
                )
            }
        }
    }
}
