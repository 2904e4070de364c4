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
            ViewObj view = ViewFinder.findViewByText$default(ViewFinder.instance, intent.getStringExtra("find_view_by_text"), 0, 0, intent.getIntExtra("index", 0), 6);
            LogKt.appendLog(String.valueOf(view));
        } else if (intent.getStringExtra("find_view_by_id") != null) {
            ViewObj view = ViewFinder.findViewById$default(ViewFinder.instance, intent.getStringExtra("find_view_by_id"), 0, 0, intent.getIntExtra("index", 0), false, 22);
            LogKt.appendLog(String.valueOf(view));
        } else if (intent.getStringExtra("find_view_by_desc") != null) {
            ViewObj view = ViewFinder.findViewByDesc$default(ViewFinder.instance, intent.getStringExtra("find_view_by_desc"), 0, 0, intent.getIntExtra("index", 0), 6);
            LogKt.appendLog(String.valueOf(view));
        } else if (intent.getStringExtra("find_view_in_rect") != null) {
            Rect rec = new Rect();
            rec.set(intent.getIntExtra("x1", 0), intent.getIntExtra("y1", 0), intent.getIntExtra("x2", 0), intent.getIntExtra("y2", 0));
            ViewFinder.instance.findViewListByRect(rec);
        } else if (intent.getStringExtra("click_view_by_text") != null) {
            ViewObj view = ViewFinder.findViewByText$default(ViewFinder.instance, intent.getStringExtra("click_view_by_text"), 0, 0, intent.getIntExtra("index", 0), 6);
            if (view != null) {
                TouchInjector.tapView$default(TouchInjector.INSTANCE, view, 0, false, 6);
            }
        } else if (intent.getStringExtra("click_view_by_id") != null) {
            ViewObj view = ViewFinder.findViewById$default(ViewFinder.instance, intent.getStringExtra("click_view_by_id"), 0, 0, intent.getIntExtra("index", 0), false, 22);
            if (view != null) {
                TouchInjector.tapView$default(TouchInjector.INSTANCE, view, 0, false, 6);
            }
        } else if (intent.getStringExtra("click_view_by_desc") != null) {
            ViewObj view = ViewFinder.findViewByDesc$default(ViewFinder.instance, intent.getStringExtra("click_view_by_desc"), 0, 0, intent.getIntExtra("index", 0), 6);
            if (view != null) {
                TouchInjector.tapView$default(TouchInjector.INSTANCE, view, 0, false, 6);
            }
        } else if (intent.getStringExtra("input_view_by_text") != null) {
            ViewObj view = ViewFinder.findViewByText$default(ViewFinder.instance, intent.getStringExtra("input_view_by_text"), 0, 0, intent.getIntExtra("index", 0), 6);
            if (view != null) {
                TouchInjector.setTextOnView$default(TouchInjector.INSTANCE, view, intent.getStringExtra("text"), false, 4);
            }
        } else if (intent.getStringExtra("input_view_by_id") != null) {
            ViewObj view = ViewFinder.findViewById$default(ViewFinder.instance, intent.getStringExtra("input_view_by_id"), 0, 0, intent.getIntExtra("index", 0), false, 22);
            if (view != null) {
                TouchInjector.setTextOnView$default(TouchInjector.INSTANCE, view, intent.getStringExtra("text"), false, 4);
            }
        } else if (intent.getStringExtra("input_view_by_desc") != null) {
            ViewObj view = ViewFinder.findViewByDesc$default(ViewFinder.instance, intent.getStringExtra("input_view_by_desc"), 0, 0, intent.getIntExtra("index", 0), 6);
            if (view != null) {
                TouchInjector.setTextOnView$default(TouchInjector.INSTANCE, view, intent.getStringExtra("text"), false, 4);
            }
        } else if (intent.getStringExtra("open_app") != null) {
            TouchInjector.INSTANCE.openApp(intent.getStringExtra("open_app"), intent.getStringExtra("activity"));
        } else if (intent.getStringExtra("perform_action") != null) {
            TouchInjector.performGlobalAction2$default(TouchInjector.INSTANCE, Integer.parseInt(intent.getStringExtra("perform_action")), false, 2);
        } else if (intent.getStringExtra("wake_screen") != null) {
            TouchInjector.INSTANCE.wakeUpScreen();
        } else if (intent.getStringExtra("print_all") != null) {
            ViewFinder.instance.printAllViews();
        } else if (intent.getStringExtra("click") != null) {
            TouchInjector.clickAt$default(TouchInjector.INSTANCE, intent.getIntExtra("x", 0), intent.getIntExtra("y", 0), 0, false, 12);
        } else if (intent.getStringExtra("long_click") != null) {
            TouchInjector.longClickAt$default(TouchInjector.INSTANCE, intent.getIntExtra("x", 0), intent.getIntExtra("y", 0), 0, 4);
        } else if (intent.getStringExtra("scroll") != null) {
            if (intent.getIntArrayExtra("xy") != null) {
                TouchInjector.scrollThrough$default(TouchInjector.INSTANCE, intent.getIntArrayExtra("xy"), intent.getLongExtra("time", 0), false, 4);
            } else {
                TouchInjector.INSTANCE.scrollFromTo(intent.getIntExtra("x1", 0), intent.getIntExtra("y1", 0), intent.getIntExtra("x2", 0), intent.getIntExtra("y2", 0), intent.getLongExtra("time", 0));
            }
        } else if (intent.getStringExtra("long_click_view_by_text") != null) {
            ViewObj view = ViewFinder.findViewByText$default(ViewFinder.instance, intent.getStringExtra("long_click_view_by_text"), 0, 0, intent.getIntExtra("index", 0), 6);
            if (view != null) {
                TouchInjector.INSTANCE.longClickView(view);
            }
        } else if (intent.getStringExtra("long_click_view_by_id") != null) {
            ViewObj view = ViewFinder.findViewById$default(ViewFinder.instance, intent.getStringExtra("long_click_view_by_id"), 0, 0, intent.getIntExtra("index", 0), false, 22);
            if (view != null) {
                TouchInjector.INSTANCE.longClickView(view);
            }
        } else if (intent.getStringExtra("long_click_view_by_desc") != null) {
            ViewObj view = ViewFinder.findViewByDesc$default(ViewFinder.instance, intent.getStringExtra("long_click_view_by_desc"), 0, 0, intent.getIntExtra("index", 0), 6);
            if (view != null) {
                TouchInjector.INSTANCE.longClickView(view);
            }
        }
    }

    public IntentCommandTask(Intent intent) {
        this.intent = intent;
    }
}
