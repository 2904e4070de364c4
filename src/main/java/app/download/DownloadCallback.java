package app.download;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import app.core.AppConfig;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadCallback implements Callback {
    public final String scriptName;

    public DownloadCallback(String scriptName) {
        this.scriptName = scriptName;
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        if (call == null) {
            throw null;
        } else if (iOException != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("下载失败: ");
            stringBuilder.append(this.scriptName);
            // Reports only the script name; the exception detail is not shown.
            AppConfig.INSTANCE.toast(stringBuilder.toString());
        } else {
            throw null;
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (call == null) {
            throw null;
        } else if (response != null) {
            // The response is handled through the app task poster rather than on the network
            // thread.
            AppConfig.INSTANCE.runSafely(false, new DownloadAction(this, response));
        } else {
            throw null;
        }
    }
}
