package app.trigger;

/**
 * Keeps a reference to the ScriptListFragment for the ScriptListAdapter item callback.
 */
public final class ScriptListItemCallback implements ScriptListAdapter.ItemCallback {
    public final ScriptListFragment fragment;

    public ScriptListItemCallback(ScriptListFragment fragment) {
        this.fragment = fragment;
    }
}
