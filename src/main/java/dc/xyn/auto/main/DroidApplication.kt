package dc.xyn.auto.main

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.PowerManager
import android.view.WindowManager
import app.core.AppConfig
import app.core.CrashReporter
import app.log.LogKt
import dc.xyn.auto.automation.NotificationTriggerService

class DroidApplication : Application() {

    companion object {
        private lateinit var app: DroidApplication

        // Kotlin callers read `instance` or call getInstance(); Java calls the static getInstance().
        val instance: DroidApplication
            @JvmName("instance") get() = app

        @JvmStatic
        fun getInstance(): DroidApplication = app
    }

    private var wakeLock: PowerManager.WakeLock? = null

    // Screen size in pixels, independent of the current orientation
    // Readable as properties from Kotlin; their JVM getters are renamed so that getShortSide and
    // getLongSide below stay the functions Java calls.
    var shortSide = 1080
        @JvmName("shortSide") get
        private set
    var longSide = 1920
        @JvmName("longSide") get
        private set

    fun isPortrait() : Boolean {
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    fun getLongSide(): Int {
        return longSide
    }

    fun getShortSide(): Int {
        return shortSide
    }

    /** Width in portrait orientation, the short side whatever the current rotation. */
    fun getPortraitWidth(): Int {
        return shortSide
    }

    /** Height in portrait orientation, the long side whatever the current rotation. */
    fun getPortraitHeight(): Int {
        return longSide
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

        // Reading the instance before onCreate runs throws, because it is lateinit.
        app = this

        // Installs the default uncaught-exception handler that stores crash reports.
        CrashReporter(this)

        LogKt.setLogEnabled(AppConfig.sharedPrefs.getBoolean("log_toggle", true))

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

        setKeepWake(AppConfig.sharedPrefs.getBoolean("keep_wake", false))
    }

    fun setKeepWake(isEnable : Boolean) {
        if (isEnable) {
            val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            val wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "dc.xyn.auto:CpuWakeLock")
            this.wakeLock = wakeLock

            // On failure the stored "keep_wake" flag is cleared, so the next onCreate does not try
            // again.
            if (wakeLock == null) {
                AppConfig.INSTANCE.toast("开启保持唤醒失败")
                AppConfig.sharedPrefs.edit().putBoolean("keep_wake", false).apply()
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
