/*
 * Success callback for the periodic report. It clears the in-progress flag, then records and
 * persists the report time under PREF_CHECK_USER_LAST, and then closes the response body.
 */
package app.core

import okhttp3.Response

internal class CheckTimeSaveAction(val timestamp: Long): (Response)->Unit{
    override fun invoke(it: Response) {
        UpdateChecker.checkingUpdate = false
        UpdateChecker.userLastCheck = timestamp
        AppConfig.sharedPrefs.edit().putLong("PREF_CHECK_USER_LAST", UpdateChecker.userLastCheck).apply()
        it.body?.close()
    }
}
