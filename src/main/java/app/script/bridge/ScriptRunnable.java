package app.script.bridge;

import android.webkit.WebView;

public final class ScriptRunnable implements Runnable {
    public final String script;

    public ScriptRunnable(String str) {
        this.script = str;
    }

    public final void run() {
        WebView webView = WebViewManager.INSTANCE.obtainWebView();
        // When no WebView can be obtained the script is dropped and no completion is posted.
        if (webView != null) {
            // The page is reset before each evaluation, so one script never sees globals left by
            // the previous one.
            webView.loadUrl("about:blank");
            webView.evaluateJavascript(this.script, ScriptResultCallback.INSTANCE);
        }
    }
}
