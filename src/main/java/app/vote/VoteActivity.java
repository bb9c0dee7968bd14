/*
 * Shows a two-column list of items fetched from the server in pages of ten, with pull-to-refresh
 * and load-more, and opens a tapped item's page in an in-app browser. onCreate builds the views,
 * adapter and listeners, then shows a progress dialog and sends the first request. Every reply
 * comes back to mHandler, where message code 1 replaces the list and code 2 extends it. data is
 * shared by the adapter, the paging listeners and mHandler, so its size sets the next page's
 * indices. A row click sends a mark-as-read request, starts the browser and redraws the row if it
 * was flagged new.
 */
package app.vote;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.news.WrapNewsInfo;
import app.view.ImageViewPager;

import com.fn.AsyncImageLoader;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.IRequestCallback;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.BaseRecyclerAdapter;
import com.jcodecraeer.xrecyclerview.BaseRecyclerHolder;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.List;

import tools.StringUtil;

import web.Browser.X5Browser;

public class VoteActivity extends BarterActivity {

	private BaseRecyclerAdapter Adapter;
	private XRecyclerView Listview;
	/**
	 * Backing list for the adapter; only mHandler adds or removes entries, and its size drives the
	 * paging indices in onRefresh and onLoadMore.
	 */
	public List<WrapNewsInfo.NewsInfo> data = new ArrayList<WrapNewsInfo.NewsInfo>();
	/**
	 * Category text put into every list URL while it is non-null; onCreate sets it before any
	 * request is sent.
	 */
	String flag;

	/**
	 * Set on each row click to the same title that is passed to the browser.
	 */
	String category;

	private String target;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vote_activity);
		this.flag = "行政服务";

		// 初始化界面
		((TextView) this.findViewById(R.id.medi)).setText("投票平台");
		Button left = (Button) this.findViewById(R.id.left);
		Button right2 = (Button) this.findViewById(R.id.right2);
		/* 使用setCompoundDrawables为TextView组件添加图片 */

		Drawable img = getResources().getDrawable(R.drawable.selector_back);
		// setCompoundDrawables needs bounds already set on the drawable; here they are 48 by 20
		// dp, converted to pixels.
		img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));

		// 添加在左方
		left.setCompoundDrawables(img, null, null, null);

		Drawable img2 = getResources().getDrawable(R.drawable.selector_shuom_right);
		img2.setBounds(0, 0, app.dip2px(20), app.dip2px(20));
		// 添加在左方
		right2.setCompoundDrawables(img2, null, null, null);

		Listview = (XRecyclerView) findViewById(R.id.listView);
		Listview.setOverScrollMode(View.OVER_SCROLL_NEVER);

		Point point = new Point();
		// Screen width in pixels lands in point.x; the layout params below make a full-width box
		// half as tall, e.g. 1080 by 540.
		this.getWindowManager().getDefaultDisplay().getSize(point);

		ImageViewPager imgp = new ImageViewPager(this,
				flag == null ? Global.mapUrl.get("getImgNewsList.do")
						: String.format(Global.mapUrl.get("getCommonImgList.do"), flag));

		RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(point.x, point.x / 2);

		TextView headView = new TextView(this);
		headView.setBackgroundResource(R.color.app_bg);

		imgp.setLayoutParams(lp);
		Listview.addHeaderView(headView);

		//查无数据视图
		Listview.setEmptyView(findViewById(R.id.hint_view));
		LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		Listview.setHasFixedSize(true);

		// Two columns, so items fill the list in pairs, left to right.
		Listview.setLayoutManager(new GridLayoutManager(this, 2));
		Listview.setRefreshProgressStyle(22);
		Listview.setLoadingMoreProgressStyle(7);
		Listview.setArrowImageView(R.drawable.xlistview_arrow0);

		Listview.setLoadingListener(new XRecyclerView.LoadingListener() {

			@Override
			public void onRefresh() {
				// A refresh asks again for indices 0 to data.size() - 1, so the list keeps its
				// current length. With 20 rows loaded it asks for 0 to 19. With fewer than ten rows
				// it asks for the first page, 0 to 9.
				if (flag != null)
					app.getString(String.format(
							Global.mapUrl.get("getCommonList.do"), flag, 0,
							Math.max(data.size() - 1, 9), ""), mHandler, 1);
				else
					app.getString(String.format(
							Global.mapUrl.get("getNewsList.do"), 0,
							Math.max(data.size() - 1, 9)), mHandler, 1);
			}

			// Asks for the ten indices after what is loaded: with 20 rows it requests 20 to 29.
			// Code 2 sends the reply to the append path in mHandler.
			@Override
			public void onLoadMore() {
				if (flag != null)
					app.getString(String.format(
							Global.mapUrl.get("getCommonList.do"), flag,
							data.size(), data.size() + 9, ""), mHandler, 2);
				else
					app.getString(String.format(
							Global.mapUrl.get("getNewsList.do"), data.size(),
							data.size() + 9), mHandler, 2);
			}
		});

		// Each row's click listener reads its item from the row's tag, which convert sets on
		// holder.itemView.
		Adapter = new BaseRecyclerAdapter<WrapNewsInfo.NewsInfo>(data,
				R.layout.bulletin_child_item5, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					WrapNewsInfo.NewsInfo x = (WrapNewsInfo.NewsInfo) v.getTag();
					// 跳转到 X5 内置浏览器
					Intent intent = new Intent(VoteActivity.this,
							X5Browser.class);// 设置要启动的 Intent 为一个内置浏览器
					intent.putExtra("NativeHead", "1"); // 表示显示内置浏览器的头标
					// Only the exact flag value news_企业文化 picks the 企业文化 title; any other value,
					// including the one onCreate sets, falls to 行政服务.
					if ("news_企业文化".equals(flag)) {
						category = "企业文化";
						intent.putExtra("medi", "企业文化");
					} else {
						category = "行政服务";
						intent.putExtra("medi", "行政服务");
					}

					String id = x.getId();
					String user = Global.userInfo.getCode();
					// The mark-as-read URL takes the user code, the fixed text 行政服务 and the item
					// id; the empty callback means its reply is ignored and opening the page does
					// not wait for it.
					String url = String.format(Global.mapUrl.get("markTypeAsReadedByContent.do"), user,"行政服务",id);
					app.NetRequest(url, 0, new IRequestCallback() {
						@Override
						public void success(Object result, int callback) {}
					});

					// The item's own link wins; only when it is empty does the page fall back to
					// the detail URL.
					if (x.getUrllj().length() == 0)
						intent.putExtra("weburl", x.getDetailUrl()); // 自定义的 URL 地址;
					else
						intent.putExtra("weburl", x.getUrllj()); // 自定义的 URL 地址;
					startActivity(intent);

					// Clearing the new flag and redrawing just that row refreshes its look without
					// rebinding the list; the +2 turns a data index into an adapter position, the
					// same offset mHandler uses for inserts, so both must change together if
					// header rows change.
					if (x.isNewflag()) {
						x.setNewflag(false);
						Adapter.notifyItemChanged(data.indexOf(x) + 2);
					}

				} catch (Exception e) {
					// Any exception in the steps above is only printed, and the steps after the
					// failing one are skipped.
					e.printStackTrace();
				}

			}

		}, null) {
			@Override
			public void convert(BaseRecyclerHolder holder, WrapNewsInfo.NewsInfo item) {

				TextView v1 = (TextView) holder.getView(R.id.bumen);
				TextView v2 = (TextView) holder.getView(R.id.ganwei);
				TextView v3 = (TextView) holder.getView(R.id.name);

				// Rows are reused, so the image view is cleared and tagged with this item's URL
				// before loading; a bitmap is shown only if the tag still matches when it arrives,
				// which keeps a late download off a row now showing another item.
				final ImageView img = (ImageView) holder.getView(R.id.img);
				final String picurl = item.getPicurl();
				img.setTag(picurl);
				img.setImageDrawable(null);

				if (!StringUtil.isNull(item.getPicurl())) {
					FNApplication.loader.downloadImage(
							item.getPicurl(),
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void onImageLoaded(
										final Bitmap bitmap,
										String imageUrl,int flag) {

									// Views are touched only on the main thread: the bitmap is set
									// directly when the callback already runs there, otherwise the
									// update is posted to FNApplication.handler. The direct path
									// passes a null bitmap through, while the posted path skips
									// it.
									if (Looper.getMainLooper() == Looper
											.myLooper()) {
										if (picurl.equals(img.getTag()))
											img.setImageBitmap(bitmap);
									} else {

										FNApplication.handler.post(new Runnable() {
											public void run() {

												if (bitmap != null && picurl.equals(img.getTag()))
													img.setImageBitmap(bitmap);
											}
										});
									}
								}
							}, 0);
				}
				// The click listener reads this tag to find which item was tapped.
				holder.itemView.setTag(item);
			}
		};
		Listview.setAdapter(Adapter);

		// The dialog stays up until the first reply, because mHandler cancels it on any message.
		app.showProgress(this, "数据加载中..", false);
		// Code 1 routes the reply to the replace path in mHandler, as onRefresh does.
		if (flag != null)
			app.getString(String.format(
					Global.mapUrl.get("getCommonList.do"), flag, 0, 9, ""),
					mHandler, 1);
		else
			app.getString(String.format(Global.mapUrl.get("getNewsList.do"),
					0, 9), mHandler, 1);
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * adapter updates are allowed.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (app.mDialog != null && app.mDialog.isShowing()) {
				app.mDialog.cancel();
			}

			switch (msg.what) {
			case 1:

				try {
					Gson gson = new Gson();
					WrapNewsInfo wni = gson.fromJson((String) msg.obj,
							WrapNewsInfo.class);

					// Appending an empty string makes the check work whether getCode returns a
					// number or a string: 200 and "200" both match.
					if ("200".equals(wni.getCode() + "")) {

						try {

							// Replacing the whole list keeps the size that was asked for, so the
							// next load-more continues after it.
							data.clear();
							data.addAll(wni.getData());
							Adapter.notifyDataSetChanged();

						} catch (Exception e) {
							Log.e("Z", "刷新异常：" + msg.obj);
						}
					} else {
						Toast.makeText(VoteActivity.this, "获取新闻列表失败",
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Toast.makeText(VoteActivity.this, "获取新闻列表失败",
							Toast.LENGTH_SHORT).show();
				} finally {
					// Runs on success, on a bad code and on a parse failure alike, so the refresh
					// spinner always ends.
					Listview.refreshComplete();
				}

				break;
			case 2:
				try {
					Gson gson = new Gson();
					WrapNewsInfo wni = gson.fromJson((String) msg.obj,
							WrapNewsInfo.class);

					if ("200".equals(wni.getCode() + "")) {
						try {

							// Worked example: with 10 rows loaded and 10 returned, the new rows
							// appear at adapter positions 12 to 21, because the data starts two
							// positions in.
							int i = data.size();
							data.addAll(wni.getData());
							Adapter.notifyItemRangeInserted(i+2,
									wni.getData().size());

						} catch (Exception e) {
							Log.e("Z", "刷新异常：" + msg.obj);
						}
					} else {
						Toast.makeText(VoteActivity.this, "获取新闻列表失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(VoteActivity.this, "获取新闻列表失败",
							Toast.LENGTH_SHORT).show();
				} finally {
					// Ends the load-more footer whatever the outcome.
					Listview.loadMoreComplete();
				}

				break;
			default:
				break;
			}

		};

	};

	/**
	 * The back button closes the screen; any other view falls through and does nothing.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left:// 返回键
			finish();
			break;
		default:
			break;
		}
	}



	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// This clears only this screen's posts (the banner's timer) on the shared application
		// handler; other screens' posts stay. Replies still queued on mHandler are dropped.
		FNApplication.handler.removeCallbacksAndMessages(this);
		mHandler.removeCallbacksAndMessages(null);
	}
}
