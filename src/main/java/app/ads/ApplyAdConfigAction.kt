package app.ads

import app.core.AppConfig

class ApplyAdConfigAction(val event: PackageCheckRunnable, val forceSkip: Boolean) : () -> Unit {

    override fun invoke() {
        AdManager.findAdByPackage(event.packageName)?.also { record ->
            when {
                AppConfig.isForceAdSkip -> {
                    AdManager.runAdActions(record, forceSkip)
                }
                record["page"] != null -> {
                    // When a page is recorded, actions run only on that page unless forceSkip is
                    // set.
                    if ((AdManager.equalsNonNull(this@ApplyAdConfigAction.event.pageName, record["page"]) || forceSkip)) {
                        AdManager.runAdActions(record, forceSkip)
                    }
                }
                forceSkip -> {
                    AdManager.processAd(record, 10)
                }
            }
        }
    }
}
