package app.download;

import app.core.LicenseManager;

import dc.xyn.auto.download.DownloadFragment;

public final class ListRefreshRunnable implements Runnable {
    public final DownloadFragment fragment;

    public ListRefreshRunnable(DownloadFragment downloadFragment) {
        this.fragment = downloadFragment;
    }

    public final void run() {
        // Runs the license check against the fragment's host activity.
        LicenseManager.INSTANCE.showProDialog(this.fragment.getActivity());
    }
}
