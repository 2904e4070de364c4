package app.download;

import dc.xyn.auto.download.DownloadFragment;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import app.core.AppConfig;

import kotlin.jvm.internal.Intrinsics;

public final class LoadCallback implements Callback {
    public final DownloadFragment fragment;

    public LoadCallback(DownloadFragment downloadFragment) {
        this.fragment = downloadFragment;
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        if (call == null) {
            throw null;
        } else if (iOException != null) {
            AppConfig.INSTANCE.toast("加载失败，请检查网络");
            // The progress bar is touched only while the fragment is still added.
            if (this.fragment.isAdded()) {
                AppConfig.INSTANCE.getMainHandler().post(new HideProgressRunnable(this));
            }
        } else {
            throw null;
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (call == null) {
            throw null;
        } else if (response != null) {
            // Response handling is passed off to the app's task poster.
            AppConfig.INSTANCE.runSafely(false, new LoadDownloadListAction(this, response));
        } else {
            throw null;
        }
    }
}
