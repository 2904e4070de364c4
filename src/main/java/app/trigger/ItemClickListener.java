/*
 * Click handler bound to one list position. On click it asks the owning fragment to show the run
 * dialog for the script at that position.
 */
package app.trigger;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {

    public final ScriptListAdapter adapter;

    public final int position;

    public ItemClickListener(ScriptListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        ScriptListAdapter.ItemCallback itemCallback = this.adapter.callback;
        // With no callback set the click is ignored; a set callback must be a
        // ScriptListItemCallback, or the cast throws.
        if (itemCallback != null) {
            ScriptListItemCallback scriptListItemCallback = (ScriptListItemCallback) itemCallback;
            ScriptListFragment.showScriptRunDialog(scriptListItemCallback.fragment, this.position);
        }
    }
}
