package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import app.core.AppConfig
import dc.xyn.auto.main.DroidApplication

// action 0 copies the download link to the clipboard, action 1 dismisses the dialog
class CopyLinkClickListener(val action: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (action == 0) {
            val clipboard =
                DroidApplication.instance.getSystemService("clipboard") as ClipboardManager
            val clip = ClipData.newPlainText(null, "https://download.example/share")
            clipboard.setPrimaryClip(clip)
            AppConfig.INSTANCE.toast("https://download.example/share 已复制到粘贴板")
        } else {
            dialog!!.dismiss()
        }
    }

    companion object {
        @JvmField val copyLinkListener = CopyLinkClickListener(0)
        @JvmField val dismissListener = CopyLinkClickListener(1)
    }
}
