/*
 * Lays out children as a fixed four-column grid and lets the user reorder them by long-pressing a
 * cell and dropping it on another. onMeasure sets the shared cell size that onLayout and indexAt
 * rely on. onInterceptTouchEvent arms a long-press timer on touch-down and takes over the gesture
 * once it fires; onTouchEvent then moves the lifted child and, on release, reinserts it at the
 * target index before calling the listener.
 */
package root_menu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 可拖动排序的九宫格：子视图按每行4个排列，长按一个格子后拖到另一个位置松开即换位，
 * 并以 OnRearrangeListener.onRearrange(原位置, 新位置) 通知。
 */
public class DraggableGridView extends ViewGroup {
    public interface OnRearrangeListener {
        void onRearrange(int oldIndex, int newIndex);
    }

    private static final int COLUMNS = 4;
    private OnRearrangeListener onRearrangeListener;
    /**
     * dragged is the index of the lifted child or -1; pressed is the cell under the last
     * touch-down, also -1 when there is none.
     */
    private int dragged = -1, pressed = -1, cellWidth, cellHeight;
    private float downX, downY;
    /**
     * Fires after the long-press timeout unless a move past touch slop or a release cancels it; a
     * press outside any cell leaves dragged at -1.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            dragged = pressed;
            if (dragged != -1) {
                getChildAt(dragged).setAlpha(0.6f);
            }
        }
    };

    public DraggableGridView(Context context) {
        super(context);
    }

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRearrangeListener(OnRearrangeListener l) {
        onRearrangeListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Every cell gets a quarter of the width and the height of the tallest child; 10 children
        // give (10 + 3) / 4 = 3 rows.
        cellWidth = width / COLUMNS;
        cellHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
        }
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        setMeasuredDimension(width, rows * cellHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int x = (i % COLUMNS) * cellWidth, y = (i / COLUMNS) * cellHeight;
            getChildAt(i).layout(x, y, x + cellWidth, y + cellHeight);
        }
    }

    /** 点 (x, y) 所在格子的序号，不在任何格子上为 -1 */
    private int indexAt(float x, float y) {
        // Example: cellWidth 100 and cellHeight 120 with a touch at (250, 130) give column 2, row
        // 1, index 6; a column past 3 or an index beyond the last child returns -1.
        if (cellWidth <= 0 || cellHeight <= 0 || x < 0 || y < 0) {
            return -1;
        }
        int col = (int) (x / cellWidth), row = (int) (y / cellHeight);
        int index = row * COLUMNS + col;
        return col < COLUMNS && index < getChildCount() ? index : -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pressed = indexAt(downX, downY);
                dragged = -1;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // Once dragging, intercepting takes the rest of the gesture from the children, and
                // the parent is told not to intercept so a scrolling container keeps its hands
                // off.
                if (dragged != -1) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(ev.getX() - downX) > slop || Math.abs(ev.getY() - downY) > slop) {
                    removeCallbacks(longPress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (dragged != -1) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragged == -1) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(longPress);
            }
            // Returning true while not dragging keeps this view receiving the gesture when no
            // child consumed the down event, so the long press can still turn into a drag.
            return true;
        }
        View child = getChildAt(dragged);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The child follows the finger by its offset from the touch-down point.
                child.setTranslationX(ev.getX() - downX);
                child.setTranslationY(ev.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                child.setTranslationX(0);
                child.setTranslationY(0);
                child.setAlpha(1f);
                // A cancel always drops the child back in place; only a release over a different
                // cell moves it.
                int target = ev.getActionMasked() == MotionEvent.ACTION_UP ? indexAt(ev.getX(), ev.getY()) : -1;
                int from = dragged;
                dragged = -1;
                if (target != -1 && target != from) {
                    // Removing then inserting shifts the cells in between: moving index 1 to 5
                    // moves the children at 2 to 5 down by one index.
                    removeViewAt(from);
                    addView(child, target);
                    if (onRearrangeListener != null) {
                        onRearrangeListener.onRearrange(from, target);
                    }
                }
                break;
        }
        return true;
    }
}
