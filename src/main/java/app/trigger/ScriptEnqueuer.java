/*
 * Queues a script with its triggering event after two checks: the free script limit, then
 * WebViewManager.flushPendingScripts. A stopped accessibility service only produces a toast and
 * does not block queuing.
 */
package app.trigger;

import app.core.AppConfig;
import app.core.LicenseManager;
import app.log.LogKt;
import app.script.bridge.WebViewManager;
import dc.xyn.auto.R;
import dc.xyn.auto.main.AutoDroidService;

public final class ScriptEnqueuer implements Runnable {
    public final String event;
    public final String scriptName;

    @Override
    public final void run() {
        // More than five entries in the script folder without pro unlocked stops here: six files
        // are refused, five pass.
        if (AppConfig.INSTANCE.getScriptFolder().list().length > 5 && !LicenseManager.INSTANCE.isProUnlocked()) {
            LogKt.appendLog("脚本数量已达到免费上限");
            AppConfig.INSTANCE.toast("脚本数量已达到免费上限");
            return;
        }
        if (!AutoDroidService.isRunning()) {
            AppConfig.INSTANCE.toastById(R.string.text_accessibility_notice);
        }
        // When this returns false, the script is not queued and nothing is logged.
        if (WebViewManager.INSTANCE.flushPendingScripts()) {
            StringBuilder sb = new StringBuilder();
            sb.append("脚本: ");
            sb.append(this.scriptName);
            sb.append(" 加入运行队列");
            LogKt.appendLog(sb.toString());
            TaskScheduler.INSTANCE.enqueueTask(this.scriptName, this.event);
        }
    }

    public ScriptEnqueuer(String scriptName, String event) {
        this.scriptName = scriptName;
        this.event = event;
    }
}
