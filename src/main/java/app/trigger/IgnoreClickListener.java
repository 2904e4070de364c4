/*
 * A single shared instance whose click handler does nothing, for dialog buttons that need a
 * listener but no action.
 */
package app.trigger;

import android.content.DialogInterface;

public final class IgnoreClickListener implements DialogInterface.OnClickListener {

    public static final IgnoreClickListener instance = new IgnoreClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

    }
}
