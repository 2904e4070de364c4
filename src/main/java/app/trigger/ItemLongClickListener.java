/*
 * Long press handler bound to one list position. It asks the owning fragment to open the item menu
 * for the script at that position.
 */
package app.trigger;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {

    public final ScriptListAdapter adapter;

    public final int position;

    public ItemLongClickListener(ScriptListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        ScriptListAdapter.ItemCallback itemCallback = this.adapter.callback;
        // Returning false leaves the event unconsumed when no callback is attached.
        if (itemCallback == null) {
            return false;
        }
        ScriptListItemCallback scriptListItemCallback = (ScriptListItemCallback) itemCallback;
        ScriptListFragment.openItemMenu(scriptListItemCallback.fragment, this.position);
        // Returning true consumes the event, so no click follows the long press.
        return true;
    }
}
