package root_menu.zone_view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 通讯录列表：顶部固定显示当前分区的字母标题，下一分区到顶时把它推上去。
 * 标题视图和状态来自 ZoneAdapter 的 getHeaderView/getPinnedHeaderState/configurePinnedHeader，
 * 传入的位置是列表位置（含一个列表头），由 ZoneAdapter 自己减一。
 */
public class ZoneListView extends ListView implements AbsListView.OnScrollListener {
    private ZoneAdapter adapter;
    private View header;
    private boolean headerVisible;
    private OnScrollListener scrollListener;

    public ZoneListView(Context context) {
        this(context, null);
    }

    public ZoneListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter a) {
        super.setAdapter(a);
        adapter = a instanceof ZoneAdapter ? (ZoneAdapter) a : null;
        header = null;
        headerVisible = false;
        if (adapter != null) {
            header = adapter.getHeaderView();
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            header.setVisibility(VISIBLE);
            if (header.getBackground() == null) {
                header.setBackgroundColor(0xFFEEEEEE);
            }
        }
        requestLayout();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (header != null) {
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            int hs = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
            header.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), hs);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (header != null) {
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            configureHeader(getFirstVisiblePosition());
        }
    }

    private void configureHeader(int position) {
        if (header == null || adapter == null) {
            return;
        }
        switch (adapter.getPinnedHeaderState(position)) {
            case ZoneAdapter.PINNED_HEADER_VISIBLE:
                adapter.configurePinnedHeader(header, position, 255);
                moveHeader(0);
                headerVisible = true;
                break;
            case ZoneAdapter.PINNED_HEADER_PUSHED_UP:
                View first = getChildAt(0);
                int h = header.getHeight();
                int y = first != null && first.getBottom() < h ? first.getBottom() - h : 0;
                adapter.configurePinnedHeader(header, position, 255 * (h + y) / Math.max(h, 1));
                moveHeader(y);
                headerVisible = true;
                break;
            default:
                headerVisible = false;
                break;
        }
        invalidate();
    }

    private void moveHeader(int y) {
        if (header.getTop() != y) {
            header.layout(0, y, header.getMeasuredWidth(), y + header.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible && header != null) {
            drawChild(canvas, header, getDrawingTime());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        configureHeader(firstVisibleItem);
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }
}
