/*
 * Lists companies as text rows showing each DataBean's getNAME() value, and hands the tapped
 * company to the registered ItemClick. Each id is simply the position.
 */
package widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.task.bean.CorpBeanJson;

import java.util.List;

/**
 * 公司下拉列表适配器：每行显示公司名称，点击一行回调该公司
 */
public class DaibanAdapter4 extends BaseAdapter {

    private Context mContext;
    private List<CorpBeanJson.DataBean> mData;
    private ItemClick mItemClick;

    public interface ItemClick {
        void call(CorpBeanJson.DataBean item);
    }

    public DaibanAdapter4(Context context, List<CorpBeanJson.DataBean> data) {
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
        // A recycled view is cast to TextView. Padding, in raw pixels, and text size are set again
        // on every bind.
        TextView tv = convertView == null ? new TextView(mContext) : (TextView) convertView;
        final CorpBeanJson.DataBean item = mData.get(position);
        tv.setPadding(24, 20, 24, 20);
        tv.setTextSize(15);
        tv.setText(item.getNAME());
        // A fresh listener on each bind ties a reused row to its current company. A tap is ignored
        // while no ItemClick is set.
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
