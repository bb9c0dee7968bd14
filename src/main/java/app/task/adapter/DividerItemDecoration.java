/*
 * Adds a divider after each RecyclerView item. getItemOffsets reserves size() pixels below the
 * item when orientation is 1, or to its right for any other value. onDraw paints mDivider into
 * that gap for each visible child.
 */
package app.task.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分隔线：orientation 1 为竖直列表（行下画线），0 为水平列表（列右画线）。
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int mOrientation;
    /**
     * A ColorDrawable reports an intrinsic size of -1, so size() falls back to its 1 px minimum.
     */
    private Drawable mDivider = new ColorDrawable(0xffe5e5e5);

    public DividerItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
    }

    public void setDividerDrawable(Drawable divider) {
        mDivider = divider;
    }

    private int size() {
        return Math.max(1, mOrientation == 1 ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == 1) {
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, size(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == 1) {
                // Spans the list width inside its left and right padding, starting at the child's
                // bottom edge.
                mDivider.setBounds(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                        child.getBottom() + size());
            } else {
                // Matches the child's height, starting at its right edge.
                mDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + size(), child.getBottom());
            }
            mDivider.draw(c);
        }
    }
}
