/*
 * Shows an about screen whose three buttons all go to onClick, which opens the user-agreement
 * dialog, opens the privacy dialog or goes back. Both dialogs render HTML from string resources
 * and cannot be cancelled. They offer a disagree button only while the "PREF_IS_FIRST_OPEN"
 * preference is true, and an unset preference counts as true. While that flag holds, onViewCreated
 * opens the user agreement by itself, so a first-time user sees it before anything else.
 */
package dc.xyn.auto.about;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import app.about.FinishActivityListener;
import app.about.FirstOpenDismissListener;
import app.core.AppConfig;
import app.dialog.AppAlertDialog;

import dc.xyn.auto.R;

import java.util.HashMap;
import java.util.Objects;

import unnamed.AboutDialogClickListener;

public final class AboutFragment extends Fragment implements View.OnClickListener {
    public HashMap viewCache;

    /**
     * Static helper that forwards to showPrivacyDialog on the given fragment.
     */
    public static final void openPrivacyDialog(AboutFragment fragment) {
        fragment.showPrivacyDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id, which fails every branch below, so the click does nothing.
        Integer id = v == null ? null : v.getId();
        // Checked in order: privacy button, then user agreement button, then back button; any
        // other id is ignored.
        if (id == null || id != R.id.privacy_button) {
            if (id == null || id != R.id.user_agreement_button) {
                if (id != null && id == R.id.about_go_back_button) {
                    // getActivity returns null once the fragment is detached, and then the back
                    // click is ignored.
                    ComponentActivity activity = getActivity();
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                }
            } else {
                showUserAgreementDialog();
            }
        } else {
            showPrivacyDialog();
        }
    }

    public final void showUserAgreementDialog() {
        Context context = getContext();
        // Throws NullPointerException with the message "context!!" if the fragment has no context.
        Objects.requireNonNull(context, "context!!");
        AlertDialog.Builder builder = new AppAlertDialog(context);
        builder.setTitle("用户协议");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        // Html.fromHtml turns the markup in the resource string into styled text for the message.
        builder.setMessage(Html.fromHtml(requireContext().getString(R.string.user_agreement_text)));
        // Agree and disagree both use AboutDialogClickListener, told apart by 0 and 1, with this
        // fragment passed in.
        builder.setPositiveButton(R.string.action_agree, new AboutDialogClickListener(0, this));
        // The default of true means a missing preference is treated as a first open, so the
        // disagree button is added.
        if (AppConfig.INSTANCE.getSharedPrefs()
                .getBoolean("PREF_IS_FIRST_OPEN", true)) {
            builder.setNegativeButton(R.string.action_disagree, new AboutDialogClickListener(1, this));
        }
        builder.show();
    }


    public final void showPrivacyDialog() {
        Context context = getContext();
        Objects.requireNonNull(context, "context!!");
        AlertDialog.Builder builder = new AppAlertDialog(context);
        builder.setTitle("隐私协议");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setMessage(Html.fromHtml(requireContext().getString(R.string.privacy_protocol)));
        // Agree uses the shared FirstOpenDismissListener instance; disagree uses a
        // FinishActivityListener bound to this fragment.
        builder.setPositiveButton(R.string.action_agree, FirstOpenDismissListener.INSTANCE);
        if (AppConfig.INSTANCE.getSharedPrefs()
                .getBoolean("PREF_IS_FIRST_OPEN", true)) {
            builder.setNegativeButton(R.string.action_disagree, new FinishActivityListener(this));
        }
        builder.show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            // throw null raises a NullPointerException.
            throw null;
        }
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        v.findViewById(R.id.user_agreement_button).setOnClickListener(this);
        v.findViewById(R.id.privacy_button).setOnClickListener(this);
        v.findViewById(R.id.about_go_back_button).setOnClickListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (view == null) {
            throw null;
        }

        // Runs each time the view is created, so the agreement keeps reappearing until the flag is
        // set to false.
        if (AppConfig.INSTANCE.getSharedPrefs()
                .getBoolean("PREF_IS_FIRST_OPEN", true)) {
            showUserAgreementDialog();
        }
    }

    /**
     * Called from onDestroyView so cached views do not outlive the view hierarchy; a null cache is
     * skipped.
     */
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }
}
