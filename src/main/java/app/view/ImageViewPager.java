/*
 * Headline carousel view that inflates a pager, a marquee title and a RadioGroup page indicator,
 * then requests its URL through app.NetRequest as soon as it is built. On success it reads the
 * JSON "data" list and, on app.handler, attaches a HesdlineAdapter, jumps to page 599 and keeps
 * the indicator and title in step with the selected page. When there is more than one item, a
 * self-reposting Runnable advances the pager every 4 seconds.
 */
package app.view;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fn.FNApplication;
import com.fn.IRequestCallback;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.yr.R;

import java.util.List;

public class ImageViewPager extends LinearLayout {

	public RadioGroup index;
	public ViewPager viewpager;
	TextView marquee;
	FNApplication app = FNApplication.getContext();
	Context context;
	String url;
	boolean setheight = true;

	public ImageViewPager(Context context, String url) {
		super(context);
		this.context = context;
		this.url = url;
		View.inflate(context, R.layout.headline, this);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		marquee = (TextView) findViewById(R.id.marquee);
		index = (RadioGroup) findViewById(R.id.index);
		getData();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Sent on every touch event, so an enclosing scrollable parent does not take horizontal
		// swipes away from the pager.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(event);
	}

	public void getData() {
		app.NetRequest(url, 0, new IRequestCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object json, int type) {
				try {
					// The response string is parsed into a LinkedTreeMap; its "data" entry is cast
					// to a list of maps, one per headline.
					final List<LinkedTreeMap<String, Object>> data = (List<LinkedTreeMap<String, Object>>) (new Gson()
							.fromJson((String) json, LinkedTreeMap.class))
							.get("data");
					if (data == null || data.size() == 0) {
						return;
					}
					// With a single item the adapter reports one page, so the indicator and the
					// title are hidden.
					if (data.size() == 1) {
						index.setVisibility(View.INVISIBLE);
						marquee.setVisibility(View.INVISIBLE);
					}
					app.handler.post(new Runnable() {
						@Override
						public void run() {
							viewpager.setAdapter(new HesdlineAdapter(data,
									context));
							// Starting far from 0 lets the user swipe backward through the
							// effectively endless count. With 3 items, page 599 shows item 599 % 3
							// = 2.
							viewpager.setCurrentItem(599, false);
							viewpager
									.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

										@Override
										public void onPageSelected(int position) {
											// The indicator child and the title use the same
											// modulo mapping as the adapter, so indicator n marks
											// item n.
											try {
												((RadioButton) (index
														.getChildAt(position
																% data.size())))
														.setChecked(true);
												marquee.setText((String) data
														.get(position
																% data.size())
														.get("title"));
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onPageScrolled(
												int position, float positionOffset, int positionOffsetPixels) {
										}

										@Override
										public void onPageScrollStateChanged(
												int state) {
										}
									});
						}
					});

					if (data.size() > 1) {
						// 每4秒自动翻到下一页
						app.handler.postAtTime(new Runnable() {
							// Advances one page every 4000 ms. The runnable re-posts itself with
							// the screen as token; the screen removes it when it is destroyed.
							public void run() {
								// The first run happens right away, because the first post uses
								// the current uptime; after that, runs come every 4000 ms.
								viewpager.setCurrentItem(
										viewpager.getCurrentItem() + 1, true);
								app.handler.postAtTime(this, context, SystemClock.uptimeMillis() + 4000);
							}
						}, context, SystemClock.uptimeMillis());
					}

				} catch (Exception e) {
					// A parse or cast failure is only printed, and the view then stays without
					// pages.
					e.printStackTrace();
				}
			}
		});

	}
}
