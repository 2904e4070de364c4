/*
 * Runs a script editor screen. On attach it reads the script named by taskName from the script
 * directory, and marks it encrypted when the trimmed text starts with the "[已加密脚本]" prefix. The
 * view then shows that text in an EditText. Clicks from the save, run, stop, add and quick-input
 * buttons all arrive at onClick, which either acts directly or falls through to insertText at the
 * cursor. Picking a ringtone runs through a storage permission check, a document picker and
 * onActivityResult, which turns the returned Uri into a file path and inserts a playMedia call.
 * The companion accessors let helper listeners and actions read and change the fragment's state
 * and call its private methods.
 */
package app.editor

import a.v.FileUtils
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.content.ContextCompat
import app.core.AppConfig
import app.core.LicenseManager
import app.dialog.AppAlertDialog
import app.dialog.OverlayPermissionFragment
import app.log.LogKt as Logger
import app.network.TextWriteThread
import app.trigger.TaskScheduler
import dc.xyn.auto.R
import dc.xyn.auto.automation.ViewLocatorFloatView
import dc.xyn.auto.automation.edit.ScriptRecordFloatView
import kotlin.jvm.internal.Ref
import unnamed.LocatorTipsClickListener

/**
 * The overlay permission result from the base class is routed by mode, either to the locator help
 * or to recording.
 */
class EditFragment : OverlayPermissionFragment(), View.OnClickListener {

    companion object {
        /**
         * Request code used by chooseAudioFile and matched in onActivityResult; results carrying
         * any other code are ignored.
         */
        private const val CHOOSE_FILE_CODE = 112
        /**
         * Compared with uri.authority in onActivityResult to choose how a picked document is
         * turned into a path.
         */
        private const val AUTHORITY_DOWNLOADS = "com.android.providers.downloads.documents"
        private const val AUTHORITY_PHOTOS = "com.google.android.apps.photos.content"
        /**
         * Shared, mutable menu labels for the add-operation dialog. onClick overwrites the last
         * entry each time the dialog opens, so that entry reads as open or close depending on the
         * locator window. The chosen position is passed to MenuClickListener, so the order of
         * entries matters.
         */
        @JvmField
        val operationLabels = arrayOf("打开某个应用", "等待一段时间", "唤醒屏幕", "锁屏", "截个图", "打开电源菜单",
                "下拉通知栏", "打开快捷设置", "打开WIFI(弹窗询问或手动授权)", "关闭WIFI", "打开蓝牙(弹窗询问或手动授权)", "关闭蓝牙",
                "播放铃声(需要存储权限)", "录制操作", "脚本加密/解密", "开启视图定位器")

        // Accessors for the helper classes (listeners, actions) that work on a fragment.
        @JvmStatic fun insertTextWrapper(host: EditFragment, text: String?) = host.insertText(text)
        @JvmStatic fun getEditText(host: EditFragment): EditText = host.editText
        @JvmStatic fun getBtnRun(host: EditFragment): View = host.btnRun
        @JvmStatic fun getBtnStop(host: EditFragment): View = host.btnStop
        @JvmStatic fun setModified(host: EditFragment, modified: Boolean) { host.modified = modified }
        @JvmStatic fun getScriptText(host: EditFragment): String? = host.scriptText
        @JvmStatic fun setScriptText(host: EditFragment, text: String?) { host.scriptText = text }
        @JvmStatic fun setEncrypted(host: EditFragment, encrypted: Boolean) { host.encrypted = encrypted }
        @JvmStatic fun isEncrypted(host: EditFragment): Boolean = host.encrypted
        @JvmStatic fun getTaskName(host: EditFragment): String? = host.taskName
        @JvmStatic fun setMode(host: EditFragment, mode: Int) { host.mode = mode }
        @JvmStatic fun showLocatorWindow(host: EditFragment) = host.addLocatorWindow()
        @JvmStatic fun hideLocatorWindow(host: EditFragment) = host.removeLocatorWindow()
        @JvmStatic fun showLocatorHelpWrapper(host: EditFragment) = host.showLocatorHelp()
        @JvmStatic fun startRecordingWrapper(host: EditFragment) = host.startRecording()
        @JvmStatic fun chooseAudioWrapper(host: EditFragment) = host.chooseAudioFile()
        @JvmStatic fun showOverlayPermissionDialogWrapper(host: EditFragment, title: String) = host.showOverlayPermissionDialog(title)
        @JvmStatic fun hasStoragePermissions(host: EditFragment, permissions: Array<String>): Boolean = host.hasStoragePermissions(permissions)
        /**
         * Bit 1 of mask forces onThisThread to false. For example, mask 1 with onThisThread true
         * still writes through a TextWriteThread, while mask 0 keeps the value that was passed.
         */
        @JvmStatic fun saveScriptDefault(host: EditFragment, onThisThread: Boolean, mask: Int) = host.saveScript(if (mask and 1 != 0) false else onThisThread)
    }

    /**
     * These are assigned in onCreateView, and reading them earlier throws
     * UninitializedPropertyAccessException; onResume and onConfigurationChanged depend on that
     * order.
     */
    lateinit var editText: EditText
    lateinit var quickInputBar: ViewGroup
    lateinit var btnRun: View
    lateinit var btnStop: View

    /**
     * Appended to AppConfig.scriptDir to form both the read path in onAttach and the write path in
     * saveScript. When it is still null at attach, it comes from the "PrefKeyEditTask" preference,
     * defaulting to the string "null".
     */
    var taskName: String? = null

    /**
     * Cleared by saveScript and set from outside through the companion accessor.
     */
    var modified: Boolean = false
    /**
     * Holds the last loaded or saved text, and is null when the read in onAttach fails.
     */
    var scriptText: String? = null

    /**
     * Set in onAttach or through setEncrypted. While it is true, checkNotEncrypted blocks
     * insertText and startRecording.
     */
    var encrypted: Boolean = false
    /**
     * A value of 1 sends a granted overlay permission to the locator help; any other value sends
     * it to recording.
     */
    private var mode = 0

    /** The context the helper dialogs are shown in. */
    fun getDialogContext(): Context = requireContext()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (taskName == null)
            taskName = AppConfig.sharedPrefs.getString("PrefKeyEditTask", "null")
        // The file is read before any view exists, so onCreateView can fill the editor from
        // scriptText. A null result shows a toast and finishes the host activity.
        scriptText = FileUtils.readText(AppConfig.scriptDir + taskName)

        if (scriptText == null) {
            val text = "$taskName 脚本文件读取失败"
            AppConfig.INSTANCE.toast(text)
            activity?.finish()
        } else {
            // Leading whitespace is trimmed before the prefix check, so text that starts with
            // spaces and then the prefix still counts as encrypted.
            val newText = scriptText!!.trim()

            if (newText.startsWith("[已加密脚本]")) {
                encrypted = true
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.edit_fragment, container, false)
        editText = view.findViewById(R.id.droid_filter_id)

        // When the read failed, the editor is left empty.
        if (scriptText != null) editText.setText(scriptText)

        editText.addTextChangedListener(ScriptLengthWatcher(this))

        view.findViewById<View>(R.id.btn_save).setOnClickListener(this)

        view.findViewById<View>(R.id.edit_add).setOnClickListener(this)

        btnRun = view.findViewById(R.id.btn_run)

        btnRun.setOnClickListener(this)

        btnStop = view.findViewById(R.id.btn_stop)
        btnStop.setOnClickListener(this)

        // The fragment is the lifecycle owner here, so the observer only gets updates while the
        // fragment is active.
        TaskScheduler.currentTaskLiveData.observe(this, EditStateObserver(this))

        quickInputBar = view.findViewById(R.id.edit_input_ll1)
        if (AppConfig.isDarkMode) {
            quickInputBar.setBackgroundResource(R.drawable.input_bar_bg_dark)
        }
        // Every child of the quick-input bar gets this fragment as its click listener, and onClick
        // maps their ids to single characters.
        val childCount = quickInputBar.childCount
        for (i in 0 until childCount) quickInputBar.getChildAt(i).setOnClickListener(this)

        return view
    }

    override fun onResume() {
        super.onResume()
        // Free version limits the script length
        if (editText.text.length > 800 && !LicenseManager.isProUnlocked) {
            // This check runs on every resume. For example, 801 characters without a pro unlock
            // shows the dialog and toast, while 800 does not; the text itself is never cut.
            LicenseManager.showProDialog(activity)
            AppConfig.INSTANCE.toast("脚本长度已达到免费版上限")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both floating windows are taken down together with the editor view.
        ScriptRecordFloatView.Instance.get()?.removeWindow()
        removeLocatorWindow()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape hides the quick-input bar, and any other orientation shows it again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            quickInputBar.visibility = View.GONE
        } else {
            quickInputBar.visibility = View.VISIBLE
        }
    }

    override fun onOverlayPermissionResult(hasPermission: Boolean) {
        if (hasPermission) {
            if (mode == 1) {
                showLocatorHelp()
            } else {
                startRecording()
            }
        } else {
            AppConfig.INSTANCE.toastById(R.string.overlay_permission_tips)
        }
    }

    private fun removeLocatorWindow() {
        // getInstanceOrNull is used so that removing the window never creates a locator.
        ViewLocatorFloatView.getInstanceOrNull()?.removeWindow()
    }

    private fun addLocatorWindow() {
        ViewLocatorFloatView.getInstance().addWindow()
        AppConfig.INSTANCE.toastById(R.string.add_locator_tips)
    }

    /**
     * Returns true after showing a dialog when the script is encrypted, so callers stop early with
     * an if-return.
     */
    private fun checkNotEncrypted(): Boolean {
        if (encrypted) {
            AppAlertDialog.helper.showDialog(context, "脚本已加密，无法修改", null, R.string.comm_ok, null, null)
            return true
        }
        return false
    }

    private fun startRecording() {
        if (checkNotEncrypted()) return

        // Recording is only started by ScriptRecordOpener, which is passed as the dialog's last
        // listener.
        AppAlertDialog.helper.showDialog(context, "录制操作注意事项",
                "录制功能是根据屏幕坐标进行定位，生成的脚本可能不适用于其他设备。\n\n" +
                        "在需要自动化的页面，点击加号录制操作。\n\n" +
                        "录制完毕后，请手动完善脚本(例如修改等待时间)。",
                R.string.comm_ok, null, ScriptRecordOpener(this))
    }

    private fun showLocatorHelp() {
        // context!! throws if the fragment is not attached.
        val builder = AppAlertDialog(context!!)
        builder.setIcon(R.mipmap.ic)
        builder.setTitle(R.string.locator_help)
        builder.setMessage("视图定位器可以显示它所在位置的xy坐标\n双击定位器可以记录相应坐标的View到日志里")
        // The listener gets 0 for the positive button and 1 for the negative one, so it can tell
        // them apart.
        builder.setPositiveButton(R.string.ok, LocatorTipsClickListener(0, this))
        builder.setNegativeButton("不再提示", LocatorTipsClickListener(1, this))
        builder.show()
    }

    private fun insertText(text: String?) {
        if (text != null) {
            if (checkNotEncrypted()) return
            // selectionStart is -1 when there is no cursor, and that or any index past the end
            // appends instead. For example, with "ab" and the cursor at 1, inserting "+" gives
            // "a+b".
            val index = editText.selectionStart
            val edit = editText.text
            if (index < 0 || index > edit.length) {
                edit.append(text)
            } else {
                edit.insert(index, text)
            }
        }
    }

    override fun onClick(v: View?) {
        // text stays null for ids that act directly or are not matched, and insertText then does
        // nothing.
        var text: String? = null
        when (v?.id) {
            R.id.btn_save -> {
                saveScript()
                AppConfig.INSTANCE.toast("已保存")
                return
            }
            R.id.btn_stop -> {
                TaskScheduler.cancelTasks()
                return
            }
            R.id.btn_run -> {
                // Run is disabled before SaveAndRunAction is handed to runSafely, and the
                // recording window is removed right after.
                btnRun.isEnabled = false
                AppConfig.INSTANCE.runSafely(true, SaveAndRunAction(this))
                ScriptRecordFloatView.Instance.get()?.removeWindow()
                return
            }

            R.id.edit_add -> {
                val context = context!!
                val dialog = AppAlertDialog(context)
                operationLabels[operationLabels.size - 1] = if (ViewLocatorFloatView.getInstanceOrNull()?.isOn() == true) "关闭视图定位器" else "开启视图定位器"
                // A fresh Ref.ObjectRef goes to MenuClickListener, and -1 means no item is
                // preselected. The cancel button's listener is empty, so it only dismisses the
                // dialog.
                dialog.setTitle("请选择要添加的操作")
                        .setIcon(R.mipmap.ic)
                        .setPositiveButton(R.string.cancel) { _, _ -> }
                        .setSingleChoiceItems(operationLabels, -1, MenuClickListener(this, Ref.ObjectRef()))
                        .show()
            }
            R.id.input_plus -> text = "+"
            R.id.input_minus -> text = "-"
            R.id.input_equal -> text = "="
            R.id.input_comma -> text = ","
            R.id.input_squotes -> text = "'"
            R.id.input_lparentheses -> text = "("
            R.id.input_rparentheses -> text = ")"
            R.id.input_lbrace -> text = "{"
            R.id.input_rbrace -> text = "}"
        }
        insertText(text)
    }

    private fun chooseAudioFile() {
        val intent = Intent()
        intent.action = Intent.ACTION_OPEN_DOCUMENT
        // The picker is limited to audio documents, and its result returns to onActivityResult
        // under CHOOSE_FILE_CODE.
        intent.type = "audio/*"
        startActivityForResult(Intent.createChooser(intent, "选择铃声"), CHOOSE_FILE_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CHOOSE_FILE_CODE && resultCode == Activity.RESULT_OK) {
            var path: String? = null
            var externalUri: Uri? = null
            val uri = data?.data

            if (uri != null) {
                val context = context
                // Document Uris are resolved by provider authority. Other content Uris query their
                // data column, and file Uris use their path directly.
                if (DocumentsContract.isDocumentUri(context, uri)) {
                    if ("com.android.externalstorage.documents" == uri.authority) {
                        val docId = DocumentsContract.getDocumentId(uri)
                        // A document id such as "primary:Music/a.mp3" splits at ':' into the
                        // volume and the relative path. Only the primary volume is mapped, giving
                        // the external storage directory plus "/Music/a.mp3"; any other volume
                        // leaves path null.
                        val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val type = split[0]
                        if ("primary".equals(type, ignoreCase = true)) {
                            path = Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                        }
                    } else if (AUTHORITY_DOWNLOADS == uri.authority) {
                        val id = DocumentsContract.getDocumentId(uri)
                        // Only a numeric document id names a row of the downloads provider; any
                        // other id leaves the path unknown.
                        path = id.toLongOrNull()?.let { FileUtils.getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), it), null, null) }
                    } else if ("com.android.providers.media.documents" == uri.authority) {
                        val docId = DocumentsContract.getDocumentId(uri)
                        val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val type = split[0]
                        // The part before ':' picks the MediaStore table, and the part after is
                        // the row id for "_id=?". For example, "audio:42" queries the audio table
                        // for _id 42.
                        if ("image" == type) {
                            externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        } else if ("video" == type) {
                            externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        } else if ("audio" == type) {
                            externalUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        }
                        val selection = "_id=?"
                        val selectionArgs = arrayOf(split[1])
                        path = FileUtils.getDataColumn(context, externalUri, selection, selectionArgs)
                    }
                } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                    // Photos Uris give their last path segment as the path; any other content Uri
                    // is resolved by querying its data column.
                    path = if (AUTHORITY_PHOTOS == uri.authority) uri.lastPathSegment else FileUtils.getDataColumn(context, uri, null, null)
                } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                    path = uri.path
                }

                // A found path is inserted on its own line, for example
                // "\nplayMedia('/sdcard/a.mp3')\n". Without one, a log line asks the user to type
                // the call by hand.
                if (path != null) {
                    insertText("\n" + "playMedia('" + path + "')" + "\n")
                    return
                } else {
                    Logger.appendLog("获取铃声文件路径失败，请手动输入脚本: playMedia('<文件路径>')")
                    return
                }
            }
            // A successful result with no Uri gets the same log line.
            Logger.appendLog("获取铃声文件路径失败，请手动输入脚本: playMedia('<文件路径>')")
        }
    }

    private fun hasStoragePermissions(permissions: Array<String>): Boolean {
        // Without a context, this returns false and requests nothing.
        val context = context ?: return false

        for (perms in permissions) {
            val permissionStatus = ContextCompat.checkSelfPermission(context, perms)
            // When one is not granted, the whole array is requested at once and false is
            // returned, so the caller continues from onRequestPermissionsResult.
            if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                // The code 1098 is not checked when the result arrives; onRequestPermissionsResult
                // looks at the first permission name instead.
                requestPermissions(permissions, 1098)
                return false
            }
        }
        return true
    }


    @Suppress("UNUSED_PARAMETER")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the result of the storage request is acted on, and it reads just the first
        // permission and grant; when it is granted, the picker opens.
        if ("android.permission.WRITE_EXTERNAL_STORAGE" == permissions.firstOrNull()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                chooseAudioFile()
            } else {
                AppConfig.INSTANCE.toast("操作失败，请授予存储读取权限")
            }
        }
    }

    fun saveScript(onThisThread: Boolean = false) {
        val path = AppConfig.scriptDir + taskName
        val text = editText.text.toString()

        // With onThisThread the text is written by FileUtils.writeText on this thread; otherwise
        // a TextWriteThread writes it. In both cases the modified flag is cleared at once.
        if (onThisThread)
            FileUtils.writeText(path, text)
        else
            TextWriteThread(path, text).start()

        // scriptText takes the editor text even before a background write has finished, so it
        // follows the editor rather than the file.
        scriptText = text
        modified = false
    }
}
