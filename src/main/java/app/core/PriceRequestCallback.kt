/*
 * When the response arrives, records the price check time, then parses the body through runSafely
 * with PriceParser.
 */
package app.core

import okhttp3.Response as I

internal class PriceRequestCallback(val timestamp: Long): (I)->Unit{
    override fun invoke(it: I) {
        //更新检查时间
        UpdateChecker.lastPriceCheck = timestamp
        AppConfig.INSTANCE.runSafely(false, PriceParser(it))
    }
}
