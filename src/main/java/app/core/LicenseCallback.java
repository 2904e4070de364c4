package app.core;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Calendar;

import javax.crypto.KeyGenerator;
import javax.security.auth.x500.X500Principal;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import unnamed.PurchaseStatusRunnable;

public final class LicenseCallback implements Callback {
    public final LicenseCheckClickListener owner;
    public final String licenseCode;

    @Override
    public void onFailure(Call p0, IOException e) {
        // 网络通信异常
        AppConfig.INSTANCE.getMainHandler().post(new NetworkErrorRunnable(this));
    }

    @Override
    public void onResponse(Call p0, Response res) {

        // 服务器响应成功处理方法

        try {
            ResponseBody body = res.body();
            // 获取服务器相应码
            String responseText = body.string();
            Object code = (new JSONObject(responseText)).opt("c");
            if (code == null) {
                // 响应中没有校验码
                AppConfig.INSTANCE.getMainHandler().post(new PurchaseStatusRunnable(0, this));
            } else {
                // 由 LicenseManager 的数值计算期望的校验码
                int seed = LicenseManager.INSTANCE.getKey();
                seed = seed % 1000 * 911 + LicenseManager.INSTANCE.getKey() / 1000 * 191 + LicenseManager.INSTANCE.getKey() * 119;
                while (seed > 1000000) {
                    seed = seed / 1000000 + seed % 1000000;
                }

                // 判断验证码是否正确
                if (code.toString().equals(String.valueOf(seed))) {
                    Calendar now = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    end.add(1, 25);
                    KeyGenerator kg = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

                    // 激活码保质期25年
                    KeyGenParameterSpec parameterSpec = (new KeyGenParameterSpec.Builder("dc_auto_droid_pro_key", 3))
                            .setCertificateSubject(new X500Principal("CN = DC AUTO DROID"))
                            .setCertificateSerialNumber(BigInteger.ONE)
                            .setKeySize(256)
                            .setKeyValidityEnd(end.getTime())
                            .setKeyValidityStart(now.getTime())
                            .setBlockModes("GCM")
                            .setEncryptionPaddings("NoPadding")
                            .setRandomizedEncryptionRequired(false)
                            .build();
                    kg.init(parameterSpec);
                    kg.generateKey();
                    // 存储激活码信息
                    AppConfig.INSTANCE.getSharedPrefs().edit().putString("PREF_D", licenseCode).apply();
                    // 解锁功能

                    LicenseManager.INSTANCE.setProUnlocked(true);
                    AppConfig.INSTANCE.getMainHandler().post(new PurchaseStatusRunnable(1, this));
                } else {
                    // 校验码不匹配
                    AppConfig.INSTANCE.getMainHandler().post(new PurchaseStatusRunnable(2, this));
                }

            }
        } catch (Exception e1) {
            // 处理过程中出现异常
            AppConfig.INSTANCE.getMainHandler().post(new PurchaseStatusRunnable(3, this));
        }
    }

    public LicenseCallback(LicenseCheckClickListener owner, String licenseCode) {
        this.owner = owner;
        this.licenseCode = licenseCode;
    }
}
