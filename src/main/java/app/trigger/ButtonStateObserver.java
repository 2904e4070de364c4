/*
 * Keeps the screenshot button in step with a running flag. While it is true, the button is
 * disabled and shows the tips text in grey; otherwise it is re-enabled with the normal label and
 * colour.
 */
package app.trigger;

import android.widget.Button;

import androidx.lifecycle.Observer;

import app.core.AppConfig;

import dc.xyn.auto.R;
import dc.xyn.auto.main.DroidApplication;

public final class ButtonStateObserver implements Observer<Boolean> {
    public final Button button;

    @Override
    public void onChanged(Boolean running) {
        // Each branch sets all three properties (enabled, text and colour), so the button never
        // keeps a mix of the two states.
        if (running) {
            this.button.setEnabled(false);
            this.button.setText(AppConfig.INSTANCE.getStringById(R.string.take_screenshot_tips));
            this.button.setTextColor(DroidApplication.getInstance().getResources().getColor(R.color.shallow_grey));
            return;
        }
        this.button.setEnabled(true);
        this.button.setText(AppConfig.INSTANCE.getStringById(R.string.take_screenshot));
        this.button.setTextColor(DroidApplication.getInstance().getResources().getColor(R.color.space_cadet));
    }

    public ButtonStateObserver(Button button) {
        this.button = button;
    }
}
