package app.editor;

import android.view.View;

/**
 * 编辑器编辑状态监听器
 */
public final class EditStateObserver implements androidx.lifecycle.Observer<Object> {

    public final EditFragment editFragment;

    @Override
    public void onChanged(Object state) {
        // A null state means no script is running: Run is shown and Stop is hidden. Any non-null
        // string means running.
        if (state == null) {
            // Each button is disabled before it is hidden and shown before it is enabled.
            EditFragment.getBtnStop(editFragment).setEnabled(false);
            EditFragment.getBtnStop(editFragment).setVisibility(View.INVISIBLE);
            EditFragment.getBtnRun(editFragment).setVisibility(View.VISIBLE);
            EditFragment.getBtnRun(editFragment).setEnabled(true);
        } else {
            EditFragment.getBtnRun(editFragment).setEnabled(false);
            EditFragment.getBtnRun(editFragment).setVisibility(View.INVISIBLE);
            EditFragment.getBtnStop(editFragment).setVisibility(View.VISIBLE);
            EditFragment.getBtnStop(editFragment).setEnabled(true);
        }

    }

    public EditStateObserver(EditFragment editFragment) {
        this.editFragment = editFragment;
    }
}
