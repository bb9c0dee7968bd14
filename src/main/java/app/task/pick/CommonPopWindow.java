/*
 * Builds and shows a bottom-anchored popup window. A Builder collects the layout, size, animation,
 * background, dimming settings and a callback, and build(context) passes them to a private
 * constructor. The constructor inflates the layout and configures the PopupWindow, then hands the
 * window and its root view to the callback so the caller can wire up child views. showAsBottom
 * dims the host Activity if enabled and then shows the window at the bottom. The dismiss listener
 * restores full brightness.
 */
package app.task.pick;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 从底部弹出的窗口：build 时填入布局并交给 ViewClickListener 绑定，showAsBottom 显示；
 * 可让页面变暗，关闭时恢复。
 */
public class CommonPopWindow {
    private final PopupWindow mPopupWindow;
    private final Context mContext;
    private final Builder mBuilder;

    public interface ViewClickListener {
        void getChildView(PopupWindow mPopupWindow, View view, int mLayoutResId);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The steps run in a fixed order: inflate, create, configure, install the dismiss listener,
     * then call the callback. If the callback replaces the OnDismissListener, the alpha reset to 1
     * no longer happens.
     */
    private CommonPopWindow(Context context, Builder builder) {
        mContext = context;
        mBuilder = builder;
        View view = LayoutInflater.from(context).inflate(builder.layoutResId, null);
        // The final true makes the window focusable, so it takes key and touch focus while it is
        // shown.
        mPopupWindow = new PopupWindow(view, builder.width, builder.height, true);
        // Zero is treated as "not set", so the platform's default animation stays in place.
        if (builder.animationStyle != 0) {
            mPopupWindow.setAnimationStyle(builder.animationStyle);
        }
        // The background may be null if setBackgroundDrawable was never called, and it is passed
        // through as is.
        mPopupWindow.setBackgroundDrawable(builder.background);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(() -> setAlpha(1f));
        if (builder.listener != null) {
            builder.listener.getChildView(mPopupWindow, view, builder.layoutResId);
        }
    }

    /**
     * Window alpha is changed only when dimming is enabled and the context is an Activity. With
     * any other context, both dimming and the restore on dismiss do nothing.
     */
    private void setAlpha(float alpha) {
        if (mBuilder.darkEnable && mContext instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) mContext).getWindow().setAttributes(lp);
        }
    }

    public CommonPopWindow showAsBottom(View parent) {
        // The alpha defaults to 1f, so dimming is visible only when setBackgroundAlpha was also
        // called with a smaller value, for example 0.5f.
        setAlpha(mBuilder.alpha);
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        return this;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public static class Builder {
        /**
         * layoutResId starts at 0, so setView must be called before build because the constructor
         * inflates that id.
         */
        private int layoutResId, animationStyle;
        /**
         * By default the window fills the parent's width and wraps its content's height. setSize
         * replaces both values.
         */
        private int width = WindowManager.LayoutParams.MATCH_PARENT, height = WindowManager.LayoutParams.WRAP_CONTENT;
        private Drawable background;
        private ViewClickListener listener;
        private boolean darkEnable;
        private float alpha = 1f;

        public Builder setView(int layoutResId) {
            this.layoutResId = layoutResId;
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
         * Each call creates a new popup from the Builder's current values, so one Builder can
         * produce several windows.
         */
        public CommonPopWindow build(Context context) {
            return new CommonPopWindow(context, this);
        }
    }
}
