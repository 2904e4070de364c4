package app.download

import dc.xyn.auto.download.DownloadFragment

internal class OverwriteConfirmAction(private val owner: DownloadItemClickTarget, private val scriptName: String?): () -> Unit {
    override fun invoke() {
        DownloadFragment.downloadScript(owner.fragment, scriptName)
    }
}
