package app.trigger

/**
 * 悬浮窗运行: 以输入的次数为脚本添加悬浮运行按钮
 */
class RepeatDialogCallback(private val listener: OverlayPermissionClickListener) : (Int) -> Unit {
    override fun invoke(count: Int) {
        ScriptListFragment.getViewModel(listener.owner).addFloatTrigger(listener.taskName, count)
    }
}
