package app.script.bridge

import app.trigger.ViewFinder
import dc.xyn.auto.bean.ViewObj

object ViewObjRemoveAction : (ViewObj) -> Unit {
    override fun invoke(viewObj: ViewObj) {
        ViewFinder.instance.printSubViews(viewObj)
    }
}
