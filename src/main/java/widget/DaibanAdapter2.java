/*
 * Shows each sign-out reason as a text row with its text trimmed, and reports the tapped item to
 * the registered ItemClick. Count and items come straight from the list, and each id is the
 * position.
 */
package widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.outdoor.OutDoorDetailActivity;

import java.util.List;

/**
 * 签退原因下拉列表适配器：每行显示原因，点击一行回调该原因
 */
public class DaibanAdapter2 extends BaseAdapter {

    private Context mContext;
    private List<OutDoorDetailActivity.TaskSysType.Item> mData;
    private ItemClick mItemClick;

    public interface ItemClick {
        void call(OutDoorDetailActivity.TaskSysType.Item item);
    }

    public DaibanAdapter2(Context context, List<OutDoorDetailActivity.TaskSysType.Item> data) {
        mContext = context;
        mData = data;
    }

    public void setItemClick(ItemClick itemClick) {
        mItemClick = itemClick;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast to TextView, as only TextViews are made here. Padding, given in
        // raw pixels rather than dp, and text size are set again on every bind.
        TextView tv = convertView == null ? new TextView(mContext) : (TextView) convertView;
        final OutDoorDetailActivity.TaskSysType.Item item = mData.get(position);
        tv.setPadding(24, 20, 24, 20);
        tv.setTextSize(15);
        tv.setText(item.getText().trim());
        // The listener is rebound each time, so a reused row reports its current item. A tap with
        // no ItemClick set is ignored.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClick != null) {
                    mItemClick.call(item);
                }
            }
        });
        return tv;
    }
}
