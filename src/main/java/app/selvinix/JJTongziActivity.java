/*
 * Shows a list of announcements or news, chosen by the flag extra, with pull refresh, paged
 * loading, a search button and a mark-all-read button. Requests go out through app.getString with
 * mHandler, whose handleMessage runs on the UI thread. There, what 1 replaces the whole list and
 * ends the refresh, and what 2 appends a page and ends load-more. bb holds the type name shown in
 * the title and sent with the mark-read request. data feeds the adapter directly, so each change
 * to it is followed by a notify call, and returning to the screen starts a refresh.
 */
package app.selvinix;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.selvinix.JJWrapNewsInfo.NewsInfo;

import com.ralvevan.comm.bean.BaseJsonBean;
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

import web.Browser.X5Browser;

public class JJTongziActivity extends BarterActivity {
	private XRecyclerView Listview;
	private BaseRecyclerAdapter Adapter;
	public List<NewsInfo> data = new ArrayList<NewsInfo>();
	/**
	 * usercode is read once in onCreate from the logged-in user and sent with each
	 * getCommonList2.do request. bb is derived from flag.
	 */
	String flag, usercode, bb;

	protected void onCreate(Bundle bundle) {
		setContentView(R.layout.news);
		super.onCreate(bundle);
		flag = getIntent().getStringExtra("flag");
		usercode = Global.userInfo.getUsercode();
		Button left = (Button) findViewById(R.id.left);
		// 剪切图片
		Drawable drawable = getResources().getDrawable(R.drawable.selector_back);
		// setCompoundDrawables uses the bounds as given, so each of the three icons is sized here
		// to 48 by 20 dp.
		drawable.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
		// 这里跟Css的盒子模型一样
		left.setCompoundDrawables(drawable, null, null, null);
		Button right = (Button) findViewById(R.id.right);
		Button right2 = (Button) findViewById(R.id.right2);
		Drawable drawable0 = getResources().getDrawable(R.drawable.selector_news);
		drawable0.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
		// 这里跟Css的盒子模型一样
		right.setCompoundDrawables(drawable0, null, null, null);
		Drawable drawable2 = getResources().getDrawable(R.drawable.selector_tongzi_right);
		drawable2.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
		// 这里跟Css的盒子模型一样
		right2.setCompoundDrawables(drawable2, null, null, null);
		TextView medi = (TextView) findViewById(R.id.medi);
		// Any flag other than 锦江公告, null included, gives the news title and the news type name.
		if ("锦江公告".equals(flag)) {
			bb = "锦江公告";
			medi.setText("锦江公告");
		} else {
			bb = "锦江新闻";
			medi.setText("锦江新闻");
		}
		Listview = (XRecyclerView) findViewById(R.id.listView);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		Listview.setEmptyView(findViewById(R.id.hint_view));
		LinearLayoutManager Linear = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		Listview.setHasFixedSize(true);
		Listview.setLayoutManager(Linear);
		Listview.setRefreshProgressStyle(22);
		Listview.setLoadingMoreProgressStyle(7);
		Listview.setArrowImageView(R.drawable.xlistview_arrow0);
		Listview.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				if (flag != null) {
					// Refresh re-fetches the range already loaded: with 30 items it asks for 0 to
					// 29, and with an empty list 0 to 20, as the first load. Both branches send the
					// same request, and flag may be null here.
					app.getString(String.format(Global.mapUrl.get("getCommonList2.do"), usercode, flag, 0, data.isEmpty() ? 20 : data.size() - 1, ""), mHandler, 1);
				} else {
					app.getString(String.format(Global.mapUrl.get("getCommonList2.do"), usercode, flag, 0, data.isEmpty() ? 20 : data.size() - 1, ""), mHandler, 1);
				}
			}

			@Override
			public void onLoadMore() {
				if (flag != null) {
					// The next page starts at the number of items held and ends 9 later, so with
					// 20 items it asks for 20 to 29. It is sent as what 2 so the result is
					// appended.
					app.getString(String.format(Global.mapUrl.get("getCommonList2.do"), usercode, flag, data.size(), (data.size() + 9), ""), mHandler, 2);
				} else {
					app.getString(String.format(Global.mapUrl.get("getCommonList2.do"), usercode, flag, data.size(), (data.size() + 9), ""), mHandler, 2);
				}
			}
		});
		Adapter = new BaseRecyclerAdapter<NewsInfo>(data, R.layout.bulletin_child_item, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The row's item comes from the tag set in convert.
					NewsInfo x = (NewsInfo) v.getTag();
					Intent intent = new Intent(JJTongziActivity.this, X5Browser.class);
					intent.putExtra("NativeHead", "1");
					// bb is set again from flag, and the detail page is titled with the same type
					// name.
					if ("锦江公告".equals(flag)) {
						bb = "锦江公告";
						intent.putExtra("medi", "锦江公告");
					} else {
						bb = "锦江新闻";
						intent.putExtra("medi", "锦江新闻");
					}
					intent.putExtra("weburl", x.getDetailUrl());
					startActivity(intent);
					if (x.isNewflag()) {
						x.setNewflag(false);
						// The item is redrawn grey right away; only the refresh row is ahead of it.
						Adapter.notifyItemChanged(data.indexOf(x) + 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null) {
			public void convert(BaseRecyclerHolder holder, NewsInfo item) {
				TextView title = (TextView) holder.getView(R.id.tito);
				TextView time = (TextView) holder.getView(R.id.time);
				title.setText(item.getTitle());
				if (item.isNewflag()) {
					title.setTextColor(Color.BLACK);
				} else {
					title.setTextColor(Color.GRAY);
				}
				time.setText(item.getSendtime());
				holder.itemView.setTag(item);
			}
		};
		Listview.setAdapter(Adapter);
		// The dialog is closed at the top of handleMessage.
		app.showProgress(this, "数据加载中..", false);
		// With a flag, the first range of 0 to 20 comes from getCommonList2.do. Without one,
		// getSfsr.do is used with no user or type. Both replies are handled as what 1.
		if (flag != null) {
			app.getString(String.format(Global.mapUrl.get("getCommonList2.do"), usercode, flag, 0, 20, ""), mHandler, 1);
		} else {
			app.getString(String.format(Global.mapUrl.get("getSfsr.do"), 0, 20), mHandler, 1);
		}
	}

	String flags = "";

	/**
	 * This handler is created on the UI thread with no looper argument, so it is bound to the main
	 * looper and handleMessage can touch views directly.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (app.mDialog != null && app.mDialog.isShowing()) {
				app.mDialog.cancel();
			}
			switch (msg.what) {
			case 1:
				try {
					JJWrapNewsInfo wni = new Gson().fromJson((String) msg.obj, JJWrapNewsInfo.class);
					// The inner catch keeps a failed list update apart from a parse failure: it
					// logs the raw body instead of showing the toast.
					if ("200".equals("" + wni.getCode())) {
						try {
							data.clear();
							data.addAll(wni.getData());
							Adapter.notifyDataSetChanged();
						} catch (Exception e) {
							Log.e("Z", "刷新异常：" + msg.obj);
						}
					} else {
						Toast.makeText(JJTongziActivity.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(JJTongziActivity.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
				} finally {
					// This runs on every outcome, including after the first load, so the
					// pull-refresh header always stops.
					Listview.refreshComplete();
				}
				break;
			case 2:
				try {
					JJWrapNewsInfo wni = new Gson().fromJson((String) msg.obj, JJWrapNewsInfo.class);
					if ("200".equals("" + wni.getCode())) {
						try {
							int i = data.size();
							data.addAll(wni.getData());
							// The +1 skips the refresh row ahead of the items. With 20 items held and
							// 10 more arriving, the range starts at 21.
							Adapter.notifyItemRangeInserted(i + 1, wni.getData().size());
						} catch (Exception e) {
							Log.e("Z", "刷新异常：" + msg.obj);
						}
					} else {
						Toast.makeText(JJTongziActivity.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(JJTongziActivity.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
				} finally {
					// This runs on every outcome, so the load-more footer stops even when the page
					// fails.
					Listview.loadMoreComplete();
				}
				break;
			default:
				break;
			}
		};
	};
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			Intent intent = new Intent(JJTongziActivity.this,
					JJSeekNewsActivity.class);
			intent.putExtra("flag", flag);
			startActivity(intent);
			break;
		case R.id.right2:
			// cc is the user's code. Together with bb it names the type whose items are all marked
			// read on the server.
			String cc = Global.userInfo.getCode();
			Global.userInfo.getUsercode();
			String url = String.format(Global.mapUrl.get("markTypeAsReadedByCode.do"), cc,bb);
			app.NetRequest(url,0,new IRequestCallback() {
				@Override
				public void success(final Object str, int type) {
					try {
						// Parsing happens before the post to the UI thread, so a body that cannot
						// be parsed is only logged.
						final BaseJsonBean wib = new Gson().fromJson((String) str, BaseJsonBean.class);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// This runs on the UI thread because it changes the adapter and
								// shows toasts.
								// A null result, such as an empty body, shows nothing.
								if (wib != null && "200".equals("" + wib.getCode())) {
									// Clears the new mark on each loaded item, so every row is
									// redrawn grey.
									for(NewsInfo in : data){
										in.setNewflag(false);
									}
									Adapter.notifyDataSetChanged();
									Toast.makeText(JJTongziActivity.this, "一键已读成功", Toast.LENGTH_SHORT).show();
								} else if (wib != null) {
									Toast.makeText(JJTongziActivity.this, wib.getMsg(), Toast.LENGTH_SHORT).show();
								}
							}
						});
					} catch (Exception e) {
						Log.e("Z", e + "一键已读异常：" + str);
					}
				}
			});
			// For the news type, a second request also marks the 图片新闻 type as read. It runs
			// independently of the first request, and its success shows no toast, so only the
			// first request's success is announced.
			if (bb.equals("锦江新闻")) {
				String url2 = String.format(Global.mapUrl.get("markTypeAsReadedByCode.do"), cc,"图片新闻");
				app.NetRequest(url2, 0,new IRequestCallback() {
					@Override
					public void success(final Object str, int type) {
						try {
							final BaseJsonBean wib = new Gson().fromJson((String) str, BaseJsonBean.class);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (wib != null && "200".equals("" + wib.getCode())) {
										for(NewsInfo in : data){
											in.setNewflag(false);
										}
										Adapter.notifyDataSetChanged();
									} else if (wib != null) {
										Toast.makeText(JJTongziActivity.this, wib.getMsg(), Toast.LENGTH_SHORT).show();
									}
								}
							});
						} catch (Exception e) {
							Log.e("Z", e + "一键已读异常：" + str);
						}
					}
				});
			}
			break;
		}
	}

	protected void onRestart() {
		super.onRestart();
		// setRefreshing(true) shows the refresh header and runs onRefresh, so the range already
		// loaded is fetched again whenever the screen is returned to.
		Listview.setRefreshing(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This clears only this screen's posts on the shared application handler, and every
		// pending message on mHandler.
		FNApplication.handler.removeCallbacksAndMessages(this);
		mHandler.removeCallbacksAndMessages(null);
	}
}
