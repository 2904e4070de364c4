package app.editor;

import app.trigger.TouchInjector;

public final class ScrollRunnable implements Runnable {

    /**
     * Flat pairs x0, y0, x1, y1, ...
     */
    public final int[] coordinates;
    public final long timestamp;

    @Override
    public final void run() {
        // Replays the recorded swipe path, using the timestamp as the duration.
        TouchInjector.INSTANCE.scrollThrough(coordinates, timestamp, false);
    }

    public ScrollRunnable(int[] coordinates, long timestamp) {
        this.coordinates = coordinates;
        this.timestamp = timestamp;
    }
}
