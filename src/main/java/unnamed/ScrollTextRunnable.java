/*
 * Shared Runnables for the log views held by LogKt: TEXT_UPDATER puts the text from takeLogText
 * into the log TextView, and SCROLL_DOWNER scrolls the log ScrollView to its bottom. Any other
 * kind throws a NullPointerException.
 */
package unnamed;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.log.LogKt;

public final class ScrollTextRunnable implements Runnable {
    public final int kind;
    public static final ScrollTextRunnable TEXT_UPDATER = new ScrollTextRunnable(0);
    public static final ScrollTextRunnable SCROLL_DOWNER = new ScrollTextRunnable(1);


    @Override
    public final void run() {
        TextView logView;
        ScrollView logScrollView;
        switch (kind) {
            case 0:
                logView = LogKt.getLogView();
                // The view can be null, and then the step is skipped; takeLogText is called only
                // when a view exists.
                if ((logView != null)) {
                    logView.setText(LogKt.takeLogText());
                }
                break;
            case 1:
                logScrollView = LogKt.getLogScrollView();
                if ((logScrollView != null)) {
                    logScrollView.fullScroll(View.FOCUS_DOWN);
                }
                break;
            default:
                throw null;
        }
    }

    public ScrollTextRunnable(int kind) {
        this.kind = kind;
    }


}
