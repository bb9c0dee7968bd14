/*
 * Draws its drawable through a matrix built from two parts. base fits the image centred in the
 * view, supp holds the user's zoom and pan, and draw is base followed by supp. A new image or size
 * rebuilds base, and scale, scroll and double-tap gestures change supp. Every change goes through
 * apply, which pulls the image back to the view's edges or centre and sets the result as the image
 * matrix.
 */
package zoom_img;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片居中适配显示；enable() 后可双指缩放（1~4倍）、放大后拖动、双击放大/还原，
 * 单击触发 OnClickListener。放大后拖动未到边时不让外层 ViewPager 翻页。
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix base = new Matrix();
    private final Matrix supp = new Matrix();
    private final Matrix draw = new Matrix();
    private final RectF rect = new RectF();
    private boolean enabled;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView uses the matrix passed to setImageMatrix only in MATRIX mode.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float s = getScale();
                // Clamps this step so the resulting scale stays between 1 and 4. At s = 3, a
                // factor of 1.5 is cut to 4/3, giving exactly 4. At s = 1.2, a factor of 0.5 is
                // raised to 1/1.2, giving 1.
                float f = Math.max(1f / s, Math.min(d.getScaleFactor(), MAX_SCALE / s));
                supp.postScale(f, f, d.getFocusX(), d.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At the fitted size there is nothing to pan. Moving supp against the scroll
                // distance makes the image follow the finger.
                if (getScale() > 1f) {
                    supp.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!enabled) {
                    return false;
                }
                float s = getScale();
                // Above 1.01, a margin for float error, the double tap returns to the fitted size:
                // s = 2.5 gives f = 0.4. Otherwise it zooms 2.5 times around the tap point.
                float f = s > 1.01f ? 1f / s : 2.5f;
                supp.postScale(f, f, e.getX(), e.getY());
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                performClick();
                return true;
            }
        });
    }

    /** 打开缩放与拖动 */
    public void enable() {
        enabled = true;
    }

    /**
     * Reads supp's x scale, which is the zoom over the fitted size. Every change to supp scales
     * both axes by the same factor, so x stands for both.
     */
    private float getScale() {
        float[] v = new float[9];
        supp.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (supp == null) {
            return; // 父类构造过程中调用时字段还未初始化
        }
        supp.reset();
        fitBase();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBase();
    }

    /** 按居中适配算出基础矩阵 */
    private void fitBase() {
        Drawable d = getDrawable();
        int vw = getWidth(), vh = getHeight();
        base.reset();
        // With no image, no size or no intrinsic size, base stays identity. A later onSizeChanged
        // refits it.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /** 合成矩阵，并把平移限制在图片不离开视图边缘的范围内 */
    private void apply() {
        Drawable d = getDrawable();
        if (d != null) {
            draw.set(base);
            draw.postConcat(supp);
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            draw.mapRect(rect);
            float dx = 0, dy = 0;
            int vw = getWidth(), vh = getHeight();
            // An image narrower than the view is centred: width 800 in a 1000 view with left 30
            // gives dx = 70. A wider image has any gap at one edge closed: left 50 gives dx = -50.
            if (rect.width() <= vw) {
                dx = (vw - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < vw) {
                dx = vw - rect.right;
            }
            if (rect.height() <= vh) {
                dy = (vh - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
            // The correction goes into supp so the next gesture starts from the clamped position.
            // draw is then rebuilt to include it.
            supp.postTranslate(dx, dy);
            draw.set(base);
            draw.postConcat(supp);
        }
        setImageMatrix(draw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While not enabled, only taps reach the detector, and onDoubleTap returns at once.
        // Returning true still keeps the whole gesture in this view.
        if (!enabled) {
            gestureDetector.onTouchEvent(event);
            return true;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // 放大时由本视图处理拖动；拖到左右边缘后才让外层翻页
            boolean keep = getScale() > 1.01f && (event.getPointerCount() > 1 || !atHorizontalEdge());
            getParent().requestDisallowInterceptTouchEvent(keep);
        }
        return true;
    }

    private boolean atHorizontalEdge() {
        Drawable d = getDrawable();
        if (d == null) {
            return true;
        }
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        draw.mapRect(rect);
        // Uses the matrix last set by apply, with one pixel of slack. It is true when either side
        // edge has reached the view's edge.
        return rect.left >= -1 || rect.right <= getWidth() + 1;
    }
}
