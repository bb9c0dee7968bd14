/*
 * A ListView that lists people by real name and highlights one selected row. The adapter reads
 * mDataList and mSelected at draw time, so setData and setSelected only update those fields and
 * ask the adapter to refresh. Tapping a row selects it and then reports the chosen entry to the
 * listener. setSelected called from code does not notify the listener.
 */
package app.task.pick;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.task.bean.GetConfigReq;

import java.util.ArrayList;
import java.util.List;

/**
 * 审核人滚动选择：列出人员姓名，选中的一行高亮，选中变化时通知 onSelectListener。
 */
public class PickerScrollView extends ListView {
    private List<GetConfigReq.DataBean.ListBean> mDataList = new ArrayList<>();
    /**
     * The selection defaults to 0, so the first row is drawn highlighted before any selection is
     * made.
     */
    private int mSelected;
    private onSelectListener mSelectListener;

    public interface onSelectListener {
        void onSelect(GetConfigReq.DataBean.ListBean pickers);
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter field initializer runs after super() and before this line, so adapter is
        // already non-null here.
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> {
            // The row is highlighted first, and only then is the listener told which entry was
            // picked.
            setSelected(position);
            if (mSelectListener != null) {
                mSelectListener.onSelect(mDataList.get(position));
            }
        });
    }

    public void setData(List<GetConfigReq.DataBean.ListBean> datas) {
        // A null argument becomes an empty list. A non-null list is held by reference, so later
        // changes to it show up on the next refresh.
        mDataList = datas == null ? new ArrayList<>() : datas;
        adapter.notifyDataSetChanged();
    }

    /**
     * The index is not checked against the list size. An index outside it just highlights no row.
     */
    public void setSelected(int selected) {
        mSelected = selected;
        adapter.notifyDataSetChanged();
        setSelection(selected);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = convertView == null ? new TextView(getContext()) : (TextView) convertView;
            // Every row is forced to 120 pixels tall and full width, whatever its text.
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
            tv.setGravity(Gravity.CENTER);
            tv.setText(mDataList.get(position).getREALNAME());
            // The selected row is drawn at text size 20 in black, and every other row at 16 in
            // gray.
            tv.setTextSize(position == mSelected ? 20 : 16);
            tv.setTextColor(position == mSelected ? Color.BLACK : Color.GRAY);
            return tv;
        }
    };
}
