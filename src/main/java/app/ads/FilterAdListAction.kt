package app.ads

class FilterAdListAction(val packageFilters: Array<out String>) : () -> Unit {
    override fun invoke() {
        // An explicit iterator is used so that entries can be removed while the list is being
        // walked.
        val iterator = AdManager.adList.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            val adPackage = item["package"]
            var keep = false
            // An entry is kept if any filter matches, and with no filters every entry is removed.
            for (packageName in packageFilters) {
                if (AdManager.equalsNonNull(packageName, adPackage)) {
                    keep = true
                    break
                }
            }
            if (!keep) {
                iterator.remove()
            }
        }
    }
}
