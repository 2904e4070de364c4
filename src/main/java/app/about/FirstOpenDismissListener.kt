package app.about

import android.content.DialogInterface
import app.core.AppConfig

/**
 * Agree on the privacy dialog: clears PREF_IS_FIRST_OPEN, so the agreement stops opening by itself
 * and MainActivity starts the service on its next onStart.
 */
object FirstOpenDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        AppConfig.sharedPrefs.edit().putBoolean("PREF_IS_FIRST_OPEN", false).apply()
    }
}
