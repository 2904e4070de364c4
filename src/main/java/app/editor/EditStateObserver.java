package app.editor;

/**
 * 编辑器编辑状态监听器
 */
public final class EditStateObserver implements androidx.lifecycle.Observer<Object> {

    public final EditFragment editFragment;

    @Override
    public void onChanged(Object state) {
        // A null state means no script is running: Run is shown and Stop is hidden. Any non-null
        // string means running.
        if ((String) state == null) {
            // Each button is disabled before it is hidden and shown before it is enabled; 4 is
            // INVISIBLE and 0 is VISIBLE.
            EditFragment.getBtnStop(editFragment).setEnabled(false);
            EditFragment.getBtnStop(editFragment).setVisibility(4);
            EditFragment.getBtnRun(editFragment).setVisibility(0);
            EditFragment.getBtnRun(editFragment).setEnabled(true);
        } else {
            EditFragment.getBtnRun(editFragment).setEnabled(false);
            EditFragment.getBtnRun(editFragment).setVisibility(4);
            EditFragment.getBtnStop(editFragment).setVisibility(0);
            EditFragment.getBtnStop(editFragment).setEnabled(true);
        }

    }

    public EditStateObserver(EditFragment editFragment) {
        this.editFragment = editFragment;
    }
}
