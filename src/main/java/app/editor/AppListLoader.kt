/*
 * Calls buildAppList with null, then posts an AppChooserDialog through the main handler, built
 * from this loader and the result's first and third elements cast to string arrays.
 */
package app.editor

import android.app.ProgressDialog
import app.core.AppConfig
import app.network.buildAppList

internal class AppListLoader(
    @JvmField val host: MenuClickListener,
    @JvmField val dialog: ProgressDialog,
) : () -> Unit {
    override fun invoke() {
        val result = buildAppList(null)
        @Suppress("UNCHECKED_CAST")
        AppConfig.mainHandler.post(
            AppChooserDialog(
                this,
                result.first as Array<String>,
                result.third as Array<String>,
            ),
        )
    }
}
