package app.ads

/**
 * Invoking this object runs AdManager.processAd with no arguments, so it can be passed as a plain
 * callback.
 */
object ResetAdsAction : () -> Unit {
    override fun invoke() {
        AdManager.processAd()
    }
}
