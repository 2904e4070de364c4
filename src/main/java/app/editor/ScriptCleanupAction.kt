package app.editor

import app.trigger.ScriptRunner

internal class ScriptCleanupAction(private val host: EditFragment) : () -> Unit {
    override fun invoke() {
        // Saves before running so the runner executes the current editor text.
        host.saveScript(true)
        val taskName = getTaskName(host)
        if (taskName != null) {
            ScriptRunner.runScript(taskName)
        }
    }
}
