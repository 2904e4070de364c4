package app.ads

import app.trigger.ViewFinder
import dc.xyn.auto.bean.ViewListObj
import dc.xyn.auto.main.DroidApplication
import kotlin.jvm.internal.Ref

class CreateViewListAction(val holder: Ref.ObjectRef<ViewListObj>) : () -> Unit {
    override fun invoke() {
        val application = DroidApplication.instance
        val list = ViewListObj(
                ViewFinder.findViewListBySize(application.shortSide / 2, application.longSide / 8, false))
        holder.element = list
    }
}
