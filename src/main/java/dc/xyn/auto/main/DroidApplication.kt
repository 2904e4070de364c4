package dc.xyn.auto.common

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.PowerManager
import android.view.WindowManager
import common.auto.base.log.LogManager
import common.auto.base.util.AppInitializer
import common.auto.base.util.Settings
import dc.xyn.auto.automation.NotificationTriggerService

class DroidApplication : Application() {

    companion object {
        @JvmStatic
        lateinit var Instance: DroidApplication
            private set
    }

    private var wakeLock: PowerManager.WakeLock? = null

    // Screen size in pixels, independent of the current orientation
    private var shortSide = 1080
    private var longSide = 1920

    fun isPortrait() : Boolean {
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    fun getLongSide(): Int {
        return longSide
    }

    fun getShortSide(): Int {
        return shortSide
    }

    fun getHeight() : Int {
        return if (isPortrait()) longSide else shortSide
    }

    fun getWidth() : Int {
        return if (isPortrait()) shortSide else longSide
    }

    lateinit var configuration: Configuration
        private set

    /**
     * Keeping the latest configuration lets isPortrait follow rotations after startup.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        configuration = newConfig
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        super.onCreate()

        // Reading Instance before onCreate runs throws, because it is lateinit.
        Instance = this

        AppInitializer(this)

        LogManager.getInstance().setEnabled(Settings.instance.getPreferences().getBoolean("log_toggle", true))

        // This must be set before any call to isPortrait, getWidth or getHeight, because reading
        // the lateinit property earlier throws.
        configuration = resources.configuration;
        val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        manager.defaultDisplay.getRealSize(point) // 真实整个屏幕大小(包含NavigationBar和StatusBar)

        val height = point.y
        val width = point.x

        // The sides are stored independent of orientation. A 1080x1920 display gives shortSide
        // 1080 and longSide 1920 in either rotation, and getWidth/getHeight swap them later.
        if (height > width) {
            shortSide = width;
            longSide = height;
        } else {
            shortSide = height;
            longSide = width;
        }

        if (NotificationTriggerService.isEnabled(this))
            NotificationTriggerService.start(this)

        setKeepWake(Settings.instance.getPreferences().getBoolean("keep_wake", false))
    }

    fun setKeepWake(isEnable : Boolean) {
        if (isEnable) {
            val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            val wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "dc.xyn.auto:CpuWakeLock")
            this.wakeLock = wakeLock

            // On failure the stored "keep_wake" flag is cleared, so the next onCreate does not try
            // again.
            if (wakeLock == null) {
                Settings.instance.showMessage("开启保持唤醒失败")
                Settings.instance.getPreferences().edit().putBoolean("keep_wake", false).apply()
                return
            }
            // Acquired with no timeout, so the CPU stays awake until setKeepWake(false) releases
            // this lock.
            wakeLock.acquire()
        } else {
            val wakeLock = this.wakeLock
            if (wakeLock != null) {
                // Releasing a lock that is not held throws, so the lock is checked first.
                if (wakeLock.isHeld)
                    wakeLock.release()
            }
        }
    }
}
