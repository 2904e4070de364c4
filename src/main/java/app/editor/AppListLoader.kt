package app.editor

import android.app.ProgressDialog
import app.core.AppConfig
import app.network.AppInfoSource

internal class AppListLoader(
    val host: MenuClickListener,
    val dialog: ProgressDialog,
) : () -> Unit {
    override fun invoke() {
        // Runs on a background thread; only first and third of the result are used, and the dialog
        // is posted to the main handler because it touches UI.
        val result = AppInfoSource.load(null)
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
