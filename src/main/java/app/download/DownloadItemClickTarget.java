package app.download;

import dc.xyn.auto.download.DownloadFragment;

/**
 * Just carries the fragment so the click handler can reach it.
 */
public final class DownloadItemClickTarget implements DownloadListAdapter.ItemClickListener {
    public final DownloadFragment fragment;

    public DownloadItemClickTarget(DownloadFragment downloadFragment) {
        this.fragment = downloadFragment;
    }
}
