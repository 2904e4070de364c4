/*
 * Sets the scroll position of the stored LogFragment's scroll view; kinds other than 0 and 1 throw
 * a NullPointerException.
 */
package unnamed;

import android.view.View;

import dc.xyn.auto.log.LogFragment;

/**
 * Kind 0 restores the saved scroll offset, and kind 1 jumps to the bottom.
 */
public final class LogScrollRunnable implements Runnable {
    public final int          kind;
    public final LogFragment fragment;

    public LogScrollRunnable(int kind, LogFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (kind != 0) {
            if (kind == 1) {
                LogFragment.getScrollView(this.fragment).fullScroll(View.FOCUS_DOWN);
                return;
            }
            throw null;
        }
        LogFragment.getScrollView(this.fragment).setScrollY(LogFragment.savedScrollY);
        // With the shared offset reset to 0, a later restore without a new save goes to the top,
        // not the old position.
        LogFragment.savedScrollY = 0;
    }
}
