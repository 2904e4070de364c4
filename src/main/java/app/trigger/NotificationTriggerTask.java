/*
 * A runnable that records one matched notification and then queues the script for it. The
 * notification's title, content and script name go into one shared deque in
 * NotificationTriggerService's companion, and its PendingIntent goes into a second deque. After
 * that, the script named by the entry's key is enqueued on TaskScheduler.
 */
package app.trigger;

import android.app.PendingIntent;

import app.log.LogKt;

import dc.xyn.auto.automation.NotificationTriggerService;

import java.util.Map;

import kotlin.Triple;

public final class NotificationTriggerTask implements Runnable {
    public final Map.Entry scriptEntry;

    public final String notificationTitle;

    public final String notificationContent;

    public final PendingIntent pendingIntent;

    @Override
    public final void run() {
        // When no task is waiting, entries left over from earlier notifications are dropped first,
        // so both deques start from empty.
        if (TaskScheduler.INSTANCE.getTaskQueue().isEmpty()) {
            NotificationTriggerService.companion.getPendingTriggers().clear();
            NotificationTriggerService.companion.getPendingIntents().clear();
        }
        LogKt.appendLog("通知触发脚本: " + (String) this.scriptEntry.getKey() + "\n通知标题: " + this.notificationTitle + "\n通知内容: " + this.notificationContent);
        // The two deques are appended together, one element each, so the same index in both refers
        // to the same notification. The raw entry's key is cast to String.
        NotificationTriggerService.companion.getPendingTriggers().addLast(new Triple<>(this.notificationTitle, this.notificationContent, (String) this.scriptEntry.getKey()));
        NotificationTriggerService.companion.getPendingIntents().addLast(this.pendingIntent);
        TaskScheduler.INSTANCE.enqueueTask((String) this.scriptEntry.getKey(), null);
    }

    public NotificationTriggerTask(Map.Entry entry, String title, String content, PendingIntent pendingIntent) {
        this.scriptEntry = entry;
        this.notificationTitle = title;
        this.notificationContent = content;
        this.pendingIntent = pendingIntent;
    }
}
