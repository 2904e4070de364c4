package app.trigger;

import android.view.View;

/**
 * Row click handler that shows the run dialog for the row's position.
 */
public final class ItemClickListener implements View.OnClickListener {

    public final TaskState holder;

    public final int position;

    public ItemClickListener(TaskState taskState, int i) {
        this.holder = taskState;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        TaskState.ItemCallback itemCallback = this.holder.callback;
        // With no callback bound, the click does nothing.
        if (itemCallback != null) {
            ModelBinder modelBinder = (ModelBinder) itemCallback;
            int i = this.position;
            ScriptListFragment.showScriptRunDialog(modelBinder.model, i);
        }
    }
}
