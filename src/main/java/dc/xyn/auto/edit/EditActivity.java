/*
 * Opens an editing screen for one named task. onCreate takes the name from the launching intent,
 * or else from the stored preference, and saves it back. It then builds the toolbar title, one
 * EditFragment and a tabbed pager that shows it. onBackPressed reads that fragment's modified
 * flag, so editFragment must already be assigned by onCreate.
 */
package dc.xyn.auto.edit;

import a.b.a.j;
import a.l.a.m;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.auto.core.data.Messages;
import app.auto.core.edit.EditFragment;
import app.auto.core.edit.EditPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import d.b.b.c_2;

import dc.xyn.auto.base.BaseActivity;

/**
 * Edit activity
 */
public final class EditActivity extends BaseActivity {

    public String taskName;
    /**
     * Created once in onCreate and shared with the pager adapter, so the back handler and the
     * pager work on the same fragment instance.
     */
    public EditFragment editFragment;

    /** Gives the dialog listeners access to the edit fragment. */
    public static final EditFragment getEditFragment(EditActivity activity) {
        EditFragment fragment = activity.editFragment;
        if(fragment == null) {
            c_2.b("editFragment");
        }

        return fragment;
    }

    /** Leaves the screen through the regular back handling. */
    public static final void stopEditing(EditActivity activity) {
        activity.e.a();
    }

    @Override
    public void onBackPressed() {
        EditFragment fragment = this.editFragment;
        if(fragment == null) {
            c_2.b("editFragment");
        }

        // Unsaved changes: ask whether to save the script before leaving
        if(fragment.modified) {
            // Picks one of two dialog themes according to the night mode setting, so the prompt
            // matches the app's current appearance.
            int themeId = Messages.instance.isNightMode()?2131820749:2131820748;
            j.a_2 dialog = new j.a_2(this, themeId);
            dialog.a_4.f = "\u662f\u5426\u4fdd\u5b58\u811a\u672c?";
            int icon = 2131623936;
            dialog.a_4.c = icon;
            // Both buttons get the same listener class with this activity, told apart only by the
            // first argument: 0 for the button stored in i/k, 1 for the one in o/q.
            unnamed.ExitDialogListener saveListener = new unnamed.ExitDialogListener(0, this);
            dialog.a_4.i = "\u4fdd\u5b58";
            dialog.a_4.k = saveListener;
            unnamed.ExitDialogListener exitListener = new unnamed.ExitDialogListener(1, this);
            dialog.a_4.o = "\u9000\u51fa";
            dialog.a_4.q = exitListener;
            dialog.a().show();
        } else {
            e.a();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131492892);
        // A launch without the extra falls back to the last edited task. The default is the
        // literal string "null", so a missing preference yields a task named "null".
        String name = this.getIntent().getStringExtra("DC_AUTO_KEY_TASK_NAME");
        if(name == null) {
            String storedName = Messages.instance.getPreferences().getString("PrefKeyEditTask", "null");
            if(storedName == null) {
                c_2.a();
            }

            name = storedName;
        }

        this.taskName = name;
        SharedPreferences.Editor editor = Messages.instance.getPreferences().edit();
        String currentName = this.taskName;
        if(currentName == null) {
            c_2.b("taskName");
        }

        // Writes the resolved name back so that a later launch without the extra reopens this same
        // task.
        editor.putString("PrefKeyEditTask", currentName).apply();
        View toolbarView = this.findViewById(2131296548);
        c_2.a(toolbarView, "findViewById<Toolbar>(R.id.toolbar)");
        Toolbar toolbar = (Toolbar)toolbarView;
        StringBuilder titleBuilder = (new StringBuilder()).append("AutoDroid: ");
        currentName = this.taskName;
        if(currentName == null) {
            c_2.b("taskName");
        }

        toolbar.setTitle(titleBuilder.append(currentName).toString());
        ViewPager viewPager = (ViewPager)this.findViewById(2131296387);
        currentName = this.taskName;
        if(currentName == null) {
            c_2.b("taskName");
        }

        this.editFragment = new EditFragment(currentName);
        EditFragment fragment = this.editFragment;
        if(fragment == null) {
            c_2.b("editFragment");
        }

        m fragmentManager = this.g();
        c_2.a(fragmentManager, "supportFragmentManager");
        // The adapter receives the fragment created just above rather than building its own, which
        // keeps the pager's page and editFragment the same object.
        EditPagerAdapter adapter = new EditPagerAdapter(fragment, this, fragmentManager);
        c_2.a(viewPager, "viewPager");
        viewPager.setAdapter(adapter);
        View tabView = this.findViewById(2131296386);
        c_2.a(tabView, "findViewById(R.id.edit_tab)");
        TabLayout tabLayout = (TabLayout)tabView;
        tabLayout.setupWithViewPager(viewPager);
        viewPager.a(1, false);
    }
}
