package app.ads

import app.trigger.ViewFinder
import dc.xyn.auto.bean.ViewObj
import kotlin.jvm.internal.Ref

class FindSkipViewAction(val holder: Ref.ObjectRef<ViewObj>, val record: HashMap<String, String>) : () -> Unit {

    override fun invoke() {
        val skipView = ViewFinder.findSkipView(8, 300, 0, false)
        // Only the first found view is stored and reported, so later calls never replace it.
        if (holder.element == null && skipView != null) {
            holder.element = skipView
            AdManager.onAdSkipped(skipView, record)
        }
    }
}
