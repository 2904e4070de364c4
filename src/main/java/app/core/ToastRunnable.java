/*
 * Shows the given message as a short toast using the application context; AppConfig.toast posts it
 * to the main looper.
 */
package app.core;

import android.widget.Toast;

import dc.xyn.auto.main.DroidApplication;

public final class ToastRunnable implements Runnable {
    public final String msg;

    @Override
    public final void run() {
        Toast.makeText(DroidApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public ToastRunnable(String msg) {
        this.msg = msg;
    }
}
