package app.ads

import app.core.AppConfig

class ApplyAdConfigAction(val config: PackageCheckRunnable, val forceSkip: Boolean) : () -> Unit {

    override fun invoke() {
        AdManager.findAdByPackage(config.packageName)?.also { adConfig ->
            when {
                AppConfig.isForceAdSkip -> {
                    AdManager.runAdActions(adConfig, forceSkip)
                }
                adConfig["page"] != null -> {
                    // When a page is recorded, actions run only on that page unless forceSkip is
                    // set.
                    if ((AdManager.equalsSampled(this@ApplyAdConfigAction.config.pageName, adConfig["page"]) || forceSkip)) {
                        AdManager.runAdActions(adConfig, forceSkip)
                    }
                }
                forceSkip -> {
                    AdManager.processAd(adConfig, 0x0a)
                }
            }
        }
    }
}
