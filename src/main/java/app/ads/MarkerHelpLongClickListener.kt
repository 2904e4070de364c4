package app.ads

import android.view.View

/** A long press on the marker button shows the marker help again, even after "不再提示". */
class MarkerHelpLongClickListener(private val fragment: AdListFragment) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        fragment.showMarkerTipDialog(true)
        return true
    }
}
