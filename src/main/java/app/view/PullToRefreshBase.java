/*
 * Hosts a subclass-supplied view between two hidden text hints and turns vertical drags at its
 * edges into refresh requests. onInterceptTouchEvent records where a touch went down and takes
 * over the gesture once startPull sees a drag past the touch slop in an allowed direction while
 * the subclass reports the matching edge. onTouchEvent then shows pull or release text in the
 * header or footer. On release past the threshold it sets refreshing, shows the loading text and
 * calls the listener. The hint stays up until onRefreshComplete clears the shared refreshing and
 * pulling state.
 */
package app.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载的容器：上面是下拉提示，中间是可刷新的视图（放在一个 FrameLayout 里，空视图也放在那里），
 * 下面是上拉提示。视图在顶部时下拉、在底部时上拉，拉过一段距离松手就回调 OnRefreshListener2，
 * 提示停在“正在加载...”直到 onRefreshComplete()。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * header serves pull-down and footer serves pull-up; label() creates both as GONE, so they
     * take no space until a pull starts.
     */
    private final TextView header, footer;
    protected final FrameLayout mRefreshableViewWrapper;
    protected final T mRefreshableView;
    private final LoadingLabels labels = new LoadingLabels();
    /**
     * By default only pull-down works; setMode must be called to allow pulling from the bottom.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    /**
     * True from a successful release until onRefreshComplete. While it is set, startPull starts no
     * new pull, and ACTION_UP or ACTION_CANCEL leave the loading hint in place.
     */
    private boolean refreshing;
    /**
     * Written on ACTION_DOWN in both touch methods, because the down event may reach only
     * onTouchEvent when no child takes it.
     */
    private float downY;
    /** 1 正在下拉，-1 正在上拉，0 没有拉动 */
    private int pulling;
    /**
     * touchSlop is the platform's minimum drag in pixels. threshold is 60dp converted to pixels,
     * e.g. 120 px at density 2.
     */
    private final int touchSlop, threshold;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The cast truncates: at density 1.5 this gives 90 px.
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = label(context);
        footer = label(context);
        // This runs from the superclass constructor, so fields the subclass initialises in their
        // declarations are not yet assigned when createRefreshableView executes.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Height 0 with weight 1 gives the wrapper all the height left over by the header and
        // footer.
        addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private static TextView label(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        int p = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(p, p, p, p);
        tv.setTextColor(0xff888888);
        tv.setVisibility(GONE);
        return tv;
    }

    /**
     * Called exactly once, during construction; the result is kept in mRefreshableView and placed
     * in the wrapper.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 视图已在最顶上，可以下拉 */
    protected abstract boolean isReadyForPullStart();

    /** 视图已到最底下，可以上拉 */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return labels;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** 刷新或加载结束：收起提示 */
    public final void onRefreshComplete() {
        // Hides both hints because either may be showing, and resets pulling so the next gesture
        // decides its direction afresh.
        refreshing = false;
        pulling = 0;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    private boolean canPullStart() {
        return mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
    }

    private boolean canPullEnd() {
        return mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true here sends the rest of the gesture to this view's onTouchEvent instead of
        // the child.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                // A positive difference means the finger moved down from where it touched.
                return startPull(ev.getY() - downY);
            default:
                return false;
        }
    }

    private boolean startPull(float dy) {
        // Once a direction is chosen it holds for the whole gesture, even if the finger reverses.
        // During a refresh no new pull can begin.
        if (refreshing || pulling != 0) {
            return pulling != 0;
        }
        // The drag must exceed the slop strictly. For example, with slop 16, dy 20, a mode
        // allowing pull-down and the view at its top, pulling becomes 1.
        if (dy > touchSlop && canPullStart() && isReadyForPullStart()) {
            pulling = 1;
        } else if (dy < -touchSlop && canPullEnd() && isReadyForPullEnd()) {
            pulling = -1;
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Computed before the switch; for ACTION_DOWN the old downY makes it meaningless, but that
        // branch does not use it.
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = 0;
                // Claiming the down event keeps the later move and up events coming here when no
                // child consumed the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startPull(dy)) {
                    // Multiplying by pulling makes the distance positive in the pull direction.
                    // For example, dy -130 with pulling -1 gives 130, which is at least a 120 px
                    // threshold, so the release text shows.
                    boolean release = dy * pulling >= threshold;
                    TextView tv = pulling > 0 ? header : footer;
                    tv.setText(release ? labels.release : pulling > 0 ? labels.pull : labels.pullUp);
                    tv.setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Uses the final dy, so dragging past the threshold and back below it before
                // lifting starts no refresh.
                if (pulling != 0 && !refreshing && dy * pulling >= threshold) {
                    refreshing = true;
                    TextView tv = pulling > 0 ? header : footer;
                    tv.setText(labels.refreshingText());
                    tv.setVisibility(VISIBLE);
                    if (listener != null) {
                        if (pulling > 0) {
                            listener.onPullDownToRefresh(this);
                        } else {
                            listener.onPullUpToRefresh(this);
                        }
                    }
                } else if (!refreshing) {
                    // Hides the hint of an aborted pull; an ongoing refresh keeps its loading
                    // hint.
                    onRefreshComplete();
                }
                // Cleared so the next gesture must pass the slop again.
                pulling = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    onRefreshComplete();
                }
                return true;
            default:
                return true;
        }
    }

    /** 提示文字（下拉、松开、加载中、上次更新时间）和图标、字体 */
    private class LoadingLabels implements ILoadingLayout {
        /**
         * Default texts; lastUpdated stays null until setLastUpdatedLabel.
         */
        CharSequence pull = "下拉刷新", pullUp = "上拉加载更多", release = "松开加载", refreshing = "正在加载...",
                lastUpdated;

        CharSequence refreshingText() {
            // With lastUpdated set, the loading text gains a second line: the refreshing label, a
            // newline, 最后更新： and the label.
            return lastUpdated == null ? refreshing : refreshing + "\n最后更新：" + lastUpdated;
        }

        public void setPullLabel(CharSequence pullLabel) {
            pull = pullLabel;
        }

        public void setRefreshingLabel(CharSequence refreshingLabel) {
            refreshing = refreshingLabel;
        }

        public void setReleaseLabel(CharSequence releaseLabel) {
            release = releaseLabel;
        }

        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdated = label;
            // Only the header is rewritten live, and only while a refresh shows it.
            if (header.getVisibility() == VISIBLE && PullToRefreshBase.this.refreshing) {
                header.setText(refreshingText());
            }
        }

        public void setLoadingDrawable(Drawable imageDrawable) {
            // The drawable goes to the left of the text in both hints.
            header.setCompoundDrawablesWithIntrinsicBounds(imageDrawable, null, null, null);
            footer.setCompoundDrawablesWithIntrinsicBounds(imageDrawable, null, null, null);
        }

        public void setTextTypeface(Typeface tf) {
            header.setTypeface(tf);
            footer.setTypeface(tf);
        }
    }
}
