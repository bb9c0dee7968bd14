/*
 * Draws a vertical list of repair names as a scroll picker, with the selected entry centred,
 * larger and darker, and its neighbours one item height apart above and below. While dragging,
 * every entry moves with the finger by mMoveLen. On release, the drag distance, or for a short tap
 * the tap position, is rounded to whole items and added to the current index. select clamps that
 * index, redraws and reports the chosen entry to the listener. The listener fires on each release,
 * but not on setData or setSelected.
 */
package app.rear.repwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.rear.bean.RepJsonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：选中项居中、加深，上下拖动或点上下的项改变选中，每次改变回调 onSelectListener。
 */
public class PickerScrollView extends View {

    public interface onSelectListener {
        void onSelect(RepJsonBean.DataBean pickers);
    }

    /**
     * Held by reference from setData and never null; mCurrentSelected indexes into it.
     */
    private List<RepJsonBean.DataBean> mDataList = new ArrayList<>();
    private int mCurrentSelected;
    private onSelectListener mSelectListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLastDownY;
    /**
     * Finger offset in pixels since ACTION_DOWN; onDraw shifts every row by it, and release resets
     * it to 0.
     */
    private float mMoveLen;

    public PickerScrollView(Context context) {
        this(context, null);
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<RepJsonBean.DataBean> datas) {
        // Null becomes an empty list, while a non-null list is kept itself. Selection goes back to
        // the first entry without calling the listener.
        mDataList = datas == null ? new ArrayList<RepJsonBean.DataBean>() : datas;
        mCurrentSelected = 0;
        invalidate();
    }

    public void setSelected(int selected) {
        if (selected >= 0 && selected < mDataList.size()) {
            mCurrentSelected = selected;
            invalidate();
        }
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    private float itemHeight() {
        // 44 dp in pixels, e.g. 88 at density 2.
        return getResources().getDisplayMetrics().density * 44;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float centerY = getHeight() / 2f + mMoveLen;
        for (int i = 0; i < mDataList.size(); i++) {
            int offset = i - mCurrentSelected;
            boolean selected = offset == 0;
            mPaint.setTextSize((selected ? 20 : 16) * density);
            mPaint.setColor(selected ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0xaa, 0xaa, 0xaa));
            // Subtracting half of ascent plus descent moves the baseline so the text is vertically
            // centred on its row line; offset -1 is drawn one item height above the centre.
            float y = centerY + offset * itemHeight() - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(mDataList.get(i).getREPAIRNAME(), getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                mMoveLen = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                mMoveLen = event.getY() - mLastDownY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float moved = event.getY() - mLastDownY;
                // Dragging up makes moved negative and so gives a forward step: at 88 px per item,
                // moving up 100 px gives round(1.14) = 1, the next entry.
                int steps = Math.round(-moved / itemHeight());
                // A move under a quarter item (22 px at density 2) counts as a tap; tapping 90 px
                // below the centre gives round(90/88) = 1.
                if (steps == 0 && Math.abs(moved) < itemHeight() / 4) {
                    // 点击：点中的那一项
                    steps = Math.round((event.getY() - getHeight() / 2f) / itemHeight());
                }
                mMoveLen = 0;
                select(mCurrentSelected + steps);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void select(int index) {
        if (mDataList.isEmpty()) {
            return;
        }
        // Clamped to the list, so a step past either end stays on the first or last entry.
        mCurrentSelected = Math.max(0, Math.min(mDataList.size() - 1, index));
        invalidate();
        if (mSelectListener != null) {
            mSelectListener.onSelect(mDataList.get(mCurrentSelected));
        }
    }
}
