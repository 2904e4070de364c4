package app.ads

import android.widget.Button
import androidx.lifecycle.Observer

/** The button to start the service is enabled only while the service is not running. */
class ButtonEnabledObserver(private val button: Button) : Observer<Boolean> {
    override fun onChanged(running: Boolean?) {
        button.isEnabled = running != true
    }
}
