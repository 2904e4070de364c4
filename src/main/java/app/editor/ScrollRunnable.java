package app.editor;

import app.trigger.TouchInjector;

public final class ScrollRunnable implements Runnable {

    /**
     * Flat pairs x0, y0, x1, y1, ...
     */
    public final int[] coordinates;
    public final long duration;

    @Override
    public final void run() {
        // Replays the recorded swipe path over the recorded duration.
        TouchInjector.INSTANCE.scrollThrough(coordinates, duration, false);
    }

    public ScrollRunnable(int[] coordinates, long duration) {
        this.coordinates = coordinates;
        this.duration = duration;
    }
}
