/*
 * Wraps a PopupWindow built from a Builder. The constructor inflates the chosen layout, creates a
 * focusable popup of the configured size, and applies the animation and background. It then passes
 * the popup and its root view to the listener at once, so callers bind widgets before showing.
 * showAsBottom dims the host Activity window when darkening is enabled and shows the popup pinned
 * to the bottom of the parent's window. Any dismissal resets the window alpha to fully opaque, so
 * dimming and restoring are tied to one show/dismiss cycle.
 */
package app.rear.changewindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 底部弹出窗：setView 的布局展开后交给 ViewClickListener.getChildView9 绑定，再 showAsBottom 显示在屏幕底部；
 * setBackgroundDarkEnable 时弹出期间把页面调暗到 setBackgroundAlpha 的透明度。
 */
public class CommonPopWindow9 {

    public interface ViewClickListener {
        void getChildView9(PopupWindow mPopupWindow, View view, int mLayoutResId);
    }

    private final PopupWindow popupWindow;
    private final Builder builder;
    private final Context context;

    /**
     * The Builder reference is kept rather than copied, so showAsBottom reads whatever darkEnable
     * and alpha the Builder holds at show time.
     */
    private CommonPopWindow9(Context context, Builder builder) {
        this.context = context;
        this.builder = builder;
        // Inflating with a null root ignores the layout root's own layout params, so the popup's
        // width and height come only from the Builder.
        View view = LayoutInflater.from(context).inflate(builder.layoutRes, null);
        // The final true makes the popup focusable, so it takes input focus while shown.
        popupWindow = new PopupWindow(view, builder.width, builder.height, true);
        // Zero means no animation style was set, so the platform default is left in place.
        if (builder.animationStyle != 0) {
            popupWindow.setAnimationStyle(builder.animationStyle);
        }
        popupWindow.setBackgroundDrawable(builder.background);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This restores full opacity whether or not dimming was enabled, so a dismissed
                // popup does not leave the page dark.
                setWindowAlpha(1f);
            }
        });
        // The listener runs once, during build and before any show. It receives the popup itself,
        // so its click handlers can dismiss it.
        if (builder.listener != null) {
            builder.listener.getChildView9(popupWindow, view, builder.layoutRes);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public CommonPopWindow9 showAsBottom(View parent) {
        // Dimming happens only when enabled, and with the default alpha of 1 enabling alone
        // changes nothing. For example, an alpha of 0.5 halves the page's opacity while the popup
        // is open.
        if (builder.darkEnable) {
            setWindowAlpha(builder.alpha);
        }
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        return this;
    }

    private void setWindowAlpha(float alpha) {
        // Window alpha is changed only for an Activity context; any other context skips both
        // dimming and restoring.
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }

    public static class Builder {
        /**
         * This must be set through setView before build, because the default 0 is not a layout
         * resource and inflation would fail.
         */
        private int layoutRes;
        private int animationStyle;
        private Drawable background;
        /**
         * By default the popup spans the full screen width and is as tall as its content.
         */
        private int width = WindowManager.LayoutParams.MATCH_PARENT, height = WindowManager.LayoutParams.WRAP_CONTENT;
        private ViewClickListener listener;
        private boolean darkEnable;
        /**
         * A value of 1 means no dimming; values passed to setBackgroundAlpha belong in the range 0
         * to 1, like the window alpha they set.
         */
        private float alpha = 1f;

        public Builder setView(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder setBackgroundDrawable(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setViewOnClickListener(ViewClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setBackgroundDarkEnable(boolean darkEnable) {
            this.darkEnable = darkEnable;
            return this;
        }

        public Builder setBackgroundAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        /**
         * Each call inflates a fresh view and popup and runs the listener again. The new popup
         * keeps this Builder, so later setter calls still affect its dimming.
         */
        public CommonPopWindow9 build(Context context) {
            return new CommonPopWindow9(context, this);
        }
    }
}
