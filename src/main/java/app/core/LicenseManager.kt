/*
 * Holds the pro-unlock state and a lazily computed device key, and shows the pro dialog. The
 * dialog fills a price into its notice text and wires the purchase and license-check buttons to
 * their listeners.
 */
package app.core

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.dialog.AppAlertDialog
import dc.xyn.auto.R

object LicenseManager {
    var isProUnlocked: Boolean = false
        private set
    var checkInterval = 1000L
    var checkTime = 0L


    //密匙算法
    val key: Int by lazy(DeviceIdGenerator)

    fun setProUnlocked(b: Boolean) {
        isProUnlocked = b
    }

    fun showProDialog(activity: Activity?) {
        // Skips the dialog when there is no activity, or when the activity is finishing or
        // destroyed, so no dialog is attached to a dead window.
        if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
            val inflater = activity.layoutInflater
            val pro = inflater.inflate(2131492929, null)
            val textView = pro.findViewById<TextView>(R.id.notice_text)
            val sourceText = textView.text.toString()
            // The notice text is a format string. The stored PRO_PRICE, defaulting to "8", fills
            // its placeholder.
            textView.text = String.format(sourceText, AppConfig.sharedPrefs.getString("PRO_PRICE", "8"))
            // The dialog handle is kept so LicenseCheckClickListener receives it along with the
            // input field and button.
            val dia = AppAlertDialog(activity).setView(pro).show()
            pro.findViewById<View>(R.id.purchase_button).setOnClickListener(
                PurchaseClickListener(activity)
            )
            val editText = pro.findViewById<View>(R.id.editText) as EditText
            val button = pro.findViewById<Button>(R.id.check_license)
            button.setOnClickListener(
                LicenseCheckClickListener(editText, activity, button, dia)
            )
        }
    }
}
