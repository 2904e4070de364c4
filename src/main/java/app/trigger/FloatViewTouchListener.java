/*
 * Lets the user drag a floating trigger window, tap it to start or cancel its task, and long-press
 * it to close it. ACTION_DOWN records the press time and window position in the float view's
 * fields. ACTION_MOVE repositions the window. ACTION_UP compares against those recorded values to
 * tell a tap (under 150 ms) from a still long press (over 800 ms).
 */
package app.trigger;

import android.view.MotionEvent;
import android.view.View;

import dc.xyn.auto.automation.TaskTriggerFloatView;
import dc.xyn.auto.main.DroidApplication;

public final class FloatViewTouchListener implements View.OnTouchListener {
    public final TaskTriggerFloatView floatView;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            // Raw coordinates are shifted by half the portrait size, so a finger at rawX 540 with
            // a portrait width of 1080 gives x = 0.
            this.floatView.getLp().x = x - DroidApplication.getInstance().getPortraitWidth() / 2;
            this.floatView.getLp().y = y - DroidApplication.getInstance().getPortraitHeight() / 2;
            this.floatView.getWm().updateViewLayout(this.floatView.getLayout(), this.floatView.getLp());
            handled = true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.floatView.thisClickDown = System.currentTimeMillis();
            this.floatView.thisX = this.floatView.getLp().x;
            this.floatView.thisY = this.floatView.getLp().y;
            handled = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (System.currentTimeMillis() - this.floatView.thisClickDown < 150) {
                String task = this.floatView.task;
                if (task != null) {
                    // A tap does nothing without a task. It queues runTimes copies only when no
                    // task is current and the view is not marked running. If a task is current,
                    // the tap cancels instead.
                    if (TaskScheduler.INSTANCE.getCurrentTaskLiveData().getValue() == null && !this.floatView.isRunning) {
                        this.floatView.isRunning = true;

                        int times = this.floatView.runTimes;
                        if (1 <= times) {
                            int run = 1;

                            while (true) {
                                TaskScheduler.INSTANCE.enqueueTask(task, null);
                                if (run == times) {
                                    break;
                                }
                                run++;
                            }
                        }
                    } else if (TaskScheduler.INSTANCE.getCurrentTaskLiveData().getValue() != null) {
                        TaskScheduler.INSTANCE.cancelTasks();
                    }
                }
            } else if (System.currentTimeMillis() - this.floatView.thisClickDown > 800 && Math.abs(this.floatView.getLp().x - this.floatView.thisX) < this.floatView.moveOffset && Math.abs(this.floatView.getLp().y - this.floatView.thisY) < this.floatView.moveOffset) {
                // A press held past 800 ms and moved less than moveOffset on both axes closes the
                // window; presses between 150 and 800 ms do nothing.
                this.floatView.removeWindow();
            }
            handled = true;
        }

        // True for down, move and up; false for any other action.
        return handled;
    }

    public FloatViewTouchListener(TaskTriggerFloatView floatView) {
        this.floatView = floatView;
    }
}
