/*
 * Lists audit handling options as text rows, one per item, and passes the tapped item to the
 * registered ItemClick. Each item's text is shown as given, without trimming, and each id is its
 * position.
 */
package widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.task.TaskJaAuditActivity;

import java.util.List;

/**
 * 审核方式下拉列表适配器：每行显示一种处理方式（如退回发起人），点击一行回调该项
 */
public class DaibanAdapter3 extends BaseAdapter {

    private Context mContext;
    private List<TaskJaAuditActivity.TaskSysType.Item> mData;
    private ItemClick mItemClick;

    public interface ItemClick {
        void call(TaskJaAuditActivity.TaskSysType.Item item);
    }

    public DaibanAdapter3(Context context, List<TaskJaAuditActivity.TaskSysType.Item> data) {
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
        // A recycled view is cast to TextView. Padding, in raw pixels, and text size are applied
        // again on every bind.
        TextView tv = convertView == null ? new TextView(mContext) : (TextView) convertView;
        final TaskJaAuditActivity.TaskSysType.Item item = mData.get(position);
        tv.setPadding(24, 20, 24, 20);
        tv.setTextSize(15);
        tv.setText(item.getText());
        // The listener is replaced on each bind so a reused row reports the item now at its
        // position. It does nothing until setItemClick has been called.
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
