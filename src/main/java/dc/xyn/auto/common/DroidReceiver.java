package dc.xyn.auto.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.auto.core.service.ServiceEnabler;
import app.auto.core.task.TaskRunner;
import app.auto.core.task.TaskStore;
import app.auto.core.util.PerformRunnable;
import app.auto.core.util.PerformUtils;

import java.util.Iterator;

/**
 * Dispatches boot and DC_AUTO_* broadcasts; a null intent, a null action or an unknown action is
 * ignored.
 */
public final class DroidReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) return;

        String action = intent.getAction();
        if(action == null) return;
        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED : {
                // Service state is refreshed before any boot task is run.
                ServiceEnabler.refresh$default(ServiceEnabler.INSTANCE, false, null, 3);
                Iterator<String> it = TaskStore.INSTANCE.getBootTasks().iterator();
                while (it.hasNext()) {
                    String next = it.next();
                    TaskRunner.INSTANCE.runTask(next);
                }
                break;
            }
            case "DC_AUTO_ENABLE_SERVICE": {
                ServiceEnabler enabler = ServiceEnabler.INSTANCE;
                // A null context ends with a NullPointerException before enabling.
                if(context == null) {
                    throw null;
                }
                enabler.enable(context);
                break;
            }
            case "DC_AUTO_PUSH": {
                // A missing task-name extra yields null, which is passed on unchecked.
                String stringExtra = intent.getStringExtra("DC_AUTO_KEY_TASK_NAME");
                TaskRunner.INSTANCE.pushTask(stringExtra);
                break;
            }
            case "DC_AUTO_TIMEOUT": {
                String stringExtra2 = intent.getStringExtra("DC_AUTO_KEY_TASK_NAME");
                TaskRunner.INSTANCE.onTaskTimeout(stringExtra2);
                break;
            }
            case "DC_AUTO_RUN": {
                String stringExtra3 = intent.getStringExtra("DC_AUTO_KEY_TASK_NAME");
                TaskRunner.INSTANCE.runTask(stringExtra3);
                break;
            }
            case "DC_AUTO_PERFORM": {
                // The work is posted to the shared handler instead of running inside onReceive.
                PerformUtils.INSTANCE.getHandler().post(new PerformRunnable(intent));
                break;
            }
        }
    }
}
