package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

import app.dialog.AppAlertDialog;
import app.network.HttpHelper;

public final class LicenseCheckClickListener implements View.OnClickListener {
    public final EditText input;
    public final Activity activity;
    public final Button checkButton;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View v) {
        // 获取输入的激活码
        String code = input.getText().toString();
        if (code.length() >= 20 && code.length() <= 50) {
            // 激活码长度符合，开始向服务器做验证
            long touchTime = System.currentTimeMillis();
            long elapsedTime = touchTime - LicenseManager.INSTANCE.getCheckTime();
            if (elapsedTime <= LicenseManager.INSTANCE.getCheckInterval()) {
                // 请求过于频繁
                AppAlertDialog.AppAlertDialogFactory.showDialog$default(AppAlertDialog.helper, activity, "操作频繁，稍后再试试吧", null, 0, null, null, 60);
            } else {
                LicenseManager.INSTANCE.setCheckTime(touchTime);
                // 设置购买激活码按钮不可用
                Button checkBtn = checkButton;
                checkBtn.setEnabled(false);
                // 设置购买按钮显示内容
                Button checkBtn2 = checkButton;
                checkBtn2.setText("请稍等,正在查询");
                // 增加下次检测的最小时间间隔
                long nextInterval = LicenseManager.INSTANCE.getCheckInterval() + 1000;
                LicenseManager.INSTANCE.setCheckInterval(nextInterval);
                // key-value容器
                HashMap<String, String> map = new HashMap<String, String>();
                // 保存 LicenseManager 提供的数值
                map.put("i", (String.valueOf(LicenseManager.INSTANCE.getKey())));
                // 保存激活码
                map.put("d", code);
                // 保存app包名
                map.put("app", "dc.xyn.auto");
                // 保存手机硬件信息
                map.put("device", Build.FINGERPRINT);
                // 保存版本详情
                map.put("version", "4.1");
                map.put("versionCode", String.valueOf(69));
                // 向服务器发送消息
                HttpHelper.INSTANCE.post(AppConfig.INSTANCE.getProUrl(), map, new LicenseCallback(this, code));
            }
        }
    }


    public LicenseCheckClickListener(EditText input, Activity activity, Button checkButton, AlertDialog dialog) {
        this.input = input;
        this.activity = activity;
        this.checkButton = checkButton;
        this.dialog = dialog;
    }
}
