package app.dialog;

import android.content.Context;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import dc.xyn.auto.R;

import kotlin.jvm.internal.Intrinsics;

public class OverlayPermissionFragment extends Fragment {
    public boolean awaitingOverlayPermission;

    public static final void setAwaitingOverlayPermission(OverlayPermissionFragment fragment, boolean awaiting) {
        fragment.awaitingOverlayPermission = awaiting;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refreshUi();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared first so the result is reported once per settings visit.
        if (this.awaitingOverlayPermission) {
            this.awaitingOverlayPermission = false;
            // The result is read from the system rather than from the activity result.
            onOverlayPermissionResult(Settings.canDrawOverlays(getContext()));
        }
    }

    /**
     * Subclasses must override this; the base version throws. refreshUi does nothing unless
     * overridden.
     */
    public void onOverlayPermissionResult(boolean granted) {
        throw null;
    }

    public void refreshUi() {
    }

    public final void showOverlayPermissionDialog(String title) {
        if (title == null) {
            Intrinsics.throwNpe("title");
            throw null;
        }
        Context context = getContext();
        if (context != null) {
            Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
            // The positive button opens the system overlay settings for this package.
            new AppAlertDialog(context).setIcon(R.mipmap.ic_launcher).setTitle(title).setMessage("需要授予'显示在其他应用的上层/悬浮窗'权限").setPositiveButton("前往设置", new OverlaySettingsListener(this)).setNegativeButton(R.string.cancel, DismissListener.INSTANCE).show();
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }
}
