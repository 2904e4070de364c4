package app.ads

import android.content.DialogInterface
import androidx.lifecycle.ViewModelProviders
import app.core.AppConfig

/** The marker help's "不再提示": the help is not shown again, and the marker is switched on. */
class NotTipsClickListener(private val fragment: AdListFragment, private val force: Boolean) :
        DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        AppConfig.sharedPrefs.edit().putBoolean("Locator_ad_not_tips", true).apply()
        ViewModelProviders.of(fragment).get(AdLocatorViewModel::class.java).enableLocator()
    }
}
