package app.trigger

import android.widget.EditText
import app.core.AppConfig
import java.io.File

/**
 * 新建脚本: 以输入的名称在脚本目录创建空文件, 名称为空或已存在时不创建
 */
class ScriptCreateAction(private val owner: ScriptListFragment, private val input: EditText) : () -> Unit {
    override fun invoke() {
        val name = input.text?.trim()?.toString()
        if (name.isNullOrBlank()) {
            AppConfig.INSTANCE.toast("操作失败，名称不能为空")
            return
        }
        val file = File(AppConfig.scriptDir + name)
        val created = try {
            AppConfig.scriptFolder.mkdirs()
            file.createNewFile()
        } catch (e: Exception) {
            false
        }
        if (!created) {
            AppConfig.INSTANCE.toast("操作失败，换个名称试试吧")
            return
        }
        owner.refreshScriptList()
    }
}
