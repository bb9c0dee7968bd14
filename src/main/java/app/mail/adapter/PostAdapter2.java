/*
 * Binds a list of MmailBean entries to the rows of an AdapterView. getView reuses or inflates a
 * RelativeLayout row, reads its first four children by index as icon, time, sender and text, and
 * fills them from the bean at that position. The constructor keeps the caller's list by reference,
 * so changes to it appear once the caller calls notifyDataSetChanged.
 */
package app.mail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mail.bean.MmailBean;

import com.yr.R;

import java.util.List;

import tools.StringUtil;

/**
 * 展示邮件列表的适配器
 *
 */

public class PostAdapter2 extends BaseAdapter {

    List<MmailBean> data;
    private Context context;

    public PostAdapter2(Context context, List<MmailBean> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the index, so it does not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MmailBean bean = data.get(position);
        RelativeLayout layout = null;
        // A recycled row still holds the previous item's values, so every child below is set again
        // on each call.
        if (convertView == null) {
            layout = (RelativeLayout) View.inflate(context, R.layout.post_activity_item, null);

        } else {
            layout = (RelativeLayout) convertView;
        }
        layout.setBackgroundResource(R.drawable.selector_q);

        // Children are taken by position, so post_activity_item must keep the image, time, name
        // and text views in this order as its first four children.
        ImageView img = (ImageView) layout.getChildAt(0);
        TextView time = (TextView) layout.getChildAt(1);
        TextView name = (TextView) layout.getChildAt(2);
        TextView tito = (TextView) layout.getChildAt(3);
        img.setImageResource(bean.getIcon());
        time.setText(bean.getTime());
        try {
            // 发件人格式为 "名称<地址>"，名称为空时取地址 @ 之前的部分
            String[] x = bean.getItem().split("<");
            if (StringUtil.isNull(x[0]))
                name.setText(x[1].split("@")[0]);
            else
                name.setText(x[0]);
        } catch (Exception e) {
            // A null item, or an empty name with nothing after it (so x[1] does not exist), lands
            // here and shows this placeholder.
            name.setText("未填写");

        }
        tito.setText(bean.getMessage1());

        return layout;
    }

}
