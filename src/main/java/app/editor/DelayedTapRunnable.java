package app.editor;

import app.trigger.TouchInjector;

/**
 * 延迟点击事件
 */
public final class DelayedTapRunnable implements Runnable {
    /**
     * time is passed to clickAt as the press duration in milliseconds.
     */
    public final int x;
    public final int y;
    public final long time;

    @Override
    public final void run() {
        TouchInjector.INSTANCE.clickAt(x, y, time, false);
    }

    /**
     * listener is not kept.
     */
    public DelayedTapRunnable(RecordTouchListener listener, int x, int y, long time) {
        this.x = x;
        this.y = y;
        this.time = time;
    }
}
