/*
 * A false result first re-arms the script's saved daily schedule, and the script is always queued
 * afterwards.
 */
package app.trigger

class ToggleCallback(val scriptName: String) : (Boolean)->Unit{
    override fun invoke(result: Boolean) {
        if(!result) {
            TaskScheduler.scheduleDaily(scriptName, TaskScheduler.scheduleMap[scriptName])
        }
        TaskScheduler.enqueueTask(scriptName)
    }
}
