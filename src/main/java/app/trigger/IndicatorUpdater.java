/*
 * Sets the float view's indicator to a stop icon when running is true, or to a run icon otherwise.
 */
package app.trigger;

import dc.xyn.auto.R;
import dc.xyn.auto.automation.TaskTriggerFloatView;

public final class IndicatorUpdater implements Runnable {
    public final boolean running;
    public final TaskTriggerFloatView floatView;

    @Override
    public final void run() {
        if (this.running) {
            this.floatView.indicator.setImageResource(R.drawable.stop_icon);
        } else {
            this.floatView.indicator.setImageResource(R.drawable.run_icon);
            // Only the false branch writes isRunning, clearing the flag FloatViewTouchListener
            // checks before it starts tasks.
            this.floatView.isRunning = this.running;
        }
    }

    public IndicatorUpdater(TaskTriggerFloatView floatView, boolean running) {
        this.floatView = floatView;
        this.running = running;
    }
}
