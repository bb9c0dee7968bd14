package root_menu.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可设定复合图片大小的 TextView：没有 bounds 的左/上图片按 mLeftWith×mLeftHeight、
 * mTopWith×mTopHeight 显示（默认左 20dp、上 40dp），右/下图片按左边的大小。
 */
public class DrawableTextView extends TextView {
    private int mLeftWith, mLeftHeight, mTopWith, mTopHeight;
    /** 由本类定过大小的图片，尺寸改变时重新设定 */
    private boolean[] sized;

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmLeftWith(int w) {
        mLeftWith = w;
        resize();
    }

    public void setmLeftHeight(int h) {
        mLeftHeight = h;
        resize();
    }

    public void setmTopWith(int w) {
        mTopWith = w;
        resize();
    }

    public void setmTopHeight(int h) {
        mTopHeight = h;
        resize();
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (sized == null) {
            sized = new boolean[4];
        }
        Drawable[] ds = {left, top, right, bottom};
        for (int i = 0; i < 4; i++) {
            sized[i] = ds[i] != null && ds[i].getBounds().isEmpty();
            if (sized[i]) {
                setSize(ds[i], i);
            }
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    private void setSize(Drawable d, int i) {
        if (i == 1) {
            d.setBounds(0, 0, mTopWith > 0 ? mTopWith : dp(40), mTopHeight > 0 ? mTopHeight : dp(40));
        } else {
            d.setBounds(0, 0, mLeftWith > 0 ? mLeftWith : dp(20), mLeftHeight > 0 ? mLeftHeight : dp(20));
        }
    }

    private void resize() {
        if (sized == null) {
            return;
        }
        Drawable[] ds = getCompoundDrawables();
        for (int i = 0; i < 4; i++) {
            if (sized[i] && ds[i] != null) {
                setSize(ds[i], i);
            }
        }
        super.setCompoundDrawables(ds[0], ds[1], ds[2], ds[3]);
    }
}
