/*
 * Backs the script list screen. renameTask copies a script file byte for byte to the new name,
 * deletes the original, then moves its schedule, notification keyword and trigger store entries to
 * the new name before refreshing the view. addFloatTrigger hands a task to the floating trigger
 * view. setView must be called before renaming, since the refresh dereferences view.
 */
package app.trigger;

import androidx.lifecycle.ViewModel;
import app.core.AppConfig;
import app.log.LogKt;
import dc.xyn.auto.automation.NotificationTriggerService;
import dc.xyn.auto.automation.TaskTriggerFloatView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Objects;

public final class ScriptListViewModel extends ViewModel {
    public ScriptListView view;

    public final void setView(ScriptListView v) {
        this.view = v;
    }

    public final void renameTask(String taskName, String newTaskName) {
        // Proceeds only when the name changes and the new name is not blank; a null
        // new name counts as failing it. An unchanged name does nothing at all.
        if (!Objects.equals(newTaskName, taskName) && !(newTaskName == null ? true : kotlin.text.StringsKt.isBlank(newTaskName))) {
            String taskFilePath = AppConfig.INSTANCE.getScriptDir() + taskName;
            String newTaskFilePath = AppConfig.INSTANCE.getScriptDir() + newTaskName;
            File copyFile = new File(taskFilePath);
            File pasteFile = new File(newTaskFilePath);
            // With overwrite false, an existing file at the new name skips the copy, leaving ok
            // false so the failure toast is shown.
            Boolean overwrite = false;
            boolean ok = false;
            // The source must be an existing, readable regular file; otherwise nothing is copied.
            if (copyFile.exists() && copyFile.isFile() && copyFile.canRead()) {
                if (!pasteFile.exists() || overwrite) {
                    if (pasteFile.exists() && overwrite) {
                        pasteFile.delete();
                    }
                    // Copies in 1 KB chunks; try-with-resources closes both streams even when a
                    // read or write throws.
                    try (FileInputStream fosfrom = new FileInputStream(copyFile);
                         FileOutputStream fosto = new FileOutputStream(pasteFile)) {
                        byte[] bt = new byte[1024];
                        while (true) {
                            int c = fosfrom.read(bt);
                            // read returns -1 at end of file, which ends the loop.
                            if (c <= 0) {
                                break;
                            }
                            fosto.write(bt, 0, c);
                        }
                        ok = true;
                    } catch (Exception e) {
                        // Any I/O failure is only logged; ok stays false, so the original is kept
                        // and the failure toast follows.
                        LogKt.appendLog(e.getMessage());
                    }
                }
            }
            if (ok) {
                // The original is removed only after a complete copy; a failed delete also counts
                // as failure.
                ok = new File(taskFilePath).delete();
            }
            if (ok) {
                // A scheduled task keeps its schedule string: the old name is unscheduled and the
                // same schedule posted for the new one.
                String schedule = TaskScheduler.INSTANCE.getScheduleMap().get(taskName);
                if (schedule != null) {
                    TaskScheduler.INSTANCE.postUnschedule(taskName);
                    TaskScheduler.INSTANCE.postSchedule(newTaskName, schedule);
                }
                NotificationTriggerService.Companion companion = NotificationTriggerService.companion;
                // remove both reads and drops the keyword under the old name; the map is written
                // out only when a keyword existed.
                String keyword = companion.getNotificationTriggerMap().remove(taskName);
                if (keyword != null) {
                    companion.getNotificationTriggerMap().put(newTaskName, keyword);
                    a.v.FileUtils.writeFile(AppConfig.INSTANCE.getScriptRunModeDir() + "FILE_NOTIF_TRIGGER", NotificationTriggerService.companion.getNotificationTriggerMap(), false);
                }
            } else {
                AppConfig.INSTANCE.toast("操作失败，换个名称试试吧");
                // Returning here skips the trigger stores and the list refresh.
                return;
            }
            TriggerStore store = TriggerStore.INSTANCE;
            // Each queue and map is passed together with its own file name constant.
            store.renameInQueue(store.getBluetoothConnectedTriggers(), taskName, newTaskName, "FILE_NAME_BLUETOOTH_CONNECT_TRIGGER");
            store.renameInQueue(store.getBluetoothDisconnectedTriggers(), taskName, newTaskName, "FILE_NAME_BLUETOOTH_DISCONNECT_TRIGGER");
            store.renameInQueue(store.getWifiConnectedTriggers(), taskName, newTaskName, "FILE_NAME_WIFI_CONNECT_TRIGGER");
            store.renameInQueue(store.getWifiDisconnectedTriggers(), taskName, newTaskName, "FILE_NAME_WIFI_DISCONNECT_TRIGGER");
            store.renameInQueue(store.getScreenOffTriggers(), taskName, newTaskName, "FILE_SCREEN_OFF_TRIGGER");
            store.renameInQueue(store.getBatteryChargeTriggers(), taskName, newTaskName, "FILE_BATTERY_CHARGE_TRIGGER");
            store.renameInQueue(store.getBatteryDischargeTriggers(), taskName, newTaskName, "FILE_BATTERY_DISCHARGE_TRIGGER");
            store.renameInQueue(store.getBootCompleteTriggers(), taskName, newTaskName, "FILE_BOOT_COMPLETE_TRIGGER");
            store.renameInMap(store.getBatteryLvlUpTriggers(), taskName, newTaskName, "FILE_BATTERY_LEVEL_UP_TRIGGER");
            store.renameInMap(store.getBatteryLvlDownTriggers(), taskName, newTaskName, "FILE_BATTERY_LEVEL_DOWN_TRIGGER");
            store.renameInMap(store.getKeyCodeTriggers(), taskName, newTaskName, "FILE_NAME_KEY_CODE_TRIGGER");
            store.renameInMap(store.getLogcatTriggers(), taskName, newTaskName, "FILE_NAME_LOGCAT_TRIGGER");
            this.view.refreshScriptList();
        } else if (!Objects.equals(newTaskName, taskName)) {
            AppConfig.INSTANCE.toast("操作失败，新名称不能为空");
        }
    }

    public final void addFloatTrigger(String taskName, int runTimes) {
        // Delegates directly to the floating trigger view with the run count.
        TaskTriggerFloatView.Companion.addTaskTrigger(taskName, runTimes);
    }
}
