package dc.xyn.auto.ad;

import android.view.MotionEvent;
import android.view.View;

import app.ads.AdManager;

import dc.xyn.auto.R;
import dc.xyn.auto.base.FloatView;
import dc.xyn.auto.main.DroidApplication;

/**
 * The ad-page marker: a small window dragged over other apps. A double tap on it records the page
 * on screen as an ad page, with the marker's centre as the place to tap.
 */
public final class AdLocatorFloatView extends FloatView implements View.OnTouchListener {
    /**
     * Read and set only inside the synchronized accessors below.
     */
    private static AdLocatorFloatView instance;

    /**
     * Each ACTION_DOWN moves thisClickDown into lastClickDown. On the first tap lastClickDown is
     * still 0, so the gap is far above 350 ms and nothing is marked.
     */
    public long lastClickDown;
    public long thisClickDown;
    /**
     * Scratch array that getLocationOnScreen fills each time a page is marked.
     */
    public final int[] xy = new int[2];

    public AdLocatorFloatView() {
        super(R.layout.content_float_view_ad_locator);
    }

    /** The one marker, made on first use. */
    public static synchronized AdLocatorFloatView getInstance() {
        if (instance == null) {
            instance = new AdLocatorFloatView();
        }
        return instance;
    }

    /** The marker if one was made, without making one. */
    public static synchronized AdLocatorFloatView currentView() {
        return instance;
    }

    @Override
    public void onViewCreated(View view) {
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The centre follows the finger; x and y count from the middle of the screen.
                getLp().x = (int) event.getRawX() - DroidApplication.getInstance().getPortraitWidth() / 2;
                getLp().y = (int) event.getRawY() - DroidApplication.getInstance().getPortraitHeight() / 2;
                getWm().updateViewLayout(getLayout(), getLp());
                return true;
            case MotionEvent.ACTION_DOWN:
                lastClickDown = thisClickDown;
                thisClickDown = System.currentTimeMillis();
                return true;
            case MotionEvent.ACTION_UP:
                // A second tap within 350 ms of the previous down marks the page.
                if (System.currentTimeMillis() - lastClickDown < 350) {
                    getLayout().getLocationOnScreen(xy);
                    // Centre of the marker: a layout 100 px wide at screen x 200 gives x 250.
                    int x = xy[0] + getLayout().getWidth() / 2;
                    int y = xy[1] + getLayout().getHeight() / 2;
                    // The lookups run on AdManager's own thread.
                    AdManager.INSTANCE.markAdPage(x, y);
                }
                return true;
            default:
                // Other actions are not consumed.
                return false;
        }
    }
}
