/*
 * Derives a numeric device key from build properties. It uses ANDROID_ID in place of the serial
 * when the serial reads "unknown".
 */
package app.core

import android.os.Build
import android.provider.Settings
import dc.xyn.auto.main.DroidApplication
import kotlin.math.pow

internal object DeviceIdGenerator: ()->Int{

    override fun invoke(): Int {
        val serial = Build.SERIAL
        return ("${Build.MANUFACTURER}${Build.BRAND}${Build.MODEL}${Build.BOARD}${Build.DEVICE}${if(serial == "unknown") Settings.System.getString(
            DroidApplication.instance.contentResolver, Settings.Secure.ANDROID_ID
        ) else serial}").let {
            var result = 0.0
            for (i in it.indices) {
                // Each character code is weighted by 10^(i mod 5), so the weights repeat 1, 10,
                // 100, 1000, 10000. For example, "AB" gives 65 + 66*10 = 725.
                result += (it[i].code * (10.0.pow((i%5))))
            }
            ((result).toInt())
        }.run {
            var result = this
            // Folds the sum until it is at most 1000000: 1234567 becomes 234567 + 1 = 234568.
            while (result > 1000000) {
                result = result % 1000000 + result/1000000
            }
            result
        }
    }
}
