package app.trigger;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Adapter of the script list: one row per label in items; a tap opens the run dialog and a long
 * press the item menu, both through the bound callback.
 */
public final class ScriptListAdapter extends RecyclerView.Adapter<ScriptListAdapter.RowHolder> {

    /**
     * Marker for the object that receives the row clicks (ScriptListItemCallback).
     */
    public interface ItemCallback {
    }

    public final ArrayList<String> items = new ArrayList<>();

    public ItemCallback callback;

    public static final class RowHolder extends RecyclerView.ViewHolder {
        public final TextView label;

        public RowHolder(View view) {
            super(view);
            this.label = view.findViewById(android.R.id.text1);
        }
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.label.setText(items.get(position));
        holder.itemView.setOnClickListener(new ItemClickListener(this, position));
        holder.itemView.setOnLongClickListener(new ItemLongClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
