package app.trigger;

import java.util.ArrayList;

/**
 * The script list's labels and the adapter that shows them, as TriggerLabelUpdater fills them.
 */
public final class ItemCallback {
    public final TaskState adapter;
    public final ArrayList<String> items;

    public ItemCallback(TaskState adapter) {
        this.adapter = adapter;
        this.items = adapter.items;
    }
}
