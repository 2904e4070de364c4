package app.core

import okhttp3.Response as I

internal class ConfigRequestCallback(val timestamp: Long): (I)->Unit{
    override fun invoke(it: I) {
        //更新检查时间
        UpdateChecker.lastAdSkipCheck = timestamp
        AppConfig.INSTANCE.runSafely(false, ConfigFetchAction(it))
    }
}
