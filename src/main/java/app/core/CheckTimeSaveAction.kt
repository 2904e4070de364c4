package app.core

import e.I

internal class CheckTimeSaveAction(val timestamp: Long): (I)->Unit{
    override fun invoke(it: I) {
        UpdateChecker.checkingUpdate = false
        UpdateChecker.userLastCheck = timestamp
        AppSettings.sharedPrefs.edit().putLong("PREF_CHECK_USER_LAST", UpdateChecker.userLastCheck).apply()
        it.g?.close()
    }
}
