package app.core;

import android.app.Activity;
import android.view.View;

import app.dialog.AppAlertDialog;

import dc.xyn.auto.R;

public final class PurchaseClickListener implements View.OnClickListener {
    public final Activity activity;

    @Override
    public final void onClick(View view) {
        View contentView = activity.getLayoutInflater().inflate(R.layout.alipay, null);
        contentView.findViewById(R.id.alipay).setOnClickListener(new AlipayClickListener(this));
        // 弹出自定义的对话框
        new AppAlertDialog(activity).setTitle("购买解锁版").setView(contentView).show();

    }

    public PurchaseClickListener(Activity activity) {
        this.activity = activity;
    }
}
