/*
 * Guides the user toward exempting the app from battery optimization. onAttach creates a
 * BatteryHelper, onCreateView binds the help button, and onResume relabels it once the exemption
 * is granted. A click opens the system request to ignore battery optimizations, or the app's
 * details settings if the app is already exempt. Failures are logged and reported by toast. The
 * helper must exist before onResume or onClick run, and the button before onResume, or they throw
 * IllegalStateException.
 */
package dc.xyn.auto.keepalive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import app.core.AppConfig;
import app.log.LogKt;
import app.power.BatteryHelper;

import dc.xyn.auto.R;

import java.util.HashMap;
import java.util.Objects;

public final class KeppAliveFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach, which runs before onCreateView and onResume, so both can rely on it.
     */
    public BatteryHelper helper;
    public Button actionButton;
    public HashMap cache;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        BatteryHelper batteryHelper = helper;
        if (batteryHelper == null) {
            throw new IllegalStateException("br");
        } else {
            // Checked on every resume, so coming back from the system screen after granting the
            // exemption updates the label at once.
            if (batteryHelper.getPm().isIgnoringBatteryOptimizations(batteryHelper.getPackageName())) {
                Button button = actionButton;
                if (button == null) {
                    throw new IllegalStateException("bt");
                }

                // Points the label at the app's settings page; nothing in onResume restores the
                // earlier text.
                button.setText("前往本应用设置页面");
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        if (context != null) {
            super.onAttach(context);
            // The helper is rebuilt on each attach from the new context.
            BatteryHelper batteryHelper = new BatteryHelper(context);
            this.helper = batteryHelper;
        } else {
            throw null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater != null) {
            View root = inflater.inflate(R.layout.fragment_keepalive, container, false);
            View button = root.findViewById(R.id.help);
            // The fragment itself handles the click and dispatches on the view id.
            button.setOnClickListener(this);
            Objects.requireNonNull(button, "root.findViewById<Button\u2026pAliveFragment)\n        }");
            actionButton = (Button) button;
            return root;
        } else {
            throw null;
        }
    }

    @Override
    @SuppressLint({"BatteryLife"})
    public void onClick(View v) {
        if (v != null) {
            // Clicks from any other view are ignored.
            if (v.getId() != R.id.help) {
                return;
            }

            BatteryHelper batteryHelper = helper;
            if (batteryHelper == null) {
                throw new IllegalStateException("br");
            }

            // The exemption state is read at click time rather than taken from the label, so the
            // chosen screen matches the current state.
            if (!batteryHelper.getPm().isIgnoringBatteryOptimizations(batteryHelper.getPackageName())) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                    // The request screen uses this package URI to know which app asks for the
                    // exemption.
                    intent.setData(Uri.parse("package:" + batteryHelper.getPackageName()));
                    batteryHelper.getContext().startActivity(intent);
                } catch (Exception e) {
                    // Only the exception message is logged; the user sees a generic failure toast.
                    LogKt.appendLog(e.getMessage());
                    AppConfig.INSTANCE.toast("操作失败");
                }
            } else {
                try {
                    Intent intent = new Intent();
                    // FLAG_ACTIVITY_NEW_TASK is needed because the helper's context may not be an
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    // fromParts builds the same package URI, with the package name encoded as the
                    // scheme-specific part.
                    intent.setData(Uri.fromParts("package", batteryHelper.getPackageName(), null));
                    batteryHelper.getContext().startActivity(intent);
                } catch (Exception e) {
                    LogKt.appendLog(e.getMessage());
                    AppConfig.INSTANCE.toast("跳转失败，请手动前往设置");
                }
            }

        }
    }

    /**
     * Clears the cache map if one has been assigned.
     */
    public void clearCache() {
        HashMap map = this.cache;
        if (map != null) {
            map.clear();
        }

    }
}
