package app.log;

import androidx.lifecycle.Observer;

import android.view.View;
import android.widget.TextView;

/**
 * Shows the log text view when the observed value is true, otherwise hides it while keeping its
 * layout space.
 */
public final class LogVisibilityObserver<T> implements Observer {
    public final TextView view;

    @Override
    public void onChanged(Object o) {
        Boolean visible = (Boolean) o;
        TextView textView = view;
        textView.setVisibility(visible.booleanValue() ? View.VISIBLE : View.INVISIBLE);
    }

    public LogVisibilityObserver(TextView view) {
        this.view = view;
    }
}
