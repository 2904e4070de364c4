/*
 * Edits the automation triggers for one script name. For event lists (battery charge or discharge,
 * Bluetooth or Wi-Fi connect and disconnect, boot complete, screen off) it toggles membership. For
 * a battery level, key press, logcat keyword or notification keyword it opens a dialog instead.
 * Most entry points do nothing when the activity is null, and they show the unlock dialog and a
 * toast without changing anything when the Pro license is locked. Lists live in TriggerStore, and
 * notification keywords live in NotificationTriggerService's companion. Each direct change
 * rewrites the whole collection to its own file under the script-run-mode directory, then calls
 * the caller's callback. The dialog methods pass the callback to their button handlers instead.
 */
package app.trigger;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import app.core.AppConfig;
import app.core.LicenseManager;
import app.dialog.AppAlertDialog;
import app.network.AccessibilityHelper;
import app.network.ProcessHolder;

import dc.xyn.auto.R;
import dc.xyn.auto.automation.NotificationTriggerService;
import dc.xyn.auto.main.AutoDroidService;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TriggerSettings {
    /**
     * Set to true when the key-press dialog is shown. Nothing in this class sets it back to false.
     */
    public static boolean keyDialogShowing;

    /**
     * Holds the TextView of the most recently opened key-press dialog. It is replaced each time
     * that dialog opens and is never cleared here.
     */
    public static TextView keyInputView;

    /**
     * The single shared instance, created in the static block at the end of the class.
     */
    public static final TriggerSettings INSTANCE;

    // Static forwarders to the instance methods below.
    public static final void saveLogcatKeyword(TriggerSettings settings, CharSequence keyword, String name, Function0<Unit> callback) {
        settings.saveLogcatKeyword(keyword, name, callback);
    }

    public static final void toggleBatteryDischarge(TriggerSettings settings, Activity activity, String name, Function0<Unit> callback) {
        settings.toggleBatteryDischarge(activity, name, callback);
    }

    public static final void setDischargeLevel(TriggerSettings settings, Activity activity, String name, Function0<Unit> callback) {
        settings.setDischargeLevel(activity, name, callback);
    }

    public static final void setChargeLevel(TriggerSettings settings, Activity activity, String name, Function0<Unit> callback) {
        settings.setChargeLevel(activity, name, callback);
    }

    public static final void toggleBluetoothConnect(TriggerSettings settings, Activity activity, String name, Function0<Unit> callback) {
        settings.toggleBluetoothConnect(activity, name, callback);
    }

    public static final void toggleBluetoothDisconnect(TriggerSettings settings, Activity activity, String name, Function0<Unit> callback) {
        settings.toggleBluetoothDisconnect(activity, name, callback);
    }

    public static final void toggleBootComplete(TriggerSettings settings, Activity activity, String name, Function0<Unit> callback) {
        settings.toggleBootComplete(activity, name, callback);
    }

    public static final void setKeyPressTrigger(TriggerSettings settings, Activity activity, String name, Function0<Unit> callback) {
        settings.setKeyPressTrigger(activity, name, callback);
    }

    public static final void setLogcatKeywordDialog(TriggerSettings settings, Activity activity, String name, Function0<Unit> callback) {
        settings.setLogcatKeywordDialog(activity, name, callback);
    }

    public static final void setNotificationKeyword(TriggerSettings settings, Activity activity, String name, Function0<Unit> callback) {
        settings.setNotificationKeyword(activity, name, callback);
    }

    public static final void toggleScreenOff(TriggerSettings settings, Activity activity, String name, Function0<Unit> callback) {
        settings.toggleScreenOff(activity, name, callback);
    }

    public static final void toggleWifiConnect(TriggerSettings settings, Activity activity, String name, Function0<Unit> callback) {
        settings.toggleWifiConnect(activity, name, callback);
    }

    public static final void toggleWifiDisconnect(TriggerSettings settings, Activity activity, String name, Function0<Unit> callback) {
        settings.toggleWifiDisconnect(activity, name, callback);
    }

    public static final void toggleBatteryCharge(TriggerSettings settings, Activity activity, String name, Function0<Unit> callback) {
        settings.toggleBatteryCharge(activity, name, callback);
    }

    /**
     * Adds name if it is absent, otherwise removes it, so two calls with the same name cancel out.
     * For example, the list [a] with name a becomes [] and shows the info_removed toast.
     */
    public final void toggleBatteryDischarge(Activity activity, String name, Function0<Unit> callback) {
        if (activity != null) {
            // This gate returns before any list or file change and without calling the callback.
            // The same pattern guards the other entry points.
            if (!LicenseManager.INSTANCE.isProUnlocked()) {
                LicenseManager.INSTANCE.showProDialog(activity);
                AppConfig.INSTANCE.toast("此功能需要解锁");
                return;
            }
            ConcurrentLinkedQueue<String> batteryDischargeTriggers = TriggerStore.INSTANCE.getBatteryDischargeTriggers();
            if (!batteryDischargeTriggers.contains(name)) {
                batteryDischargeTriggers.add(name);
                AppConfig.INSTANCE.toastById(R.string.info_added);
            } else {
                batteryDischargeTriggers.remove(name);
                AppConfig.INSTANCE.toastById(R.string.info_removed);
            }
            // The whole queue is written after either branch, so the file matches the list as just
            // changed. The callback runs only after this write.
            a.v.FileUtils.writeFile(AppConfig.INSTANCE.getScriptRunModeDir() + "FILE_BATTERY_DISCHARGE_TRIGGER", batteryDischargeTriggers, false);
            callback.invoke();
        }
    }

    /**
     * Opens a dialog whose field shows the saved discharge level for name. If no level is saved,
     * it shows a hint asking for 1 to 99, where blank turns the trigger off.
     */
    public final void setDischargeLevel(Activity activity, String name, Function0<Unit> callback) {
        if (activity != null) {
            if (!LicenseManager.INSTANCE.isProUnlocked()) {
                LicenseManager.INSTANCE.showProDialog(activity);
                AppConfig.INSTANCE.toast("此功能需要解锁");
                return;
            }
            EditText editText = new EditText(activity);
            // No map entry means no level is set for this script, so the hint replaces a value.
            Integer num = TriggerStore.INSTANCE.getBatteryLvlDownTriggers().get(name);
            if (num != null) {
                editText.setText(String.valueOf(num.intValue()));
            } else {
                editText.setHint("请输入数字1~99，电量掉到此数值时将自动运行脚本，输入空白则关闭此触发条件");
            }
            // Parsing and saving the input are left to BatteryLevelDownInput.
            AppAlertDialog.AppAlertDialogFactory.showDialog$default(AppAlertDialog.helper, activity, "电量掉到某个数值时运行(输入空白则关闭)", null, 0, editText, new BatteryLevelDownInput(editText, name, callback), 12);
        }
    }

    /**
     * Does the same as setDischargeLevel, but for the charge-up map. It prefills the saved level,
     * or a hint asking for 2 to 100, and gives the entered text to BatteryLevelUpInput.
     */
    public final void setChargeLevel(Activity activity, String name, Function0<Unit> callback) {
        if (activity != null) {
            if (!LicenseManager.INSTANCE.isProUnlocked()) {
                LicenseManager.INSTANCE.showProDialog(activity);
                AppConfig.INSTANCE.toast("此功能需要解锁");
                return;
            }
            EditText editText = new EditText(activity);
            Integer num = TriggerStore.INSTANCE.getBatteryLvlUpTriggers().get(name);
            if (num != null) {
                editText.setText(String.valueOf(num.intValue()));
            } else {
                editText.setHint("请输入数字2~100，电量充到此数值时将自动运行脚本，输入空白则关闭此触发条件");
            }
            AppAlertDialog.AppAlertDialogFactory.showDialog$default(AppAlertDialog.helper, activity, "电量充到某个数值时运行(输入空白则关闭)", null, 0, editText, new BatteryLevelUpInput(editText, name, callback), 12);
        }
    }

    /**
     * Flips name in the Bluetooth-connected list, saves the whole list to
     * FILE_NAME_BLUETOOTH_CONNECT_TRIGGER, then calls back.
     */
    public final void toggleBluetoothConnect(Activity activity, String name, Function0<Unit> callback) {
        if (activity != null) {
            if (!LicenseManager.INSTANCE.isProUnlocked()) {
                LicenseManager.INSTANCE.showProDialog(activity);
                AppConfig.INSTANCE.toast("此功能需要解锁");
                return;
            }
            ConcurrentLinkedQueue<String> bluetoothConnectedTriggers = TriggerStore.INSTANCE.getBluetoothConnectedTriggers();
            if (!bluetoothConnectedTriggers.contains(name)) {
                bluetoothConnectedTriggers.add(name);
                AppConfig.INSTANCE.toastById(R.string.info_added);
            } else {
                bluetoothConnectedTriggers.remove(name);
                AppConfig.INSTANCE.toastById(R.string.info_removed);
            }
            a.v.FileUtils.writeFile(AppConfig.INSTANCE.getScriptRunModeDir() + "FILE_NAME_BLUETOOTH_CONNECT_TRIGGER", bluetoothConnectedTriggers, false);
            callback.invoke();
        }
    }

    /**
     * Works like toggleBluetoothConnect, but for the disconnected list and its own file.
     */
    public final void toggleBluetoothDisconnect(Activity activity, String name, Function0<Unit> callback) {
        if (activity != null) {
            if (!LicenseManager.INSTANCE.isProUnlocked()) {
                LicenseManager.INSTANCE.showProDialog(activity);
                AppConfig.INSTANCE.toast("此功能需要解锁");
                return;
            }
            ConcurrentLinkedQueue<String> bluetoothDisconnectedTriggers = TriggerStore.INSTANCE.getBluetoothDisconnectedTriggers();
            if (!bluetoothDisconnectedTriggers.contains(name)) {
                bluetoothDisconnectedTriggers.add(name);
                AppConfig.INSTANCE.toastById(R.string.info_added);
            } else {
                bluetoothDisconnectedTriggers.remove(name);
                AppConfig.INSTANCE.toastById(R.string.info_removed);
            }
            a.v.FileUtils.writeFile(AppConfig.INSTANCE.getScriptRunModeDir() + "FILE_NAME_BLUETOOTH_DISCONNECT_TRIGGER", bluetoothDisconnectedTriggers, false);
            callback.invoke();
        }
    }

    /**
     * Flips name in the boot-complete list and rewrites FILE_BOOT_COMPLETE_TRIGGER with the full
     * list.
     */
    public final void toggleBootComplete(Activity activity, String name, Function0<Unit> callback) {
        if (activity != null) {
            if (!LicenseManager.INSTANCE.isProUnlocked()) {
                LicenseManager.INSTANCE.showProDialog(activity);
                AppConfig.INSTANCE.toast("此功能需要解锁");
                return;
            }
            ConcurrentLinkedQueue<String> bootCompleteTriggers = TriggerStore.INSTANCE.getBootCompleteTriggers();
            if (!bootCompleteTriggers.contains(name)) {
                bootCompleteTriggers.add(name);
                AppConfig.INSTANCE.toastById(R.string.info_added);
            } else {
                bootCompleteTriggers.remove(name);
                AppConfig.INSTANCE.toastById(R.string.info_removed);
            }
            a.v.FileUtils.writeFile(AppConfig.INSTANCE.getScriptRunModeDir() + "FILE_BOOT_COMPLETE_TRIGGER", bootCompleteTriggers, false);
            callback.invoke();
        }
    }

    /**
     * Key-press triggers need the accessibility service. When AutoDroidService is not running,
     * only the accessibility prompt appears and the callback is never called.
     */
    public final void setKeyPressTrigger(Activity activity, String name, Function0<Unit> callback) {
        if (activity != null) {
            if (!LicenseManager.INSTANCE.isProUnlocked()) {
                LicenseManager.INSTANCE.showProDialog(activity);
                AppConfig.INSTANCE.toast("此功能需要解锁");
                return;
            }
            if (!AutoDroidService.isRunning()) {
                AccessibilityHelper.INSTANCE.showAccessibilityDialog(activity);
            } else {
                AlertDialog.Builder appAlertDialog = new AppAlertDialog(activity);
                // The flag and the static view are set before the dialog is shown. The dialog
                // itself saves nothing; the button handlers receive the activity, name and
                // callback.
                keyDialogShowing = true;
                appAlertDialog.setTitle("设置按下某按键时触发");
                appAlertDialog.setIcon(R.mipmap.ic_android_white_dp);
                TextView textView = new TextView(activity);
                textView.setHint("请按下需要触发脚本的按键");
                keyInputView = textView;
                appAlertDialog.setView(keyInputView);
                // Not cancelable, so the dialog can be closed only through its Cancel or OK
                // button.
                appAlertDialog.setCancelable(false);
                appAlertDialog.setNegativeButton("取消", new KeyCodeTriggerRemover(activity, name, callback));
                appAlertDialog.setPositiveButton("确定", new KeyCodeTriggerAdder(activity, name, callback));
                appAlertDialog.show();
            }
        }
    }

    /**
     * Prefills the saved logcat keyword for name. If there is none, the hint warns that system
     * logs (not this app's) are read, that power use may rise, and that READ_LOGS is needed.
     */
    public final void setLogcatKeywordDialog(Activity activity, String name, Function0<Unit> callback) {
        if (activity != null) {
            if (!LicenseManager.INSTANCE.isProUnlocked()) {
                LicenseManager.INSTANCE.showProDialog(activity);
                AppConfig.INSTANCE.toast("此功能需要解锁");
                return;
            }
            EditText editText = new EditText(activity);
            String keyword = TriggerStore.INSTANCE.getLogcatTriggers().get(name);
            if (keyword != null) {
                editText.setText(keyword);
            } else {
                editText.setHint("请输入关键字，收到含有关键字的系统日志时将运行脚本，注意是系统日志，非本应用日志, 此功能可能增加耗电，并且需要获得READ_LOGS权限，非特殊情况请勿开启!");
            }
            // The factory attaches the confirm action, LogcatKeywordAction. Two buttons are then
            // added to the builder before it is shown: an exact-match button and a permission-help
            // button.
            AlertDialog.Builder builder = AppAlertDialog.AppAlertDialogFactory.createDialog$default(AppAlertDialog.helper, activity, "收到特定日志时运行(输入空白则关闭)", null, null, editText, new LogcatKeywordAction(editText, name, callback), 12);
            // If the factory returns null, no dialog appears and the callback is never run.
            if (builder != null) {
                builder.setNegativeButton("完全匹配", new LogcatExactMatchListener(editText, name, callback, activity));
                builder.setNeutralButton("如何获取权限?", new AdbGrantClickListener(editText, name, callback, activity));
                builder.show();
            }
        }
    }

    /**
     * Unlike the other entry points, notification access is checked before the license. A user
     * without access therefore sees the permission dialog even when the license is locked.
     */
    public final void setNotificationKeyword(Activity activity, String name, Function0<Unit> callback) {
        if (activity != null) {
            if (NotificationTriggerService.companion.hasNotificationAccess(activity)) {
                if (!LicenseManager.INSTANCE.isProUnlocked()) {
                    LicenseManager.INSTANCE.showProDialog(activity);
                    AppConfig.INSTANCE.toast("此功能需要解锁");
                    return;
                }
                EditText editText = new EditText(activity);
                // Notification keywords are read from NotificationTriggerService's companion map,
                // not from TriggerStore.
                String keyword = NotificationTriggerService.companion.getNotificationTriggerMap().get(name);
                if (keyword != null) {
                    editText.setText(keyword);
                } else {
                    editText.setHint("请输入关键字，收到含有关键字的通知时将自动运行脚本，若要在脚本内获取通知内容请查看'文档'");
                }
                AlertDialog.Builder builder = AppAlertDialog.AppAlertDialogFactory.createDialog$default(AppAlertDialog.helper, activity, "收到特定通知时运行(输入空白则关闭)", null, null, editText, new SaveNotifTriggerAction(editText, name, callback), 12);
                if (builder != null) {
                    builder.setNeutralButton("通知触发无效果?", new NotifyFixDialogListener(activity));
                    builder.show();
                }
            } else {
                // Without access, only an explanatory dialog backed by NotifyUnlockAction appears,
                // and the callback goes unused.
                AppAlertDialog.AppAlertDialogFactory.showDialog$default(AppAlertDialog.helper, activity, "收到特定通知时运行", "需要给予本应用获取通知权限", R.string.dialog_confirm, null, new NotifyUnlockAction(activity), 16);
            }
        }
    }

    /**
     * Flips name in the screen-off list and saves the whole list to FILE_SCREEN_OFF_TRIGGER before
     * calling back.
     */
    public final void toggleScreenOff(Activity activity, String name, Function0<Unit> callback) {
        if (activity != null) {
            if (!LicenseManager.INSTANCE.isProUnlocked()) {
                LicenseManager.INSTANCE.showProDialog(activity);
                AppConfig.INSTANCE.toast("此功能需要解锁");
                return;
            }
            ConcurrentLinkedQueue<String> screenOffTriggers = TriggerStore.INSTANCE.getScreenOffTriggers();
            if (!screenOffTriggers.contains(name)) {
                screenOffTriggers.add(name);
                AppConfig.INSTANCE.toastById(R.string.info_added);
            } else {
                screenOffTriggers.remove(name);
                AppConfig.INSTANCE.toastById(R.string.info_removed);
            }
            a.v.FileUtils.writeFile(AppConfig.INSTANCE.getScriptRunModeDir() + "FILE_SCREEN_OFF_TRIGGER", screenOffTriggers, false);
            callback.invoke();
        }
    }

    /**
     * Flips name in the Wi-Fi-connected list and saves it to FILE_NAME_WIFI_CONNECT_TRIGGER.
     */
    public final void toggleWifiConnect(Activity activity, String name, Function0<Unit> callback) {
        if (activity != null) {
            if (!LicenseManager.INSTANCE.isProUnlocked()) {
                LicenseManager.INSTANCE.showProDialog(activity);
                AppConfig.INSTANCE.toast("此功能需要解锁");
                return;
            }
            ConcurrentLinkedQueue<String> wifiConnectedTriggers = TriggerStore.INSTANCE.getWifiConnectedTriggers();
            if (!wifiConnectedTriggers.contains(name)) {
                wifiConnectedTriggers.add(name);
                AppConfig.INSTANCE.toastById(R.string.info_added);
            } else {
                wifiConnectedTriggers.remove(name);
                AppConfig.INSTANCE.toastById(R.string.info_removed);
            }
            a.v.FileUtils.writeFile(AppConfig.INSTANCE.getScriptRunModeDir() + "FILE_NAME_WIFI_CONNECT_TRIGGER", wifiConnectedTriggers, false);
            callback.invoke();
        }
    }

    /**
     * Works like toggleWifiConnect, but for the Wi-Fi-disconnected list and its file.
     */
    public final void toggleWifiDisconnect(Activity activity, String name, Function0<Unit> callback) {
        if (activity != null) {
            if (!LicenseManager.INSTANCE.isProUnlocked()) {
                LicenseManager.INSTANCE.showProDialog(activity);
                AppConfig.INSTANCE.toast("此功能需要解锁");
                return;
            }
            ConcurrentLinkedQueue<String> wifiDisconnectedTriggers = TriggerStore.INSTANCE.getWifiDisconnectedTriggers();
            if (!wifiDisconnectedTriggers.contains(name)) {
                wifiDisconnectedTriggers.add(name);
                AppConfig.INSTANCE.toastById(R.string.info_added);
            } else {
                wifiDisconnectedTriggers.remove(name);
                AppConfig.INSTANCE.toastById(R.string.info_removed);
            }
            a.v.FileUtils.writeFile(AppConfig.INSTANCE.getScriptRunModeDir() + "FILE_NAME_WIFI_DISCONNECT_TRIGGER", wifiDisconnectedTriggers, false);
            callback.invoke();
        }
    }

    /**
     * Stores or removes the logcat keyword for name. Null or blank removes it; any other text
     * replaces the saved keyword. Unlike the dialog methods, it takes no activity and does no
     * license check.
     */
    public final void saveLogcatKeyword(CharSequence keyword, String name, Function0<Unit> callback) {
        // Logcat monitoring is stopped when the last keyword goes and started when the first one is added.
        if (keyword == null || kotlin.text.StringsKt.isBlank(keyword)) {
            ConcurrentHashMap<String, String> logcatTriggers = TriggerStore.INSTANCE.getLogcatTriggers();
            logcatTriggers.remove(name);
            // Stop runs whenever the map ends up empty, even if name had no entry. For example,
            // removing a name from an already empty map still calls stop.
            if (logcatTriggers.isEmpty()) {
                ProcessHolder.getInstance().stop();
            }
            AppConfig.INSTANCE.toastById(R.string.info_removed);
        } else {
            ConcurrentHashMap<String, String> logcatTriggers = TriggerStore.INSTANCE.getLogcatTriggers();
            // Emptiness is read before put, so only the first keyword starts monitoring. With
            // {a=x}, adding b=y leaves wasEmpty false, and replacing a's own keyword does not
            // restart monitoring either.
            boolean wasEmpty = logcatTriggers.isEmpty();
            logcatTriggers.put(name, keyword.toString());
            if (wasEmpty) {
                ProcessHolder.getInstance().start();
            }
            AppConfig.INSTANCE.toastById(R.string.info_added);
        }
        // Both branches reach this line, so every call rewrites the whole map before the callback
        // runs.
        a.v.FileUtils.writeFile(AppConfig.INSTANCE.getScriptRunModeDir() + "FILE_NAME_LOGCAT_TRIGGER", TriggerStore.INSTANCE.getLogcatTriggers(), false);
        callback.invoke();
    }

    /**
     * Flips name in the battery-charge list, saves the list to FILE_BATTERY_CHARGE_TRIGGER, then
     * calls back.
     */
    public final void toggleBatteryCharge(Activity activity, String name, Function0<Unit> callback) {
        if (activity != null) {
            if (!LicenseManager.INSTANCE.isProUnlocked()) {
                LicenseManager.INSTANCE.showProDialog(activity);
                AppConfig.INSTANCE.toast("此功能需要解锁");
                return;
            }
            ConcurrentLinkedQueue<String> batteryChargeTriggers = TriggerStore.INSTANCE.getBatteryChargeTriggers();
            if (!batteryChargeTriggers.contains(name)) {
                batteryChargeTriggers.add(name);
                AppConfig.INSTANCE.toastById(R.string.info_added);
            } else {
                batteryChargeTriggers.remove(name);
                AppConfig.INSTANCE.toastById(R.string.info_removed);
            }
            a.v.FileUtils.writeFile(AppConfig.INSTANCE.getScriptRunModeDir() + "FILE_BATTERY_CHARGE_TRIGGER", batteryChargeTriggers, false);
            callback.invoke();
        }
    }

    static {
        // Created once when the class is initialized.
        INSTANCE = new TriggerSettings();
    }
}
