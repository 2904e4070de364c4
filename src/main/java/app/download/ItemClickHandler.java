package app.download;

import android.view.View;

import app.core.AppConfig;
import app.dialog.AppAlertDialog;

import dc.xyn.auto.download.DownloadFragment;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ItemClickHandler implements View.OnClickListener {
    public final DownloadListAdapter adapter;
    public final int position;

    public final void onClick(View view) {
        DownloadListAdapter.ItemClickListener listener = this.adapter.listener;
        if (listener != null) {
            DownloadItemClickTarget target = (DownloadItemClickTarget) listener;
            DownloadFragment downloadFragment = target.fragment;
            // The title doubles as the file name and must be present, otherwise an NPE is thrown.
            Object title = ((HashMap) DownloadFragment.getScripts(downloadFragment).get(position)).get("title");
            if (title == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            String scriptName = (String) title;
            String scriptDir = String.valueOf(AppConfig.INSTANCE.getScriptDir());
            StringBuilder path = new StringBuilder();
            path.append(scriptDir);
            path.append(scriptName);
            // Titles such as "../x" could resolve outside the script folder, so the canonical path
            // must stay under it or the click is ignored.
            if (!isInsideDir(scriptDir, path.toString())) {
                return;
            }
            if (new File(path.toString()).exists()) {
                // Mask 24 defaults the button label and view but keeps the given callback.
                AppAlertDialog.AppAlertDialogFactory.showDialog$default(AppAlertDialog.helper, downloadFragment.getActivity(), "本地已存在同名脚本", "是否确认下载覆盖？", 0, null, new OverwriteConfirmAction(target, scriptName), 24);
            } else {
                DownloadFragment.downloadScript(downloadFragment, scriptName);
            }
        }
    }

    public ItemClickHandler(DownloadListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    private static boolean isInsideDir(String dir, String path) {
        try {
            String dirPath = new File(dir).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            // The separator is appended so a sibling like "scripts2" does not match the prefix
            // "scripts".
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
