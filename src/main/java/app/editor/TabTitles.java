package app.editor;

import dc.xyn.auto.R;

/**
 * 编辑界面标签页标题
 */
public final class TabTitles {

    public static final Integer[] tabTitleIds;

    static {
        // The order here fixes the tab order: script, output, help.
        tabTitleIds = new Integer[]{R.string.script_window_title, R.string.output_title, R.string.help_title};
    }
}
