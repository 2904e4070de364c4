/*
 * A shared, stateless listener that passes each checked-state change of a compound button to
 * TaskScheduler.setTaskToggle.
 */
package app.trigger;

import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public static final CheckedChangeListener INSTANCE = new CheckedChangeListener();

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        TaskScheduler.INSTANCE.setTaskToggle(isChecked);
    }
}
