package app.core

import android.app.Activity
import okhttp3.Response as I

internal class UpgradeCheckCallback(val timestamp: Long, val activity: Activity): (I)->Unit{
    override fun invoke(it: I) {
        //更新检查时间
        UpdateChecker.lastUpdateCheck = timestamp
        AppConfig.INSTANCE.runSafely(false, UpgradeCheckAction(this, it))
    }
}
