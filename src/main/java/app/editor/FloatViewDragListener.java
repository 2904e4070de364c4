package app.editor;

import android.view.MotionEvent;
import android.view.View;

import dc.xyn.auto.automation.edit.ScriptRecordFloatView;
import dc.xyn.auto.main.DroidApplication;

/**
 * 录制脚本控制面板拖动监听器
 */
public final class FloatViewDragListener implements View.OnTouchListener {

    public final ScriptRecordFloatView view;

    /**
     * @param event 事件类型 + 点击位置
     * @see MotionEvent#ACTION_DOWN  0 按下
     * @see MotionEvent#ACTION_MOVE    2 移动
     * @see MotionEvent#ACTION_UP   1 抬起
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            default:
                // Other actions are not consumed.
                return false;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                // Down and up are consumed so that the move events keep arriving.
                return true;
            case MotionEvent.ACTION_MOVE: {
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                // 计算偏移量
                this.view.getLp().x = rawX - DroidApplication.getInstance().getPortraitWidth() / 2;
                this.view.getLp().y = rawY - DroidApplication.getInstance().getPortraitHeight() / 2;
                // 更新位置
                this.view.getWm().updateViewLayout(this.view.getLayout(), this.view.getLp());
                return true;
            }
        }
    }

    public FloatViewDragListener(ScriptRecordFloatView view) {
        this.view = view;
    }

}
