package root_menu.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 简单的侧滑菜单容器：第一个子视图是菜单（在后面，从右侧露出，宽度为本视图的80%），
 * 第二个子视图是内容。showMenu()/showContent() 以动画平移内容；菜单打开时点内容区关闭菜单。
 */
public class SlidingMenu extends ViewGroup {

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    public interface OnCloseListener {
        void onClose();
    }

    private CanvasTransformer transformer;
    private OnCloseListener closeListener;
    private float percentOpen;
    private ValueAnimator animator;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBehindCanvasTransformer(CanvasTransformer t) {
        transformer = t;
    }

    public void setOnCloseListener(OnCloseListener l) {
        closeListener = l;
    }

    private View getMenu() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    public View getContent() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    public void showMenu() {
        animateTo(1);
    }

    public void showContent() {
        animateTo(0);
    }

    private void animateTo(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        if (getMenu() == null || percentOpen == target) {
            return;
        }
        animator = ValueAnimator.ofFloat(percentOpen, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator a) {
                setPercentOpen((Float) a.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            boolean cancelled;

            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            public void onAnimationEnd(Animator a) {
                if (!cancelled) {
                    setPercentOpen(target);
                    if (target == 0 && closeListener != null) {
                        closeListener.onClose();
                    }
                }
            }
        });
        animator.start();
    }

    private void setPercentOpen(float p) {
        percentOpen = p;
        View menu = getMenu();
        View content = getContent();
        if (menu != null) {
            menu.setVisibility(p > 0 ? VISIBLE : INVISIBLE);
            content.setTranslationX(-p * menu.getMeasuredWidth());
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        View menu = getMenu();
        View content = getContent();
        if (menu != null) {
            menu.measure(MeasureSpec.makeMeasureSpec(w * 4 / 5, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View menu = getMenu();
        View content = getContent();
        if (menu != null) {
            menu.layout(r - l - menu.getMeasuredWidth(), 0, r - l, b - t);
            menu.setVisibility(percentOpen > 0 ? VISIBLE : INVISIBLE);
        }
        if (content != null) {
            content.layout(0, 0, r - l, b - t);
            content.setTranslationX(menu == null ? 0 : -percentOpen * menu.getMeasuredWidth());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == getMenu() && transformer != null) {
            int save = canvas.save();
            transformer.transformCanvas(canvas, percentOpen);
            boolean r = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(save);
            return r;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        // 菜单打开时，落在内容区的触摸由本视图接管，用来关闭菜单
        return percentOpen > 0 && content != null && ev.getX() < content.getRight() + content.getTranslationX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (percentOpen > 0) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showContent();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
