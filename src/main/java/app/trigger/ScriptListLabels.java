package app.trigger;

import java.util.ArrayList;

/**
 * The script list's labels and the adapter that shows them, as TriggerLabelUpdater fills them.
 */
public final class ScriptListLabels {
    public final ScriptListAdapter adapter;
    public final ArrayList<String> items;

    public ScriptListLabels(ScriptListAdapter adapter) {
        this.adapter = adapter;
        this.items = adapter.items;
    }
}
