package app.ads

import android.widget.Button
import androidx.lifecycle.Observer

class ButtonTextObserver(private val button: Button) : Observer<String> {
    override fun onChanged(text: String?) {
        button.text = text
    }
}
