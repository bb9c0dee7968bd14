/*
 * Drives page-by-page loading for a SmartRefreshLayout. Pull-to-refresh and load-more gestures
 * both go to one RefreshAndLoadingCall, which reads getPageIndex and getPageSize to build its
 * request and then reports the row count through setTotal. setTotal turns that count into a page
 * total, advances the page and closes the spinners. initRefresh rewinds to the start page and
 * allows loading more again. Set the start page and page size before the first refresh, because
 * setTotal and the rewind both use them.
 */
package app.task.Api;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 刷新和加载控制器
 * 1、初始化模式
 * 2、设置起始页
 * 3、设置单页显示数量
 * 4、重置（可选）
 * 5、设置总数
 * 6、开启刷新（initRefresh()）
 * <p>
 * 常数控制与刷新器实现
 */
public class RefreshUtil implements YcOnDestroy {

    private int mPageIndex = 1;
    private int mPageSize = 10;
    private int mPageSum = 0;
    private int mPageIndexStart = 1;
    private SmartRefreshLayout mSmartRefreshLayout;
    private RefreshAndLoadingCall mRefreshAndLoadingCall;

    /**
     * Registering with the parent is how onDestroy reaches this object, so any open spinner is
     * closed on teardown.
     */
    public RefreshUtil(SmartRefreshLayout smartRefreshLayout, YcManage parent) {
        parent.add(this);
        mSmartRefreshLayout = smartRefreshLayout;
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

                RefreshUtil.this.onRefresh();

            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Past the last page no request is sent. With a total of 0 the page count is 0, so
                // even page 1 ends here and the footer shows no more data.
                if (mPageIndex > mPageSum) {
                    mSmartRefreshLayout.finishRefresh();
                    mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    if (mRefreshAndLoadingCall != null) {
                        mRefreshAndLoadingCall.getDataCall(false);
                    }
                }
            }
        });
    }

    /**
     * 设置初始页码
     */
    public RefreshUtil setPageIndexStrat(int pageIndexStart) {
        // Both values are set so that the current page and later rewinds in initRefresh start from
        // the same number.
        mPageIndex = pageIndexStart;
        mPageIndexStart = pageIndexStart;
        return this;
    }

    /**
     * 设置查询数量
     */
    public RefreshUtil setPageSize(int pageSize) {
        mPageSize = pageSize;
        return this;
    }

    /**
     * 取得查询页码
     */
    public int getPageIndex() {
        return mPageIndex;
    }

    /**
     * 取得查询长度
     */
    public int getPageSize() {
        return mPageSize;
    }

    /**
     * 手动触发刷新
     */
    public void onRefresh() {
        // The rewind runs before the callback, so the callback reads the start page and receives
        // true for a refresh.
        this.initRefresh();
        if (mRefreshAndLoadingCall != null) {
            mRefreshAndLoadingCall.getDataCall(true);
        }
    }

    public interface RefreshAndLoadingCall {
        /**
         * 刷新或加载调用
         */
        void getDataCall(boolean isRefresh);
    }

    /**
     * 设置刷新或加载时的调用
     */
    public void setRefreshAndLoadingCall(RefreshAndLoadingCall refreshAndLoadingCall) {
        mRefreshAndLoadingCall = refreshAndLoadingCall;
    }

    /**
     * 设置总数，自己将总数转为分页数量
     */
    public void setTotal(int total) {
        // Ceiling division: a total of 23 with page size 10 gives (23+9)/10 = 3 pages, so the page
        // size must not be 0. The index moves only while it is within range, so after page 3 it
        // becomes 4 and the next load-more stops at the listener's check.
        mPageSum = (total + mPageSize - 1) / mPageSize;
        if (mPageIndex <= mPageSum) {
            mPageIndex++;
        }
        finish();
    }

    /**
     * 初始化刷新控件
     */
    public void initRefresh() {
        this.finish();
        mPageIndex = mPageIndexStart;
        // Until setTotal reports again, a page total of 0 makes any load-more gesture end with no
        // more data.
        mPageSum = 0;
        // This clears the no-more-data footer state that an earlier finishLoadMoreWithNoMoreData
        // set.
        mSmartRefreshLayout.setNoMoreData(false);
    }

    public void finish() {
        if (mSmartRefreshLayout != null) {
            mSmartRefreshLayout.finishLoadMore();
            mSmartRefreshLayout.finishRefresh();
            mSmartRefreshLayout.setEnableRefresh(true);
        }
    }

    @Override
    public void onDestroy() {
        this.finish();
    }
}
