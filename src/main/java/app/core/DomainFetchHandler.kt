/*
 * Response handler for CheckDomainTask. It records the check time, then takes the text between
 * DC_CONTENT= and the next </p> as the domain. A non-blank value is applied to AppConfig and
 * persisted under PREF_DOMAIN. A blank value changes nothing.
 */
package app.core

import okhttp3.Response

internal class DomainFetchHandler(private val parent: CheckDomainTask):  (Response) -> Unit {
    override fun invoke(it: Response) {
        UpdateChecker.lastAnnounceCheck = parent.timestamp
        it.body?.string()?.run {
            val content: String = this
            val content2 = content.substringAfter("DC_CONTENT=", "")
            val domain2 = content2.substringBefore("</p>", "")
            if (!domain2.isBlank()) {
                AppConfig.INSTANCE.setDomain(domain2)
                AppConfig.sharedPrefs.edit().putString("PREF_DOMAIN", domain2).apply()
                it.body?.close()
            }
        }
    }
}
