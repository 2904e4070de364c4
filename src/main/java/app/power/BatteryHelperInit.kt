package app.power

import android.content.Context
import android.os.PowerManager

// Lazy initializer of BatteryHelper.pm: the PowerManager from the application context
internal class BatteryHelperInit(private val helper: BatteryHelper) : () -> PowerManager {
    override fun invoke(): PowerManager {
        return helper.context.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
    }
}
