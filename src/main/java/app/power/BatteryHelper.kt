/*
 * Keeps a context and its package name. It also keeps a PowerManager that BatteryHelperInit
 * creates lazily on first use.
 */
package app.power

import android.content.Context
import android.os.PowerManager

internal class BatteryHelper(val context: Context) {
    val pm: PowerManager by lazy(BatteryHelperInit(this))
    val packageName: String = context.packageName
}
