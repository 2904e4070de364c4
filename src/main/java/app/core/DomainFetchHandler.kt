package app.core

import e.I

internal class DomainFetchHandler(private val parent: CheckDomainTask):  (I) -> Unit {
    override fun invoke(it: I) {
        UpdateChecker.lastAnnounceCheck = parent.timestamp
        it.g?.k()?.run {
            val content: String = this
            val content2 = content.substring(content.indexOf("DC_CONTENT=")+11)
            val domain2 = content2.substring(0, content2.indexOf("</p>"))
            if (!domain2.isBlank()) {
                AppSettings.setDomain(domain2)
                AppSettings.sharedPrefs.edit().putString("PREF_DOMAIN", domain2).apply()
                it.g?.close()
            }
        }
    }
}
