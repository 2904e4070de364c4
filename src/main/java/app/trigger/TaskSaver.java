package app.trigger;

import app.core.AppConfig;

/**
 * Registers a daily schedule for one script and persists the whole schedule map.
 */
public final class TaskSaver implements Runnable {
    public final String key;
    public final String value;

    @Override
    public final void run() {
        TaskScheduler.INSTANCE.scheduleDaily(this.key, this.value, true);
        // The map is updated after scheduling and then written out in full, so the saved file
        // always reflects the in-memory map.
        TaskScheduler.INSTANCE.getScheduleMap().put(this.key, this.value);
        a.v.FileUtils.writeFile(AppConfig.INSTANCE.getScriptRunModeDir() + "FILE_TASK_SCHEDULE", TaskScheduler.INSTANCE.getScheduleMap(), false);
    }

    public TaskSaver(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
