package app.trigger;

/**
 * The view ScriptListViewModel refreshes after a rename (ScriptListFragment).
 */
public interface ScriptListView {
    void refreshScriptList();
}
