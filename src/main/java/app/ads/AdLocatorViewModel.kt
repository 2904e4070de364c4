package app.ads

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dc.xyn.auto.ad.AdLocatorFloatView

/**
 * Switches the ad-page marker (AdLocatorFloatView) for AdListFragment; statusText is the text of
 * the marker button.
 */
class AdLocatorViewModel : ViewModel() {
    private var target: Fragment? = null
    private val status = MutableLiveData<String>()
    val statusText: LiveData<String>
        get() = status

    fun setTarget(fragment: Fragment) {
        target = fragment
        showState()
    }

    fun enableLocator() {
        AdLocatorFloatView.getInstance().addWindow()
        showState()
    }

    fun disableLocator() {
        AdLocatorFloatView.currentView()?.removeWindow()
        showState()
    }

    private fun showState() {
        status.value = if (AdLocatorFloatView.currentView()?.isOn() == true) "关闭广告页标记器" else "开启广告页标记器"
    }

    override fun onCleared() {
        target = null
    }
}
