package app.ads

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Rows of the ad records: the app's label, then its package and recorded page. A tap on a row goes
 * to callback with the row's index.
 */
class AdListAdapter(private val list: List<HashMap<String, String>>) :
        RecyclerView.Adapter<AdListAdapter.Holder>() {
    var callback: ((Int) -> Unit)? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(android.R.id.text1)
        val desc: TextView = view.findViewById(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_2, parent, false))
        holder.itemView.setOnClickListener {
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION) callback?.invoke(index)
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val record = list[position]
        holder.title.text = record["label"] ?: record["package"]
        holder.desc.text = listOfNotNull(record["package"], record["page"]).joinToString("\n")
    }

    override fun getItemCount(): Int = list.size
}
