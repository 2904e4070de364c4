/*
 * Dialog button handler for the locator tips prompt. Both kinds open the locator window of the
 * stored EditFragment, and kind 1 first stores Locator_not_tips as true. Any other kind throws a
 * NullPointerException.
 */
package unnamed;

import android.content.DialogInterface;

import app.core.AppConfig;
import app.editor.EditFragment;

public final class LocatorTipsClickListener implements DialogInterface.OnClickListener {
    public final int          kind;
    public final EditFragment fragment;

    public LocatorTipsClickListener(int kind, EditFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind != 0) {
            if (kind == 1) {
                // apply writes the flag asynchronously, so opening the window does not wait on
                // disk.
                AppConfig.INSTANCE.getSharedPrefs().edit()
                        .putBoolean("Locator_not_tips", true)
                        .apply();
                EditFragment.showLocatorWindow(this.fragment);
                return;
            }
            throw null;
        }
        EditFragment.showLocatorWindow(this.fragment);
    }
}
