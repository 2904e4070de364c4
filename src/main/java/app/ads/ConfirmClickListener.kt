package app.ads

import android.content.DialogInterface
import androidx.lifecycle.ViewModelProviders

/** The marker help's OK: switches the marker on. */
class ConfirmClickListener(private val fragment: AdListFragment, private val force: Boolean) :
        DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        ViewModelProviders.of(fragment).get(AdLocatorViewModel::class.java).enableLocator()
    }
}
