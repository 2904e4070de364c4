/*
 * When invoked, passes the trimmed field text, which may be null, with the key and callback to
 * TriggerSettings.saveLogcatKeyword.
 */
package app.trigger

import android.widget.EditText

class LogcatKeywordAction(private val input: EditText, private val key: String, private val callback: () -> Unit) : () -> Unit {
    override fun invoke() {
        TriggerSettings.INSTANCE.saveLogcatKeyword(input.text?.trim(), key, callback)
    }
}
