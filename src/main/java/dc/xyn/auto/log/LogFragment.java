/*
 * Shows the accumulated log text in a scrolling view and lets the user clear it after a
 * confirmation dialog. The fragment hands its views to LogKt while it is started and sets them
 * back to null when it stops, so log output can reach the page only between onStart and onStop.
 * The scroll offset is kept in a static field that outlives each view. onResume posts a scroll
 * runnable whose mode depends on whether a nonzero offset was saved.
 */
package dc.xyn.auto.log;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.AppConfig;
import app.dialog.AppAlertDialog;
import app.log.LogKt;
import app.log.LogVisibilityObserver;

import dc.xyn.auto.R;

import java.util.HashMap;

import unnamed.LogClearClickListener;
import unnamed.LogScrollRunnable;

/**
 * 用于显示日志的碎片
 */
public final class LogFragment extends Fragment implements View.OnClickListener {
    // ====== 静态 ==============================================================
    // 静态数据 ---------------------
    /** 上次滚动到的位置 */
    public static int savedScrollY = 0;

    // ====== 变量 ==============================================================
    /** 滚动控件 */
    public ScrollView scrollView;
    /** 显示日志的文本控件 */
    public TextView logTextView;
    /** 布局缓存 */
    public HashMap viewCache;

    // ====== 方法 ==============================================================
    // 系统回调 ---------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 检查参数
        if (inflater == null) throw null;

        // 初始化控件
        View root = inflater.inflate(R.layout.fragment_log, container, false);
        scrollView = root.findViewById(R.id.scroll_view_log);
        ((Button) root.findViewById(R.id.button_log_clear)).setOnClickListener(this);
        logTextView = root.findViewById(R.id.text_view_log);
        // The text is filled once from LogKt here. Later refreshes come from onStart when the log
        // is dirty, and from the observer below, which is bound to the view lifecycle so it stops
        // with this view.
        logTextView.setText(LogKt.takeLogText());
        // 设置日志显示更新缓存对象
        LogKt.getLogEnabled().observe(getViewLifecycleOwner(), new LogVisibilityObserver(logTextView));
        return root;
    }

    @Override
    public void onClick(final View v) {
        // 处理点击事件
        if (v != null && v.getId() == R.id.button_log_clear) {
            // getContext returns null when the fragment is not attached, and throw null then
            // raises a NullPointerException.
            Context context = getContext();
            if (context == null) throw null;
            // The shared confirm and cancel listeners come from LogClearClickListener; this method
            // only opens the dialog.
            new AppAlertDialog(context).setTitle("是否清空日志?").setIcon(
                    R.drawable.icon_main).setPositiveButton(R.string.dialog_confirm,
                            LogClearClickListener.CONFIRM_LISTENER).setNegativeButton(
                                    R.string.dialog_cancel,
                                    LogClearClickListener.CANCEL_LISTENER).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 清理资源
        clearViewCache();
    }

    @Override
    public void onResume() {
        // The scroll is posted to the main handler rather than run now, so it runs after this
        // callback returns. A saved offset of 0 counts as nothing saved and selects the other
        // runnable mode.
        super.onResume();
        // 根据是否保存过滚动位置选择滚动方式
        if (savedScrollY != 0) AppConfig.INSTANCE.getMainHandler()
                .post(new LogScrollRunnable(0, this));
        else AppConfig.INSTANCE.getMainHandler().post(new LogScrollRunnable(1, this));
    }

    @Override
    public void onStart() {
        super.onStart();
        // 记录当前页面上需要更新的控件
        LogKt.setLogVisible(true);
        // LogKt holds these view references only while the page is started, and onStop sets them
        // back to null.
        LogKt.setLogScrollView(scrollView);
        LogKt.setLogView(logTextView);
        // 刷新日志显示
        if (LogKt.isLogDirty() && logTextView.getVisibility() == View.VISIBLE) {
            // The text is rebuilt only when LogKt reports it dirty and the view is visible, so a
            // plain restart does not reset it.
            logTextView.setText(LogKt.takeLogText());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // 停止自动刷新日志
        LogKt.setLogVisible(false);
        // 移除记录的控件
        savedScrollY = scrollView.getScrollY();
        // The offset is read before the references are dropped, so the next onResume, on this view
        // or a new one, can use it.
        LogKt.setLogView(null);
        LogKt.setLogScrollView(null);
    }

    /** 清理布局缓存 */
    public void clearViewCache() {
        if (viewCache != null) viewCache.clear();
    }

    // ====== 静态包装 ==========================================================
    /** 获取碎片的滚动控件 */
    public static final ScrollView getScrollView(LogFragment fragment) {
        // Returns null if onCreateView has not yet run on the given fragment.
        return fragment.scrollView;
    }
}
