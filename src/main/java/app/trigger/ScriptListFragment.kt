/*
 * Shows the script names in a RecyclerView and turns actions on them into dialogs.
 * showScriptRunDialog offers run, edit and run mode, and the run-mode dialog leads on to the time
 * picker, overlay run or condition triggers. The item menu offers rename and delete. The adapter
 * and view model are created once in onCreate, while onCreateView wires the buttons and LiveData
 * observers to the view's lifecycle and starts a reload through ScriptListLoader. The companion
 * object exposes private dialog builders and fields as static methods so listener classes can
 * reach them.
 */
package app.trigger

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TimePicker
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppConfig
import app.core.LicenseManager
import app.dialog.AppAlertDialog
import app.dialog.OverlayPermissionFragment
import app.network.AccessibilityHelper
import dc.xyn.auto.R
import dc.xyn.auto.main.AutoDroidService

/**
 * 自定义脚本功能模块入口
 */
class ScriptListFragment : OverlayPermissionFragment(),View.OnClickListener,ScriptListView {

    /**
     * Set in onCreate, which also gives it this fragment as its ScriptListView; reading it before
     * onCreate makes lateinit throw.
     */
    private lateinit var viewModel: ScriptListViewModel

    private lateinit var taskListView: RecyclerView
    /**
     * Built once per fragment instance in onCreate so it outlives view recreation; onCreateView
     * attaches it to each new RecyclerView.
     */
    internal lateinit var taskListAdapter: ScriptListAdapter
    //所有脚本名称的数组
    internal var scriptNames = arrayOf<String>()

//    每个item的动态菜单
    private fun showItemMenu(itemIndex:Int){
        // Throws if the fragment is no longer attached, and itemIndex must be a valid index into
        // scriptNames.
        val ctx = context!!
        AppAlertDialog(ctx)
                .setTitle(scriptNames[itemIndex])
                .setIcon(R.drawable.ic_launcher)
                .setMessage("请选择要进行的操作")
                .setPositiveButton("重命名",ShowRenameDialogClickListener(this,itemIndex))
                .setNeutralButton("删除",ConfirmDeleteClickListener(this,itemIndex))
                .show()
    }

    /**
     * Receives the outcome of the overlay permission request and only reports it with a toast.
     */
    override fun onOverlayPermissionResult(isGranted: Boolean) {
        if(isGranted)
            AppConfig.INSTANCE.toast("授权成功")
        else
            AppConfig.INSTANCE.toastById(R.string.authorization_failed)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.openAccessibilityService -> {
                val ctx = context
                if(ctx != null) {
                    AccessibilityHelper.showAccessibilityDialog(ctx)
                }
            }
            R.id.sendLogData -> {
                // Without the pro unlock at most five scripts can be created this way: with 4
                // names the dialog still opens, but with 5 the pro dialog is shown and nothing
                // else happens.
                if(scriptNames.size >= 5 && ! LicenseManager.isProUnlocked) {
                    LicenseManager.showProDialog(activity)
                    AppConfig.INSTANCE.toast("脚本数量已达到免费上限")
                    return
                }
                val ctx = context
                val objNewScript = EditText(ctx)
                objNewScript.hint = "请输入新脚本的名称"
                // The button with this id creates a script. ScriptCreateAction is the OK action
                // and is given this fragment and the EditText holding the typed name.
                AppAlertDialog.helper.showDialog(ctx,"新建自动操作脚本",null,R.string.comm_ok,objNewScript,ScriptCreateAction(this,objNewScript))
            }
            R.id.refreshTaskList -> {
                refreshScriptList()
                AppConfig.INSTANCE.toast("已刷新脚本列表")
            }
            // The visibility of this button is driven separately by currentTaskLiveData in
            // onCreateView.
            R.id.stopAllTasks ->
                TaskScheduler.cancelTasks()
        }
    }

    /**
     * 重新加载脚本名称列表
     */
    override fun refreshScriptList() {
        // post only queues ScriptListLoader on AppConfig.workHandler, so the list is not yet
        // updated when this method returns.
        AppConfig.workHandler.post(ScriptListLoader(this))
    }
    /**
     * fragment初始化时调用
     * 充满生命周期只调用一次
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders scopes the view model to this fragment, so the same instance is kept
        // across configuration changes while setView hands it the current fragment.
        viewModel = ViewModelProviders.of(this).get(ScriptListViewModel::class.java)
        viewModel.setView(this)
        val objScriptListAdapter = ScriptListAdapter()
        objScriptListAdapter.callback = ScriptListItemCallback(this)
        taskListAdapter = objScriptListAdapter
    }
    /**
     * 脚本界面初始化
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.script_list_fragment, container, false)
        val openAccessibilityService = view.findViewById<View>(R.id.openAccessibilityService) as Button
        openAccessibilityService.setOnClickListener(this)
        var buttonStateObserver = ButtonStateObserver(openAccessibilityService)
        // Observing with the view as owner means the button state updates stop automatically
        // when the view is destroyed.
        AutoDroidService.serviceState.observe(viewLifecycleOwner,buttonStateObserver)
        val objAppSwitch = view.findViewById<Switch>(R.id.appSwitch)
        objAppSwitch.setOnCheckedChangeListener(CheckedChangeListener.INSTANCE)
        // The listener is attached before isChecked is set. Restoring the saved value, which
        // defaults to true when "task_toggle" is missing, can therefore fire CheckedChangeListener
        // if it differs from the layout's state.
        objAppSwitch.isChecked = AppConfig.sharedPrefs.getBoolean("task_toggle",true)
        val objRefreshButton = view.findViewById<View>(R.id.refreshTaskList)
        objRefreshButton.setOnClickListener(this)
        val objSendLogData = view.findViewById<View>(R.id.sendLogData)
        objSendLogData.setOnClickListener(this)
        val objStopAllTasks = view.findViewById<View>(R.id.stopAllTasks)
        objStopAllTasks.setOnClickListener(this)
        val currentTaskLiveData = TaskScheduler.currentTaskLiveData
        // The stop button's visibility follows currentTaskLiveData only while this view exists.
        currentTaskLiveData.observe(viewLifecycleOwner, VisibilityObserver(objStopAllTasks))
        taskListView = view.findViewById(R.id.task_list)
        taskListView.adapter = taskListAdapter
        taskListView.layoutManager = LinearLayoutManager(context)
        // Every new view reloads the list, so coming back from the back stack also shows the
        // current names.
        refreshScriptList()
        return view
    }
    /**弹出一个时间拾取窗口选用户指定的时间**/
    private fun showTimePickerDialog(scriptName:String) {
        val context = this.context
        val objTimePicker = TimePicker(context)
        objTimePicker.setIs24HourView(true)
        val objAlertBuilder = AppAlertDialog(context!!).setTitle("请选择运行时间").setView(objTimePicker).setIcon(R.drawable.ic_launcher).setNegativeButton(R.string.cancel, CancelClickListener.instance)
        // The dialog is created before the positive and neutral buttons are added, because those
        // two are set on the AlertDialog itself with setButton.
        val objAlertDialog = objAlertBuilder.create()
        objAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm),TimePickerClickListener(this,objTimePicker,scriptName))
        // The confirm and 关闭定时运行 buttons both receive the same picker and script name.
        objAlertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,"关闭定时运行",ScheduleOffClickListener(this,objTimePicker,scriptName))
        objAlertDialog.show()
    }
    /**初始化单个脚本运行模式的对话框**/
    private fun showRunModeDialog(scriptName:String){
        val context = context
        val objAlertBuilder = AppAlertDialog(context!!)
        objAlertBuilder.setTitle(scriptName).setIcon(R.drawable.ic_launcher)
        objAlertBuilder.setMessage("请选择运行模式")
        objAlertBuilder.setPositiveButton("定时运行", ShowTimePickerClickListener(this,scriptName))
        // The overlay listener is also handed the builder it is attached to.
        objAlertBuilder.setNeutralButton("悬浮窗运行",OverlayPermissionClickListener(objAlertBuilder,this,scriptName))
        objAlertBuilder.setNegativeButton("条件触发",TriggerChoiceClickListener(this,scriptName))
        objAlertBuilder.show()
    }

    /**
     * Each wrapper forwards to the fragment passed in, which lets Java callers reach private
     * members.
     */
    companion object {
        // Java 调用的静态入口
        @JvmStatic fun getScriptNames(f: ScriptListFragment) = f.scriptNames
        @JvmStatic fun getViewModel(f: ScriptListFragment) = f.viewModel
        @JvmStatic fun openTimePickerDialog(f: ScriptListFragment, name: String) = f.showTimePickerDialog(name)
        @JvmStatic fun openRunModeDialog(f: ScriptListFragment, name: String) = f.showRunModeDialog(name)
        @JvmStatic fun openItemMenu(f: ScriptListFragment, index: Int) = f.showItemMenu(index)
        /**
         * showOverlayPermissionDialog is inherited from OverlayPermissionFragment.
         */
        @JvmStatic fun openRunOptions(f: ScriptListFragment, title: String) = f.showOverlayPermissionDialog(title)

        @JvmStatic
        fun showScriptRunDialog(fragment: ScriptListFragment, itemIndex: Int) {
            val selectedScriptName = fragment.scriptNames[itemIndex]
            // If scheduleMap has an entry, its toString is placed between 已设置每天 and 运行 in the
            // message; otherwise only the prompt is shown.
            val objSchedule = TaskScheduler.scheduleMap[selectedScriptName]
            val objMessage: String = if(objSchedule != null)
                "请选择要进行的操作\n已设置每天" + objSchedule + "运行"
            else
                "请选择要进行的操作"
            val ctx = fragment.context!!
            val objAlertBuilder = AppAlertDialog(ctx).setIcon(R.drawable.ic_launcher)
            // The dialog is created first so it can be passed to the run and edit listeners
            // together with the computed message.
            val objDialog = objAlertBuilder.create()
            objDialog.setTitle(selectedScriptName)
            objDialog.setMessage(objMessage)
            objDialog.setButton(DialogInterface.BUTTON_POSITIVE,"运行",
                    RunTaskClickListener(objDialog,fragment,selectedScriptName,objMessage))
            objDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"编辑脚本",
                    EditTaskClickListener(objDialog,fragment,selectedScriptName,objMessage))
            objDialog.setButton(DialogInterface.BUTTON_NEUTRAL,"运行模式",
                    RunModeClickListener(fragment,selectedScriptName,objMessage))
            objDialog.show()
        }
    }
}
