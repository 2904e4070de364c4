/*
 * Rebuilds the script list labels and prunes triggers whose script is no longer listed.
 * labels.items is reset to names, then each trigger collection from TaskScheduler,
 * NotificationTriggerService and TriggerStore is scanned in a fixed order. A trigger whose key
 * equals a name appends a descriptive line to that name's label; one with no match is removed or
 * handed off. Pruning here changes the in-memory collections only, since no file is written.
 * Finally a ReloadRunnable built with this updater is posted to the main handler.
 */
package app.trigger;

import app.core.AppConfig;
import app.network.ProcessHolder;
import dc.xyn.auto.automation.NotificationTriggerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class TriggerLabelUpdater implements Runnable {
    /**
     * Script names in list order; index j into names is also the index of that script's label in
     * labels.items.
     */
    public final String[] names;
    /**
     * Holder whose items list is cleared and refilled in place rather than replaced.
     */
    public final ScriptListLabels labels;

    @Override
    public final void run() {
        // Clearing and then adding all names makes items a one-to-one copy of names, so every
        // positional set(j, ...) lines up with names[j].
        labels.items.clear();
        List<String> list = Arrays.asList(names);
        labels.items.addAll(list);
        // With no names, all pruning is skipped and no trigger is removed, but the reload is still
        // posted.
        if (!labels.items.isEmpty()) {
            // Each scheduled entry appends its time to the matching label. For example, names
            // ["a","b"] with schedule {a=T, c=U} turns items[0] into "a", a line break, "定时运行" and
            // T, and sends c to postUnschedule.
            for (Map.Entry<String, String> entry : TaskScheduler.INSTANCE.getScheduleMap().entrySet()) {
                boolean exists = false;
                int i = names.length;
                int j = 0;
                while (true) {
                    // Linear search for the first name equal to the key; Objects.equals tolerates
                    // null on either side, and if names holds duplicates only the first gets the
                    // line.
                    if (j >= i) {
                        break;
                    } else if (Objects.equals(names[j], entry.getKey())) {
                        ArrayList<String> arrayList = labels.items;
                        StringBuilder sb = new StringBuilder();
                        sb.append(labels.items.get(j));
                        sb.append("\n定时运行");
                        sb.append(entry.getValue());
                        // Appends rather than overwrites, so a script with several triggers ends
                        // up with one line per trigger, in the order these loops run.
                        arrayList.set(j, sb.toString());
                        exists = true;
                        break;
                    } else {
                        j++;
                    }
                }
                // A scheduled key with no matching script is handed to postUnschedule rather than
                // removed from the schedule map here.
                if (!exists) {
                    TaskScheduler.INSTANCE.postUnschedule(entry.getKey());
                }
            }

            // Notification keywords follow a notification-trigger prefix; unmatched scripts are
            // removed through the service's removeTask rather than from the map directly.
            for (Map.Entry<String, String> entry : NotificationTriggerService.companion.getNotificationTriggerMap().entrySet()) {
                boolean exists = false;
                int i = names.length;
                int j = 0;
                while (true) {
                    if (j >= i) {
                        break;
                    } else if (Objects.equals(names[j], entry.getKey())) {
                        ArrayList<String> arrayList = labels.items;
                        StringBuilder sb = new StringBuilder();
                        sb.append(labels.items.get(j));
                        sb.append("\n通知触发:");
                        sb.append(entry.getValue());
                        arrayList.set(j, sb.toString());
                        exists = true;
                        break;
                    } else {
                        j++;
                    }
                }
                if (!exists) {
                    NotificationTriggerService.companion.removeTask(entry.getKey());
                }
            }

            // Logcat triggers are listed the same way; unmatched ones are removed straight from
            // the ConcurrentHashMap, whose iterator does not fail when entries are removed during
            // the loop.
            for (Map.Entry<String, String> entry : TriggerStore.INSTANCE.getLogcatTriggers().entrySet()) {
                boolean exists = false;
                int i = names.length;
                int j = 0;
                while (true) {
                    if (j >= i) {
                        break;
                    } else if (Objects.equals(names[j], entry.getKey())) {
                        ArrayList<String> arrayList = labels.items;
                        StringBuilder sb = new StringBuilder();
                        sb.append(labels.items.get(j));
                        sb.append("\n日志触发:");
                        sb.append(entry.getValue());
                        arrayList.set(j, sb.toString());
                        exists = true;
                        break;
                    } else {
                        j++;
                    }
                }
                if (!exists) {
                    ConcurrentHashMap<String, String> map = TriggerStore.INSTANCE.getLogcatTriggers();
                    map.remove(entry.getKey());
                    // The emptiness check runs after each removal, so the ProcessHolder service
                    // stops as soon as this loop deletes the last logcat trigger.
                    if (map.isEmpty()) {
                        ProcessHolder.getInstance().stopService();
                    }
                }
            }

            // Key-code triggers show the stored integer between two fixed texts, e.g. 24 gives a
            // line reading 按键24触发.
            for (Map.Entry<String, Integer> entry : TriggerStore.INSTANCE.getKeyCodeTriggers().entrySet()) {
                boolean exists = false;
                int i = names.length;
                int j = 0;
                while (true) {
                    if (j >= i) {
                        break;
                    } else if (Objects.equals(names[j], entry.getKey())) {
                        ArrayList<String> arrayList = labels.items;
                        StringBuilder sb = new StringBuilder();
                        sb.append(labels.items.get(j));
                        sb.append("\n按键");
                        // intValue unboxes the stored code, so a null value would throw here and
                        // abort the rest of the update, including the reload post.
                        sb.append(entry.getValue().intValue());
                        sb.append("触发");
                        arrayList.set(j, sb.toString());
                        exists = true;
                        break;
                    } else {
                        j++;
                    }
                }
                if (!exists) {
                    TriggerStore.INSTANCE.getKeyCodeTriggers().remove(entry.getKey());
                }
            }

            // From here on, the set-based triggers (Bluetooth, Wi-Fi, screen off, charger, boot)
            // each add a fixed line and remove an unmatched script name from their own collection
            // while iterating it.
            for (String triggerKey : TriggerStore.INSTANCE.getBluetoothConnectedTriggers()) {
                boolean exists = false;
                int i = names.length;
                int j = 0;
                while (true) {
                    if (j >= i) {
                        break;
                    } else if (Objects.equals(names[j], triggerKey)) {
                        labels.items.set(j, labels.items.get(j) + "\n蓝牙连接时触发");
                        exists = true;
                        break;
                    } else {
                        j++;
                    }
                }
                if (!exists) {
                    TriggerStore.INSTANCE.getBluetoothConnectedTriggers().remove(triggerKey);
                }
            }

            // Bluetooth-disconnect triggers use their own collection, so a script can carry both
            // Bluetooth lines.
            for (String triggerKey : TriggerStore.INSTANCE.getBluetoothDisconnectedTriggers()) {
                boolean exists = false;
                int i = names.length;
                int j = 0;
                while (true) {
                    if (j >= i) {
                        break;
                    } else if (Objects.equals(names[j], triggerKey)) {
                        labels.items.set(j, labels.items.get(j) + "\n蓝牙断开时触发");
                        exists = true;
                        break;
                    } else {
                        j++;
                    }
                }
                if (!exists) {
                    TriggerStore.INSTANCE.getBluetoothDisconnectedTriggers().remove(triggerKey);
                }
            }

            // Wi-Fi connect triggers use the same scan, each adding one fixed line.
            for (String triggerKey : TriggerStore.INSTANCE.getWifiConnectedTriggers()) {
                boolean exists = false;
                int i = names.length;
                int j = 0;
                while (true) {
                    if (j >= i) {
                        break;
                    } else if (Objects.equals(names[j], triggerKey)) {
                        labels.items.set(j, labels.items.get(j) + "\nWifi连接时触发");
                        exists = true;
                        break;
                    } else {
                        j++;
                    }
                }
                if (!exists) {
                    TriggerStore.INSTANCE.getWifiConnectedTriggers().remove(triggerKey);
                }
            }

            // Wi-Fi disconnect triggers are a separate collection, so pruning one Wi-Fi list
            // leaves the other untouched.
            for (String triggerKey : TriggerStore.INSTANCE.getWifiDisconnectedTriggers()) {
                boolean exists = false;
                int i = names.length;
                int j = 0;
                while (true) {
                    if (j >= i) {
                        break;
                    } else if (Objects.equals(names[j], triggerKey)) {
                        labels.items.set(j, labels.items.get(j) + "\nWifi断开时触发");
                        exists = true;
                        break;
                    } else {
                        j++;
                    }
                }
                if (!exists) {
                    TriggerStore.INSTANCE.getWifiDisconnectedTriggers().remove(triggerKey);
                }
            }

            // Screen-off triggers add a lock-screen line to the matching label.
            for (String triggerKey : TriggerStore.INSTANCE.getScreenOffTriggers()) {
                boolean exists = false;
                int i = names.length;
                int j = 0;
                while (true) {
                    if (j >= i) {
                        break;
                    } else if (Objects.equals(names[j], triggerKey)) {
                        labels.items.set(j, labels.items.get(j) + "\n锁屏时触发");
                        exists = true;
                        break;
                    } else {
                        j++;
                    }
                }
                if (!exists) {
                    TriggerStore.INSTANCE.getScreenOffTriggers().remove(triggerKey);
                }
            }

            // Charger-connect and charger-disconnect triggers keep separate sets, each pruned on
            // its own.
            for (String triggerKey : TriggerStore.INSTANCE.getBatteryChargeTriggers()) {
                boolean exists = false;
                int i = names.length;
                int j = 0;
                while (true) {
                    if (j >= i) {
                        break;
                    } else if (Objects.equals(names[j], triggerKey)) {
                        labels.items.set(j, labels.items.get(j) + "\n连接充电器触发");
                        exists = true;
                        break;
                    } else {
                        j++;
                    }
                }
                if (!exists) {
                    TriggerStore.INSTANCE.getBatteryChargeTriggers().remove(triggerKey);
                }
            }

            for (String triggerKey : TriggerStore.INSTANCE.getBatteryDischargeTriggers()) {
                boolean exists = false;
                int i = names.length;
                int j = 0;
                while (true) {
                    if (j >= i) {
                        break;
                    } else if (Objects.equals(names[j], triggerKey)) {
                        labels.items.set(j, labels.items.get(j) + "\n拔除充电器触发");
                        exists = true;
                        break;
                    } else {
                        j++;
                    }
                }
                if (!exists) {
                    TriggerStore.INSTANCE.getBatteryDischargeTriggers().remove(triggerKey);
                }
            }

            // Charge-level triggers put the stored percentage between fixed texts, e.g. 80 gives
            // 充电到80%触发; the value is unboxed with intValue, so it must not be null.
            for (Map.Entry<String, Integer> entry : TriggerStore.INSTANCE.getBatteryLvlUpTriggers().entrySet()) {
                boolean exists = false;
                int i = names.length;
                int j = 0;
                while (true) {
                    if (j >= i) {
                        break;
                    } else if (Objects.equals(names[j], entry.getKey())) {
                        ArrayList<String> arrayList = labels.items;
                        StringBuilder sb = new StringBuilder();
                        sb.append(labels.items.get(j));
                        sb.append("\n充电到");
                        sb.append(entry.getValue().intValue());
                        sb.append("%触发");
                        arrayList.set(j, sb.toString());
                        exists = true;
                        break;
                    } else {
                        j++;
                    }
                }
                if (!exists) {
                    TriggerStore.INSTANCE.getBatteryLvlUpTriggers().remove(entry.getKey());
                }
            }

            // Discharge-level triggers mirror the charge loop with their own text, e.g. 20 gives
            // 掉电到20%触发.
            for (Map.Entry<String, Integer> entry : TriggerStore.INSTANCE.getBatteryLvlDownTriggers().entrySet()) {
                boolean exists = false;
                int i = names.length;
                int j = 0;
                while (true) {
                    if (j >= i) {
                        break;
                    } else if (Objects.equals(names[j], entry.getKey())) {
                        ArrayList<String> arrayList = labels.items;
                        StringBuilder sb = new StringBuilder();
                        sb.append(labels.items.get(j));
                        sb.append("\n掉电到");
                        sb.append(entry.getValue().intValue());
                        sb.append("%触发");
                        arrayList.set(j, sb.toString());
                        exists = true;
                        break;
                    } else {
                        j++;
                    }
                }
                if (!exists) {
                    TriggerStore.INSTANCE.getBatteryLvlDownTriggers().remove(entry.getKey());
                }
            }

            // Boot-complete triggers are scanned last, so their line is the final one on a label.
            for (String triggerKey : TriggerStore.INSTANCE.getBootCompleteTriggers()) {
                boolean exists = false;
                int i = names.length;
                int j = 0;
                while (true) {
                    if (j >= i) {
                        break;
                    } else if (Objects.equals(names[j], triggerKey)) {
                        labels.items.set(j, labels.items.get(j) + "\n开机时触发");
                        exists = true;
                        break;
                    } else {
                        j++;
                    }
                }
                if (!exists) {
                    TriggerStore.INSTANCE.getBootCompleteTriggers().remove(triggerKey);
                }
            }
        }
        // Posted whether or not names was empty, so the reload always runs on the main thread
        // after the rebuild, which itself runs on the thread that calls run().
        AppConfig.INSTANCE.getMainHandler().post(new ReloadRunnable(this));
    }

    /**
     * When names is non-empty, any trigger whose key is missing from it is removed or unscheduled
     * by run().
     */
    public TriggerLabelUpdater(ScriptListLabels labels, String[] names) {
        this.labels = labels;
        this.names = names;
    }
}
