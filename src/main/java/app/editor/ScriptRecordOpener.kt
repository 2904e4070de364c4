package app.editor

import dc.xyn.auto.automation.edit.ScriptRecordFloatView

internal class ScriptRecordOpener(private val host: EditFragment) : () -> Unit {
    override fun invoke() {
        // The recorder gets the editor's live text so recorded steps go into the open script.
        ScriptRecordFloatView.create(getEditText(host).text).addWindow()
    }
}
