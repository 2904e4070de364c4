package dc.xyn.auto.common;

import a.n.q;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import app.auto.core.log.Logger;
import app.auto.core.service.ServiceEnabler;
import app.auto.core.state.StatusChecker;
import app.auto.core.task.TaskRunner;
import app.auto.core.util.PerformUtils;
import app.auto.core.window.WindowTracker;

import dc.xyn.auto.R;
import dc.xyn.auto.automation.ConditionChangeReceiver;
import dc.xyn.auto.main.MainActivity;

import java.io.File;
import java.io.FileInputStream;

public final class AutoDroidService extends AccessibilityService {

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while the service object is
     * alive.
     */
    public static AutoDroidService instance = null;

    public static final q<Boolean> serviceState = new q<>();

    public final MediaPlayer mediaPlayer = new MediaPlayer();

    static {
        serviceState.b(false);
    }

    public AutoDroidService() {
        mediaPlayer.setLooping(false);
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setLegacyStreamType(AudioManager.STREAM_NOTIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
    }

    public static final q<Boolean> getServiceState() {
        return serviceState;
    }

    /**
     * Refreshes and verifies the status first, but the result depends only on whether instance is
     * set.
     */
    public static final boolean isRunning() {
        StatusChecker.INSTANCE.refresh();
        StatusChecker.INSTANCE.verify();
        return instance != null;
    }

    /**
     * When the service is not running, logs and toasts the message, then throws it without a
     * checked-exception declaration, so callers never need a catch clause.
     */
    public static final AutoDroidService getInstance() {
        if(isRunning()) {
            AutoDroidService autoDroid = instance;
            if (autoDroid == null) {
                throw null;
            }
            return autoDroid;
        } else {
            String error = PerformUtils.INSTANCE.getString(R.string.e_service_disable);
            Logger.log(error);
            PerformUtils.INSTANCE.toast(error);
            // sneakyThrow never returns; the outer throw only satisfies the compiler's return
            // check.
            throw sneakyThrow(new Exception(error));
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public final void playFile(String filePath) {
        if (PerformUtils.INSTANCE.isDebug()) {
            String message = "播放铃声: " + filePath;
        }
        // The stream closes on exit, after setDataSource and prepare have already read from its
        // descriptor.
        try (FileInputStream in = new FileInputStream(new File(filePath))) {
            // reset returns the player to idle so a new source can be set whether the last file is
            // still playing, finished or failed.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(in.getFD());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception exception) {
            // A missing or unplayable file is logged and dropped; nothing plays and nothing is
            // rethrown.
            Logger.logException(exception);
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED == event.getEventType()) {
            if (event.getPackageName() != null && event.getClassName() != null) {
                WindowTracker.INSTANCE.onWindowChanged(event.getClassName().toString(), event.getPackageName().toString());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cleared first so isRunning reports false during teardown.
        instance = null;
        serviceState.a(false);
        stopForeground(true);
        // Pairs with the registration in onServiceConnected.
        unregisterReceiver(ConditionChangeReceiver.INSTANCE);
        // The player is final and cannot be reused after release.
        mediaPlayer.release();
        super.onDestroy();
        ServiceEnabler.refresh$default(ServiceEnabler.INSTANCE, false, null, 3);
    }

    @Override
    public void onInterrupt() {
        Logger.log("自动化服务被关闭");
        ServiceEnabler.refresh$default(ServiceEnabler.INSTANCE, false, null, 3);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        serviceState.b(true);
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        String channelId = "id_channel_dc_auto";
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "channel_dc_auto", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(getString(R.string.app_name));
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
            builder.setPriority(0);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 10088, new Intent().setClass(getApplicationContext(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .setContentText(getString(R.string.auto_service_is_running))
                .setContentIntent(contentIntent);
        startForeground(108899, builder.build());
        TaskRunner.INSTANCE.onServiceReady();
        ConditionChangeReceiver conReceiver = ConditionChangeReceiver.INSTANCE;
        IntentFilter filter = new IntentFilter();
        // Battery and screen-off broadcasts reach only receivers registered at runtime, so they
        // are registered here rather than in the manifest.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(conReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Asks the system to recreate the service if it is killed.
        return START_STICKY;
    }
}
