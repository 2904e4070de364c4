/*
 * When the response arrives, records the ad-skip check time, then parses the body through
 * runSafely with ConfigFetchAction.
 */
package app.core

import okhttp3.Response

internal class ConfigRequestCallback(val timestamp: Long): (Response)->Unit{
    override fun invoke(it: Response) {
        //更新检查时间
        UpdateChecker.lastAdSkipCheck = timestamp
        AppConfig.INSTANCE.runSafely(false, ConfigFetchAction(it))
    }
}
