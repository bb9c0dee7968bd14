/*
 * Adapter for a friend list with a checkbox on each row. The constructor unchecks every friend and
 * removes the current user from the given list in place, then keeps that same list object. Each
 * row is a choose_item layout whose child 0 is the name with its avatar and child 1 is the
 * checkbox; the checkbox shows the Friend's checked flag. Avatars load asynchronously through
 * app.loader, and the view tag drops results that arrive after a row has been recycled.
 */
package root_menu.im;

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

import java.util.List;

import root_menu.view.DrawableTextView;

import tools.StringUtil;

public class ChooseAdapter extends BaseAdapter {
    private Context mContext;
    private List<Friend> list;
    FNApplication app = FNApplication.getContext();

    public ChooseAdapter(Context context, List<Friend> list2) {
        mContext = context;
        // Edits the caller's list itself: CreateGroupActivity passes Global.FriendsDataList, so
        // the current user is removed from that shared list.
        for (int i = 0; i < list2.size(); i++) {
            Friend f = list2.get(i);
            f.setChecked(false);
            if (f.getId().equals(Global.userInfo.getUsercode())) {
                list2.remove(f);
                // stay on this index so the element shifted into it is not skipped
                i--;
            }
        }
        list = list2;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Swaps in another list, such as the search results, and redraws.
     */
    public void updateListView(List<Friend> list) {
        this.list = list;
        notifyDataSetChanged();

    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Friend mContent = list.get(position);
        RelativeLayout layout;
        // Inflates a row only when there is no recycled view to reuse.
        if (view == null) {
            layout = (RelativeLayout) View.inflate(mContext, R.layout.choose_item, null);
        } else layout = (RelativeLayout) view;
        //设置显示item
        if (position == 0)
            layout.setBackgroundResource(R.drawable.selector_t);
        else
            layout.setBackgroundResource(R.drawable.selector_q);
        // Rows are read by child index (0 is the name, 1 is the checkbox); CreateGroupActivity's
        // click handler uses the same indices.
        final DrawableTextView title = (DrawableTextView) layout.getChildAt(0);
        CheckBox item_cb = (CheckBox) layout.getChildAt(1);
        title.setText(mContent.getuName());
        item_cb.setChecked(mContent.isChecked());
        final String HeadImg = mContent.getuHeadImg();
        // The tag records which avatar URL this row currently wants; a late download for a
        // recycled row's old friend fails the equals check and is ignored.
        title.setTag(HeadImg);
        if (StringUtil.isNull(HeadImg)) {
            // An empty avatar URL gets the default drawable instead of a download.
            title.setCompoundDrawables(mContext.getResources().getDrawable(R.drawable.women), null, null, null);
        } else {
            app.loader.downloadImage(HeadImg, new AsyncImageLoader.ImageCallback() {
                @Override
                public void onImageLoaded(final Bitmap bitmap, String s, int i) {
                    // A result delivered on the main thread is applied at once; from any other
                    // thread it is posted through app.handler, because views must be changed on
                    // the main thread.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        if (HeadImg.equals(title.getTag()))
                            title.setCompoundDrawables(new BitmapDrawable(app.getcircleBitmap(bitmap)), null, null, null);
                    } else {
                        app.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null && HeadImg.equals(title.getTag()))
                                    title.setCompoundDrawables(new BitmapDrawable(app.getcircleBitmap(bitmap)), null, null, null);
                            }
                        });
                    }

                }
            }, 0);
        }
        return layout;
    }
}
