/*
 * Adapts a list of (section key, entries) pairs to flat list positions. Each position lookup walks
 * the sections in order, subtracting each section's size until the position falls inside one, so
 * getCount, getItem and the section lookups take time linear in the number of sections. getView
 * fills a row from its entry and shows the section title only on a section's first row; the
 * pinned-header methods use the same position mapping.
 */
package root_menu.zone_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvevan.im.bean.Friend;
import com.fn.AsyncImageLoader;
import com.fn.FNApplication;
import com.yr.R;

import java.util.List;

import tools.StringUtil;

public class ZoneAdapter extends BaseAdapter {


	/**
	 * Values returned by getPinnedHeaderState.
	 */
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;
	
	public int layoutID = R.layout.addres_item;
	public Context context;

    protected List<Pair<String, List<Zone>>> all;

    public void setAll(List<Pair<String, List<Zone>>> all) {
    	this.all = all;
    	notifyDataSetChanged();
    }
    
	public int getPinnedHeaderState(int position) {
		// The position is shifted down by one before mapping, so position 0 always yields GONE.
		position = position - 1;
		if (position < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}

		/**
		 * 获取当前position对应的sectionPosition 0 start
		 */
		int section = getSectionForPosition(position);
		// For the last section the index clamps back to that section, so its rows stay VISIBLE.
		// With sizes [2, 3], position 2 maps to 1, the last row of section 0, giving PUSHED_UP;
		// position 3 maps to 2 and gives VISIBLE.
		int nextSectionPosition = getPositionForSection(section + 1);
		if (nextSectionPosition != -1
				&& position == nextSectionPosition - 1) {// 最后一个等于下一个
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	/**
	 * 即 对悬浮控件相关配置? header 当前悬浮的view
	 */
	public void configurePinnedHeader(View header, int position,
									  int alpha) {
		TextView lSectionHeader = (TextView) header;
		lSectionHeader
				.setText(all.get(getSectionForPosition(position - 1)).first);
	}
    public ZoneAdapter(List<Pair<String, List<Zone>>> all, Context context) {
    	this.context = context;
		this.all = all;
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View res = getAmazingView(position, convertView, parent);
		int section = getSectionForPosition(position);
		bindSectionHeader(res, position,
				getPositionForSection(section) == position);
		return res;
	}
	
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		LinearLayout res = (LinearLayout) convertView;
		if (res == null) {
			// Rows are inflated only when no recycled view is passed in; the layout's second child
			// must be a RelativeLayout holding head image, message icon, phone icon and name, in
			// that order.
			res = (LinearLayout) View.inflate(context, this.layoutID, null);
		}
		ImageView message, phone;
		ImageView head_img;
		TextView name;
		RelativeLayout layout = (RelativeLayout) res.getChildAt(1);
		head_img = (ImageView) layout.getChildAt(0);
		message = (ImageView) layout.getChildAt(1);
		phone = (ImageView) layout.getChildAt(2);
		name = (TextView) layout.getChildAt(3);
		// The cast requires every Zone in the sections to be a Friend.
		Friend mContent = (Friend) this.getItem(position);

		name.setText(mContent.data1);
		phone.setTag(mContent.data1+","+mContent.getMobile());
		message.setTag(mContent.data4);
		// The placeholder resets a recycled row before the download, and the URL tag records which
		// request the image view now belongs to.
		head_img.setImageResource(R.drawable.women);
		final ImageView head=head_img;
		final String ts=mContent.data0;
		head_img.setTag(ts);
		if (!StringUtil.isNull(ts)) {
			FNApplication.loader.downloadImage(ts,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void onImageLoaded(final Bitmap bitmap,
												  String imageUrl, int type) {
							// A recycled row may have been rebound to another URL in the meantime,
							// so a stale result is dropped.
							if (!ts.equals(head.getTag())) {
								return;
							}
							// Views may only be changed on the main thread, so a result from
							// another thread is posted through the shared handler, which checks
							// the tag again when it runs.
							if (Looper.getMainLooper() == Looper.myLooper()) {
								head.setImageBitmap(FNApplication.getContext().getcircleBitmap(bitmap));
							} else {
								FNApplication.handler.post(new Runnable() {
									@Override
									public void run() {
										if(bitmap!=null && ts.equals(head.getTag())){
											head.setImageBitmap(FNApplication.getContext().getcircleBitmap(bitmap));
										}
									}
								});
							}

						}

					}, 0);
		}
		res.setTag(mContent);
		return res;
	}

	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
		TextView lSectionTitle = (TextView) view.findViewById(R.id.header);
		RelativeLayout layout=(RelativeLayout) view.findViewById(R.id.content);
		if (displaySectionHeader) {
			lSectionTitle.setVisibility(View.VISIBLE);
			lSectionTitle.setText(all.get(getSectionForPosition(position)).first);
		} else {
			lSectionTitle.setVisibility(View.GONE);
		}
	}

	@Override
	public int getCount() {
		int res = 0;
		for (Pair<String, List<Zone>> ap : all) {
			res += ap.second.size();
		}
		return res;
	}

	@Override
	public Zone getItem(int position) {
		for (Pair<String, List<Zone>> ap : all) {
			// Skips whole sections while the position is at least the section's size; with sizes
			// [2, 3], position 3 skips the first and returns index 1 of the second, and a position
			// past the last section gives null.
			if (ap.second.size() - position < 1) {/**等于0或者是负数(大于最大值)*/
				position -= ap.second.size();
				continue;
			}
	    	return ap.second.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getPositionForSection(int section) {
		// Clamps the section into range, so with sizes [2, 3] both section 1 and section 5 give 2;
		// with no sections the loop never runs and -1 is returned.
		if (section < 0) {
			section = 0;
		}
		if (section >= all.size()) {
			section = all.size() - 1;
		}
		int c = 0;
		for (int i = 0; i < all.size(); i++) {
			if (section == i) {
				return c;
			}
			c += all.get(i).second.size();
		}
		return -1;
	}

	public int getSectionForPosition(int position) {
		for (int i = 0; i < all.size(); i++) {
			// Same walk as getItem, returning the section index instead, or -1 past the end.
			if (all.get(i).second.size() - position < 1) {
				position -= all.get(i).second.size();
				continue;
			}
			return i;
		}
		return -1;
	}

	/**
	 * 获取隐藏头部锁定的 布局
	 */
	public View getHeaderView(){
		// Inflates a fresh row only to take its first child, separate from any row the list is
		// showing.
		return ((ViewGroup)View.inflate(context, this.layoutID, null)).getChildAt(0);
	}
}
