/*
 * Shows a donation screen whose QR code image opens a payment app through an intent deep link when
 * tapped. Failures in parsing or starting that intent are caught and answered with a toast asking
 * the user to open the app by hand. The cache map is cleared whenever the view is destroyed.
 */
package dc.xyn.auto.donate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.core.AppConfig;

import dc.xyn.auto.R;

import java.util.HashMap;

public final class DonateFragment extends Fragment implements View.OnClickListener {
    public HashMap cache;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater != null) {
            // Inflated without attaching to the container, because the fragment framework adds the
            // returned view itself.
            View root = inflater.inflate(R.layout.fragment_donate, container, false);

            root.findViewById(R.id.alipay_qrcode).setOnClickListener(this);
            return root;
        } else {
            throw null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.alipay_qrcode) {
                try {
                    Context cx = this.getContext();
                    // Without an attached context the tap does nothing.
                    if (cx != null) {
                        // The current time in milliseconds is appended as the last query
                        // parameter, so every tap builds a distinct link.
                        String qrcodeUrl = "alipayqr://platformapi/startapp?saId=10000007&clientVersion=10.1.22&qrcode=HTTPS%3A%2F%2FQR.ALIPAY.COM%2FDONATE_CODE_PLACEHOLDER%3F_s%3Dweb-other&_t=" + System.currentTimeMillis();

                        // Parsing can throw for a malformed link, and startActivity throws when no
                        // app handles it; both land in the catch below.
                        Intent intent = Intent.parseUri(qrcodeUrl, Intent.URI_INTENT_SCHEME);
                        // NEW_TASK lets the payment app start in its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        cx.startActivity(intent);
                    }
                } catch (Exception e) {
                    AppConfig.INSTANCE.toast("跳转失败，请大侠手动打开支付宝吧～");
                }
                return;
            }
        }

    }

    /**
     * Empties the cache map when one has been assigned; a null map is left alone.
     */
    public void clearCache() {
        HashMap map = this.cache;
        if (map != null) {
            map.clear();
        }

    }
}
