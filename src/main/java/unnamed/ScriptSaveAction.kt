package unnamed

import android.widget.EditText
import app.core.AppConfig
import app.dialog.AppAlertDialog
import app.editor.EditFragment
import app.editor.MenuClickListener
import app.network.AesCipher
import dc.xyn.auto.R

// mode 0 inserts a wait() call, mode 1 encrypts the script, mode 2 decrypts it
internal class ScriptSaveAction(
    val mode: Int,
    val editText: EditText,
    val holder: MenuClickListener
) : () -> Unit {

    override fun invoke() {
        if (mode == 0) {
            val text = editText.text
            if (text != null && !text.isBlank()) {
                holder.selectedScript.element = "\nwait($text)\n"
            }
            EditFragment.insertTextWrapper(holder.host, holder.selectedScript.element)
        } else {
            val text = editText.text ?: return
            if (text.isBlank()) return
            try {
                val key = AesCipher.toBytes(text.toString())
                val host = holder.host
                if (mode == 1) {
                    EditFragment.setScriptText(
                        host,
                        "[已加密脚本]\n--DC${
                            AesCipher.instance.encryptText(
                                String(key, Charsets.UTF_8),
                                "ENCRYPTION_KEY_PLACEHOLDER"
                            )
                        }--DCXYN${
                            AesCipher.instance.encryptWithKey(
                                EditFragment.getScriptText(host)!!,
                                key
                            )
                        }"
                    )
                    EditFragment.getEditText(host)
                        .setText(EditFragment.getScriptText(host))
                    EditFragment.setEncrypted(host, true)
                    host.saveScript(false)
                    AppConfig.INSTANCE.toast("已保存")
                } else {
                    // The header is "[已加密脚本]\n", 8 characters, so nothing of it is kept
                    val prefix = EditFragment.getScriptText(host)?.substring(
                        8,
                        EditFragment.getScriptText(host)!!.indexOf("--DC")
                    )
                    val encrypted = EditFragment.getScriptText(host)?.substring(
                        EditFragment.getScriptText(host)!!.indexOf("--DCXYN") + 7
                    )
                    EditFragment.setScriptText(
                        host,
                        prefix + AesCipher.instance.decryptWithKey(
                            encrypted!!,
                            key
                        )
                    )
                    EditFragment.getEditText(host)
                        .setText(EditFragment.getScriptText(host))
                    EditFragment.setEncrypted(host, false)
                    host.saveScript(false)
                    AppConfig.INSTANCE.toast("已保存")
                }
            } catch (e: Exception) {
                AppAlertDialog.helper.showDialog(
                    holder.host.getDialogContext(),
                    "操作失败", null, R.string.comm_ok, null, null
                )
            }
        }
    }
}
