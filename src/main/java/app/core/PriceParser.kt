/*
 * Reads the price from a fetched page. The text after DC_CONTENT= (11 characters) up to </p> must
 * wrap the value between two PRO_PRICE markers.
 */
package app.core

import okhttp3.Response as I

internal class PriceParser(private val response: I): ()->Unit{

    override fun invoke() {
        val content: String = response.body!!.string()
        val content2 = content.substring(content.indexOf("DC_CONTENT=")+11)
        val price2 = content2.substring(0, content2.indexOf("</p>"))
        if (price2.isNotBlank()) {
            // The offset 9 skips the first marker. For example, PRO_PRICE12PRO_PRICE yields "12".
            // A price of "0" unlocks pro instead of being stored.
            val price = price2.substring(price2.indexOf("PRO_PRICE")+9, price2.lastIndexOf("PRO_PRICE"))
            if (price == "0") {
                LicenseManager.setProUnlocked(true)
            } else {
                AppConfig.sharedPrefs.edit().putString("PRO_PRICE", price).apply()
            }
        }
    }

}
