package unnamed;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import app.download.LoadDownloadListAction;
import dc.xyn.auto.download.DownloadFragment;

/**
 * Kind selects the step: 0 refreshes the download list and then hides the progress bar, 1 only
 * hides the progress bar. The callback must be the LoadDownloadListAction that posts it.
 */
public final class DownloadProgressRunnable implements Runnable {
    public final int          kind;
    public final LoadDownloadListAction callback;

    public DownloadProgressRunnable(int kind, LoadDownloadListAction callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (kind != 0) {
            if (kind == 1) {
                ContentLoadingProgressBar progressBar
                        = DownloadFragment.getProgressBar(this.callback.owner.fragment);
                if (progressBar != null) {
                    progressBar.hide();
                    return;
                }
                return;
            }
            // Kinds other than 0 and 1 throw a NullPointerException.
            throw null;
        }
        // Adapter and progress bar may each be null, and each is checked on its own so one missing
        // view does not stop the other step.
        RecyclerView.Adapter adapter = DownloadFragment.getAdapter(this.callback.owner.fragment);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ContentLoadingProgressBar progressBar2
                = DownloadFragment.getProgressBar(this.callback.owner.fragment);
        if (progressBar2 != null) {
            progressBar2.hide();
        }
    }
}
