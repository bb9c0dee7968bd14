package root_menu.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 3x3 手势密码视图，格子编号 1..9（从左到右、从上到下），答案为按连接顺序的编号数组。
 * 校验模式：与 setAnswer 的答案比对，最多 5 次，用完回调 onUnmatchedExceedBoundary。
 * 录入模式（setInitMode(true)）：需画两次且一致，每次至少 setLimitSelect 个点。
 */
public class GestureLockViewGroup extends View {
    private static final int MAX_TRY = 5;
    private static final int NORMAL = 0xFFCCCCCC, SELECTED = 0xFF378FF6, WRONG = 0xFFFF5252;

    public interface OnGestureLockViewListener {
        void onBlockSelected(int cId);

        void onGestureEvent(boolean matched, int tryTimes);

        void onUnmatchedExceedBoundary();
    }

    public interface OnGestureLockViewInitModeListener {
        void onLimitSelect(int limitSelect, int select);

        void onInitModeGestureEvent(boolean matched);

        void onFirstGestureSuccess(int[] firstAnswer);

        void onSecondGestureSuccess(int[] secondAnswer);
    }

    private int[] answer;
    private int[] firstAnswer;
    private boolean initMode;
    private int limitSelect = 1;
    private int tryTimes = MAX_TRY;
    private final List<Integer> selected = new ArrayList<Integer>();
    private boolean wrong;
    private boolean finished;
    private float touchX, touchY;
    private OnGestureLockViewListener listener;
    private OnGestureLockViewInitModeListener initListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Runnable autoClear = new Runnable() {
        public void run() {
            clearGestureLockView();
        }
    };

    public GestureLockViewGroup(Context context) {
        super(context);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnswer(int[] answer) {
        this.answer = answer;
    }

    public void setInitMode(boolean initMode) {
        this.initMode = initMode;
        firstAnswer = null;
        clearGestureLockView();
    }

    public void setLimitSelect(int limitSelect) {
        this.limitSelect = limitSelect;
    }

    public void setOnGestureLockViewListener(OnGestureLockViewListener l) {
        listener = l;
    }

    public void setOnGestureLockViewInitModeListener(OnGestureLockViewInitModeListener l) {
        initListener = l;
    }

    /** 录入模式下重新开始第一次绘制 */
    public void reDraw() {
        firstAnswer = null;
        clearGestureLockView();
    }

    /** 清除当前画出的图案 */
    public void clearGestureLockView() {
        removeCallbacks(autoClear);
        selected.clear();
        wrong = false;
        finished = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            w = h;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            h = w;
        }
        int side = Math.min(w, h);
        setMeasuredDimension(side, side);
    }

    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float cx(int id) {
        return ((id - 1) % 3 + 0.5f) * cell();
    }

    private float cy(int id) {
        return ((id - 1) / 3 + 0.5f) * cell();
    }

    /** 触点落在哪个圆里，返回编号 1..9，不在任何圆里返回 0 */
    private int hit(float x, float y) {
        float r = cell() * 0.35f;
        for (int id = 1; id <= 9; id++) {
            float dx = x - cx(id), dy = y - cy(id);
            if (dx * dx + dy * dy <= r * r) {
                return id;
            }
        }
        return 0;
    }

    private void select(int id) {
        if (id == 0 || selected.contains(id)) {
            return;
        }
        if (!selected.isEmpty()) {
            // 跨过中间格子（如 1→3）时中间格子也算连上
            int last = selected.get(selected.size() - 1);
            int r1 = (last - 1) / 3, c1 = (last - 1) % 3, r2 = (id - 1) / 3, c2 = (id - 1) % 3;
            if ((r1 + r2) % 2 == 0 && (c1 + c2) % 2 == 0) {
                int mid = (r1 + r2) / 2 * 3 + (c1 + c2) / 2 + 1;
                if (!selected.contains(mid)) {
                    addCell(mid);
                }
            }
        }
        addCell(id);
    }

    private void addCell(int id) {
        selected.add(id);
        if (listener != null) {
            listener.onBlockSelected(id);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!initMode && tryTimes <= 0) {
            return true;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearGestureLockView();
                select(hit(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                if (!finished) {
                    select(hit(touchX, touchY));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!finished && !selected.isEmpty()) {
                    finished = true;
                    finishGesture();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearGestureLockView();
                break;
        }
        invalidate();
        return true;
    }

    private void finishGesture() {
        int[] drawn = new int[selected.size()];
        for (int i = 0; i < drawn.length; i++) {
            drawn[i] = selected.get(i);
        }
        if (initMode) {
            if (drawn.length < limitSelect) {
                wrong = true;
                postDelayed(autoClear, 500);
                if (initListener != null) {
                    initListener.onLimitSelect(limitSelect, drawn.length);
                }
            } else if (firstAnswer == null) {
                firstAnswer = drawn;
                postDelayed(autoClear, 300);
                if (initListener != null) {
                    initListener.onFirstGestureSuccess(drawn);
                }
            } else {
                boolean matched = Arrays.equals(firstAnswer, drawn);
                wrong = !matched;
                if (matched) {
                    answer = drawn;
                }
                if (initListener != null) {
                    initListener.onInitModeGestureEvent(matched);
                    if (matched) {
                        initListener.onSecondGestureSuccess(drawn);
                    }
                }
            }
        } else {
            boolean matched = answer != null && Arrays.equals(answer, drawn);
            wrong = !matched;
            if (matched) {
                tryTimes = MAX_TRY;
            } else {
                tryTimes--;
            }
            if (listener != null) {
                listener.onGestureEvent(matched, tryTimes);
                if (!matched && tryTimes <= 0) {
                    listener.onUnmatchedExceedBoundary();
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cell();
        float r = cell * 0.3f;
        int color = wrong ? WRONG : SELECTED;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(cell * 0.02f + 1);
        for (int id = 1; id <= 9; id++) {
            boolean on = selected.contains(id);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(on ? color : NORMAL);
            canvas.drawCircle(cx(id), cy(id), r, paint);
            if (on) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx(id), cy(id), r * 0.3f, paint);
            }
        }
        if (selected.isEmpty()) {
            return;
        }
        path.reset();
        for (int i = 0; i < selected.size(); i++) {
            int id = selected.get(i);
            if (i == 0) {
                path.moveTo(cx(id), cy(id));
            } else {
                path.lineTo(cx(id), cy(id));
            }
        }
        if (!finished) {
            path.lineTo(touchX, touchY);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(cell * 0.03f + 1);
        canvas.drawPath(path, paint);
    }
}
