package dc.xyn.auto.base;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import dc.xyn.auto.main.DroidApplication;

/**
 * Base of the app's floating windows: inflates one layout with the application context and adds
 * it to or removes it from the window manager as an overlay.
 */
public abstract class FloatView {
    public final View layout;
    public final WindowManager wm;
    public final WindowManager.LayoutParams lp;

    public FloatView(int layoutRes) {
        DroidApplication application = DroidApplication.getInstance();
        this.wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        // Wrap-content overlay. TYPE_APPLICATION_OVERLAY is used from Android O, TYPE_PHONE before
        // it. FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
        this.lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Inflated with no parent, so isOn() is false until the layout is added.
        this.layout = LayoutInflater.from(application).inflate(layoutRes, null);
        // This runs before the subclass constructor body and its field initializers, so it may
        // only set fields that have no initializer.
        onViewCreated(this.layout);
    }

    public final View getLayout() {
        return layout;
    }

    public final WindowManager getWm() {
        return wm;
    }

    public final WindowManager.LayoutParams getLp() {
        return lp;
    }

    /**
     * Reads the layout's attachment to a window itself (the window manager gives it a parent as
     * soon as it is added), so a subclass that adds the layout on its own is seen as on as well.
     */
    public final boolean isOn() {
        return layout.getParent() != null;
    }

    public void addWindow() {
        // The check makes repeated calls do nothing instead of adding the same view twice.
        if (!isOn()) {
            wm.addView(layout, lp);
        }
    }

    public void removeWindow() {
        if (isOn()) {
            // Removed at once, so isOn() is false as soon as this returns.
            wm.removeViewImmediate(layout);
        }
    }

    /** Called once from the constructor with the inflated layout. */
    public abstract void onViewCreated(View view);
}
