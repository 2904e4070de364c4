package app.core

import e.I

internal class PriceRequestCallback(val timestamp: Long): (I)->Unit{
    override fun invoke(it: I) {
        //更新检查时间
        UpdateChecker.lastPriceCheck = timestamp
        AppSettings.requestAsync(false, PriceParser(it))
    }
}
