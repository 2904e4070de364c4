/*
 * A single shared instance whose click handler does nothing, for dialog buttons that need a
 * listener but no action.
 */
package app.trigger;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {

    public static final CancelClickListener instance = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

    }
}
