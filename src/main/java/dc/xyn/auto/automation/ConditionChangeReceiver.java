/*
 * Moves each non-null broadcast intent off onReceive by posting a ConditionActionRunnable to the
 * work handler. The state fields are static, so the instance getters and setters all read and
 * write one shared copy.
 */
package dc.xyn.auto.automation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppConfig;
import app.trigger.ConditionActionRunnable;

public final class ConditionChangeReceiver extends BroadcastReceiver {
    public final static ConditionChangeReceiver instance = new ConditionChangeReceiver();

    /**
     * Both last values start at -1 until a setter stores one.
     */
    public static int lastState = -1;
    public static int lastMode = -1;
    public static boolean enabled = true;

    public final int getLastState() {
        return lastState;
    }

    public final int getLastMode() {
        return lastMode;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;

        // The intent is handled later on the work handler's thread, so onReceive returns at once.
        AppConfig.INSTANCE.getWorkHandler().post(new ConditionActionRunnable(intent));
    }

    public final void setLastState(int lastState) {
        ConditionChangeReceiver.lastState = lastState;
    }

    public final void setLastMode(int lastMode) {
        ConditionChangeReceiver.lastMode = lastMode;
    }

    public final void setEnabled(boolean enabled) {
        ConditionChangeReceiver.enabled = enabled;
    }
}
