package app.core;

import dc.xyn.auto.R;

public final class TitleResIds {
    // 页面标题的字符串资源ID
    public static final Integer[] titleIds;

    // 初始化
    static {
        titleIds = new Integer[]{R.string.tab_script, R.string.tab_ad_skip};
    }

}
