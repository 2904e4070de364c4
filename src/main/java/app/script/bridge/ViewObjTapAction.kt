/*
 * Function object that hands a ViewObj to TouchInjector.tapView when invoked.
 */
package app.script.bridge

import app.trigger.TouchInjector
import dc.xyn.auto.bean.ViewObj

object ViewObjTapAction : (ViewObj) -> Unit {
    override fun invoke(viewObj: ViewObj) {
        TouchInjector.tapView(viewObj)
    }
}
