/*
 * Pager adapter for a headline carousel. getCount returns one page for a single item and
 * Integer.MAX_VALUE for any other size, and instantiateItem maps each position onto the data with
 * position % data.size(), so the pager can keep scrolling. Page views come from a pool of five
 * inflated in the constructor: instantiateItem takes one from the front and destroyItem gives it
 * back. Each page shows a placeholder and then loads "picurl" asynchronously. Tapping a page opens
 * "detailUrl" in X5Browser and clears that item's "newflag".
 */
package app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fn.AsyncImageLoader;
import com.fn.FNApplication;
import com.google.gson.internal.LinkedTreeMap;
import com.yr.R;

import java.util.ArrayList;
import java.util.List;

import tools.StringUtil;

import web.Browser.X5Browser;

public class HesdlineAdapter extends PagerAdapter {
	FNApplication app;
	List<View> Images = new ArrayList<View>();
	List<LinkedTreeMap<String, Object>> data;
	Context context;

	public HesdlineAdapter(List<LinkedTreeMap<String, Object>> data,
			Context context) {
		this.data = data;
		this.context = context;
		app = FNApplication.getContext();
		for (int i = 0; i < 5; i++) {
			Images.add(View.inflate(context, R.layout.image_page_item, null));
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 获取数量
	 */
	@Override
	public int getCount() {
		return data.size() != 1 ? Integer.MAX_VALUE : 1;
	}

	/**
	 * 删除一个对象
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Returns the detached view to the pool so a later instantiateItem can reuse it.
		Images.add((View) object);
	}

	/**
	 * 初始化一个对象
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = Images.remove(0);
		final ImageView image = (ImageView) view.findViewById(R.id.image);
		final TextView new_flag = (TextView) view.findViewById(R.id.new_flag);
		
		// For example, with 3 items, position 599 gives 599 % 3 = 2, which is the third item.
		final LinkedTreeMap<String, Object> item = data.get(position
				% data.size());
		Object flagvalue = item.get("newflag");
			if (flagvalue != null) {
			// The value is cast straight to Boolean, so a present "newflag" must be a JSON
			// boolean.
			if ((Boolean) item.get("newflag")) {
				new_flag.setVisibility(View.VISIBLE);
			}else {
				new_flag.setVisibility(View.GONE);
			}
		}else {
			new_flag.setVisibility(View.GONE);
		}
	

		image.setImageDrawable(container.getResources().getDrawable(
				R.drawable.download));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = (String) item.get("detailUrl");
				if (!StringUtil.isNull(url)) {
					// Writing into the shared map means any page built later for the same item
					// also hides the flag.
					item.put("newflag", false);
					new_flag.setVisibility(View.GONE);
					Intent intent = new Intent(context, X5Browser.class);
					intent.putExtra("weburl", url);
					intent.putExtra("NativeHead", "1");
					intent.putExtra("medi", "新闻");
					context.startActivity(intent);
				}
			}
		});

		// The tag records which item the view currently shows; the image callback compares it so
		// that a bitmap arriving after the view was recycled for another item is dropped.
		image.setTag(item);
		app.loader.downloadImage((String) item.get("picurl"),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void onImageLoaded(final Bitmap bitmap,
							String imageUrl, int i) {
						// The loader may call back on the main thread or on another one; off the
						// main thread, the update is handed to app.handler.
						if (Looper.getMainLooper() == Looper.myLooper()) {
							if (image.getTag() == item) {
								image.setImageBitmap(bitmap);
							}
						} else {
							app.handler.post(new Runnable() {
								@Override
								public void run() {
									if (bitmap != null && image.getTag() == item) {
										image.setImageBitmap(bitmap);
									}
								}
							});
						}
					}
				}, 0);
		// The view itself is returned as the page key, so isViewFromObject can match pages by
		// identity.
		container.addView(view);
		return view;
	}
}
