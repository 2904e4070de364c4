package app.trigger

/**
 * 触发条件修改后刷新脚本列表
 */
class TriggerChoiceCallback(private val listener: TriggerChoiceClickListener) : () -> Unit {
    /**
     * The list is refreshed through the listener's owner, not through the listener itself.
     */
    override fun invoke() {
        listener.owner.refreshScriptList()
    }
}
