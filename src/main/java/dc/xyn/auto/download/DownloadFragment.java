/*
 * Lists downloadable scripts from a remote index and downloads the one the user picks. onCreate
 * builds the adapter over the scripts list before any view exists. onCreateView then wires it to
 * the recycler view, shows the progress bar and requests the index with a LoadCallback holding
 * this fragment. Static accessors hand the adapter, list and progress bar to code that holds the
 * fragment, and startDownload enforces the free script limit.
 */
package dc.xyn.auto.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppConfig;
import app.core.LicenseManager;
import app.download.DownloadCallback;
import app.download.DownloadItemClickTarget;
import app.download.DownloadListAdapter;
import app.download.ListRefreshRunnable;
import app.download.LoadCallback;
import app.network.HttpHelper;

import dc.xyn.auto.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class DownloadFragment extends Fragment {
    public RecyclerView recyclerView;
    public ContentLoadingProgressBar progressBar;
    public DownloadListAdapter adapter;
    public HashMap cache;
    /**
     * Final and passed to the adapter, so entries must be changed in place; replacing the list
     * would detach it from what the adapter shows.
     */
    public final ArrayList<HashMap<String, String>> scripts = new ArrayList<HashMap<String, String>>();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, so one adapter with its click listener is reused each time the view
        // is recreated.
        DownloadListAdapter adp = new DownloadListAdapter(scripts);
        adp.listener = new DownloadItemClickTarget(this);
        adapter = adp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater != null) {
            View root = inflater.inflate(R.layout.fragment_download, container, false);
            recyclerView = root.findViewById(R.id.download_rv);
            RecyclerView rv = recyclerView;
            if (rv != null) {
                rv.setAdapter(adapter);
            }

            RecyclerView rv2 = recyclerView;
            if (rv2 != null) {
                rv2.setLayoutManager(new LinearLayoutManager(getContext()));
            }

            progressBar = root.findViewById(R.id.picb);
            ContentLoadingProgressBar bar = progressBar;
            if (bar != null) {
                // The bar is shown before the index request starts.
                bar.show();
            }

            // The index request is issued on every view creation, so returning to this screen
            // fetches the list again.
            HttpHelper.INSTANCE.get("https://gitee.com/example-user/shared/raw/master/AutoDroid_Download_Repo/Download_List.md", new LoadCallback(this));
            return root;
        } else {
            throw null;
        }
    }

    /**
     * Static entry point that only forwards to startDownload.
     */
    public static final void downloadScript(DownloadFragment fragment, String scriptName) {
        fragment.startDownload(scriptName);
    }

    /**
     * Downloads are allowed while the script folder holds at most five entries, or at any count
     * once pro is unlocked. With 5 entries another download still starts; with 6 it is refused, a
     * list refresh is posted to the main handler and a limit toast is shown. The URL is the
     * repository base plus the name and ".md", so "demo" fetches demo.md.
     */
    public final void startDownload(String scriptName) {
        if (AppConfig.INSTANCE.getScriptFolder().list().length <= 5 || LicenseManager.INSTANCE.isProUnlocked()) {
            AppConfig.INSTANCE.toast("开始下载: " + scriptName);
            HttpHelper.INSTANCE.get("https://gitee.com/example-user/shared/raw/master/AutoDroid_Download_Repo/" + scriptName + ".md", new DownloadCallback(scriptName));
        } else {
            AppConfig.INSTANCE.getMainHandler().post(new ListRefreshRunnable(this));
            AppConfig.INSTANCE.toast("脚本数量已达到免费上限");
        }
    }

    public static final DownloadListAdapter getAdapter(DownloadFragment fragment) {
        return fragment.adapter;
    }

    public static final ArrayList getScripts(DownloadFragment fragment) {
        return fragment.scripts;
    }

    public static final ContentLoadingProgressBar getProgressBar(DownloadFragment fragment) {
        return fragment.progressBar;
    }

    /**
     * Empties the cache map when one has been assigned.
     */
    public void clearCache() {
        HashMap map = this.cache;
        if (map != null) {
            map.clear();
        }

    }
}
