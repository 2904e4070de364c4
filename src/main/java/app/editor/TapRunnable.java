package app.editor;

import app.trigger.TouchInjector;

public final class TapRunnable implements Runnable {

    public final int x;
    public final int y;
    public final long time;

    @Override
    public final void run() {
        // Replays the recorded tap with the duration taken from the recording.
        TouchInjector.INSTANCE.clickAt(x, y, time, false);
    }

    public TapRunnable(int x, int y, long time) {
        this.x = x;
        this.y = y;
        this.time = time;
    }
}
