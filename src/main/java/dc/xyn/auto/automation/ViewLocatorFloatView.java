package dc.xyn.auto.automation;

import android.view.View;
import android.widget.TextView;

import app.trigger.LocatorTouchListener;

import dc.xyn.auto.R;
import dc.xyn.auto.base.FloatView;

/**
 * The editor's view locator: a small marker that can be dragged over other apps. It shows the
 * screen position of its centre, and a double tap logs the views found at that point.
 */
public final class ViewLocatorFloatView extends FloatView {
    /**
     * Read and set only inside the synchronized accessors.
     */
    private static ViewLocatorFloatView instance;

    /** Times of the previous and the latest touch down, for the double tap. */
    public long lastClickDown;
    public long thisClickDown;
    /** Scratch array for the marker's position on screen. */
    public final int[] xy = new int[2];
    /** Shows "(x, y)"; set from onViewCreated, so it has no initializer. */
    public TextView mTextView;

    public ViewLocatorFloatView() {
        super(R.layout.content_float_view_locator);
    }

    /** The one locator, made on first use. */
    public static synchronized ViewLocatorFloatView getInstance() {
        if (instance == null) {
            instance = new ViewLocatorFloatView();
        }
        return instance;
    }

    /** The locator if one was made, without making one. */
    public static synchronized ViewLocatorFloatView getInstanceOrNull() {
        return instance;
    }

    /**
     * Same as getInstanceOrNull, which takes the lock.
     */
    public static ViewLocatorFloatView currentView() {
        return getInstanceOrNull();
    }

    @Override
    public void onViewCreated(View view) {
        mTextView = view.findViewById(R.id.locator_xy);
        // Dragging and the double tap are handled by LocatorTouchListener, which is given this
        // locator.
        view.setOnTouchListener(new LocatorTouchListener(this));
    }
}
