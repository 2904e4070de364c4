package app.core;

import android.content.Intent;
import android.graphics.Rect;

import app.log.LogKt;
import app.trigger.TouchInjector;
import app.trigger.ViewFinder;

import dc.xyn.auto.bean.ViewObj;

public final class IntentCommandTask implements Runnable {
    public final Intent intent;

    @Override
    public final void run() {

        if (intent.getStringExtra("find_view_by_text") != null) {
            ViewObj view = ViewFinder.INSTANCE.findViewByText(intent.getStringExtra("find_view_by_text"), ViewFinder.INSTANCE.getRetryCount(), ViewFinder.INSTANCE.getRetryIntervalMs(), intent.getIntExtra("index", 0));
            LogKt.appendLog(String.valueOf(view));
        } else if (intent.getStringExtra("find_view_by_id") != null) {
            ViewObj view = ViewFinder.INSTANCE.findViewById(intent.getStringExtra("find_view_by_id"), ViewFinder.INSTANCE.getRetryCount(), ViewFinder.INSTANCE.getRetryIntervalMs(), intent.getIntExtra("index", 0), true);
            LogKt.appendLog(String.valueOf(view));
        } else if (intent.getStringExtra("find_view_by_desc") != null) {
            ViewObj view = ViewFinder.INSTANCE.findViewByDesc(intent.getStringExtra("find_view_by_desc"), ViewFinder.INSTANCE.getRetryCount(), ViewFinder.INSTANCE.getRetryIntervalMs(), intent.getIntExtra("index", 0));
            LogKt.appendLog(String.valueOf(view));
        } else if (intent.getStringExtra("find_view_in_rect") != null) {
            Rect rec = new Rect();
            rec.set(intent.getIntExtra("x1", 0), intent.getIntExtra("y1", 0), intent.getIntExtra("x2", 0), intent.getIntExtra("y2", 0));
            ViewFinder.INSTANCE.findViewListByRect(rec);
        } else if (intent.getStringExtra("click_view_by_text") != null) {
            ViewObj view = ViewFinder.INSTANCE.findViewByText(intent.getStringExtra("click_view_by_text"), ViewFinder.INSTANCE.getRetryCount(), ViewFinder.INSTANCE.getRetryIntervalMs(), intent.getIntExtra("index", 0));
            if (view != null) {
                TouchInjector.INSTANCE.tapView(view, 100L, true);
            }
        } else if (intent.getStringExtra("click_view_by_id") != null) {
            ViewObj view = ViewFinder.INSTANCE.findViewById(intent.getStringExtra("click_view_by_id"), ViewFinder.INSTANCE.getRetryCount(), ViewFinder.INSTANCE.getRetryIntervalMs(), intent.getIntExtra("index", 0), true);
            if (view != null) {
                TouchInjector.INSTANCE.tapView(view, 100L, true);
            }
        } else if (intent.getStringExtra("click_view_by_desc") != null) {
            ViewObj view = ViewFinder.INSTANCE.findViewByDesc(intent.getStringExtra("click_view_by_desc"), ViewFinder.INSTANCE.getRetryCount(), ViewFinder.INSTANCE.getRetryIntervalMs(), intent.getIntExtra("index", 0));
            if (view != null) {
                TouchInjector.INSTANCE.tapView(view, 100L, true);
            }
        } else if (intent.getStringExtra("input_view_by_text") != null) {
            ViewObj view = ViewFinder.INSTANCE.findViewByText(intent.getStringExtra("input_view_by_text"), ViewFinder.INSTANCE.getRetryCount(), ViewFinder.INSTANCE.getRetryIntervalMs(), intent.getIntExtra("index", 0));
            if (view != null) {
                TouchInjector.INSTANCE.setTextOnView(view, intent.getStringExtra("text"), true);
            }
        } else if (intent.getStringExtra("input_view_by_id") != null) {
            ViewObj view = ViewFinder.INSTANCE.findViewById(intent.getStringExtra("input_view_by_id"), ViewFinder.INSTANCE.getRetryCount(), ViewFinder.INSTANCE.getRetryIntervalMs(), intent.getIntExtra("index", 0), true);
            if (view != null) {
                TouchInjector.INSTANCE.setTextOnView(view, intent.getStringExtra("text"), true);
            }
        } else if (intent.getStringExtra("input_view_by_desc") != null) {
            ViewObj view = ViewFinder.INSTANCE.findViewByDesc(intent.getStringExtra("input_view_by_desc"), ViewFinder.INSTANCE.getRetryCount(), ViewFinder.INSTANCE.getRetryIntervalMs(), intent.getIntExtra("index", 0));
            if (view != null) {
                TouchInjector.INSTANCE.setTextOnView(view, intent.getStringExtra("text"), true);
            }
        } else if (intent.getStringExtra("open_app") != null) {
            TouchInjector.INSTANCE.openApp(intent.getStringExtra("open_app"), intent.getStringExtra("activity"));
        } else if (intent.getStringExtra("perform_action") != null) {
            TouchInjector.INSTANCE.performGlobalAction(Integer.parseInt(intent.getStringExtra("perform_action")), true);
        } else if (intent.getStringExtra("wake_screen") != null) {
            TouchInjector.INSTANCE.wakeUpScreen();
        } else if (intent.getStringExtra("print_all") != null) {
            ViewFinder.INSTANCE.printAllViews();
        } else if (intent.getStringExtra("click") != null) {
            TouchInjector.INSTANCE.clickAt(intent.getIntExtra("x", 0), intent.getIntExtra("y", 0), 100L, true);
        } else if (intent.getStringExtra("long_click") != null) {
            TouchInjector.INSTANCE.longClickAt(intent.getIntExtra("x", 0), intent.getIntExtra("y", 0), 1000L);
        } else if (intent.getStringExtra("scroll") != null) {
            if (intent.getIntArrayExtra("xy") != null) {
                TouchInjector.INSTANCE.scrollThrough(intent.getIntArrayExtra("xy"), intent.getLongExtra("time", 0), true);
            } else {
                TouchInjector.INSTANCE.scrollFromTo(intent.getIntExtra("x1", 0), intent.getIntExtra("y1", 0), intent.getIntExtra("x2", 0), intent.getIntExtra("y2", 0), intent.getLongExtra("time", 0));
            }
        } else if (intent.getStringExtra("long_click_view_by_text") != null) {
            ViewObj view = ViewFinder.INSTANCE.findViewByText(intent.getStringExtra("long_click_view_by_text"), ViewFinder.INSTANCE.getRetryCount(), ViewFinder.INSTANCE.getRetryIntervalMs(), intent.getIntExtra("index", 0));
            if (view != null) {
                TouchInjector.INSTANCE.longClickView(view);
            }
        } else if (intent.getStringExtra("long_click_view_by_id") != null) {
            ViewObj view = ViewFinder.INSTANCE.findViewById(intent.getStringExtra("long_click_view_by_id"), ViewFinder.INSTANCE.getRetryCount(), ViewFinder.INSTANCE.getRetryIntervalMs(), intent.getIntExtra("index", 0), true);
            if (view != null) {
                TouchInjector.INSTANCE.longClickView(view);
            }
        } else if (intent.getStringExtra("long_click_view_by_desc") != null) {
            ViewObj view = ViewFinder.INSTANCE.findViewByDesc(intent.getStringExtra("long_click_view_by_desc"), ViewFinder.INSTANCE.getRetryCount(), ViewFinder.INSTANCE.getRetryIntervalMs(), intent.getIntExtra("index", 0));
            if (view != null) {
                TouchInjector.INSTANCE.longClickView(view);
            }
        }
    }

    public IntentCommandTask(Intent intent) {
        this.intent = intent;
    }
}
