/*
 * Home screen holding a ViewPager of the two main pages with a tab bar. The adapter is built in
 * onAttach from the activity's fragment manager. The two page fragments are attached when this
 * view is created and detached when it is destroyed, so they follow this fragment's view. The
 * first time the home view is built it may show the accessibility prompt, and a preference records
 * that this has happened.
 */
package dc.xyn.auto.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.core.AppConfig;
import app.core.MainPagerAdapter;
import app.network.AccessibilityHelper;

import com.google.android.material.tabs.TabLayout;

import dc.xyn.auto.R;

import java.util.HashMap;

/**
 * 代表 APP 的主屏幕。
 */
@SuppressWarnings("CodeBlock2Expr")
public final class HomeFragment extends Fragment {
    // ====== 变量 ==============================================================
    /** 主页分页适配器 */
    public MainPagerAdapter pagerAdapter;
    /** 布局缓存 */
    public HashMap viewCache;

    // ====== 方法 ==============================================================
    // 系统回调 ---------------------
    @Override
    public void onAttach(Context context) {
        if (context == null) throw null;
        super.onAttach(context);
        // 创建分页适配器
        FragmentActivity activity = getActivity();
        if (activity == null) throw null;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The adapter is created here, before onCreateView, which reads pagerAdapter without a
        // null check. It uses the activity's manager, not a child manager, so the page fragments
        // belong to the activity.
        pagerAdapter = new MainPagerAdapter(context, fragmentManager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        if (inflater == null) throw null;
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        if (getContext() != null) {
            // 初始化控件
            ViewPager viewPager = root.findViewById(R.id.home_pager);

            // 添加所有碎片
            FragmentTransaction trans = null;
            // Detached pages are re-attached in one transaction that is opened only when at least
            // one page needs it. When both pages are already attached, nothing is committed.
            if (pagerAdapter.getItem(0).isDetached()) {
                trans = pagerAdapter.fragmentManager.beginTransaction();
                trans.attach(pagerAdapter.getItem(0));
            }
            if (pagerAdapter.getItem(1).isDetached()) {
                if (trans == null) trans = pagerAdapter.fragmentManager.beginTransaction();
                trans.attach(pagerAdapter.getItem(1));
            }
            // commitAllowingStateLoss lets the commit go ahead even after the activity's state has
            // been saved, but the change is lost if that saved state is later restored.
            if (trans != null) trans.commitAllowingStateLoss();
            // 显示页面
            viewPager.setAdapter(pagerAdapter);
            // 显示主页导航条
            ((TabLayout) root.findViewById(R.id.nav_tab)).setupWithViewPager(viewPager);
        }
        // 检查是否需要第一次显示无障碍提示
        if (AppConfig.INSTANCE.getSharedPrefs().getBoolean("PREF_IS_FIRST_OPEN_HOME", true)) {
            // isRunning also triggers the UpdateChecker checks. The dialog is shown only when the
            // service is off.
            if (!AutoDroidService.isRunning() && getContext() != null) {
                AccessibilityHelper.INSTANCE.showAccessibilityDialog(getContext());
            }
            // The flag is cleared whether or not the dialog was shown, so this check runs only
            // while the preference is unset or still true.
            AppConfig.INSTANCE.getSharedPrefs().edit().putBoolean("PREF_IS_FIRST_OPEN_HOME",
                    false).apply();
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (view == null) throw null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // 移除碎片
        FragmentTransaction trans = null;
        // Mirrors onCreateView: each still-attached page is detached in one lazily opened
        // transaction, before super.onDestroyView runs.
        if (!pagerAdapter.getItem(0).isDetached()) {
            trans = pagerAdapter.fragmentManager.beginTransaction();
            trans.detach(pagerAdapter.getItem(0));
        }
        if (!pagerAdapter.getItem(1).isDetached()) {
            if (trans == null) trans = pagerAdapter.fragmentManager.beginTransaction();
            trans.detach(pagerAdapter.getItem(1));
        }
        if (trans != null) trans.commitAllowingStateLoss();
        super.onDestroyView();
        // 清理缓存
        clearViewCache();
    }

    // 内部工具方法 ---------------------
    /** 清理布局缓存 */
    public void clearViewCache() {
        if (viewCache != null) viewCache.clear();
    }
}
