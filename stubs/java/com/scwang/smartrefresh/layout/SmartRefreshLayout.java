/*
 * Moves the content by setting its vertical translation and shows the header and footer as plain
 * centred text views with fixed wording, with no animation; the library's own layout instead
 * scrolls its content and animates it, and uses its own header and footer views.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): wraps its content (the
 * first child). Pulling the content down from its top past the header calls onRefresh; pulling
 * it up from its end past the footer calls onLoadMore, unless there is no more data. The header
 * or footer text stays until finishRefresh / finishLoadMore.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    /** A finger move of 2px moves the content by 1px. */
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private final int triggerDistance;
    private final TextView header;
    private final TextView footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean noMoreData;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
        header = indicator(context);
        footer = indicator(context);
    }

    private TextView indicator(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setMinHeight(triggerDistance);
        tv.setTextColor(0xFF666666);
        tv.setVisibility(GONE);
        return tv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** The view whose scrolling decides whether a pull is a refresh or a load-more. */
    private View scrollTarget(View v) {
        if (v instanceof ScrollingView || v instanceof AbsListView || v instanceof ScrollView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = scrollTarget(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean startDrag(float dy) {
        if (dragging != 0 || content == null || refreshing || loading) {
            return dragging != 0;
        }
        View target = scrollTarget(content);
        if (target == null) {
            target = content;
        }
        if (dy > touchSlop && enableRefresh && !target.canScrollVertically(-1)) {
            dragging = 1;
        } else if (dy < -touchSlop && loadMoreListener != null && !target.canScrollVertically(1)) {
            dragging = -1;
        }
        return dragging != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            dragging = 0;
            return false;
        }
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(e.getY() - downY);
    }

    /**
     * Passed on to the parents only: a pull at the content's edge is taken even from a child that
     * asked to keep its touches (as a list still settling does).
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float dy = e.getY() - downY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                dragging = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(dy)) {
                    float offset = dragging > 0 ? Math.max(0, dy * DRAG_RATE) : Math.min(0, dy * DRAG_RATE);
                    content.setTranslationY(offset);
                    boolean past = Math.abs(offset) >= triggerDistance;
                    if (dragging > 0) {
                        show(header, past ? "释放立即刷新" : "下拉可以刷新");
                    } else {
                        show(footer, noMoreData ? "没有更多数据了" : past ? "释放立即加载" : "上拉加载更多");
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean past = Math.abs(dy * DRAG_RATE) >= triggerDistance && e.getActionMasked() == MotionEvent.ACTION_UP;
                int pulled = dragging;
                dragging = 0;
                if (pulled > 0 && past) {
                    refreshing = true;
                    content.setTranslationY(triggerDistance);
                    show(header, "正在刷新...");
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else if (pulled < 0 && past && !noMoreData) {
                    loading = true;
                    content.setTranslationY(-triggerDistance);
                    show(footer, "正在加载...");
                    loadMoreListener.onLoadMore(this);
                } else {
                    reset();
                }
                return true;
            default:
                return true;
        }
    }

    private void show(TextView indicator, String text) {
        indicator.setText(text);
        indicator.setVisibility(VISIBLE);
    }

    private void reset() {
        if (!refreshing && !loading) {
            if (content != null) {
                content.setTranslationY(0);
            }
            header.setVisibility(GONE);
            footer.setVisibility(GONE);
        }
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        // The content snaps back to its resting place at once, whereas the library animates it
        // back after the refresh ends.
        reset();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        reset();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        return finishLoadMore();
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }
}
