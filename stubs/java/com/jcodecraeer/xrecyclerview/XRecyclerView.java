package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview): a RecyclerView whose row 0 is a
 * pull-down refresh header, then the added headers, the adapter's rows and a load-more footer.
 * As in the library, the adapter's own notifications are passed on unchanged, so callers add the
 * header rows (1 + added headers) to the positions they notify.
 */
public class XRecyclerView extends RecyclerView {
    private static final int TYPE_REFRESH = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private static final int TYPE_HEADER = Integer.MIN_VALUE + 2;
    /** A finger move of 2px pulls the header down by 1px. */
    private static final float DRAG_RATE = 2f;

    private final List<View> headers = new ArrayList<View>();
    private final LinearLayout refreshHeader;
    private final ImageView arrow;
    private final ProgressBar refreshBar;
    private final TextView refreshText;
    private final LinearLayout loadingFooter;
    private final ProgressBar footBar;
    private final TextView footText;
    /** Height the header must be pulled past to refresh, and its height while refreshing. */
    private final int headerHeight;
    private View footView;
    private View emptyView;
    private Adapter inner;
    private WrapAdapter wrap;
    private LoadingListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float lastY = -1;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrap.notifyDataSetChanged();
            checkEmpty();
        }

        @Override
        public void onItemRangeChanged(int start, int count) {
            wrap.notifyItemRangeChanged(start, count);
        }

        @Override
        public void onItemRangeInserted(int start, int count) {
            wrap.notifyItemRangeInserted(start, count);
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int start, int count) {
            wrap.notifyItemRangeRemoved(start, count);
            checkEmpty();
        }

        @Override
        public void onItemRangeMoved(int from, int to, int count) {
            wrap.notifyItemMoved(from, to);
        }
    };

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library measures its header layout to get this height; here it is fixed at 60dp, so
        // the release point does not follow the header's content.
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        refreshHeader = new LinearLayout(context);
        refreshHeader.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        refreshHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        arrow = new ImageView(context);
        arrow.setImageResource(android.R.drawable.arrow_down_float);
        refreshBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        refreshText = new TextView(context);
        refreshText.setPadding(headerHeight / 4, headerHeight / 3, 0, headerHeight / 3);
        refreshHeader.addView(arrow);
        refreshHeader.addView(refreshBar);
        refreshHeader.addView(refreshText);
        showHeaderState();

        loadingFooter = new LinearLayout(context);
        loadingFooter.setGravity(Gravity.CENTER);
        loadingFooter.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footText = new TextView(context);
        footText.setText("正在加载...");
        footText.setPadding(headerHeight / 4, headerHeight / 4, 0, headerHeight / 4);
        loadingFooter.addView(footBar);
        loadingFooter.addView(footText);
        showFooter(false);
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            loadMoreComplete();
        }
        if (wrap != null) {
            wrap.notifyDataSetChanged();
        }
    }

    /** The library offers several spinner animations; this stand-in always draws the platform spinner. */
    public void setRefreshProgressStyle(int style) {
    }

    /** As setRefreshProgressStyle: the platform spinner is used for every style. */
    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setArrowImageView(int resId) {
        arrow.setImageResource(resId);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        if (wrap != null) {
            wrap.notifyDataSetChanged();
        }
    }

    /** A view shown as the last row whatever the load-more setting, in place of the loading footer. */
    public void addFootView(View view) {
        footView = view;
        if (wrap != null) {
            wrap.notifyDataSetChanged();
        }
    }

    /** Shown instead of the list while the adapter has no rows. */
    public void setEmptyView(View view) {
        emptyView = view;
        checkEmpty();
    }

    /** true starts a refresh as a pull would (header shown, onRefresh called); false ends it. */
    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            refreshComplete();
        } else if (pullRefreshEnabled && listener != null) {
            startRefresh();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        // The library first shows a 刷新完成 state and then animates the header closed; here the
        // header snaps to zero height at once.
        setVisibleHeight(0);
        showHeaderState();
    }

    public void loadMoreComplete() {
        loadingMore = false;
        showFooter(false);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (inner != null) {
            inner.unregisterAdapterDataObserver(observer);
        }
        inner = adapter;
        wrap = adapter == null ? null : new WrapAdapter();
        super.setAdapter(wrap);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkEmpty();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return wrap != null && wrap.isFixed(position) ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Rows take the DOWN; the list only sees the gesture once it starts scrolling.
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (pullRefreshEnabled && !refreshing && isOnTop()) {
                    int shown = visibleHeight();
                    // The library divides the move by 3, so this header follows the finger faster:
                    // a 30px move adds 15px here, not 10px.
                    int height = Math.max(0, shown + (int) (dy / DRAG_RATE));
                    if (height > 0 || shown > 0) {
                        setVisibleHeight(height);
                        showHeaderState();
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (pullRefreshEnabled && !refreshing && visibleHeight() > 0) {
                    if (visibleHeight() > headerHeight && listener != null) {
                        startRefresh();
                    } else {
                        refreshComplete();
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || listener == null || !loadingMoreEnabled || loadingMore || refreshing) {
            return;
        }
        LayoutManager layout = getLayoutManager();
        // As in the library, only a list longer than the screen, scrolled to its last row, loads more.
        // The idle footer has no height, so the last row before it is the one that must show.
        if (layout != null && layout.getChildCount() > 0 && layout.getItemCount() > layout.getChildCount()
                && lastVisible(layout) >= layout.getItemCount() - 2) {
            loadingMore = true;
            showFooter(true);
            listener.onLoadMore();
        }
    }

    private static int lastVisible(LayoutManager layout) {
        if (layout instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layout).findLastVisibleItemPosition();
        }
        int last = -1;
        if (layout instanceof StaggeredGridLayoutManager) {
            for (int p : ((StaggeredGridLayoutManager) layout).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
        }
        return last;
    }

    private boolean isOnTop() {
        return refreshHeader.getParent() == this && refreshHeader.getTop() >= 0;
    }

    private void startRefresh() {
        refreshing = true;
        // The library animates the header open to this height; here it jumps there in one step.
        setVisibleHeight(headerHeight);
        showHeaderState();
        listener.onRefresh();
    }

    private int visibleHeight() {
        return refreshHeader.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = refreshHeader.getLayoutParams();
        lp.height = height;
        refreshHeader.setLayoutParams(lp);
    }

    private void showHeaderState() {
        boolean release = visibleHeight() > headerHeight;
        arrow.setVisibility(refreshing ? GONE : VISIBLE);
        arrow.setRotation(release ? 180 : 0);
        refreshBar.setVisibility(refreshing ? VISIBLE : GONE);
        // The library's header also shows the last refresh time under this text; this stub has no
        // such line.
        refreshText.setText(refreshing ? "正在刷新..." : release ? "释放立即刷新" : "下拉刷新");
    }

    /** The footer row stays; with its children gone it takes no height. */
    private void showFooter(boolean loading) {
        footBar.setVisibility(loading ? VISIBLE : GONE);
        footText.setVisibility(loading ? VISIBLE : GONE);
    }

    private void checkEmpty() {
        if (emptyView == null || inner == null) {
            return;
        }
        boolean empty = inner.getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }

    private static class FixedHolder extends ViewHolder {
        FixedHolder(View view) {
            super(view);
        }
    }

    /** Puts the refresh header, the added headers and the footer around the caller's adapter. */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private int footerCount() {
            return loadingMoreEnabled || footView != null ? 1 : 0;
        }

        boolean isFixed(int position) {
            return position <= headers.size() || position > headers.size() + inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return 1 + headers.size() + inner.getItemCount() + footerCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH;
            }
            if (position <= headers.size()) {
                return TYPE_HEADER + position - 1;
            }
            int index = position - 1 - headers.size();
            return index < inner.getItemCount() ? inner.getItemViewType(index) : TYPE_FOOTER;
        }

        @Override
        @SuppressWarnings("unchecked")
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH) {
                return new FixedHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new FixedHolder(footView != null ? footView : loadingFooter);
            }
            if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.size()) {
                return new FixedHolder(headers.get(viewType - TYPE_HEADER));
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!(holder instanceof FixedHolder)) {
                inner.onBindViewHolder(holder, position - 1 - headers.size());
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Unlike the library's wrapper, this one does not pass the attach, detach and recycle
            // callbacks on to the inner adapter, so an inner adapter that overrides them is never
            // told.
            if (holder instanceof FixedHolder && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }
}
