/*
 * Runnable that tells the host's label adapter its whole data set changed, so every row is
 * redrawn.
 */
package app.trigger;

public final class ReloadRunnable implements Runnable {

    public final TriggerLabelUpdater host;

    public ReloadRunnable(TriggerLabelUpdater triggerLabelUpdater) {
        this.host = triggerLabelUpdater;
    }

    @Override
    public final void run() {
        this.host.labels.adapter.notifyDataSetChanged();
    }
}
