/*
 * Turns one system broadcast Intent into queued script tasks. It matches the action against screen
 * off, unlock, battery, Bluetooth and Wifi events, and enqueues through TaskScheduler every task
 * name that TriggerStore holds for that event. State shared across broadcasts lives in
 * ConditionChangeReceiver.instance: an enabled flag that unlock sets and screen off clears, the
 * last battery status, and the last battery level, so battery triggers fire only on a change. A
 * null action, or any action not handled here, does nothing.
 */
package app.trigger;

import android.content.Intent;
import android.os.BatteryManager;
import android.net.NetworkInfo;

import dc.xyn.auto.automation.ConditionChangeReceiver;

import java.util.Map;

public final class ConditionActionRunnable implements Runnable {

    /**
     * The broadcast to handle. It is fixed at construction and read only inside run.
     */
    public final Intent intent;

    public ConditionActionRunnable(Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void run() {
        NetworkInfo networkInfo;
        String action = this.intent.getAction();
        if (action != null) {
            boolean rising = false;
            // The switch picks a branch by the action's hashCode, and each branch then confirms
            // the action with equals, so a different string with an equal hash returns without
            // effect.
            switch (action.hashCode()) {
                case -2128145023:
                    if (action.equals("android.intent.action.SCREEN_OFF")) {
                        // Screen off triggers fire only while the flag is set, and the flag is
                        // cleared first, so later screen off broadcasts before the next unlock
                        // enqueue nothing.
                        if (ConditionChangeReceiver.instance.isEnabled()) {
                            ConditionChangeReceiver.instance.setEnabled(false);
                            for (String task : TriggerStore.INSTANCE.getScreenOffTriggers()) {
                                TaskScheduler.INSTANCE.enqueueTask(task, null);
                            }
                            return;
                        }
                        return;
                    }
                    return;
                case -1538406691:
                    if (action.equals("android.intent.action.BATTERY_CHANGED")) {
                        // A missing status extra yields -1. The charge and discharge lists run
                        // only when the status differs from the stored one, so repeated broadcasts
                        // with an unchanged status do not queue them again.
                        int status = this.intent.getIntExtra("status", -1);
                        if (status != ConditionChangeReceiver.instance.getLastMode()) {
                            ConditionChangeReceiver.instance.setLastMode(status);
                            // Only CHARGING and DISCHARGING have trigger lists; any other status
                            // just updates the stored mode.
                            if (status != BatteryManager.BATTERY_STATUS_CHARGING) {
                                if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                                    for (String task : TriggerStore.INSTANCE.getBatteryDischargeTriggers()) {
                                        TaskScheduler.INSTANCE.enqueueTask(task, null);
                                    }
                                }
                            } else {
                                for (String task : TriggerStore.INSTANCE.getBatteryChargeTriggers()) {
                                    TaskScheduler.INSTANCE.enqueueTask(task, null);
                                }
                            }
                        }
                        int level = this.intent.getIntExtra("level", -1);
                        // Level triggers need an exact match. Example: stored 49 and new 50 gives
                        // rising, so up triggers whose value is 50 run; stored 51 and new 50 runs
                        // down triggers set to 50. A jump from 48 to 50 never matches a trigger
                        // set to 49.
                        if (level != -1 && level != ConditionChangeReceiver.instance.getLastState()) {
                            if (level - ConditionChangeReceiver.instance.getLastState() > 0) {
                                rising = true;
                            }
                            // The stored level is updated before matching, so the next broadcast
                            // compares against this level.
                            ConditionChangeReceiver.instance.setLastState(level);
                            if (rising) {
                                for (Map.Entry<String, Integer> entry : TriggerStore.INSTANCE.getBatteryLvlUpTriggers().entrySet()) {
                                    if (entry.getValue().intValue() == level) {
                                        TaskScheduler.INSTANCE.enqueueTask(entry.getKey(), null);
                                    }
                                }
                                return;
                            }
                            for (Map.Entry<String, Integer> entry : TriggerStore.INSTANCE.getBatteryLvlDownTriggers().entrySet()) {
                                if (entry.getValue().intValue() == level) {
                                    TaskScheduler.INSTANCE.enqueueTask(entry.getKey(), null);
                                }
                            }
                            return;
                        }
                        return;
                    }
                    return;
                case -301431627:
                    if (action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                        for (String task : TriggerStore.INSTANCE.getBluetoothConnectedTriggers()) {
                            TaskScheduler.INSTANCE.enqueueTask(task, null);
                        }
                        return;
                    }
                    return;
                case 823795052:
                    if (action.equals("android.intent.action.USER_PRESENT")) {
                        // Unlock only sets the flag that allows screen off triggers again; no task
                        // runs here.
                        ConditionChangeReceiver.instance.setEnabled(true);
                        return;
                    }
                    return;
                case 1821585647:
                    if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
                        for (String task : TriggerStore.INSTANCE.getBluetoothDisconnectedTriggers()) {
                            TaskScheduler.INSTANCE.enqueueTask(task, null);
                        }
                        return;
                    }
                    return;
                case -343630553:
                    if (action.equals("android.net.wifi.STATE_CHANGE")) {
                        // Wifi triggers depend on the networkInfo extra; when it is absent, or in
                        // a state other than CONNECTED or DISCONNECTED, nothing runs.
                        networkInfo = this.intent.getParcelableExtra("networkInfo");
                        if (networkInfo != null) {
                            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                                for (String task : TriggerStore.INSTANCE.getWifiConnectedTriggers()) {
                                    TaskScheduler.INSTANCE.enqueueTask(task, null);
                                }
                                return;
                            } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                                for (String task : TriggerStore.INSTANCE.getWifiDisconnectedTriggers()) {
                                    TaskScheduler.INSTANCE.enqueueTask(task, null);
                                }
                                return;
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                default:
                    return;
            }
        } else {
            return;
        }
    }
}
