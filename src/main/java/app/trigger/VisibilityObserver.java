package app.trigger;

import android.view.View;

/**
 * Shows the view for any non-null string value; null makes it INVISIBLE, so it keeps its layout
 * space.
 */
public final class VisibilityObserver<T> implements a.n.q {
    public final View view;

    @Override // a.n.q
    public void a(Object o) {
        String str = (String) o;
        this.view.setVisibility(str != null ? 0 : 4);
    }

    public VisibilityObserver(View view) {
        this.view = view;
    }
}
