package app.download

import dc.xyn.auto.download.DownloadFragment

internal class ShowMessageAction(private val owner: DownloadItemClickTarget, private val message: String?): () -> Unit {
    override fun invoke() {
        DownloadFragment.downloadScript(owner.fragment, message)
    }
}
