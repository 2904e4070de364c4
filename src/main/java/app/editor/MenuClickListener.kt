/*
 * Handles a click in the editor's insert menu by list position. Positions 2 to 11 put a fixed
 * script snippet into the shared selectedScript reference. Positions 0, 1 and 12 to 15 open
 * progress or input dialogs, check storage or overlay permission, save the script, or toggle the
 * coordinate locator. After the when, whatever selectedScript holds at that point is inserted
 * through insertTextWrapper and the dialog is dismissed. Only position 12 returns before that
 * step.
 */
package app.editor

import android.Manifest
import android.app.ProgressDialog
import android.content.DialogInterface
import android.provider.Settings
import android.text.InputType
import android.widget.EditText
import app.core.AppConfig
import app.dialog.AppAlertDialog
import app.editor.EditFragment.Companion.chooseAudioWrapper
import app.editor.EditFragment.Companion.hasStoragePermissions
import app.editor.EditFragment.Companion.hideLocatorWindow
import app.editor.EditFragment.Companion.insertTextWrapper
import app.editor.EditFragment.Companion.isEncrypted
import app.editor.EditFragment.Companion.showOverlayPermissionDialogWrapper
import app.editor.EditFragment.Companion.setMode
import app.editor.EditFragment.Companion.showLocatorHelpWrapper
import app.editor.EditFragment.Companion.showLocatorWindow
import app.editor.EditFragment.Companion.startRecordingWrapper
import dc.xyn.auto.R
import dc.xyn.auto.automation.ViewLocatorFloatView
import kotlin.jvm.internal.Ref
import unnamed.ScriptSaveAction

class MenuClickListener(
    @JvmField val host: EditFragment,
    @JvmField val selectedScript: Ref.ObjectRef<String>,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, position: Int) {
        when (position) {
            0 -> {
                // The dark alert theme is used only in dark mode, and 0 leaves the default theme.
                // The shown dialog is given, with this listener, to the AppListLoader that is
                // passed to runSafely.
                val progress = ProgressDialog(
                    host.requireActivity(),
                    if (AppConfig.isDarkMode) R.style.Theme_Auto_Dialog_Alert_Dark else 0,
                )
                progress.setTitle("正在读取应用列表...")
                progress.show()
                AppConfig.INSTANCE.runSafely(true, AppListLoader(this, progress))
            }

            1 -> {
                // The field accepts only numbers, for a wait in milliseconds. ScriptSaveAction
                // receives code 0, the field and this listener.
                val input = EditText(host.requireActivity())
                input.hint = "请输入要等待的时间(毫秒)"
                input.inputType = InputType.TYPE_CLASS_NUMBER
                AppAlertDialog.helper.showDialog(
                    host.requireActivity(),
                    "等待一段时间",
                    null, R.string.comm_ok, input,
                    ScriptSaveAction(0, input, this),
                )
            }

            // Each snippet begins and ends with a newline so it sits on its own lines. Each adds a
            // wait in milliseconds after the action, for example 2000 after screenshot.
            2 -> selectedScript.element = "\nwakeUpScreen()\nwait(1000)\n"
            3 -> selectedScript.element = "\nlockScreen()\nwait(1000)\n"
            4 -> selectedScript.element = "\nscreenshot()\nwait(2000)\n"
            5 -> selectedScript.element = "\npowerDialog()\nwait(1500)\n"
            6 -> selectedScript.element = "\nnotification()\nwait(1000)\n"
            7 -> selectedScript.element = "\nquickSetting()\nwait(1000)\n"
            8 -> selectedScript.element = "\nsetWifi(true)\nwait(1000)\n"
            9 -> selectedScript.element = "\nsetWifi(false)\nwait(1000)\n"
            10 -> selectedScript.element = "\nsetBluetooth(true)\nwait(1000)\n"
            11 -> selectedScript.element = "\nsetBluetooth(false)\nwait(1000)\n"
            // Audio selection needs write storage permission, and without it only a toast appears.
            // Dismissing here and returning skips the text insertion at the end.
            12 -> {
                if (hasStoragePermissions(host, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                    chooseAudioWrapper(host)
                } else {
                    AppConfig.INSTANCE.toast("请授予存储权限")
                }
                dialog.dismiss()
                return
            }

            13 -> {
                if (!Settings.canDrawOverlays(host.requireActivity())) {
                    // Without overlay permission the recording cannot start, so the permission
                    // dialog is shown instead of opening the recorder.
                    setMode(host, 0)
                    // Mode 0 is set before this permission dialog, while the locator branch sets
                    // mode 1 before the same dialog.
                    showOverlayPermissionDialogWrapper(host, "录制操作")
                } else {
                    startRecordingWrapper(host)
                }
            }

            14 -> {
                // The script is saved before any password dialog opens. isEncrypted chooses
                // between code 1 with the encryption dialog and code 2 with the decryption dialog,
                // both passed to ScriptSaveAction.
                host.saveScript(false)
                AppConfig.INSTANCE.toast("已保存")
                if (!isEncrypted(host)) {
                    val input = EditText(host.requireActivity())
                    input.hint = "请输入加密密码(请牢记密码)"
                    AppAlertDialog.helper.showDialog(
                        host.requireActivity(),
                        "加密脚本",
                        null, R.string.comm_ok, input,
                        ScriptSaveAction(1, input, this),
                    )
                } else {
                    val input2 = EditText(host.requireActivity())
                    input2.hint = "请输入解密密码"
                    AppAlertDialog.helper.showDialog(
                        host.requireActivity(),
                        "解密脚本",
                        null, R.string.comm_ok, input2,
                        ScriptSaveAction(2, input2, this),
                    )
                }
            }

            15 -> {
                // A locator window that is on is hidden. Otherwise overlay permission is checked
                // first. Once it is granted, the window opens directly only when the
                // Locator_not_tips preference is true, and otherwise the help is shown first.
                val locatorView = ViewLocatorFloatView.currentView()
                if (locatorView != null && locatorView.isOn()) {
                    hideLocatorWindow(host)
                } else if (!Settings.canDrawOverlays(host.requireActivity())) {
                    setMode(host, 1)
                    showOverlayPermissionDialogWrapper(host, "开启坐标定位器")
                } else {
                    if (AppConfig.sharedPrefs.getBoolean("Locator_not_tips", false)) {
                        showLocatorWindow(host)
                    } else {
                        showLocatorHelpWrapper(host)
                    }
                }
            }

            else -> {
            }
        }
        insertTextWrapper(host, selectedScript.element)
        dialog.dismiss()
    }
}
