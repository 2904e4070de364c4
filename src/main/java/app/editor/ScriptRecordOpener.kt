package app.editor

import app.editor.EditFragment.Companion.getEditText
import dc.xyn.auto.automation.edit.ScriptRecordFloatView
import kotlin.reflect.KProperty0

internal class ScriptRecordOpener(private val host: EditFragment) : () -> Unit {
    override fun invoke() {
        // The recorder gets the editor's live text so recorded steps go into the open script.
        // The Java static field Companion is reached by a property reference: the name alone
        // means its nested class.
        val companion: KProperty0<ScriptRecordFloatView.Companion> = ScriptRecordFloatView::Companion
        companion.get().getOrCreate(getEditText(host).text).addWindow()
    }
}
