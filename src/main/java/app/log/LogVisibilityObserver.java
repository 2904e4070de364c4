package app.log;

import a.n.q;

import android.view.View;
import android.widget.TextView;

/**
 * Shows the log text view when the observed value is true, otherwise hides it while keeping its
 * layout space.
 */
public final class LogVisibilityObserver<T> implements q {
    public final TextView view;

    @Override
    public void a(Object o) {
        Boolean visible = (Boolean) o;
        TextView textView = view;
        textView.setVisibility(visible.booleanValue() ? View.VISIBLE : View.INVISIBLE);
    }

    public LogVisibilityObserver(TextView view) {
        this.view = view;
    }
}
