/*
 * Touch handler for the view-locator floating window: dragging moves the window with the finger,
 * each release shows the window centre's screen coordinates, and a release soon after the previous
 * press queues a LocationLogTask for that point.
 */
package app.trigger;

import android.view.MotionEvent;
import android.view.View;

import app.core.AppConfig;
import dc.xyn.auto.automation.ViewLocatorFloatView;
import dc.xyn.auto.main.DroidApplication;

public final class LocatorTouchListener implements View.OnTouchListener {
    public final ViewLocatorFloatView floatView;

    public LocatorTouchListener(ViewLocatorFloatView viewLocatorFloatView) {
        this.floatView = viewLocatorFloatView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            // Raw touch point minus half the portrait size; for example, a touch at x 540 on a
            // 1080-wide portrait gives x 0.
            this.floatView.getLp().x = rawX - DroidApplication.getInstance().getPortraitWidth() / 2;
            this.floatView.getLp().y = rawY - DroidApplication.getInstance().getPortraitHeight() / 2;
            this.floatView.getWm().updateViewLayout(this.floatView.getLayout(), this.floatView.getLp());
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The prior press time is kept so that the release can measure against it.
            this.floatView.lastClickDown = this.floatView.thisClickDown;
            this.floatView.thisClickDown = System.currentTimeMillis();
            return true;
        } else if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        } else {
            this.floatView.getLayout().getLocationOnScreen(this.floatView.xy);
            // Centre of the floating layout in screen pixels, from its top-left location plus half
            // its size.
            int x = this.floatView.xy[0] + (this.floatView.getLayout().getWidth() / 2);
            int y = this.floatView.xy[1] + (this.floatView.getLayout().getHeight() / 2);
            this.floatView.mTextView.setText("(" + x + ", " + y + ")");
            // lastClickDown is the press before this gesture, so downs at 1000 and 1200 ms with a
            // release at 1250 give 250, under 350, and the point is logged.
            if (System.currentTimeMillis() - this.floatView.lastClickDown < 350) {
                AppConfig.INSTANCE.getWorkHandler().post(new LocationLogTask(x, y));
            }
            return true;
        }
    }
}
