/*
 * Shows a news list screen: an image pager header on top, then rows fetched page by page from URL
 * templates in Global.mapUrl, with the intent's "flag" extra choosing between the common-list and
 * news-list endpoints. Each request hands mHandler and a code to app.getString, and the handler
 * parses the JSON reply with Gson. Code 1 (first load and pull refresh) replaces the shared data
 * list, and code 2 (load more) appends to it; both then notify the adapter. Tapping a row opens
 * its detail URL in X5Browser and clears its new flag, and the right2 button asks the server to
 * mark the whole type as read before clearing every row's flag. onDestroy drops pending messages.
 */
package app.tortetro;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.view.ImageViewPager;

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

public class TorteTro extends BarterActivity {
	private XRecyclerView Listview;
	private BaseRecyclerAdapter Adapter;
	/**
	 * The adapter is built over this same list, so every change made here must be followed by a
	 * notify call on Adapter with positions offset by the two headers.
	 */
	public   List<KjWrapNewsInfo.NewsInfo> data = new ArrayList<KjWrapNewsInfo.NewsInfo>();
	String flag ;//新闻类型-科技文化-页面
	/**
	 * Set in onCreate from flag: only the exact "科技文化" flag keeps that value, and anything else,
	 * including a missing flag, becomes "科技新闻". It is sent as the type in the mark-as-read
	 * request.
	 */
	String mediaType ;//二级区分
	
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The progress dialog is closed for every message, whether the request succeeded or
			// not.
			if (app.mDialog != null && app.mDialog.isShowing()) {
				app.mDialog.cancel();
			}
			switch (msg.what) {
			case 1:
				try {
					KjWrapNewsInfo wni = new Gson().fromJson((String)msg.obj,KjWrapNewsInfo.class);
					// Appending "" turns whatever type getCode returns into text, so a numeric 200
					// and a string "200" both match.
					if("200".equals(wni.getCode()+"")){
						try {
							data.clear();
							data.addAll(wni.getData());
							Adapter.notifyDataSetChanged();
						} catch (Exception e) {
							Log.e("Z", "刷新异常：" + (String) msg.obj);
						}
					}else{
						Toast.makeText(TorteTro.this, "获取新闻列表失败",Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("Z", e + "刷新异常：" + (String) msg.obj);
					Toast.makeText(TorteTro.this, "获取新闻列表失败",Toast.LENGTH_SHORT).show();
				} finally {
					// In finally, so the pull-refresh spinner stops even when the reply fails to
					// parse or the code is not 200.
					Listview.refreshComplete();
				}
				break;
			case 2:
				try {
					KjWrapNewsInfo wni = new Gson().fromJson((String)msg.obj,KjWrapNewsInfo.class);
					if("200".equals(wni.getCode()+"")){
						try {
							int i = data.size();
							data.addAll(wni.getData());
							// positions are shifted by the two header views of the list
							Adapter.notifyItemRangeInserted(i + 2, wni.getData().size());
						} catch (Exception e) {
							Log.e("Z", "刷新异常：" + (String) msg.obj);
						}
					}else{
						Toast.makeText(TorteTro.this, "获取新闻列表失败",Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("Z", e + "刷新异常：" + (String) msg.obj);
					Toast.makeText(TorteTro.this, "获取新闻列表失败",Toast.LENGTH_SHORT).show();
				} finally {
					// Likewise ends the load-more state on every outcome, which lets the next
					// scroll to the bottom trigger another load.
					Listview.loadMoreComplete();
				}
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.news);
		super.onCreate(savedInstanceState);
		flag = getIntent().getStringExtra("flag");
		Button left = (Button)findViewById(R.id.left);
		Drawable img = getResources().getDrawable(R.drawable.selector_back);
		// Each title-bar icon is sized to 48 by 20 dp converted to pixels, since
		// setCompoundDrawables uses the bounds as set.
		img.setBounds(0, 0, app.dip2px(48.0F), app.dip2px(20.0F));
		left.setCompoundDrawables(img, null, null, null);
		Button right = (Button)findViewById(R.id.right);
		Button right2 = (Button)findViewById(R.id.right2);
		Drawable img0 = getResources().getDrawable(R.drawable.selector_news);
		img0.setBounds(0, 0, app.dip2px(48.0F), app.dip2px(20.0F));
		right.setCompoundDrawables(img0, null, null, null);
		Drawable img2 = getResources().getDrawable(R.drawable.selector_tongzi_right);
		img2.setBounds(0, 0, app.dip2px(48.0F), app.dip2px(20.0F));
		right2.setCompoundDrawables(img2, null, null, null);
		TextView medi = ((TextView) findViewById(R.id.medi));
		if("科技文化".equals(flag)){
			mediaType = "科技文化";
			medi.setText("科技文化");
		}else{
			mediaType = "科技新闻";
			medi.setText("科技新闻");
		}
		Listview = (XRecyclerView) findViewById(R.id.listView);
		Point point = new Point();
		this.getWindowManager().getDefaultDisplay().getSize(point);
		// With no flag the pager loads the general image-news URL. Otherwise the flag is formatted
		// into the common image-list template.
		ImageViewPager imgp = new ImageViewPager(this,flag == null ? Global.mapUrl.get("getImgNewsList.do") : String.format(Global.mapUrl.get("getCommonImgList.do"),flag));
		// The header is as wide as the screen and half as tall; for example, a 1080-pixel-wide
		// display gives a 540-pixel pager.
		RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(point.x,point.x / 2);
		imgp.setLayoutParams(lp);
		Listview.addHeaderView(imgp);
		Listview.setEmptyView(findViewById(R.id.hint_view));
		LinearLayoutManager Linear = new LinearLayoutManager(this, OrientationHelper.VERTICAL,false);
		Listview.setHasFixedSize(true);
		Listview.setLayoutManager(Linear);
		Listview.setRefreshProgressStyle(22);
		Listview.setLoadingMoreProgressStyle(7);
		Listview.setArrowImageView(R.drawable.xlistview_arrow0);
		Listview.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				if(TorteTro.this.flag != null){
					// Reloads from 0 up to the current count, e.g. 30 loaded items request indices
					// 0..29; an empty list asks for the first load's 0..20.
					app.getString(String.format(Global.mapUrl.get("getCommonList.do"),flag, 0, data.isEmpty() ? 20 : data.size() - 1, ""),mHandler,1);
				}else{
					app.getString(String.format(Global.mapUrl.get("getNewsList.do"),0, data.isEmpty() ? 20 : data.size() - 1),mHandler,1);
				}
			}
			@Override
			public void onLoadMore() {
				if(TorteTro.this.flag != null){
					// Asks for the next ten items after those loaded, e.g. with 30 rows it
					// requests 30 through 39. The result arrives as code 2 and is appended.
					app.getString(String.format(Global.mapUrl.get("getCommonList.do"),flag, data.size(), data.size() + 10 - 1, ""),mHandler,2);
				}else{
					app.getString(String.format(Global.mapUrl.get("getNewsList.do"),data.size(), data.size() + 10 - 1),mHandler,2);
				}
			}
		});
		Adapter = new BaseRecyclerAdapter<KjWrapNewsInfo.NewsInfo>(data,R.layout.bulletin_child_item,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The row's item comes from the tag that convert stores on itemView, so
						// the two must stay in step.
						final  KjWrapNewsInfo.NewsInfo x = (KjWrapNewsInfo.NewsInfo) v.getTag();
						Intent intent = new Intent(TorteTro.this, X5Browser.class);
						intent.putExtra("NativeHead", "1");
						if("科技文化".equals(TorteTro.this.flag)){
							mediaType = "科技文化";
							intent.putExtra("medi", mediaType);
						}else{
							mediaType = "科技新闻";
							intent.putExtra("medi", mediaType);
						}
						intent.putExtra("weburl", x.getDetailUrl());
						startActivity(intent);
						// Only an unread item is changed. Its row is redrawn at its list index
						// plus the two header positions, so convert shows it in grey.
						if (x.isNewflag()) {
							x.setNewflag(false);
							Adapter.notifyItemChanged(data.indexOf(x) + 2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			},null) {
			@Override
			public void convert(BaseRecyclerHolder holder,final  KjWrapNewsInfo.NewsInfo item) {
				TextView title = (TextView) holder.getView(R.id.tito);
				TextView time = (TextView) holder.getView(R.id.time);
				title.setText(item.getTitle());
				// Unread titles are drawn black and read ones grey. The new flag is the only state
				// that decides the color.
				if (item.isNewflag()) {
					title.setTextColor(0xFF000000);
				}else{
					title.setTextColor(0xFF888888);
				}
				time.setText(item.getSendtime());
				holder.itemView.setTag(item);
			}
		};
		Listview.setAdapter(Adapter);
		app.showProgress(this, "数据加载中..", false);
		if(TorteTro.this.flag != null){
			// The first load always asks for items 0 through 20 and uses code 1, so the list is
			// replaced rather than appended.
			app.getString(String.format(Global.mapUrl.get("getCommonList.do"),flag, 0, 20, ""),mHandler,1);
		}else{
			app.getString(String.format(Global.mapUrl.get("getNewsList.do"),0, 20),mHandler,1);
		}
	}
	
    public void onClick(View v) {
    	switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.right:
				 Intent intent = new Intent(this, KjSeekNewsActivity.class);
				 intent.putExtra("flag", flag);
				 startActivity(intent);
				break;
			case R.id.right2:
				 String userCode = Global.userInfo.getCode();
				 Global.userInfo.getUsercode();
				 // The read-all request uses the user's code and the current mediaType.
				 String url = String.format(Global.mapUrl.get("markTypeAsReadedByCode.do"),userCode,mediaType);
				 app.NetRequest(url,0,new IRequestCallback() {
						@Override
						public void success(final Object response,int requestCode) {
							try {
								final BaseJsonBean wib = new Gson().fromJson((String)response,BaseJsonBean.class);
								// The list and adapter are only changed inside runOnUiThread. A
								// success toast appears on code 200, and any other code shows the
								// server's message.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(wib != null && "200".equals(wib.getCode()+"")){
											for (KjWrapNewsInfo.NewsInfo in : data) {
												in.setNewflag(false);
											}
											Adapter.notifyDataSetChanged();
											Toast.makeText(TorteTro.this,"一键已读成功",Toast.LENGTH_SHORT).show();
										}else if(wib != null){
											Toast.makeText(TorteTro.this,wib.getMsg(),Toast.LENGTH_SHORT).show();
										}
									}
								});
							} catch (Exception e) {
								Log.e("Z", e + "一键已读异常：" + (String)response);
							}
						}
				 });
				 // For the "科技新闻" type a second request also marks "图片新闻" as read. Its reply
				 // clears the same flags but shows no success toast, so only one confirmation
				 // appears.
				 if(mediaType.equals("科技新闻")){
					 String url2 = String.format(Global.mapUrl.get("markTypeAsReadedByCode.do"),userCode,"图片新闻");
					 app.NetRequest(url2,0,new IRequestCallback() {
							@Override
							public void success(final Object response,int requestCode) {
								try {
									final BaseJsonBean wib = new Gson().fromJson((String)response,BaseJsonBean.class);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if(wib != null && "200".equals(wib.getCode()+"")){
												for (KjWrapNewsInfo.NewsInfo in : data) {
													in.setNewflag(false);
												}
												Adapter.notifyDataSetChanged();
											}else if(wib != null){
												Toast.makeText(TorteTro.this,wib.getMsg(),Toast.LENGTH_SHORT).show();
											}
										}
									});
								} catch (Exception e) {
									Log.e("Z", e + "一键已读异常：" + (String)response);
								}
							}
					 });
				 }
				break;
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to the screen shows the refresh header, and in XRecyclerView this also calls
		// onRefresh, which reloads the range already shown.
		Listview.setRefreshing(true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes messages queued on the application handler with this activity as their token.
		FNApplication.handler.removeCallbacksAndMessages(this);
		// Discards every pending message on mHandler, so a reply that arrives late is not applied
		// to the destroyed list.
		mHandler.removeCallbacksAndMessages(null);
	}
}
