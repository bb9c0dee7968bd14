/*
 * Draws a two-state switch as a rounded track with a white circular knob; the checked state and
 * click toggling come from CompoundButton, and each state change triggers a redraw.
 */
package root_menu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：圆角轨道加圆形滑块，选中为绿色轨道、滑块在右，未选中为灰色轨道、滑块在左；点击切换。
 */
public class CheckSwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CheckSwitchButton(Context context) {
        this(context, null);
    }

    public CheckSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 50×28dp plus padding; resolveSize lets the parent's spec cap or override that
        // size.
        setMeasuredDimension(resolveSize(dp(50) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(dp(28) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Redraws on every state change so the track colour and knob position follow immediately.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track is the content area clamped to 50×28dp and centred in it; e.g. content 60dp
        // wide leaves 5dp on each side.
        float w = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), dp(50));
        float h = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(), dp(28));
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - w) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2;
        rect.set(left, top, left + w, top + h);
        paint.setColor(isChecked() ? 0xFF4CD964 : 0xFFCCCCCC);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        // Corner radius h/2 gives round ends, and the knob sits at the centre of a track end with
        // a 2dp margin: for h = 28dp its radius is 12dp.
        float r = h / 2 - dp(2);
        float cx = isChecked() ? rect.right - h / 2 : rect.left + h / 2;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, rect.centerY(), r, paint);
    }
}
