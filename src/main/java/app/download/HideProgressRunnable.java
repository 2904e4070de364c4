package app.download;

import androidx.core.widget.ContentLoadingProgressBar;

import dc.xyn.auto.download.DownloadFragment;

public final class HideProgressRunnable implements Runnable {
    public final LoadCallback loader;

    public HideProgressRunnable(LoadCallback loadCallback) {
        this.loader = loadCallback;
    }

    public final void run() {
        ContentLoadingProgressBar progressBar = DownloadFragment.getProgressBar(this.loader.fragment);
        if (progressBar != null) {
            // The bar may already be gone when the fragment's view is destroyed.
            progressBar.hide();
        }
    }
}
