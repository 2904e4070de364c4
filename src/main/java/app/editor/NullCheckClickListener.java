package app.editor;

import android.content.DialogInterface;

/**
 * 空的监听器（带参数非空检查）
 */
@SuppressWarnings("SpellCheckingInspection")
public final class NullCheckClickListener implements DialogInterface.OnClickListener {

    /**
     * Shared stateless instance, so one object can serve every dialog that needs it.
     */
    public static final NullCheckClickListener instance = new NullCheckClickListener();

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        if (dlg == null) {
            // A null dialog ends in a NullPointerException from throw null.
            throw null;
        }
    }

}
