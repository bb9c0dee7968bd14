/*
 * Lists the friends from Global.FriendsDataList that are not already in the comma-separated
 * members string, as rows with an avatar, a name and a check box. updateListView replaces the list
 * and refreshes the view. getView reuses recycled rows and loads each avatar asynchronously. The
 * view tag ensures a bitmap is shown only if the row still expects that URL.
 */
package root_menu.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.ralvevan.im.bean.Friend;
import com.fn.AsyncImageLoader;
import com.fn.FNApplication;
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.List;

import root_menu.view.DrawableTextView;

import tools.StringUtil;

@SuppressLint("UseSparseArrays")
public class InviteAdapter extends BaseAdapter {
    private List<Friend> list = new ArrayList<>();
    FNApplication app;
    private Context mContext;
    String members;

    public InviteAdapter(Context mContext, String members) {
        app = FNApplication.getContext();
        this.mContext = mContext;
        this.members = members;
        for (Friend friend : Global.FriendsDataList) {
            // Wrapping both sides in commas matches whole ids only; for example, members "5,12"
            // becomes ",5,12,", which contains ",12," but not ",1,".
            if (!("," + members + ",").contains("," + friend.getId() + ",")) {
                list.add(friend);
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public void updateListView(List<Friend> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final Friend mContent = list.get(position);
        RelativeLayout layout;
        if (view == null) {
            layout = (RelativeLayout) View.inflate(mContext, R.layout.choose_item, null);
        } else {
            layout = (RelativeLayout) view;
        }
        // The first row gets the head selector and every other row the second one; both are set
        // each time because the row view may be recycled.
        if (position == 0) layout.setBackgroundResource(R.drawable.selector_head);
        else layout.setBackgroundResource(R.drawable.selector_second);
        final DrawableTextView icon = (DrawableTextView) layout.getChildAt(0);
        final CheckBox item_cb = (android.widget.CheckBox) layout.getChildAt(1);
        icon.setText(mContent.getuName());
        // Uses the same comma test against members, which is fixed at construction and not changed
        // by updateListView.
        item_cb.setChecked(("," + members + ",").contains("," + mContent.getId() + ","));
        final String HeadImg = mContent.getuHeadImg();
        if (StringUtil.isNull(HeadImg)) {
            icon.setTag(null);
            icon.setCompoundDrawables(mContext.getResources().getDrawable(R.drawable.women), null, null, null);
        } else {
            // The tag records the URL this row now expects; a recycled row gets a new tag or null,
            // so late callbacks for an earlier URL fail the equals check and are ignored.
            icon.setTag(HeadImg);
            app.loader.downloadImage(HeadImg, new AsyncImageLoader.ImageCallback() {
                @Override
                public void onImageLoaded(final Bitmap bitmap, String imageUrl, int flag) {
                    //断言当前线程是UI线程 Looper即消息队的轮询
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        if (HeadImg.equals(icon.getTag())) {
                            icon.setCompoundDrawables(new BitmapDrawable(app.getcircleBitmap(bitmap)), null, null, null);
                        }
                    } else {
                        app.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null && HeadImg.equals(icon.getTag())) {
                                    icon.setCompoundDrawables(new BitmapDrawable(app.getcircleBitmap(bitmap)), null, null, null);
                                }

                            }
                        });
                    }
                }
            }, 0);
        }
        return layout;
    }
}
