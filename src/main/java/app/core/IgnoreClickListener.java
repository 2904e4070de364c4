/*
 * Shared no-op dialog click listener; onClick ignores both the dialog and the button index.
 */
package app.core;

import android.content.DialogInterface;

public final class IgnoreClickListener implements DialogInterface.OnClickListener {
    public static final IgnoreClickListener INSTANCE = new IgnoreClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
