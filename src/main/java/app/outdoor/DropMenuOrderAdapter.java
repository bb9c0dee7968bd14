/*
 * Drives a single-choice drop-down list. Each row shows an item's name, and the row at
 * mSelectedPosition gets a different background. Tapping a row toggles its selection, tells the
 * optional listener, and redraws every row. getSelectedData and reset read and clear that same
 * index.
 */
package app.outdoor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.yr.R;

public class DropMenuOrderAdapter extends CommonRecyclerAdapter<PopwBean> {
    private OnItemClickListener mOnItemClickListener;
    /**
     * -1 means no row is selected, and getSelectedData returns null in that state.
     */
    private int mSelectedPosition = -1;

    public DropMenuOrderAdapter(@NonNull Context context) {
        super(context, R.layout.content_order_year_item);
    }

    public void reset() {
        mSelectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public void onUpdate(BaseAdapterHelper helper, PopwBean item, int position) {
        helper.setText(R.id.details_item_tv, item.getName());
        if (mSelectedPosition == position) {
            helper.setTextColorRes(R.id.details_item_tv, R.color.item_gray);
            helper.setBackgroundRes(R.id.details_item_tv, R.color.visitor_bround);
        } else {
            helper.setTextColorRes(R.id.details_item_tv, R.color.item_gray);
            helper.setBackgroundRes(R.id.details_item_tv, R.color.white);
        }
        // The lambda captures the position it was bound with, and the full redraw below rebinds
        // every row so captured positions stay current.
        helper.setOnClickListener(R.id.details_item_tv, v -> {
            // Tapping the selected row clears the selection, and tapping any other row moves it
            // there. For example, tapping row 2 twice leaves the index at 2 and then -1.
            if (mSelectedPosition == position) {
                mSelectedPosition = -1;
            } else
                mSelectedPosition = position;
            if (null != onItemClickListener)
                onItemClickListener.onItemClicked(v, position);
            notifyDataSetChanged();

        });
    }

    public PopwBean getSelectedData() {
        if (mSelectedPosition < 0) {
            return null;
        }
        // Nothing here clears the index when the items are replaced, so callers use reset after
        // changing the data.
        return getItem(mSelectedPosition);
    }

    //添加监听回调函数
    public interface OnItemClickListener {
        //添加监听事件
        void onItemClicked(View view, int position);
    }

    //设置监听对象
    private OnItemClickListener onItemClickListener = null;

    //setter函数
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
