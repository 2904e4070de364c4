package app.ads

/**
 * One window change reported by the accessibility service, checked on the work thread.
 */
class PackageCheckRunnable(val packageName: String, val pageName: String?) : Runnable {
    override fun run() {
        // A page shown again (repeated events) needs no second check.
        if (packageName == AdManager.currentPackage && pageName == AdManager.currentPage) return
        // An app that was not in front before has just been opened, so its splash ad may show.
        val opened = packageName != AdManager.currentPackage
        AdManager.currentPackage = packageName
        AdManager.currentPage = pageName
        ApplyAdConfigAction(this, opened).invoke()
    }
}
