package app.editor;

import a.l.a.y;

import android.content.Context;

import dc.xyn.auto.help.HelpFragment;
import dc.xyn.auto.log.LogFragment;

/**
 * 编辑界面的标签页适配器
 */
public final class ScriptPagerAdapter extends y {

    public final EditFragment editFragment;
    public final Context context;
    public final LogFragment logFragment;
    public final HelpFragment helpFragment;

    @Override
    public CharSequence a(int position) {
        // position must lie in 0 to 2, matching the tabTitleIds entries.
        return (CharSequence) this.context.getResources().getString(TabTitles.tabTitleIds[position].intValue());
    }

    @Override
    public int a() {
        // The tab count follows the title array, so adding a title adds a tab.
        return TabTitles.tabTitleIds.length;
    }

    public ScriptPagerAdapter(EditFragment editFragment, Context context, a.l.a.m fm) {
        // Mode 1 is passed to the superclass before the null checks; a null argument ends in a
        // NullPointerException after being reported.
        super(fm, 1);
        if (editFragment == null) {
            d.c.b.g.a("editFragment");
            throw null;
        } else if (context == null) {
            d.c.b.g.a("context");
            throw null;
        } else if (fm == null) {
            d.c.b.g.a("fm");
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
