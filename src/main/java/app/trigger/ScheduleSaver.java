/*
 * Sets a daily schedule for a script, records it in the shared schedule map and writes the whole
 * map to the schedule file.
 */
package app.trigger;

import app.core.AppConfig;

public final class ScheduleSaver implements Runnable {
    public final String scriptName;
    public final String time;

    @Override
    public final void run() {
        TaskScheduler.INSTANCE.scheduleDaily(this.scriptName, this.time, true);
        // The map is updated before the write, so the saved file already holds the new time; an
        // existing time for the script is replaced.
        TaskScheduler.INSTANCE.getScheduleMap().put(this.scriptName, this.time);
        a.v.FileUtils.writeFile(AppConfig.INSTANCE.getScriptRunModeDir() + "FILE_TASK_SCHEDULE", TaskScheduler.INSTANCE.getScheduleMap(), false);
    }

    public ScheduleSaver(String scriptName, String time) {
        this.scriptName = scriptName;
        this.time = time;
    }
}
