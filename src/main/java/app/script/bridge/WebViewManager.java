package app.script.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.core.AppConfig;
import app.trigger.TaskScheduler;

import dc.xyn.auto.main.DroidApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;

public final class WebViewManager {
    public static final ScriptBridge bridge;
    public static final JsPromptChromeClient chromeClient;
    public static final WebViewManager INSTANCE = new WebViewManager();
    public static final String frameworkTemplate;
    public static SoftReference<WebView> webViewRef;

    public final void destroyWebView() {
        WebView webView = webViewRef.get();
        if (webView != null) {
            webView.clearHistory();
            webView.clearFormData();
            webView.clearMatches();
            webView.destroy();
            webViewRef.clear();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public final WebView obtainWebView() {
        // The WebView sits behind a soft reference, so it is rebuilt here if memory pressure
        // cleared it.
        if (webViewRef.get() == null) {
            WebView webView = new WebView(DroidApplication.getInstance());
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            // Scripts reach the bridge under the global name "auto".
            webView.addJavascriptInterface(bridge, "auto");
            webView.setWebChromeClient(chromeClient);
            webViewRef = new SoftReference(webView);
        }
        return webViewRef.get();
    }

    public final boolean isStopped() {
        return bridge.isStopped();
    }

    public final void setStopped(boolean stopped) {
        bridge.setStopped(stopped);
    }

    public final boolean flushPendingScripts() {
        // Only drains when the bridge flag is set; the scheduler's queue is emptied task by task
        // by finishing each one.
        if (bridge.isStopped() && !TaskScheduler.INSTANCE.getTaskQueue().isEmpty()) {
            // A running task must finish through its own callback, so the caller is told to retry
            // later.
            if (TaskScheduler.INSTANCE.isRunning()) {
                return false;
            }
            while (!TaskScheduler.INSTANCE.getTaskQueue().isEmpty()) {
                TaskScheduler.INSTANCE.finishCurrentTask();
            }
        }
        return true;
    }

    /**
     * Cancels the running task and drops the queued ones: the stop flag ends the running script at
     * its next bridge call, and that script's result callback then finishes it.
     */
    public final void stopTask() {
        setStopped(true);
        flushPendingScripts();
    }

    public final void evaluate(String script, boolean wrap) {
        if (script == null) {
            throw null;
        }
        if (wrap) {
            // framework.js is used as a format template that receives the script
            // The template is a format string, so a literal percent sign in it must be written as
            // two, or formatting throws.
            String formatted = String.format(frameworkTemplate, script);
            // WebView calls must run on the main thread, hence the post.
            AppConfig.INSTANCE.getMainHandler().post(new ScriptRunnable(formatted));
        } else {
            AppConfig.INSTANCE.getMainHandler().post(new ScriptRunnable(script));
        }
    }

    static {
        Context application = DroidApplication.getInstance();
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(application.getAssets().open("framework.js")));
            while (true) {
                String line = bufferedReader.readLine();
                if (line != null) {
                    // Lines are joined without separators, so a line comment in the template
                    // swallows everything after it.
                    stringBuilder.append(line);
                } else {
                    bufferedReader.close();
                    break;
                }
            }
        } catch (Exception unused) {
        }
        frameworkTemplate = stringBuilder.toString();
        webViewRef = new SoftReference(null);
        bridge = new ScriptBridge();
        chromeClient = new JsPromptChromeClient();
    }
}
