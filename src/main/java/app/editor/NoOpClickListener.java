package app.editor;

import android.content.DialogInterface;

/**
 * 空的监听器
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {

    /**
     * Shared stateless instance; clicking only lets the dialog close by default.
     */
    public static final NoOpClickListener instance = new NoOpClickListener();

    @Override
    public final void onClick(DialogInterface dlg, int which) {
    }

}
