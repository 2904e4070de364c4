/*
 * Editor screen for one task. The task name comes from the "DC_AUTO_KEY_TASK_NAME" intent extra,
 * or else from the name last saved under "PrefKeyEditTask", and a new extra overwrites that saved
 * name. A view pager shows script tabs from ScriptPagerAdapter, which shares one EditFragment.
 * Back with unsaved changes asks whether to save. Orientation changes toggle the toolbar and tabs
 * through a lazily built cache of views.
 */
package dc.xyn.auto.automation.edit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.core.AppConfig;
import app.editor.EditFragment;
import app.editor.ScriptPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import dc.xyn.auto.R;
import dc.xyn.auto.base.BaseActivity;

import java.util.HashMap;

import unnamed.EditActivityClickListener;

public final class EditActivity extends BaseActivity {

    public String taskName;
    public EditFragment editFragment;
    public HashMap viewCache;

    /**
     * Static accessor giving the EditFragment created in onCreate; it is null before onCreate
     * runs.
     */
    public static final EditFragment getEditFragment(EditActivity activity) {
        return activity.editFragment;
    }

    public static final void closeEditor(EditActivity activity) {
        // Goes through the back dispatcher, so any registered back callbacks get the event first.
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_edit);
        Intent intent = getIntent();
        //获得要编辑的任务名称
        taskName = intent.getStringExtra("DC_AUTO_KEY_TASK_NAME");
        // Without the extra, the name saved by an earlier open is used, and the string "null" if
        // none was saved.
        if (taskName == null) {
            String savedName = AppConfig.INSTANCE
                    .getSharedPrefs()
                    .getString("PrefKeyEditTask", "null");

            if (savedName == null) {
                // throw null raises a NullPointerException.
                throw null;
            }
            taskName = savedName;
        } else {
            // commit writes synchronously, so a later launch without the extra reopens this same
            // task; the lint warning about commit is suppressed above.
            AppConfig.INSTANCE.getSharedPrefs()
                    .edit()
                    .putString("PrefKeyEditTask", taskName)
                    .commit();
        }

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        // For a task named "demo" the title reads "AutoDroid: demo".
        toolbar.setTitle(new StringBuilder("AutoDroid: ").append(taskName).toString());


        ViewPager viewPager = findViewById(R.id.view_pager);

        editFragment = new EditFragment();
        FragmentManager fm = getSupportFragmentManager();
        ScriptPagerAdapter pagerAdapter = new ScriptPagerAdapter(editFragment, this, fm);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.edit_tab);
        tabLayout.setupWithViewPager(viewPager);
        // Selects page index 1 without animation; this must come after setAdapter so that page
        // exists.
        viewPager.setCurrentItem(1, false);
    }

    @Override
    public void onBackPressed() {
        // The fragment's modified flag decides between prompting and leaving straight away.
        if (editFragment.getModified()) {
            AlertDialog.Builder dialog;
            if (AppConfig.INSTANCE.isDarkMode()) {
                // The dialog theme follows the app's dark-mode setting.
                dialog = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog_Dark);
            } else {
                dialog = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog_Light);
            }
            dialog.setTitle("是否保存脚本?");
            dialog.setIcon(R.mipmap.ic_launcher);
            // Both buttons use EditActivityClickListener, told apart by 0 and 1, with this
            // activity passed in.
            dialog.setPositiveButton("保存", new EditActivityClickListener(0, this));
            dialog.setNegativeButton("退出", new EditActivityClickListener(1, this));
            dialog.create().show();

        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig == null) {
            throw null;
        } else {
            super.onConfigurationChanged(newConfig);
            // In landscape toolbar and tabs become GONE to give the editor room, and VISIBLE in
            // any other orientation.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Toolbar toolbar = (Toolbar) findCachedViewById(R.id.toolbar);
                toolbar.setVisibility(View.GONE);
                TabLayout tabLayout = (TabLayout) findCachedViewById(R.id.edit_tab);
                tabLayout.setVisibility(View.GONE);
            } else {
                Toolbar toolbar = (Toolbar) findCachedViewById(R.id.toolbar);
                toolbar.setVisibility(View.VISIBLE);
                TabLayout tabLayout = (TabLayout) findCachedViewById(R.id.edit_tab);
                tabLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Builds the map on first use and caches each id's view, so repeated orientation changes avoid
     * findViewById. For example, the first lookup of the toolbar calls findViewById and stores it,
     * and later lookups return the stored view. A null result is stored too but reads back as
     * null, so that id is searched again next time.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

}
