package app.trigger;

/**
 * The view TriggerRenamePresenter refreshes after a rename (ScriptListFragment).
 */
public interface BindingModel {
    void refreshScriptList();
}
