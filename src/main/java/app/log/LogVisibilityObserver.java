/*
 * LiveData observer that shows the given TextView on true and on false makes it INVISIBLE, which
 * keeps its layout space.
 */
package app.log;

import androidx.lifecycle.Observer;

import android.view.View;
import android.widget.TextView;

public final class LogVisibilityObserver implements Observer<Boolean> {
    public final TextView view;

    @Override
    public void onChanged(Boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public LogVisibilityObserver(TextView view) {
        this.view = view;
    }
}
