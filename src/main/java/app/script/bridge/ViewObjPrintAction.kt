/*
 * Function object that passes a ViewObj to ViewFinder.printSubViews.
 */
package app.script.bridge

import app.trigger.ViewFinder
import dc.xyn.auto.bean.ViewObj

object ViewObjPrintAction : (ViewObj) -> Unit {
    override fun invoke(viewObj: ViewObj) {
        ViewFinder.printSubViews(viewObj)
    }
}
