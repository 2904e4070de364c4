/*
 * Maps broadcast actions to scheduler calls. A direct command runs on the work handler, and a
 * named task is enqueued, run at once or timed out. Boot completion resets the service, restores
 * schedules and enqueues every boot trigger, and one action enables the accessibility service.
 * Intents with no action, or with an action not listed, are ignored.
 */
package dc.xyn.auto.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppConfig;
import app.core.IntentCommandTask;
import app.network.AccessibilityHelper;
import app.trigger.TaskScheduler;
import app.trigger.TriggerStore;

/**
 * 侦听广播来启用某项任务的广播接受器。
 */
public final class DroidReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 排除空异常
        if (intent == null) return;
        String action = intent.getAction();
        if (action == null) return;
        switch (action) {
            // 使用广播执行指定直接命令
            case "DC_AUTO_PERFORM":
                // IntentCommandTask parses and runs the command on the work handler, off the
                // receiver's thread.
                AppConfig.INSTANCE.getWorkHandler().post(new IntentCommandTask(intent));
                break;
            // 使用广播唤起指定任务
            case "DC_AUTO_RUN":
                // The task name comes from the DC_AUTO_KEY_TASK_NAME extra, which is null when the
                // extra is absent.
                TaskScheduler.INSTANCE.enqueueTask(intent.getStringExtra(
                        "DC_AUTO_KEY_TASK_NAME"), null);
                break;
            // 使用广播推送指定任务
            case "DC_AUTO_PUSH":
                TaskScheduler.INSTANCE.runTaskNow(
                        intent.getStringExtra("DC_AUTO_KEY_TASK_NAME"));
                break;
            // 处理任务超时
            case "DC_AUTO_TIMEOUT":
                TaskScheduler.INSTANCE.handleTimeout(
                        intent.getStringExtra("DC_AUTO_KEY_TASK_NAME"));
                break;
            // 开机广播
            case Intent.ACTION_BOOT_COMPLETED:
                // 重置自动化服务
                AccessibilityHelper.INSTANCE.toggleService(false, null);
                // 重新设定每日定时任务
                TaskScheduler.INSTANCE.postRestoreSchedules();
                // 执行所有开机任务
                for (String task : TriggerStore.INSTANCE.getBootCompleteTriggers()) {
                    // Boot tasks are enqueued only after the service has been reset and the daily
                    // schedules restored.
                    TaskScheduler.INSTANCE.enqueueTask(task, null);
                }
                break;
            // 启动自动化服务
            case "DC_AUTO_ENABLE_SERVICE":
                // Enabling the service needs a context, so a null context skips this action.
                if (context != null) AccessibilityHelper.INSTANCE.enableAccessibilityService(
                        context, true);
                break;
        }
    }
}
