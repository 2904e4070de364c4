package app.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dc.xyn.auto.R;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadListAdapter extends RecyclerView.Adapter {
    public ItemClickListener listener;
    public final ArrayList<HashMap<String, String>> items;

    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView desc;
        final View icon;
        final TextView title;

        public ItemViewHolder(View view, TextView title, TextView desc, View icon) {
            super(checkHolderArguments(view, title, desc, icon));
            this.title = title;
            this.desc = desc;
            this.icon = icon;
        }
    }

    public interface ItemClickListener {
    }

    // The null checks have to run before the ViewHolder constructor
    private static View checkHolderArguments(View view, TextView title, TextView desc, View icon) {
        if (view == null) {
            throw null;
        } else if (title == null) {
            throw null;
        } else if (desc == null) {
            throw null;
        } else if (icon == null) {
            throw null;
        }
        return view;
    }

    /**
     * The list is kept by reference, so changes made by its owner show up only after a notify
     * call.
     */
    public DownloadListAdapter(ArrayList<HashMap<String, String>> items) {
        if (items != null) {
            this.items = items;
        } else {
            throw null;
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent != null) {
            // Not attached to the parent here; RecyclerView attaches it itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.downl_list_item, parent, false);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView desc = (TextView) view.findViewById(R.id.desc);
            View icon = view.findViewById(R.id.icon);
            Intrinsics.checkExpressionValueIsNotNull(view, "view");
            Intrinsics.checkExpressionValueIsNotNull(title, "title");
            Intrinsics.checkExpressionValueIsNotNull(desc, "desc");
            Intrinsics.checkExpressionValueIsNotNull(icon, "icon");
            return new ItemViewHolder(view, title, desc, icon);
        }
        throw null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Missing keys give null text, which leaves the view empty.
            itemViewHolder.title.setText(this.items.get(position).get("title"));
            itemViewHolder.desc.setText(this.items.get(position).get("desc"));
            // A fresh handler per bind captures the current position, so rebinding keeps it in
            // step after reuse.
            itemViewHolder.icon.setOnClickListener(new ItemClickHandler(this, position));
            return;
        }
        throw null;
    }
}
