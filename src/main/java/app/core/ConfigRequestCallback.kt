package app.core

import e.I

internal class ConfigRequestCallback(val timestamp: Long): (I)->Unit{
    override fun invoke(it: I) {
        //更新检查时间
        UpdateChecker.lastAdSkipCheck = timestamp
        AppSettings.requestAsync(false, ConfigFetchAction(it))
    }
}
