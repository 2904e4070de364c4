package app.editor;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import dc.xyn.auto.help.HelpFragment;
import dc.xyn.auto.log.LogFragment;

/**
 * 编辑界面的标签页适配器
 */
public final class ScriptPagerAdapter extends FragmentPagerAdapter {

    public final EditFragment editFragment;
    public final Context context;
    public final LogFragment logFragment;
    public final HelpFragment helpFragment;

    @Override
    public CharSequence getPageTitle(int position) {
        // position must lie in 0 to 2, matching the tabTitleIds entries.
        return this.context.getResources().getString(TabTitles.tabTitleIds[position]);
    }

    @Override
    public int getCount() {
        // The tab count follows the title array, so adding a title adds a tab.
        return TabTitles.tabTitleIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Same order as tabTitleIds: script, output, help.
        switch (position) {
            case 0:
                return editFragment;
            case 1:
                return logFragment;
            default:
                return helpFragment;
        }
    }

    public ScriptPagerAdapter(EditFragment editFragment, Context context, FragmentManager fm) {
        // The behaviour is passed to the superclass before the null checks; a null argument ends
        // in a NullPointerException.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        if (editFragment == null) {
            throw null;
        } else if (context == null) {
            throw null;
        } else if (fm == null) {
            throw null;
        } else {
            this.editFragment = editFragment;
            this.context = context;
            // The log and help pages are created once per adapter and kept for its lifetime.
            this.logFragment = new LogFragment();
            this.helpFragment = new HelpFragment(false);
        }
    }
}
