/*
 * Floating overlay windows, each bound to one task name. Companion.addTaskTrigger builds a view,
 * shows its window and records it in a list of soft references. Companion.updateAllStates later
 * pushes the running state to every view that still exists. Both Companion methods lock the
 * Companion instance, so the list is not changed while it is being walked. Indicator changes are
 * posted to the main handler, and views whose window is not shown skip them.
 */
package dc.xyn.auto.automation;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AppConfig;
import app.trigger.FloatViewTouchListener;
import app.trigger.IndicatorUpdater;
import app.trigger.TaskScheduler;

import dc.xyn.auto.R;
import dc.xyn.auto.base.FloatView;
import dc.xyn.auto.main.DroidApplication;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;

public final class TaskTriggerFloatView extends FloatView implements Serializable {

    public static final Companion Companion = new Companion();
    /**
     * Soft references let the runtime reclaim views under memory pressure; cleared entries are
     * pruned in addTaskTrigger.
     */
    public static final LinkedList<SoftReference<TaskTriggerFloatView>> activeViewList = new LinkedList<>();
    public static SoftReference<TaskTriggerFloatView> Instance = new SoftReference<>(null);
    public boolean isRunning;
    public String task;
    public long thisClickDown;
    public int thisX;
    public int thisY;
    public final TextView taskLabel;
    public final ImageView indicator;
    public final int moveOffset;
    public int runTimes;

    public TaskTriggerFloatView() {
        super(R.layout.content_float_view_trigger);
        View indicatorView = this.getLayout().findViewById(R.id.task_trigger_indicator);
        Objects.requireNonNull(indicatorView, "layout.findViewById(R.id.task_trigger_indicator)");
        this.indicator = (ImageView)indicatorView;

        indicatorView = this.getLayout().findViewById(R.id.task_name_label);
        Objects.requireNonNull(indicatorView, "layout.findViewById(R.id.task_name_label)");
        this.taskLabel = (TextView)indicatorView;

        DroidApplication application = DroidApplication.getInstance();
        // A quarter of the shorter screen side in integer division; for example 1080 gives 270.
        this.moveOffset = application.getShortSide() / 4;
        // One run until enableTaskTrigger sets the requested count.
        this.runTimes = 1;
    }

    @Override
    public void onViewCreated(View view) {
        if (view == null) {
            throw null;
        }
        // Touch and drag handling is delegated to FloatViewTouchListener with this view.
        view.setOnTouchListener(new FloatViewTouchListener(this));
    }

    private void enableTaskTrigger(String taskName, int runTimes) {
        this.task = taskName;
        // Only the first character of the name is shown; an empty name throws
        // StringIndexOutOfBoundsException here.
        this.taskLabel.setText(String.valueOf(taskName.charAt(0)));
        this.runTimes = runTimes;
        // The window is added before the toast, so the toast appears with the overlay already on
        // screen.
        this.addWindow();
        AppConfig.INSTANCE.toast("开启成功，长按可关闭悬浮窗");
    }

    private void updateState(boolean isRunning) {
        // Views whose window is not shown get no update.
        if (this.isOn()) {
            AppConfig.INSTANCE.getMainHandler().post(new IndicatorUpdater(this, isRunning));
        }

    }

    @Override
    public void addWindow() {
        // Guards against adding the same layout twice, which WindowManager.addView rejects with an
        // exception.
        if (!this.isOn()) {
            // The indicator starts "on" when the scheduler's current-task LiveData holds a value,
            // and "off" otherwise.
            if (TaskScheduler.INSTANCE.getCurrentTaskLiveData().getValue() != null) {
                this.indicator.setImageResource(R.drawable.ic_float_circle_on);
            } else {
                this.indicator.setImageResource(R.drawable.ic_float_circle_off);
            }

            this.getWm().addView(this.getLayout(), this.getLp());
        }

    }


    public static final class Companion {
        private Companion() {
        }

        /**
         * synchronized(this) takes the same Companion lock as the synchronized updateAllStates.
         */
        public final void addTaskTrigger(String taskName, int runTimes) {
            synchronized(this) {
                // A null name raises NullPointerException through throw null.
                if(taskName == null){
                    throw null;
                }
                LinkedList viewList = TaskTriggerFloatView.activeViewList;
                TaskTriggerFloatView trigger = new TaskTriggerFloatView();
                trigger.enableTaskTrigger(taskName, runTimes);
                // The new trigger is still held by a local variable, so the pruning below cannot
                // remove its entry.
                viewList.add(new SoftReference(trigger));
                Iterator iterator = TaskTriggerFloatView.activeViewList.iterator();

                // Drop references whose views have already been collected
                while(iterator.hasNext()) {
                    SoftReference ref = (SoftReference)iterator.next();
                    if (ref.get() == null) {
                        iterator.remove();
                    }
                }

                return;
            }
        }

        /**
         * Entries whose view was reclaimed are skipped here but not removed.
         */
        public final synchronized void updateAllStates(boolean isRunning) {
            Iterator iterator = TaskTriggerFloatView.activeViewList.iterator();

            while(iterator.hasNext()) {
                SoftReference ref = (SoftReference)iterator.next();
                TaskTriggerFloatView view = (TaskTriggerFloatView)ref.get();
                if (view != null) {
                    view.updateState(isRunning);
                }
            }
        }

    }
}
