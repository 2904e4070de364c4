package app.trigger;

/**
 * Keeps a reference to the ScriptListFragment for the TaskState item callback.
 */
public final class ModelBinder implements TaskState.ItemCallback {
    public final ScriptListFragment model;

    public ModelBinder(ScriptListFragment scriptListFragment) {
        this.model = scriptListFragment;
    }
}
