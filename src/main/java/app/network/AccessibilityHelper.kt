package app.network

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import app.core.AppConfig
import app.dialog.AppAlertDialog
import dc.xyn.auto.main.DroidApplication
import unnamed.RootServiceClickListener

/**
 * Turns the accessibility service (AutoDroidService) on: as root when the user chose that
 * (PREF_ENABLE_SERVICE_WITH_ROOT), otherwise through the system's accessibility settings.
 */
object AccessibilityHelper {

    private val withRoot: Boolean
        get() = AppConfig.sharedPrefs.getBoolean("PREF_ENABLE_SERVICE_WITH_ROOT", false)

    fun showAccessibilityDialog(context: Context) {
        AppAlertDialog(context).apply {
            setTitle("开启自动化服务")
            setMessage("请在系统的无障碍设置中找到本应用并开启服务，已Root的设备可以选择Root开启")
            setPositiveButton("去开启", SettingsClickListener(context))
            setNeutralButton("Root开启", RootServiceClickListener.SET_ROOT_LISTENER)
            setNegativeButton("取消", RootServiceClickListener.CLOSE_LISTENER)
            show()
        }
    }

    /**
     * With the root preference the service is switched on through su; otherwise the accessibility
     * settings open when openSettings is true.
     */
    fun enableAccessibilityService(context: Context, openSettings: Boolean = true) {
        if (withRoot) {
            toggleService(false, null)
        } else if (openSettings) {
            openAccessibilitySettings(context)
        }
    }

    /**
     * With the root preference RootCheckTask switches the service off and on on its own thread and
     * reports to the callback (RootFailureLogger when there is none). Without it the callback gets
     * false at once, after the settings were opened if openSettings is true.
     */
    fun toggleService(openSettings: Boolean = false, callback: ((Boolean) -> Unit)? = null) {
        if (withRoot) {
            AppConfig.INSTANCE.runSafely(false, RootCheckTask(callback ?: RootFailureLogger))
        } else {
            if (openSettings) {
                openAccessibilitySettings(DroidApplication.getInstance())
            }
            callback?.invoke(false)
        }
    }

    private fun openAccessibilitySettings(context: Context) {
        context.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private class SettingsClickListener(val context: Context) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            openAccessibilitySettings(context)
        }
    }
}
