package app.editor

import app.editor.EditFragment.Companion.getTaskName
import app.trigger.TaskScheduler

internal class SaveAndRunAction(private val host: EditFragment) : () -> Unit {
    override fun invoke() {
        // Saves before running so the runner executes the current editor text.
        host.saveScript(true)
        val taskName = getTaskName(host)
        if (taskName != null) {
            TaskScheduler.runTaskNow(taskName)
        }
    }
}
