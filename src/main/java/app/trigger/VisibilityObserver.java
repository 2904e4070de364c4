/*
 * Shows the view while the observed task string is non-null. When it is null, the view is set to
 * INVISIBLE, which still keeps its layout space.
 */
package app.trigger;

import android.view.View;

import androidx.lifecycle.Observer;

public final class VisibilityObserver implements Observer<String> {
    public final View view;

    @Override
    public void onChanged(String task) {
        this.view.setVisibility(task != null ? View.VISIBLE : View.INVISIBLE);
    }

    public VisibilityObserver(View view) {
        this.view = view;
    }
}
