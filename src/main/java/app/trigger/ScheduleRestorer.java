/*
 * Re-registers saved daily schedules. Each schedule-map key whose name is in the script folder is
 * scheduled again with its stored time. Keys with no file are passed to postUnschedule.
 */
package app.trigger;

import app.core.AppConfig;
import app.log.LogKt;

import java.util.Arrays;
import java.util.Map;

public final class ScheduleRestorer implements Runnable {
    public static final ScheduleRestorer INSTANCE = new ScheduleRestorer();

    @Override
    public final void run() {
        try {
            // If the folder cannot be listed, list() gives null and Arrays.asList throws on the
            // first entry; the catch only logs the message, and the remaining entries are skipped.
            String[] taskList = AppConfig.INSTANCE.getScriptFolder().list();

            for (Map.Entry<String, String> scheduleEntry : TaskScheduler.INSTANCE.getScheduleMap().entrySet()) {
                // Scripts still present are rescheduled daily; keys without a file go to postUnschedule
                // instead.
                if (Arrays.asList(taskList).contains(scheduleEntry.getKey())) {
                    TaskScheduler.INSTANCE.scheduleDaily(scheduleEntry.getKey(), scheduleEntry.getValue(), true);
                } else {
                    TaskScheduler.INSTANCE.postUnschedule(scheduleEntry.getKey());
                }
            }
        } catch (Exception e) {
            LogKt.appendLog(e.getMessage());
        }
    }
}
