/*
 * Button handlers for a dialog about running the service with root. SET_ROOT_LISTENER stores
 * PREF_ENABLE_SERVICE_WITH_ROOT as true and then calls toggleService, and CLOSE_LISTENER does
 * nothing. Other kinds throw a NullPointerException.
 */
package unnamed;

import android.content.DialogInterface;

import app.core.AppConfig;
import app.network.AccessibilityHelper;

public final class RootServiceClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public static final RootServiceClickListener SET_ROOT_LISTENER = new RootServiceClickListener(0);
    public static final RootServiceClickListener CLOSE_LISTENER    = new RootServiceClickListener(1);

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (kind) {
            case 0:
                AppConfig.INSTANCE.getSharedPrefs().edit().putBoolean("PREF_ENABLE_SERVICE_WITH_ROOT", true).apply();
                // apply updates the in-memory preferences at once, so the flag is already set when
                // toggleService(false, null) runs.
                AccessibilityHelper.INSTANCE.toggleService(false, null);
                return;
            case 1:
                return;
            default:
                throw null;
        }
    }

    public RootServiceClickListener(int kind) {
        this.kind = kind;
    }


}
