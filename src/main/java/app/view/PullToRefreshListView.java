/*
 * Adapts a ListView to the pull container. It creates the list and forwards the adapter and click
 * listener to it. It answers the two edge checks from the list's adapter and its first and last
 * laid-out rows.
 */
package app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载更多的 ListView（布局 post 里的 listView）。没有头尾视图，所以点击的
 * position/id 就是适配器里的位置。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    /** 列表为空时显示 emptyView；它被移到列表所在的位置，空的时候也能下拉 */
    public void setEmptyView(View emptyView) {
        // Nothing is moved if the view already sits in the wrapper. Otherwise it is detached from
        // its old parent first, because addView rejects a view that still has a parent.
        if (emptyView.getParent() != mRefreshableViewWrapper) {
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            // Filling the wrapper puts the empty view where the list is, inside the pull
            // container.
            mRefreshableViewWrapper.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // ListView then switches visibility between itself and the empty view as the adapter
        // empties or fills.
        mRefreshableView.setEmptyView(emptyView);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListAdapter adapter = mRefreshableView.getAdapter();
        // No adapter or no items counts as being at the top, so an empty list can still be pulled.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View first = mRefreshableView.getChildAt(0);
        // At the top means the first item is the first row and that row has not scrolled above the
        // top padding. first is null before any row is laid out.
        return mRefreshableView.getFirstVisiblePosition() == 0
                && (first == null || first.getTop() >= mRefreshableView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListAdapter adapter = mRefreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // With no children this is -1, and getChildAt then returns null, which the check below
        // accepts.
        int last = mRefreshableView.getChildCount() - 1;
        View lastChild = mRefreshableView.getChildAt(last);
        // At the bottom means the last adapter item is showing and its row ends inside the bottom
        // padding.
        return mRefreshableView.getLastVisiblePosition() >= adapter.getCount() - 1
                && (lastChild == null || lastChild.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom());
    }
}
