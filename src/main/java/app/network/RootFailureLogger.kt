/*
 * Callback that shows a toast only when the root service failed to start.
 */
package app.network

import app.core.AppConfig

object RootFailureLogger: (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (!success) {
            AppConfig.INSTANCE.toast("Root开启服务失败，请检查本软件是否有Root权限")
        }

    }
}
