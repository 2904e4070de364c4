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

        public ItemViewHolder(View view, TextView textView, TextView textView2, View view2) {
            super(checkHolderArguments(view, textView, textView2, view2));
            this.title = textView;
            this.desc = textView2;
            this.icon = view2;
        }
    }

    public interface ItemClickListener {
    }

    // The null checks have to run before the ViewHolder constructor
    private static View checkHolderArguments(View view, TextView textView, TextView textView2, View view2) {
        if (view == null) {
            throw null;
        } else if (textView == null) {
            throw null;
        } else if (textView2 == null) {
            throw null;
        } else if (view2 == null) {
            throw null;
        }
        return view;
    }

    /**
     * The list is kept by reference, so changes made by its owner show up only after a notify
     * call.
     */
    public DownloadListAdapter(ArrayList<HashMap<String, String>> arrayList) {
        if (arrayList != null) {
            this.items = arrayList;
        } else {
            throw null;
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (viewGroup != null) {
            // Not attached to the parent here; RecyclerView attaches it itself.
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.downl_list_item, viewGroup, false);
            TextView textView = (TextView) inflate.findViewById(R.id.title);
            TextView textView2 = (TextView) inflate.findViewById(R.id.desc);
            View findViewById = inflate.findViewById(R.id.icon);
            Intrinsics.checkExpressionValueIsNotNull(inflate, "view");
            Intrinsics.checkExpressionValueIsNotNull(textView, "title");
            Intrinsics.checkExpressionValueIsNotNull(textView2, "desc");
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "icon");
            return new ItemViewHolder(inflate, textView, textView2, findViewById);
        }
        throw null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder != null) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Missing keys give null text, which leaves the view empty.
            itemViewHolder.title.setText(this.items.get(i).get("title"));
            itemViewHolder.desc.setText(this.items.get(i).get("desc"));
            // A fresh handler per bind captures the current position, so rebinding keeps it in
            // step after reuse.
            itemViewHolder.icon.setOnClickListener(new ItemClickHandler(this, i));
            return;
        }
        throw null;
    }
}
