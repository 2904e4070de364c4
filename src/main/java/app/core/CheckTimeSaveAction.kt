package app.core

import okhttp3.Response as I

internal class CheckTimeSaveAction(val timestamp: Long): (I)->Unit{
    override fun invoke(it: I) {
        UpdateChecker.checkingUpdate = false
        UpdateChecker.userLastCheck = timestamp
        AppConfig.sharedPrefs.edit().putLong("PREF_CHECK_USER_LAST", UpdateChecker.userLastCheck).apply()
        it.body?.close()
    }
}
