/*
 * Main-thread task that replaces the attached log view's text with the current buffer and clears
 * logDirty; with no view it does nothing and the flag stays set.
 */
package app.log;

import android.widget.TextView;

public final class LogTextUpdater implements Runnable {
    public static final LogTextUpdater INSTANCE = new LogTextUpdater();

    @Override
    public final void run() {
        TextView view = LogKt.getLogView();
        if (view != null) {
            view.setText(LogKt.takeLogText());
        }
    }
}
