/*
 * Dialog button handler whose kind picks the action: kind 0 opens the privacy dialog of the stored
 * AboutFragment, and kind 1 finishes that fragment's activity. Any other kind throws a
 * NullPointerException from throw null.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import dc.xyn.auto.about.AboutFragment;

public final class AboutDialogClickListener implements DialogInterface.OnClickListener {
    public final int          kind;
    public final AboutFragment fragment;

    public AboutDialogClickListener(int kind, AboutFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind != 0) {
            if (kind == 1) {
                // getActivity returns null when the fragment is not attached, and then the finish
                // is skipped.
                Activity activity = this.fragment.getActivity();
                if (activity != null) {
                    activity.finish();
                    return;
                }
                return;
            }
            throw null;
        }
        AboutFragment.openPrivacyDialog(this.fragment);
    }
}
