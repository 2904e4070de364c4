/*
 * Deletes a confirmed script everywhere it is known. It removes the script file, cancels its
 * schedule and notification trigger, and strips the name from every TriggerStore list and map. If
 * no logcat triggers remain, it stops the ProcessHolder service, and it refreshes the list last so
 * the view shows the new state.
 */
package app.trigger;

import android.content.DialogInterface;

import app.core.AppConfig;
import app.network.ProcessHolder;
import dc.xyn.auto.automation.NotificationTriggerService;

import java.io.File;

public final class DeleteScriptClickListener implements DialogInterface.OnClickListener {

    public final ConfirmDeleteClickListener request;

    public DeleteScriptClickListener(ConfirmDeleteClickListener confirmDeleteClickListener) {
        this.request = confirmDeleteClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (dialogInterface == null) {
            throw null;
        }
        // The name is read again at click time from the current names array, at the index the
        // confirm step stored.
        String str = ScriptListFragment.getScriptNames(this.request.owner)[this.request.index];
        StringBuilder sb = new StringBuilder();
        // The name is appended to the script directory with no separator added, so the directory
        // string must supply one.
        sb.append(AppConfig.INSTANCE.getScriptDir());
        sb.append(str);
        new File(sb.toString()).delete();
        // postUnschedule is applied to the name here as well, the same call the save button makes.
        TaskScheduler.INSTANCE.postUnschedule(str);
        NotificationTriggerService.Companion.removeTask(str);
        TriggerStore triggerStore = TriggerStore.INSTANCE;
        // Each call passes a different string constant as its third argument alongside the
        // collection that holds the name.
        triggerStore.removeFromQueue(triggerStore.getBluetoothConnectedTriggers(), str, "FILE_NAME_BLUETOOTH_CONNECT_TRIGGER");
        triggerStore.removeFromQueue(triggerStore.getBluetoothDisconnectedTriggers(), str, "FILE_NAME_BLUETOOTH_DISCONNECT_TRIGGER");
        triggerStore.removeFromQueue(triggerStore.getWifiConnectedTriggers(), str, "FILE_NAME_WIFI_CONNECT_TRIGGER");
        triggerStore.removeFromQueue(triggerStore.getWifiDisconnectedTriggers(), str, "FILE_NAME_WIFI_DISCONNECT_TRIGGER");
        triggerStore.removeFromQueue(triggerStore.getScreenOffTriggers(), str, "FILE_SCREEN_OFF_TRIGGER");
        triggerStore.removeFromQueue(triggerStore.getBatteryChargeTriggers(), str, "FILE_BATTERY_CHARGE_TRIGGER");
        triggerStore.removeFromQueue(triggerStore.getBatteryDischargeTriggers(), str, "FILE_BATTERY_DISCHARGE_TRIGGER");
        triggerStore.removeFromQueue(triggerStore.getBootCompleteTriggers(), str, "FILE_BOOT_COMPLETE_TRIGGER");
        triggerStore.removeFromMap(triggerStore.getBatteryLvlUpTriggers(), str, "FILE_BATTERY_LEVEL_UP_TRIGGER");
        triggerStore.removeFromMap(triggerStore.getBatteryLvlDownTriggers(), str, "FILE_BATTERY_LEVEL_DOWN_TRIGGER");
        triggerStore.removeFromMap(triggerStore.getKeyCodeTriggers(), str, "FILE_NAME_KEY_CODE_TRIGGER");
        triggerStore.removeFromMap(triggerStore.getLogcatTriggers(), str, "FILE_NAME_LOGCAT_TRIGGER");
        // The emptiness check runs after the logcat removal above, so deleting the last
        // logcat-triggered script stops the service.
        if (triggerStore.getLogcatTriggers().isEmpty()) {
            ProcessHolder.getInstance().stopService();
        }
        this.request.owner.refreshScriptList();
    }
}
