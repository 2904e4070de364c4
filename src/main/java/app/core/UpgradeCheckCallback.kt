/*
 * When the response arrives, records the update check time, then runs UpgradeCheckAction safely
 * with the activity used for later dialogs.
 */
package app.core

import android.app.Activity
import okhttp3.Response

internal class UpgradeCheckCallback(val timestamp: Long, val activity: Activity): (Response)->Unit{
    override fun invoke(it: Response) {
        //更新检查时间
        UpdateChecker.lastUpdateCheck = timestamp
        AppConfig.INSTANCE.runSafely(false, UpgradeCheckAction(this, it))
    }
}
