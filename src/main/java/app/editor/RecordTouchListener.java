package app.editor;

import android.view.MotionEvent;
import android.view.View;

import app.core.AppConfig;
import app.trigger.TouchInjector;
import app.trigger.ViewFinder;

import dc.xyn.auto.automation.edit.ScriptRecordFloatView;
import dc.xyn.auto.bean.ViewObj;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

/**
 * 录制脚本点击监听器
 */
public final class RecordTouchListener implements View.OnTouchListener {

    public final ScriptRecordFloatView recordView;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the press time so that on release the duration is the press length.
                recordView.down = System.currentTimeMillis();
                if (recordView.recordingWhat == ScriptRecordFloatView.RECORD_EVENT_INPUT_FIRST_STEP) {
                    // In input mode the press point is saved so the confirm step can locate the
                    // field.
                    recordView.xyInput = new Pair<>((int) event.getRawX(), (int) event.getRawY());
                }

                return true;
            case MotionEvent.ACTION_UP:
                long duration = System.currentTimeMillis() - recordView.down;
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                // The mode is read before endRecordTouchEvent, which may reset it.
                int recordMode = recordView.recordingWhat;
                recordView.endRecordTouchEvent();

                switch (recordMode) {
                    case ScriptRecordFloatView.RECORD_EVENT_CLICK: // 点击
                        if (recordView.appendScript("\nclickXY(" + x + ", " + y + ", " + duration + ")\n")) {
                            // The tap is replayed 200 ms later only if the script line was
                            // accepted, because the recording overlay took the real touch.
                            AppConfig.INSTANCE.getWorkHandler().postDelayed(new TapRunnable(x, y, duration), 200L);
                            AppConfig.INSTANCE.toast("录制成功");
                        }

                        return true;
                    case ScriptRecordFloatView.RECORD_EVENT_INPUT_FIRST_STEP: { // 点击输入框，等待输入文字
                        // The lookups retry and sleep, so they run on the work thread, not in the
                        // touch handler.
                        AppConfig.INSTANCE.getWorkHandler().post(() -> {
                        // Searches within a radius of 5 with a 300 ms timeout; the result is kept
                        // only if its class name contains EditText.
                        ViewObj viewObj = ViewFinder.INSTANCE.findViewByXY(x, y, 5, 300L, false);
                        Object classNameObj;
                        String className;

                        if (viewObj == null || (classNameObj = viewObj.opt("className")) == null
                                || (className = classNameObj.toString()) == null
                                || !className.contains("EditText")) {
                            // 坐标处不是输入框时按类名查找
                            viewObj = ViewFinder.INSTANCE.findViewByClassName("EditText", 5, 300L, 0, false);
                        }

                        if (viewObj != null) {
                            Object text = viewObj.opt("text");
                            // Appends a prompt to the field's existing text, or to an empty string
                            // when it has none.
                            boolean success = TouchInjector.INSTANCE.setTextOnView(viewObj, new StringBuilder()
                                    .append(text == null ? "" : text)
                                    .append("(自动卓:请输入文字，然后点击[确认输入])").toString(), false);

                            if (success) {
                                // The tap is replayed so the field gets focus; the state then
                                // waits for the confirm tap.
                                AppConfig.INSTANCE.getWorkHandler().postDelayed(new DelayedTapRunnable(this, x, y, duration), 200L);
                                AppConfig.INSTANCE.toast("请输入文字，然后点击[确认输入]");
                                AppConfig.INSTANCE.getMainHandler().post(recordView::startRecordInputWait);
                            } else {
                                AppConfig.INSTANCE.toast("录制失败，找不到输入框");
                            }
                        } else {
                            AppConfig.INSTANCE.toast("录制失败，找不到输入框");
                        }
                        });

                        return true;
                    }
                    case ScriptRecordFloatView.RECORD_EVENT_SCROLL: { // 滑动
                        // Needs at least two points (four ints); otherwise the samples are
                        // dropped.
                        if (recordView.xyScroll.size() < 4) {
                            AppConfig.INSTANCE.toast("滑动太快了，录制失败");
                            recordView.xyScroll.clear();
                        } else {
                            LinkedList list = recordView.xyScroll;

                            // While 40 or more ints are held, pairs are removed from index 2 in
                            // steps of 2, which keeps the first point and the ending pairs. Sixty
                            // ints drop to about 32.
                            while (list.size() >= 40) {
                                // 删除一半点
                                IntProgression progression = RangesKt.step(RangesKt.until(2, list.size()), 2);
                                int index = progression.getFirst();
                                int last = progression.getLast();
                                int step = progression.getStep();
                                if (step >= 0 ? index <= last : index >= last) {
                                    for (; index < list.size() - 2; index += step) {
                                        list.remove(index);
                                        list.remove(index);
                                        if (index == last) {
                                            break;
                                        }
                                    }
                                }
                            }

                            // The last sampled point is replaced with the exact release position.
                            list.removeLast();
                            list.removeLast();
                            list.addLast(x);
                            list.addLast(y);
                            // The LinkedList's toString gives "[x0, y0, ...]" as the scroll
                            // argument.
                            if (recordView.appendScript("\nsetScrollDelay(" + duration + ")\nscroll(" + recordView.xyScroll + ")\n")) {
                                Collection collection = recordView.xyScroll;
                                if (collection == null) {
                                    throw null;
                                }
                                // The points are copied to an array before clear(), so the replay
                                // keeps its data.
                                int[] coordinates = new int[collection.size()];
                                int position = 0;

                                for (Iterator iterator = collection.iterator(); iterator.hasNext(); ++position) {
                                    coordinates[position] = ((Number) iterator.next()).intValue();
                                }

                                recordView.xyScroll.clear();
                                AppConfig.INSTANCE.getWorkHandler().postDelayed(new ScrollRunnable(coordinates, duration), 200L);
                                AppConfig.INSTANCE.toast("录制成功");
                            } else {
                                // Samples are cleared even on failure, so the next swipe starts
                                // empty.
                                recordView.xyScroll.clear();
                            }
                        }
                        return true;
                    }
                    case ScriptRecordFloatView.RECORD_EVENT_INPUT_CONFIRM_STEP: { // 确认输入，生成设置文字的脚本
                        Pair pair = recordView.xyInput;
                        Integer first;
                        int inputX;
                        // Falls back to the release point when no press point was saved.
                        if (pair != null && (first = (Integer) pair.getFirst()) != null) {
                            inputX = first;
                        } else {
                            inputX = x;
                        }
                        Pair secondPair = recordView.xyInput;
                        Integer second;
                        int inputY;
                        if (secondPair != null && (second = (Integer) secondPair.getSecond()) != null) {
                            inputY = second;
                        } else {
                            inputY = y;
                        }

                        // The search uses the release point, while the script uses the saved press
                        // point.
                        AppConfig.INSTANCE.getWorkHandler().post(() -> {
                        ArrayList views = ViewFinder.INSTANCE.findViewListByXY(x, y, false);
                        if (views == null) {
                            throw null;
                        }
                        List reversed;
                        // Lists with 0 or 1 item are handled without reversing; larger lists are
                        // copied and then reversed, so the topmost view comes first.
                        if (views.size() <= 1) {
                            int size = views.size();
                            if (size != 0) {
                                if (size != 1) {
                                    reversed = CollectionsKt.toList(views);
                                } else {
                                    reversed = Collections.singletonList(views.get(0));
                                }
                            } else {
                                reversed = EmptyList.INSTANCE;
                            }
                        } else {
                            reversed = CollectionsKt.toMutableList((Iterable) views);
                            Collections.reverse(reversed);
                        }

                        // 从最上层开始查找输入框
                        Iterator iterator = reversed.iterator();
                        ViewObj target;
                        while (true) {
                            if (!iterator.hasNext()) {
                                target = null;
                                break;
                            }
                            target = (ViewObj) iterator.next();
                            Object classNameObj = target.opt("className");
                            if (classNameObj == null) {
                                continue;
                            }
                            String className = classNameObj.toString();
                            if (className != null && className.contains("EditText")) {
                                break;
                            }
                        }
                        // If no EditText is found under the point, a class-name search is tried,
                        // and then the topmost view is used.
                        if (reversed.isEmpty() || target == null) {
                            target = ViewFinder.INSTANCE.findViewByClassName("EditText", 5, 300L, 0, false);
                        }
                        if (target == null) {
                            target = (ViewObj) (reversed.isEmpty() ? null : reversed.get(0));
                        }
                        if (target != null) {
                            Object text = target.opt("text");
                            // A target with no text records nothing and reports failure.
                            if (text != null) {
                                // The script text lives in the editor, so it is appended on the
                                // main thread.
                                AppConfig.INSTANCE.getMainHandler().post(() -> {
                                if (recordView.appendScript("\nvar view = findViewByXY(" + inputX + ", "
                                        + inputY
                                        + ")\nif (view == null || view.indexOf('EditText') == -1)\n  view = findViewByClassName('EditText')\nsetTextToView('"
                                        + text.toString().replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                                        .replace("\n", "\\n").replace("\r", "\\r") + "', view)\n")) {
                                    AppConfig.INSTANCE.toast("录制成功");
                                    return;
                                }
                                AppConfig.INSTANCE.toast("录制失败，找不到输入框");
                                });
                                return;
                            }
                        }
                        AppConfig.INSTANCE.toast("录制失败，找不到输入框");
                        });
                        return true;
                    }

                    default:
                        return true;
                }

            case MotionEvent.ACTION_MOVE:
                // Move samples are only kept while recording a swipe.
                if (recordView.recordingWhat != ScriptRecordFloatView.RECORD_EVENT_SCROLL) {
                    return true;
                }

                long currentTimeMillis = System.currentTimeMillis();
                // Throttles sampling to at most one point per 100 ms.
                if (currentTimeMillis - recordView.lastMove < 100) {
                    // 距上次记录不足 100 毫秒时忽略
                    return true;
                }

                recordView.lastMove = currentTimeMillis;
                recordView.xyScroll.addLast((int) event.getRawX());
                recordView.xyScroll.addLast((int) event.getRawY());
                return true;
            default:
                return false;

        }
    }

    public RecordTouchListener(ScriptRecordFloatView recordView) {
        this.recordView = recordView;
    }

}
