/*
 * Runnable that looks up the views at a fixed screen point through ViewFinder, showing a toast
 * first only while AutoDroidService reports it is running.
 */
package app.trigger;

import app.core.AppConfig;
import dc.xyn.auto.main.AutoDroidService;

public final class LocationLogTask implements Runnable {
    public final int posX;
    public final int posY;

    public LocationLogTask(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    @Override
    public final void run() {
        if (AutoDroidService.isRunning()) {
            AppConfig.INSTANCE.toast("已记录此位置的View到日志中");
        }
        ViewFinder.INSTANCE.findViewListByXY(this.posX, this.posY, true);
    }
}
