package app.ads

import android.app.ProgressDialog
import androidx.recyclerview.widget.RecyclerView
import app.dialog.AppAlertDialog
import dc.xyn.auto.R

/**
 * Shows the installed apps (those with ad records checked) to choose the apps whose ads are
 * skipped; OK makes the ad list hold exactly the checked apps, keeping their old records.
 */
class ShowPackageChoiceRunnable(
        private val fragment: AdListFragment,
        private val progress: ProgressDialog,
        private val showList: Array<String>,
        private val checked: BooleanArray?,
        private val packages: Array<String>
) : Runnable {
    override fun run() {
        progress.dismiss()
        val context = fragment.context ?: return
        val selected = checked ?: BooleanArray(showList.size)
        AppAlertDialog(context).apply {
            setTitle("选择要跳过广告的应用")
            setMultiChoiceItems(showList, selected) { _, which, isChecked -> selected[which] = isChecked }
            setPositiveButton("确定") { _, _ -> apply(selected) }
            setNegativeButton("取消") { _, _ -> refreshList() }
            show()
        }
    }

    private fun apply(selected: BooleanArray) {
        val list = AdManager.adList
        synchronized(list) {
            for (i in packages.indices) {
                val pkg = packages[i]
                if (!selected[i]) {
                    list.removeAll { it["package"] == pkg }
                } else if (AdManager.findAdByPackage(pkg) == null) {
                    list.add(hashMapOf("package" to pkg, "label" to showList[i].substringBefore('\n')))
                }
            }
        }
        AdManager.saveAdList()
        refreshList()
    }

    // buildAppList has already dropped the records of apps that aren't installed, so the rows are
    // redrawn on OK and on Cancel alike
    private fun refreshList() {
        fragment.view?.findViewById<RecyclerView>(R.id.ad_list)?.adapter?.notifyDataSetChanged()
    }
}
