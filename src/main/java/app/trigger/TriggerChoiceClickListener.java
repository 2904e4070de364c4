/*
 * Asks which condition should trigger a task. It shows a single-choice dialog of thirteen trigger
 * kinds, and the chosen item goes to a TriggerOptionClickListener along with the activity, the
 * task name and a TriggerChoiceCallback wrapping this listener.
 */
package app.trigger;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog.AppAlertDialog;
import dc.xyn.auto.R;

public final class TriggerChoiceClickListener implements DialogInterface.OnClickListener {

    public final ScriptListFragment owner;

    public final String taskName;

    public TriggerChoiceClickListener(ScriptListFragment scriptListFragment, String taskName) {
        this.owner = scriptListFragment;
        this.taskName = taskName;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        FragmentActivity activity = this.owner.getActivity();
        String str = this.taskName;
        // The callback is created before the checks, so it exists even when no dialog is shown.
        TriggerChoiceCallback callback = new TriggerChoiceCallback(this);
        // A null task name throws a NullPointerException, while a null activity just returns
        // without showing anything.
        if (str != null) {
            if (activity != null) {
                AppAlertDialog appAlertDialog = new AppAlertDialog(activity);
                // The labels cover notifications, screen lock, plugging and unplugging the
                // charger, battery reaching a percentage up or down, boot, Wifi and Bluetooth
                // connect and disconnect, key presses and log lines. The selection listener
                // receives the chosen item's position, so the order of this array is what it sees.
                // With -1 no item is preselected, and the only button is a cancel-labelled one
                // whose listener does nothing.
                appAlertDialog.setTitle("请选择脚本触发条件")
                        .setIcon(R.mipmap.ic_launcher).setPositiveButton(R.string.cancel, NoopClickListener.INSTANCE)
                        .setSingleChoiceItems(new String[]{
                                "收到特定通知时",
                                "锁屏时",
                                "连接充电器时",
                                "拔除充电器时",
                                "充电到某百分比",
                                "掉电到某百分比",
                                "开机时",
                                "Wifi连接时",
                                "Wifi断开时",
                                "蓝牙连接时",
                                "蓝牙断开时",
                                "按下某按键时",
                                "收到特定日志时"
                        }, -1, new TriggerOptionClickListener(activity, str, callback)).show();
            }
        } else {
            throw null;
        }
    }
}
