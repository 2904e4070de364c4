package app.core;

public final class TitleResIds {
    // 页面标题的字符串资源ID
    public static final Integer[] titleIds;

    // 初始化
    static {
        titleIds = new Integer[]{2131755120, 2131755119};
    }

}
