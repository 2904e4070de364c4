/*
 * Runs as the app's accessibility service. It publishes itself through a static instance and a
 * LiveData running flag, keeps a foreground notification, restores daily schedules and listens for
 * the system broadcasts used by condition triggers. Window state changes are forwarded to
 * AdManager as page events. A key press either fills a key-capture field or starts the task bound
 * to that key code. getInstance and isRunning read the static instance, which is set in onCreate
 * and cleared in onDestroy, and the receiver registered in onServiceConnected is unregistered in
 * onDestroy.
 */
package dc.xyn.auto.main;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import androidx.lifecycle.MutableLiveData;

import app.ads.AdManager;
import app.core.AppConfig;
import app.core.UpdateChecker;
import app.log.LogKt;
import app.network.AccessibilityHelper;
import app.trigger.TaskScheduler;
import app.trigger.TriggerSettings;
import app.trigger.TriggerStore;

import dc.xyn.auto.R;
import dc.xyn.auto.automation.ConditionChangeReceiver;

import java.util.Map;

/**
 * 自动化端服务，用于获取权限等操作。
 */
public final class AutoDroidService extends AccessibilityService {
    // ====== 静态 ==============================================================
    // 静态数据 ---------------------
    /** 空实例 */
    @SuppressWarnings("UnusedDeclaration")
    public static final AutoDroidService nullInstance = null;
    /** 当前实例 */
    public static AutoDroidService instance;
    /** 服务状态响应 */
    public static final MutableLiveData<Boolean> serviceState;

    static {
        MutableLiveData<Boolean> state = new MutableLiveData<>();
        // postValue delivers the value on the main thread later, so getValue returns null until
        // that post is processed.
        state.postValue(false);
        serviceState = state;
    }

    // 静态方法 ---------------------
    /** 获取实例 */
    public static final AutoDroidService getInstance() {
        // 检查是否运行
        if (isRunning()) return instance;
        else {
            // 在查询实例失败时弹出提示
            final String msg = AppConfig.INSTANCE.getStringById(R.string.error_call_without_start);
            // When the service is not running, the message is logged and toasted, then thrown.
            // sneakyThrow lets a checked Exception leave a method with no throws clause, and the
            // leading throw keyword lets the compiler accept the missing return value.
            LogKt.appendLog(msg);
            AppConfig.INSTANCE.toast(msg);
            throw sneakyThrow(new Exception(msg));
        }
    }

    /** 获取服务状态监听 */
    public static final MutableLiveData<Boolean> getServiceState() {
        return serviceState;
    }

    /** 检查服务是否已经启动 */
    public static final boolean isRunning() {
        // Every call, including those from getInstance and HomeFragment, first triggers the three
        // UpdateChecker checks and only then reads the static instance.
        UpdateChecker.INSTANCE.checkAnnouncement();
        UpdateChecker.INSTANCE.checkInBackground();
        UpdateChecker.INSTANCE.checkPrice();
        return instance != null;
    }

    // ====== 方法 ==============================================================
    // 系统回调 ---------------------
    // ~~~~~~ 常规
    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set here, before onServiceConnected, so isRunning reports true as soon
        // as the service object exists.
        instance = this;
        serviceState.postValue(true);
    }

    @Override
    public void onDestroy() {
        // Clearing the instance first makes isRunning false before teardown continues. The
        // unregister call below pairs with the registration in onServiceConnected.
        instance = null;
        serviceState.postValue(false);
        stopForeground(true);
        unregisterReceiver(ConditionChangeReceiver.instance);
        super.onDestroy();
        AccessibilityHelper.INSTANCE.toggleService(false, null);
    }

    // ~~~~~~ 无障碍
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null) throw null;
        // 侦听窗口变化
        if (AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED == event.getEventType()) {
            CharSequence pkgName = event.getPackageName();
            CharSequence className = event.getClassName();
            if (pkgName != null && className != null) {
                // Events whose package or class name is null are skipped, because both are
                // converted to strings.
                AdManager.INSTANCE.postPageEvent(className.toString(), pkgName.toString());
            }
        }
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        Notification.Builder bui;
        // From Android O a notification channel must exist before a notification can be posted
        // through it. Older versions set a priority on the builder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel nc = new NotificationChannel("id_channel_dc_auto",
                    "channel_dc_auto", NotificationManager.IMPORTANCE_DEFAULT);
            nc.setDescription(getString(R.string.app_name));
            NotificationManager noMa = getSystemService(NotificationManager.class);
            noMa.createNotificationChannel(nc);
            bui = new Notification.Builder(this, "id_channel_dc_auto");
        } else {
            bui = new Notification.Builder(this);
            //noinspection deprecation
            bui.setPriority(Notification.PRIORITY_DEFAULT);
        }
        // The ongoing notification opens MainActivity when tapped. FLAG_UPDATE_CURRENT reuses the
        // pending intent for request code 10088 and replaces its extras.
        bui.setOngoing(true).setSmallIcon(R.drawable.icon_notification).setContentTitle(
                getString(R.string.app_name)).setOngoing(true).setContentText(
                getString(R.string.notification_normal)).setContentIntent(PendingIntent
                .getActivity(getApplicationContext(), 10088, new Intent().setClass(
                        getApplicationContext(), MainActivity.class), PendingIntent
                        .FLAG_UPDATE_CURRENT));
        // The service runs in the foreground under notification id 108899, and onDestroy removes
        // that notification with stopForeground(true).
        startForeground(108899, bui.build());
        // 重新设定每日定时任务
        TaskScheduler.INSTANCE.postRestoreSchedules();
        // 侦听条件触发所需的系统广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction("android.net.wifi.STATE_CHANGE");
        // The same static receiver instance is registered here and unregistered in onDestroy.
        // These actions are the conditions the automation triggers react to.
        registerReceiver(ConditionChangeReceiver.instance, filter);
    }

    @Override
    public void onInterrupt() {
        // 服务被中断
        LogKt.appendLog("自动化服务被关闭");
        AccessibilityHelper.INSTANCE.toggleService(false, null);
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        if (event == null) return super.onKeyEvent(null);
        // 记录按键
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean eventConsumed;
            // While the key-capture dialog is open, every key-down is shown as its numeric code
            // and consumed, so no key trigger fires.
            if (TriggerSettings.keyDialogShowing) {
                // 通知显示内容
                if (TriggerSettings.keyInputView != null) {
                    TriggerSettings.keyInputView.setText(String.valueOf(event
                            .getKeyCode()));
                }
                // 消耗事件
                eventConsumed = true;
            } else if (TriggerStore.INSTANCE.getKeyCodeTriggers().containsValue(
                    event.getKeyCode())) {
                // 调用对应任务
                for (Map.Entry<String, Integer> entry : TriggerStore.INSTANCE
                        .getKeyCodeTriggers().entrySet()) {
                    // Only the first entry whose code matches, in the map's iteration order, is
                    // run. For example, if tasks A and B are both bound to key code 5, only
                    // whichever is iterated first is enqueued.
                    if (entry.getValue() == event.getKeyCode()) {
                        TaskScheduler.INSTANCE.enqueueTask(entry.getKey(), null);
                        eventConsumed = true;
                        return eventConsumed;
                    }
                }
                eventConsumed = false;
            } else {
                // 没有需要的操作，返回未消耗
                eventConsumed = super.onKeyEvent(event);
            }
            return eventConsumed;
        }
        // 不侦听抬起事件
        return super.onKeyEvent(event);
    }

    // Android回调 ---------------------
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) throw null;
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    // 内部工具方法 ---------------------
    /** 抛出异常而不需要声明受检异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original Throwable is thrown
        // unchanged.
        throw (T) thrown;
    }
}
