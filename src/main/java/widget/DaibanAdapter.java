/*
 * Adapts the backlog query dialog's list of system types into plain text rows for a dropdown, one
 * row per item in list order. A tap passes the tapped item to the one registered ItemClick. The
 * list is kept by reference and each id is its position.
 */
package widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.backlog.DaibanZuye;

import java.util.List;

/**
 * 查询弹窗里系统类型的下拉列表；点一行即回调 ItemClick。
 */
public class DaibanAdapter extends BaseAdapter {
    private Context mContext;
    private List<DaibanZuye.TaskSysType.Item> mData;
    private ItemClick mItemClick;

    public interface ItemClick {
        void call(DaibanZuye.TaskSysType.Item item);
    }

    public DaibanAdapter(Context context, List<DaibanZuye.TaskSysType.Item> data) {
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
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(mContext);
            // Converts 10 dp to pixels. Padding and colour are set only on a newly made view,
            // because a recycled one already carries them.
            int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
            tv.setTextColor(0xff333333);
        }
        final DaibanZuye.TaskSysType.Item item = mData.get(position);
        tv.setText(item.getText().trim());
        // A new listener is attached on each bind, so a recycled row reports the item now at its
        // position. With no ItemClick set, a tap does nothing.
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
