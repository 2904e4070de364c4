package app.ads

import android.app.AlertDialog
import android.content.DialogInterface
import androidx.recyclerview.widget.RecyclerView
import app.core.AppConfig
import dc.xyn.auto.R

/** Deletes the ad record at index (if it is still the one labelled label) and saves the list. */
class DeleteDialogClickListener(
        private val dialog: AlertDialog,
        private val fragment: AdListFragment,
        private val label: String?,
        private val index: Int
) : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface?, which: Int) {
        val list = AdManager.adList
        val removed = synchronized(list) {
            if (index in list.indices && list[index]["label"] == label) list.removeAt(index) else null
        }
        if (removed != null) {
            AdManager.saveAdList()
            fragment.view?.findViewById<RecyclerView>(R.id.ad_list)?.adapter?.notifyDataSetChanged()
            AppConfig.INSTANCE.toast("已删除记录")
        }
        dialog.dismiss()
    }
}
