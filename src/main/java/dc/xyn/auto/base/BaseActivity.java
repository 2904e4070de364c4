/*
 * Base for the app's activities: after the framework's onCreate it switches to the dark base theme
 * whenever app configuration reports dark mode.
 */
package dc.xyn.auto.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppConfig;

import dc.xyn.auto.R;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConfig.INSTANCE.isDarkMode()){
            setTheme(R.style.Theme_Base_Dark);
        }
    }
}
