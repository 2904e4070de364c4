/*
 * A floating overlay records user actions into an editable script buffer. Menu buttons either
 * append a global command (back, home, recent) and then run that action 200 ms later on the work
 * handler, or switch the overlay to full-screen capture. In capture mode a prompt is shown and a
 * RecordTouchListener attached to the prompt view receives touches. recordingWhat holds the
 * current capture mode, and the visibility of the buttons mirrors the state. appendScript inserts
 * a wait between commands, measured from lastActionTime. One instance is kept in a soft reference
 * and obtained through Companion.getOrCreate, which binds the script buffer; addWindow resets
 * state each time the window is shown.
 */
package dc.xyn.auto.automation.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import app.editor.FloatViewDragListener;
import app.editor.RecordTouchListener;
import app.core.AppConfig;
import app.core.LicenseManager;

import dc.xyn.auto.R;
import dc.xyn.auto.base.FloatView;
import dc.xyn.auto.main.DroidApplication;

import java.lang.ref.SoftReference;
import java.util.LinkedList;

import kotlin.Pair;

import unnamed.GlobalActionRunnable;

public final class ScriptRecordFloatView extends FloatView implements View.OnClickListener {

    public static final String Success = "录制成功";
    /**
     * Values for recordingWhat. startRecordTouchEvent accepts only the four non-zero ones, and any
     * other value returns without changing state.
     */
    public final static int RECORD_NONE = 0;
    public final static int RECORD_EVENT_CLICK = 1;
    public final static int RECORD_EVENT_SCROLL = 2;
    public final static int RECORD_EVENT_INPUT_FIRST_STEP = 3;
    public final static int RECORD_EVENT_INPUT_CONFIRM_STEP = 5;

    /**
     * RECORD_NONE while idle. It is set by startRecordTouchEvent and cleared by both end methods.
     * The cancel button reads it to decide between closing the window and stopping the current
     * capture.
     */
    public int recordingWhat;
    public long down;
    public long lastMove;
    public Pair<Integer, Integer> xyInput;
    public final LinkedList<Integer> xyScroll = new LinkedList<>();
    /**
     * Zero means nothing has been appended since addWindow; otherwise it holds the wall-clock
     * millis of the last accepted append.
     */
    public long lastActionTime;

    //** 视图
    public final WindowManager.LayoutParams lpFullScreen;

    @SuppressWarnings("WeakerAccess")
    public ViewGroup recordBtnList;
    @SuppressWarnings("WeakerAccess")
    public View addBtn;
    @SuppressWarnings("WeakerAccess")
    public View moveBtn;
    @SuppressWarnings("WeakerAccess")
    public Button inputConfirmBtn;
    @SuppressWarnings("WeakerAccess")
    public TextView eventRecordView;


    /**
     * Bound by Companion.getOrCreate and set to null when the window is closed; appendScript
     * refuses while it is null.
     */
    public Editable script;

    public ScriptRecordFloatView() {
        super(R.layout.content_float_view_record);
        //** 触摸全屏记录
        lpFullScreen = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
    }

    /**
     * Returns false, after a toast, when no buffer is bound or the free limit is hit. The limit is
     * checked against the length before appending, so a buffer at exactly 800 chars still takes
     * one more command. Example: lastActionTime 1000 and now 1350 appends "wait(350)\n" and then
     * the text; the first action after addWindow gets no wait.
     */
    public boolean appendScript(String text) {
        if (null == script) {
            AppConfig.INSTANCE.toast("错误，请重新开启录制功能");
            return false;
        } else if (script.length() > 800 && !LicenseManager.INSTANCE.isProUnlocked()) {
            AppConfig.INSTANCE.toast("脚本长度已达到免费版上限");
            return false;
        }

        long current;
        if (0 == lastActionTime) {
            //** 首次
            current = System.currentTimeMillis();
        } else {
            //** 获取延时
            current = System.currentTimeMillis();
            script.append(new StringBuilder("wait(").append(current - lastActionTime).append(")\n").toString());
        }
        // Only accepted appends move the timestamp, so a refused action does not reset the
        // measured delay.
        lastActionTime = current;

        //** 记录
        script.append(text);
        return true;
    }

    //** 结束录制
    private void endRecordInputWait() {
        synchronized (this) {
            recordingWhat = RECORD_NONE;
            inputConfirmBtn.setVisibility(View.GONE);
            addBtn.setVisibility(View.VISIBLE);
            // Only when attached; updateViewLayout on a view that is not added to the
            // WindowManager throws IllegalArgumentException.
            if (isOn()) getWm().updateViewLayout(getLayout(), getLp());
        }
    }

    //** 开始录制
    public void startRecordInputWait() {
        synchronized (this) {
            inputConfirmBtn.setVisibility(View.VISIBLE);
            addBtn.setVisibility(View.GONE);
            if (isOn()) getWm().updateViewLayout(getLayout(), getLp());
        }
    }

    public void endRecordTouchEvent() {
        synchronized (this) {
            recordingWhat = RECORD_NONE;
            moveBtn.setVisibility(View.VISIBLE);
            eventRecordView.setVisibility(View.GONE);
            recordBtnList.setVisibility(View.GONE);
            addBtn.setVisibility(View.VISIBLE);
            if (isOn()) getWm().updateViewLayout(getLayout(), getLp());
        }
    }

    /**
     * Each branch of the state change runs under the same monitor as the end methods, so the mode
     * and visibilities change together.
     */
    private void startRecordTouchEvent(int what) {
        synchronized (this) {
            final String tip;
            if (what == RECORD_EVENT_CLICK) {
                tip = "正在录制，请点击或长按";
            } else if (what == RECORD_EVENT_SCROLL) {
                tip = "正在录制，请划动屏幕";
            } else if (what == RECORD_EVENT_INPUT_FIRST_STEP){
                tip = "正在录制，请点击输入框";
            } else if (what == RECORD_EVENT_INPUT_CONFIRM_STEP){
                tip = "请再次点击输入框";
            } else {
                return;
            }

            recordingWhat = what;
            recordBtnList.setVisibility(View.GONE);
            moveBtn.setVisibility(View.GONE);
            eventRecordView.setVisibility(View.VISIBLE);
            //** 设置事件文本描述
            eventRecordView.setText(tip);
            //** 显示提示
            AppConfig.INSTANCE.toast(tip);
            //** 更新视图
            getWm().updateViewLayout(getLayout(), lpFullScreen);
        }
    }

    private void showRecordBtnList() {
        synchronized (this) {
            recordBtnList.setVisibility(View.VISIBLE);
            addBtn.setVisibility(View.GONE);
            if (isOn()) getWm().updateViewLayout(getLayout(), getLp());
        }
    }

    private void hideRecordBtnList() {
        synchronized (this) {
            recordBtnList.setVisibility(View.GONE);
            addBtn.setVisibility(View.VISIBLE);
            if (isOn()) getWm().updateViewLayout(getLayout(), getLp());
        }
    }

    /**
     * Runs before super.addWindow so the view always appears idle, with the menu collapsed. It
     * relies on onViewCreated having already bound the button fields.
     */
    @Override
    public void addWindow() {
        //** 恢复状态
        endRecordInputWait();
        endRecordTouchEvent();
        // Makes the first action of a new session carry no wait.
        lastActionTime = 0;
        super.addWindow();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(View view) {
        view.findViewById(R.id.btn_record_click).setOnClickListener(this);
        view.findViewById(R.id.btn_record_scroll).setOnClickListener(this);
        view.findViewById(R.id.btn_record_back).setOnClickListener(this);
        view.findViewById(R.id.btn_record_home).setOnClickListener(this);
        view.findViewById(R.id.btn_record_recent).setOnClickListener(this);
        view.findViewById(R.id.btn_record_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_record_input).setOnClickListener(this);

        inputConfirmBtn = view.findViewById(R.id.btn_record_input_confirm);
        inputConfirmBtn.setOnClickListener(this);
        addBtn = view.findViewById(R.id.btn_record_add);
        addBtn.setOnClickListener(this);

        moveBtn = view.findViewById(R.id.btn_record_move);
        // Receives this view so dragging the handle can move the window.
        moveBtn.setOnTouchListener(new FloatViewDragListener(this));

        recordBtnList = view.findViewById(R.id.ll_record);

        eventRecordView = view.findViewById(R.id.view_record_event);
        // Receives this view so captured touches can reach its recording state.
        eventRecordView.setOnTouchListener(new RecordTouchListener(this));
    }

    @Override
    public void onClick(View v) {
        // Boxing lets a null view fall through every branch without a crash.
        final Integer id = null == v ? null : v.getId();
        if (null != id && id == R.id.btn_record_cancel) {
            // Cancel works in priority order: collapse the menu, then leave input wait, then close
            // the window when idle, otherwise stop capture.
            if (recordBtnList.getVisibility() == View.VISIBLE) {
                hideRecordBtnList();
            } else if (inputConfirmBtn.getVisibility() == View.VISIBLE) {
                //** 等待输入确认
                endRecordInputWait();
            } else if (recordingWhat == RECORD_NONE) {
                removeWindow();
                // Unbinds the buffer so nothing more is appended until getOrCreate binds one
                // again.
                script = null;
                AppConfig.INSTANCE.toastById(R.string.toast_closed);
            } else {
                endRecordTouchEvent();
                AppConfig.INSTANCE.toastById(R.string.record_stopped);
            }
        } else if (null != id && id == R.id.btn_record_add) {
            showRecordBtnList();
        } else if (null != id && id == R.id.btn_record_back) {
            // The back action runs only if the command was recorded; the 200 ms delay lets the
            // overlay finish handling the click first.
            if (appendScript("\nback()\n")){
                Handler handler = AppConfig.INSTANCE.getWorkHandler();
                handler.postDelayed(GlobalActionRunnable.BACK, 200);
            }
        } else if (null != id && id == R.id.btn_record_click) {
            startRecordTouchEvent(RECORD_EVENT_CLICK);
        } else if (null != id && id == R.id.btn_record_scroll) {
            startRecordTouchEvent(RECORD_EVENT_SCROLL);
        } else if (null != id && id == R.id.btn_record_input) {
            startRecordTouchEvent(RECORD_EVENT_INPUT_FIRST_STEP);
        } else if (null != id && id == R.id.btn_record_input_confirm) {
            //** 隐藏输入法
            InputMethodManager im = (InputMethodManager) DroidApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard so it does not stay over the screen while the second tap is
            // captured.
            if (null != im && im.isActive()) {
                im.hideSoftInputFromWindow(getLayout().getWindowToken(), 0);
            }
            // Resets recordingWhat to RECORD_NONE, which the next call then replaces with the
            // confirm step.
            endRecordInputWait();
            startRecordTouchEvent(RECORD_EVENT_INPUT_CONFIRM_STEP);
        } else if (null != id && id == R.id.btn_record_home) {
            if (appendScript("\nhome()\n")){
                Handler handler = AppConfig.INSTANCE.getWorkHandler();
                handler.postDelayed(GlobalActionRunnable.HOME, 200);
            }
        } else if (null != id && id == R.id.btn_record_recent) {
            if (appendScript("\nrecent()\n")){
                Handler handler = AppConfig.INSTANCE.getWorkHandler();
                handler.postDelayed(GlobalActionRunnable.RECENTS, 200);
            }
        }
    }

    /**
     * The garbage collector may clear this under memory pressure, after which getOrCreate builds a
     * fresh view.
     */
    public static SoftReference<ScriptRecordFloatView> Instance = new SoftReference<>(null);

    public static final class Companion{
        /**
         * An existing instance only has its script replaced, so calling twice with buffers A and
         * then B leaves one view writing into B.
         */
        public final synchronized ScriptRecordFloatView getOrCreate(Editable text) {
        synchronized (ScriptRecordFloatView.Instance){
                ScriptRecordFloatView res = Instance.get();

                if (res != null) {
                res.script = text;

                return res;
            } else {
                ScriptRecordFloatView ins = new ScriptRecordFloatView();
                ScriptRecordFloatView.Instance = new SoftReference<>(ins);
                ins.script = text;
                return ins;
            }
        }
        }
    }

    public static final Companion Companion = new Companion();
}
