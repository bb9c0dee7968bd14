/*
 * Extends EditText with a drawn clear icon in the right compound-drawable slot. A text watcher
 * shows the icon whenever there is text, and onTouchEvent treats touches over it as a clear
 * action.
 */
package root_menu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容时右侧显示灰色圆形"×"，点它清空内容。
 */
public class ClearEditText extends EditText {
    private Drawable clear;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        // The icon is an 18dp square truncated to whole pixels; at density 2.0 it is 36px.
        int size = (int) (18 * getResources().getDisplayMetrics().density);
        clear = new ClearDrawable();
        clear.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                showClear(s.length() > 0);
            }
        });
        // Covers text already present before the watcher was attached, such as text set from XML.
        showClear(length() > 0);
    }

    private void showClear(boolean show) {
        Drawable[] ds = getCompoundDrawables();
        Drawable right = show ? clear : null;
        // Only the right slot changes, keeping the other three drawables, and the identity check
        // skips a redundant reset.
        if (ds[2] != right) {
            setCompoundDrawables(ds[0], ds[1], right, ds[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit zone runs from the icon's left edge, less the drawable padding, to the view's
        // right edge, and counts only while the icon is shown.
        if (getCompoundDrawables()[2] == clear && event.getX() >= getWidth() - getPaddingRight()
                - clear.getBounds().width() - getCompoundDrawablePadding()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            // Every event in that zone is consumed, so no cursor move or selection starts there;
            // the text is cleared only on release.
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** 灰色圆底白色叉 */
    private static class ClearDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // The circle fills the bounds, and the cross arms reach 0.45 of the radius each way
            // from the centre with stroke r/4: 36px bounds give r = 18, arm offset 8.1 and stroke
            // 4.5.
            float r = b.width() / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFBBBBBB);
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), r, paint);
            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(r / 4);
            float k = r * 0.45f;
            canvas.drawLine(b.exactCenterX() - k, b.exactCenterY() - k, b.exactCenterX() + k, b.exactCenterY() + k, paint);
            canvas.drawLine(b.exactCenterX() + k, b.exactCenterY() - k, b.exactCenterX() - k, b.exactCenterY() + k, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
