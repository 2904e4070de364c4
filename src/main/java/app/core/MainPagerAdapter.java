package app.core;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ads.AdListFragment;
import app.trigger.ScriptListFragment;

public final class MainPagerAdapter extends FragmentPagerAdapter {
    public final Context appContext;
    public AdListFragment firstPage;
    public final FragmentManager fragmentManager;
    public ScriptListFragment secondPage;

    public final AdListFragment getFirstPage() {
        AdListFragment firstPage = this.firstPage;
        if (firstPage != null) {
            return firstPage;
        }
        this.firstPage = new AdListFragment();
        return this.firstPage;
    }

    public final ScriptListFragment getSecondPage() {
        ScriptListFragment secondPage = this.secondPage;
        if (secondPage != null) {
            return secondPage;
        }
        this.secondPage = new ScriptListFragment();
        return this.secondPage;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment page;
        switch(position) {
            case 0:
                page = AppConfig.INSTANCE.isFunctionMain() ? this.getSecondPage() : this.getFirstPage();
                break;
            case 1:
                page = AppConfig.INSTANCE.isFunctionMain() ? this.getFirstPage() : this.getSecondPage();
                break;
            default:
                throw rethrow(new Exception("no fragment for index " + position));
        }

        return page;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        switch(position) {
            case 0:
                Resources resources = this.appContext.getResources();

                int resId;
                if (AppConfig.INSTANCE.isFunctionMain()) {
                    resId = TitleResIds.titleIds[0];
                } else {
                    resId = TitleResIds.titleIds[1];
                }

                title = resources.getString(resId);
                break;
            case 1:
                resources = this.appContext.getResources();

                if (AppConfig.INSTANCE.isFunctionMain()) {
                    resId = TitleResIds.titleIds[1];
                } else {
                    resId = TitleResIds.titleIds[0];
                }

                title = resources.getString(resId);
                break;
            default:
                throw rethrow(new Exception("no fragment for index " + position));
        }

        return title;
    }

    public MainPagerAdapter(Context appContext, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.appContext = appContext;
        this.fragmentManager = fm;
    }

    // 抛出受检异常而无需声明
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
