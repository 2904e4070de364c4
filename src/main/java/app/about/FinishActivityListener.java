package app.about;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

/**
 * Disagree on the privacy dialog: finishes the activity that hosts the fragment, if it still has
 * one.
 */
public final class FinishActivityListener implements DialogInterface.OnClickListener {
    public final Fragment fragment;

    public FinishActivityListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
