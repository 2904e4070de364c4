/*
 * Schedules a task at the time chosen in a TimePicker. It formats the hour and minute as a
 * zero-padded HH:mm:00 string, posts it to TaskScheduler and refreshes the script list.
 */
package app.trigger;

import android.content.DialogInterface;
import android.widget.TimePicker;


public final class TimePickerClickListener implements DialogInterface.OnClickListener {

    public final ScriptListFragment owner;

    public final TimePicker picker;

    public final String taskName;

    public TimePickerClickListener(ScriptListFragment scriptListFragment, TimePicker timePicker, String taskName) {
        this.owner = scriptListFragment;
        this.picker = timePicker;
        this.taskName = taskName;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (dialogInterface != null) {
            // Each part gets a leading zero below 10. Example: 9:05 becomes "09:05:00" and 14:30
            // becomes "14:30:00".
            StringBuilder sb = new StringBuilder();
            int hour = this.picker.getHour();
            boolean padMinute = true;
            if (hour < 10) {
                sb.append(0);
            }
            sb.append(this.picker.getHour());
            sb.append(':');
            int minute = this.picker.getMinute();
            if (minute >= 10) {
                padMinute = false;
            }
            if (padMinute) {
                sb.append(0);
            }
            sb.append(this.picker.getMinute());
            sb.append(":00");
            // Seconds are always zero because the picker offers only hours and minutes.
            TaskScheduler.INSTANCE.postSchedule(this.taskName, sb.toString());
            this.owner.refreshScriptList();
            return;
        }
        throw null;
    }
}
