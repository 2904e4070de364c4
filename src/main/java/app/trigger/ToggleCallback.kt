package app.trigger

class ToggleCallback(val scriptName: String) : (Boolean)->Unit{
    override fun invoke(result: Boolean) {
        // A false result reinstates the existing daily schedule before queuing the script; the
        // script is queued in either case.
        if(!result) {
            ScriptRunner.scheduleDaily(scriptName, ScriptRunner.scheduleMap[scriptName])
        }
        ScriptRunner.enqueueTask(scriptName)
    }
}
