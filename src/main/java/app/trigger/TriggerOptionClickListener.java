/*
 * Dispatches the choice made in a trigger-type list dialog to the matching TriggerSettings action
 * for one script. The activity and refresh callback are passed on, and the dialog is then
 * dismissed.
 */
package app.trigger;

import android.app.Activity;
import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TriggerOptionClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    /**
     * Handed unchanged to each TriggerSettings action.
     */
    public final Function0<Unit> callback;
    public final String scriptName;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // which is the tapped item's position, so these cases must stay in the same order as the
        // dialog's item list: 0 goes to setNotificationKeyword, 6 to toggleBootComplete, 12 to
        // setLogcatKeywordDialog. Any other value, such as a button constant, matches no case and
        // only dismisses.
        switch (which) {
            case 0:
                TriggerSettings.setNotificationKeyword(TriggerSettings.INSTANCE, this.activity, this.scriptName, this.callback);
                break;
            case 1:
                TriggerSettings.toggleScreenOff(TriggerSettings.INSTANCE, this.activity, this.scriptName, this.callback);
                break;
            case 2:
                TriggerSettings.toggleBatteryCharge(TriggerSettings.INSTANCE, this.activity, this.scriptName, this.callback);
                break;
            case 3:
                TriggerSettings.toggleBatteryDischarge(TriggerSettings.INSTANCE, this.activity, this.scriptName, this.callback);
                break;
            case 4:
                TriggerSettings.setChargeLevel(TriggerSettings.INSTANCE, this.activity, this.scriptName, this.callback);
                break;
            case 5:
                TriggerSettings.setDischargeLevel(TriggerSettings.INSTANCE, this.activity, this.scriptName, this.callback);
                break;
            case 6:
                TriggerSettings.toggleBootComplete(TriggerSettings.INSTANCE, this.activity, this.scriptName, this.callback);
                break;
            case 7:
                TriggerSettings.toggleWifiConnect(TriggerSettings.INSTANCE, this.activity, this.scriptName, this.callback);
                break;
            case 8:
                TriggerSettings.toggleWifiDisconnect(TriggerSettings.INSTANCE, this.activity, this.scriptName, this.callback);
                break;
            case 9:
                TriggerSettings.toggleBluetoothConnect(TriggerSettings.INSTANCE, this.activity, this.scriptName, this.callback);
                break;
            case 10:
                TriggerSettings.toggleBluetoothDisconnect(TriggerSettings.INSTANCE, this.activity, this.scriptName, this.callback);
                break;
            case 11:
                TriggerSettings.setKeyPressTrigger(TriggerSettings.INSTANCE, this.activity, this.scriptName, this.callback);
                break;
            case 12:
                TriggerSettings.setLogcatKeywordDialog(TriggerSettings.INSTANCE, this.activity, this.scriptName, this.callback);
                break;
        }
        // Runs after every case, including unmatched values, so the list dialog always closes once
        // the chosen action has been started.
        dialogInterface.dismiss();
    }

    public TriggerOptionClickListener(Activity activity, String scriptName, Function0<Unit> callback) {
        this.activity = activity;
        this.scriptName = scriptName;
        this.callback = callback;
    }
}
