package app.trigger;

import android.view.View;

/**
 * Row long-press handler that opens the item menu for the row's position.
 */
public final class ItemLongClickListener implements View.OnLongClickListener {

    public final TaskState holder;

    public final int position;

    public ItemLongClickListener(TaskState taskState, int i) {
        this.holder = taskState;
        this.position = i;
    }

    @Override
    public final boolean onLongClick(View view) {
        TaskState.ItemCallback itemCallback = this.holder.callback;
        if (itemCallback == null) {
            return false;
        }
        ModelBinder modelBinder = (ModelBinder) itemCallback;
        int i = this.position;
        ScriptListFragment.openItemMenu(modelBinder.model, i);
        // Returning true consumes the event, so no click follows the long press.
        return true;
    }
}
