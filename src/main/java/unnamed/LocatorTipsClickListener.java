package unnamed;

import android.content.DialogInterface;

import app.core.AppConfig;
import app.editor.EditFragment;

/**
 * Both kinds open the locator window. Kind 1 first stores "Locator_not_tips" as true, so the tip
 * is not offered again.
 */
public final class LocatorTipsClickListener implements DialogInterface.OnClickListener {
    public final int          kind;
    public final Object       fragment;

    public LocatorTipsClickListener(int kind, Object fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int i2 = this.kind;
        if (i2 != 0) {
            if (i2 == 1) {
                AppConfig.INSTANCE.getSharedPrefs().edit()
                        .putBoolean("Locator_not_tips", true)
                        .apply();
                EditFragment.showLocatorWindow((EditFragment) this.fragment);
                return;
            }
            throw null;
        }
        EditFragment.showLocatorWindow((EditFragment) this.fragment);
    }
}
