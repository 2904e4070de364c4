/*
 * Answers JavaScript prompt() calls from scripts running in a WebView, using the prompt message as
 * a command name and returning the answer as a string through JsPromptResult.confirm. Exact
 * command names are checked first. If none matches, the prefixes for loading a script or a file
 * are checked. Anything else goes to the default WebChromeClient handling. Console output is
 * copied into the app log. Variables come from the shared companion map varList, keyed by the
 * prompt's default value.
 */
package app.script.bridge

import a.v.FileUtils
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.net.wifi.WifiManager
import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.core.AppConfig
import app.core.AppConfig.isLogRuntime as isLogRuntimeEnabled
import app.core.AppConfig.scriptDir
import app.log.LogKt.appendLog
import app.trigger.TouchInjector
import app.trigger.ViewFinder
import dc.xyn.auto.R
import dc.xyn.auto.automation.ConditionChangeReceiver
import dc.xyn.auto.automation.NotificationTriggerService
import dc.xyn.auto.main.DroidApplication

class JsPromptChromeClient : WebChromeClient() {

    companion object {
        /**
         * Created on first access through HashMapFactory and shared by every instance; the code
         * shown here only reads it.
         */
        val varList: HashMap<String, String> by lazy(HashMapFactory)
    }

    // Answers the prompt with the content loaded for the given path, or "null" when nothing was loaded
    fun confirmFileContent(path: String?, promptResult: JsPromptResult?): Boolean {
        // A null or blank path skips the read and takes the failure branch below.
        if (!path.isNullOrBlank()) {
            val script = FileUtils.readText(path)
            if (script != null) {
                promptResult?.confirm(script)
                return true
            }
        }
        // The failure branch logs the path with a string resource. It still confirms with the
        // literal "null" and returns true, so the script always gets an answer.
        appendLog(path + ": " + AppConfig.INSTANCE.getStringById(R.string.size_big))
        promptResult?.confirm("null")
        return true
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        consoleMessage?.also { info ->
            appendLog("line: ${info.lineNumber() - 1}, ${info.message()}")
            // The super result is returned only for a non-null message; a null message returns
            // false.
            return super.onConsoleMessage(info)
        }
        return false
    }

    override fun onJsPrompt(
        view: WebView?,
        url: String?,
        message: String?,
        defaultValue: String?,
        promptResult: JsPromptResult?
    ): Boolean {
        // Each matched command confirms an answer and returns true. When promptResult is null the
        // command still counts as handled, but no answer is sent.
        when (message) {
            "auto_getWifiId" -> {
                promptResult?.apply {
                    val wifiManager = DroidApplication.instance.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
                    val text = wifiManager?.connectionInfo?.ssid
                    if (isLogRuntimeEnabled) appendLog("getWifiId: $text")
                    // A missing WifiManager or a null SSID makes text null, so the script receives
                    // the string "null".
                    confirm(text.toString())
                }
                return true
            }

            "auto_getBluetoothDevice" -> {
                var text : String? = null
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                val bondedDevices = bluetoothAdapter?.bondedDevices
                // Among bonded devices, the name of the first one whose isConnected reports true
                // is used. The set's iteration order decides ties, and "null" is sent when none
                // qualifies.
                if (bondedDevices != null && bondedDevices.isNotEmpty()) {
                    for (device in bondedDevices) {
                        try {
                            // isConnected is looked up by reflection as a declared method. Any
                            // exception it raises skips only that device.
                            val isConnectedMethod = BluetoothDevice::class.java.getDeclaredMethod("isConnected")
                            isConnectedMethod.isAccessible = true
                            val isConnected = isConnectedMethod.invoke(device) as Boolean
                            if (isConnected) {
                                text = device.name
                                break
                            }
                        } catch (e: Exception) {
                            // connection state not readable for this device, go on with the next one
                        }
                    }
                }
                if (isLogRuntimeEnabled) appendLog("getBluetoothDevice: $text")
                promptResult?.confirm(text.toString())
                return true
            }

            "auto_get_notification_title" -> {
                // Title and body are the first and second parts of the first pending trigger; an
                // empty list gives "null".
                val item = NotificationTriggerService.companion.pendingTriggers.firstOrNull()
                val title = item?.first
                if (isLogRuntimeEnabled) appendLog("getNotificationTitle: $title")
                promptResult?.confirm(title.toString())
                return true
            }
            "auto_get_notification_text" -> {
                val item = NotificationTriggerService.companion.pendingTriggers.firstOrNull()
                val body = item?.second
                if (isLogRuntimeEnabled) appendLog("getNotificationText: $body")
                promptResult?.confirm(body.toString())
                return true
            }
            "auto_battery_level" -> {
                val level = ConditionChangeReceiver.instance.getLastState()
                if (isLogRuntimeEnabled) appendLog("getBatteryLevel: $level")
                promptResult?.confirm(level.toString())
                return true
            }
            "auto_isCharging" -> {
                // Only a last mode equal to 2 counts as charging; any other value yields "false".
                val text = (ConditionChangeReceiver.instance.getLastMode() == 2).toString()
                if (isLogRuntimeEnabled) appendLog("isCharging: $text")
                promptResult?.confirm(text)
                return true
            }

            "auto_isWifiEnabled" -> {
                promptResult?.apply {
                    val wifiManager = DroidApplication.instance.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
                    val enable = wifiManager?.isWifiEnabled
                    // A null state is logged even when runtime logging is off, and is then
                    // reported as "false".
                    if (enable == null) {
                        appendLog("获取Wifi状态失败")
                    } else if (isLogRuntimeEnabled) {
                        appendLog("isWifiEnabled: $enable")
                    }
                    confirm((enable == true).toString())
                }
                return true
            }
            
            "auto_isBluetoothEnabled" -> {
                promptResult?.apply {
                    // A missing default adapter is reported as "false", not "null".
                    val enabled = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
                    if (isLogRuntimeEnabled) appendLog("isBluetoothEnabled: $enabled")
                    confirm(enabled.toString())
                }
                return true
            }
            "auto_isScreenLocked" -> {
                // The reported lock state is the negation of isEnabled, so true means the receiver
                // is not enabled.
                val locked = (!ConditionChangeReceiver.instance.isEnabled()).toString()
                if (isLogRuntimeEnabled) appendLog("isScreenLocked: $locked")
                promptResult?.confirm(locked)
                return true
            }
            "auto_get_view_list" -> {
                val msg = ViewFinder.describeViewList()
                promptResult?.confirm(msg)
                return true
            }
            "auto_get_view" -> {
                promptResult?.confirm(ViewFinder.consumePendingView())
                return true
            }
            "auto_get_user_data" -> {
                promptResult?.confirm(TouchInjector.loadedData.toString())
                return true
            }
            "auto_get_var" -> {
                // The key is the prompt's defaultValue, which may be null. A missing entry sends
                // the string "null".
                val text = varList[defaultValue].toString()
                if (isLogRuntimeEnabled) appendLog("getVar: $text")
                promptResult?.confirm(text)
                return true
            }
            "auto_get_screen_width" -> {
                // Width is always the short side and height is always the long side, whatever the
                // current orientation.
                promptResult?.confirm(DroidApplication.instance.getShortSide().toString())
                return true
            }
            "auto_get_screen_height" -> {
                promptResult?.confirm(DroidApplication.instance.getLongSide().toString())
                return true
            }
        }
        message?.also {
            when {
                // Both prefixes end in a colon, so indexOf finds that colon, and any later colons
                // stay in the name. For example, "auto_loadScript:a.js" loads scriptDir followed
                // directly by "a.js", with no separator added.
                it.startsWith("auto_loadScript:") -> {
                    val index = it.indexOf(':')
                    val name = it.substring(index + 1)
                    if (isLogRuntimeEnabled) appendLog("loadScript: $name")
                    confirmFileContent("${scriptDir}$name", promptResult)
                    return true
                }
                it.startsWith("auto_loadFile:") -> {
                    val index = it.indexOf(':')
                    // The rest of the message is used as given, e.g. "auto_loadFile:/data/x.js"
                    // reads "/data/x.js".
                    val path = it.substring(index + 1)
                    if (isLogRuntimeEnabled) appendLog("loadFile: $path")
                    confirmFileContent(path, promptResult)
                    return true
                }
            }
        }
        return super.onJsPrompt(view, url, message, defaultValue, promptResult)
    }
}
