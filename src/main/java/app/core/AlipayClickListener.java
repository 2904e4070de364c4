package app.core;

import android.content.Intent;
import android.view.View;

import app.dialog.AppAlertDialog;

public final class AlipayClickListener implements View.OnClickListener {
    public final PurchaseClickListener purchaseListener;

    // 定义支付宝购买功能

    @Override
    public final void onClick(View view) {

        // 定义跳转支付宝APP的点击事件
        try {
            // 二维码链接
            String qrStr = "alipayqr://platformapi/startapp?saId=10000007&clientVersion=10.1.22&qrcode=HTTPS%3A%2F%2FQR.ALIPAY.COM%2FPAYMENT_CODE_PLACEHOLDER%3F_s%3Dweb-other&_t=" + System.currentTimeMillis();
            // 1 即 Intent.URI_INTENT_SCHEME
            Intent intent = Intent.parseUri(qrStr, 1);
            // 设置这个意图对一个新任务有效; 要求你使用系统分配的新的任务安置目标活动
            intent.setFlags(268435456);
            purchaseListener.activity.startActivity(intent);

        } catch (Exception e) {
            AppAlertDialog.AppAlertDialogFactory.showDialog$default(AppAlertDialog.helper, purchaseListener.activity, "跳转失败，请大侠手动打开支付宝吧～", null, 0, null, null, 60);
        }
    }


    public AlipayClickListener(PurchaseClickListener listener) {
        this.purchaseListener = listener;
    }
}
