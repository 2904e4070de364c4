package dc.xyn.auto.keepalive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import app.core.AppConfig;
import app.log.LogKt;
import app.power.BatteryHelper;

import d.c.b.g;

import dc.xyn.auto.R;

import java.util.HashMap;

/**
 * Screen that asks for the battery-optimization exemption, or opens app settings once it is
 * granted.
 */
public final class KeppAliveFragment extends Fragment implements View.OnClickListener {
    public BatteryHelper helper;
    public Button actionButton;
    public HashMap cache;

    @Override
    public void V() {
        this.F = true;
        this.clearCache();
    }

    @Override
    public void Y() {
        this.F = true;
        BatteryHelper batteryHelper = helper;
        if (batteryHelper == null) {
            g.b("br");
            throw null;
        } else {
            if (((PowerManager) batteryHelper.powerManager.getValue()).isIgnoringBatteryOptimizations(batteryHelper.packageName)) {
                Button button = actionButton;
                if (button == null) {
                    g.b("bt");
                    throw null;
                }

                button.setText("前往本应用设置页面");
            }

        }
    }

    @Override
    public void a(Context context) {
        if (context != null) {
            super.a(context);
            // The helper is made at attach, so onClick and resume rely on the fragment being
            // attached first.
            BatteryHelper batteryHelper = new BatteryHelper(context);
            this.helper = batteryHelper;
        } else {
            g.a("context");
            throw null;
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater != null) {
            View root = inflater.inflate(R.layout.fragment_keepalive, container, false);
            View button = root.findViewById(R.id.help);
            ((Button) button).setOnClickListener(this);
            g.a(button, "root.findViewById<Button\u2026pAliveFragment)\n        }");
            // Saved so the resume step can change the button text.
            actionButton = (Button) button;
            return root;
        } else {
            g.a("inflater");
            throw null;
        }
    }

    @Override
    @SuppressLint({"BatteryLife"})
    public void onClick(View v) {
        if (v != null) {
            if (v.getId() != R.id.help) {
                return;
            }

            BatteryHelper batteryHelper = helper;
            if (batteryHelper == null) {
                g.b("br");
                throw null;
            }

            // Without the exemption the system request dialog is opened; otherwise the app details
            // page is opened.
            if (!((PowerManager) batteryHelper.powerManager.getValue()).isIgnoringBatteryOptimizations(batteryHelper.packageName)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                    intent.setData(Uri.parse("package:" + batteryHelper.packageName));
                    batteryHelper.context.startActivity(intent);
                } catch (Exception e) {
                    LogKt.appendLog(e.getMessage());
                    AppConfig.INSTANCE.toast("操作失败");
                }
            } else {
                try {
                    Intent intent = new Intent();
                    // 268435456 is FLAG_ACTIVITY_NEW_TASK, needed because the helper's context may
                    // not be an activity.
                    intent.setFlags(268435456);
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", batteryHelper.packageName, (String)null));
                    batteryHelper.context.startActivity(intent);
                } catch (Exception e) {
                    LogKt.appendLog(e.getMessage());
                    AppConfig.INSTANCE.toast("跳转失败，请手动前往设置");
                }
            }

        }
    }

    public void clearCache() {
        HashMap map = this.cache;
        if (map != null) {
            map.clear();
        }

    }
}
