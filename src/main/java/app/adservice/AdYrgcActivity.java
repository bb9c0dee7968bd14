/*
 * Shows a pull-to-refresh, load-more list of news items for one fixed channel, paging through a
 * JSON list service and rendering each item with its title and an asynchronously loaded picture.
 * Each request passes mHandler with a code: 1 replaces the shared data list and 2 appends to it,
 * and the adapter is notified to match. Tapping a row sends a fire-and-forget mark-as-read
 * request, opens the item's link in X5Browser and clears its new flag. The left button closes the
 * screen, right2 marks the whole channel as read, and onDestroy stops and releases the audio
 * managers.
 */
package app.adservice;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.news.WrapNewsInfo;
import app.view.ImageViewPager;

import com.ralvevan.comm.bean.BaseJsonBean;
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

import tools.AudioPlayManager;
import tools.AudioRecoderManager;
import tools.StringUtil;

import web.Browser.X5Browser;

public class AdYrgcActivity extends BarterActivity {
	/**
	 * Wraps the shared data list; it is assigned in onCreate before the first request is sent, so
	 * mHandler can rely on it being set.
	 */
	private BaseRecyclerAdapter Adapter;
	private XRecyclerView Listview;

	private String target;

	/**
	 * Overwritten on every row click with the label that is also passed to the browser as "medi".
	 */
	String channelName;

	/**
	 * Channel name used in the list and banner URLs; when it is non-null, the common-list
	 * endpoints are used instead of the news-list ones.
	 */
	String flag;
	/**
	 * A fixed JSON tree of three folders, each holding leaf entries whose url is built by
	 * prefixing a page path with Global.IP when the string is created.
	 */
	private String categoryJson="{\"status\":1,\"msg\":\"\",\"data\":[{\"id\":\"7EDBEC9045AB4B4BA31B1D0905BDA256\",\"isFolder\":true,\"name\":\"行政服务\",\"native_name\":\"\",\"native_head\":null,\"pid\":\"4D70735B28444E8C8EF68C14203C39B2\",\"module_type\":null,\"Children\":[{\"id\":\"D6BEB92262EE4D7EB1BCA81B0D188950\",\"isFolder\":false,\"name\":\"宿舍信息\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"7EDBEC9045AB4B4BA31B1D0905BDA256\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.7EDBEC9045AB4B4BA31B1D0905BDA256.D6BEB92262EE4D7EB1BCA81B0D188950\",\"url\":\"" + Global.IP + "/pages/yrsh/juwuyou.html?type=article&id=61B803596C64478FB31D9AD172FB2A97\"},{\"id\":\"902C9DD0F1BA48E180EF66604ABE5D82\",\"isFolder\":false,\"name\":\"班车查询\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"7EDBEC9045AB4B4BA31B1D0905BDA256\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.7EDBEC9045AB4B4BA31B1D0905BDA256.902C9DD0F1BA48E180EF66604ABE5D82\",\"url\":\"" + Global.IP + "/pages/yrsh/xingtongchang.html?type=article&id=84BECE0533B2459C816BCD8896236AF0\"},{\"id\":\"667CD3272A83495E9FB6CBA91A6537CE\",\"isFolder\":false,\"name\":\"服务窗口\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"7EDBEC9045AB4B4BA31B1D0905BDA256\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.7EDBEC9045AB4B4BA31B1D0905BDA256.667CD3272A83495E9FB6CBA91A6537CE\",\"url\":\"" + Global.IP + "/pages/yrsh/xingzhengfuwu.html?type=article&id=4281236324044C64B5465119726ED453\"},{\"id\":\"AED86E9B77B94FB7AB0129D01DDAF731\",\"isFolder\":false,\"name\":\"风味食堂\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"7EDBEC9045AB4B4BA31B1D0905BDA256\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.7EDBEC9045AB4B4BA31B1D0905BDA256.AED86E9B77B94FB7AB0129D01DDAF731\",\"url\":\"" + Global.IP + "/pages/yrsh/canyouwei.html?type=article&id=9E242F2772D548F5897619CF184AF3AD\"}],\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.7EDBEC9045AB4B4BA31B1D0905BDA256\",\"url\":null},{\"id\":\"6722071501B44A45811C08ECF64CDF30\",\"isFolder\":true,\"name\":\"娱乐有范\",\"native_name\":\"\",\"native_head\":null,\"pid\":\"4D70735B28444E8C8EF68C14203C39B2\",\"module_type\":null,\"Children\":[{\"id\":\"FE88C2A552184988AE46D6E0FF37B00A\",\"isFolder\":false,\"name\":\"FUN 活动\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"6722071501B44A45811C08ECF64CDF30\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.6722071501B44A45811C08ECF64CDF30.FE88C2A552184988AE46D6E0FF37B00A\",\"url\":\"" + Global.IP + "/pages/yrsh/yujingcai.html?type=book&pk_book=D47B1951DEB647DFB505DE3C77FE079B\"},{\"id\":\"FE88C2A552184988AE46D6E0FF37B00A\",\"isFolder\":false,\"name\":\"FUN 协会\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"6722071501B44A45811C08ECF64CDF30\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.6722071501B44A45811C08ECF64CDF30.FE88C2A552184988AE46D6E0FF37B00A\",\"url\":\"" + Global.IP + "/pages/yrsh/yujingcai.html?type=book&pk_book=D47B1951DEB647DFB505DE3C77FE079B\"},{\"id\":\"FE88C2A552184988AE46D6E0FF37B00A\",\"isFolder\":false,\"name\":\"FUN 课堂\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"6722071501B44A45811C08ECF64CDF30\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.6722071501B44A45811C08ECF64CDF30.FE88C2A552184988AE46D6E0FF37B00A\",\"url\":\"" + Global.IP + "/pages/yrsh/yujingcai.html?type=book&pk_book=D47B1951DEB647DFB505DE3C77FE079B\"},{\"id\":\"FE88C2A552184988AE46D6E0FF37B00A\",\"isFolder\":false,\"name\":\"FUN 视频\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"6722071501B44A45811C08ECF64CDF30\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.6722071501B44A45811C08ECF64CDF30.FE88C2A552184988AE46D6E0FF37B00A\",\"url\":\"" + Global.IP + "/pages/yrsh/yujingcai.html?type=book&pk_book=D47B1951DEB647DFB505DE3C77FE079B\"}],\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.6722071501B44A45811C08ECF64CDF30\",\"url\":null},{\"id\":\"F6CA9E8F22BD47AFB4B67120B319201B\",\"isFolder\":true,\"name\":\"示例生活\",\"native_name\":\"\",\"native_head\":null,\"pid\":\"4D70735B28444E8C8EF68C14203C39B2\",\"module_type\":null,\"Children\":[{\"id\":\"867961D2797F4FB79F8158EA35486681\",\"isFolder\":false,\"name\":\"安平广场\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"F6CA9E8F22BD47AFB4B67120B319201B\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.F6CA9E8F22BD47AFB4B67120B319201B.867961D2797F4FB79F8158EA35486681\",\"url\":\"" + Global.IP + "/pages/exam/mobile/bookshelf.html?type=bookshelf&pk_bookshelf=5A0BDE33F51446AA8FCAFF3DF4A851E6\"},{\"id\":\"56A629B59BC043C38033D652F225EFE4\",\"isFolder\":false,\"name\":\"便民服务\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"F6CA9E8F22BD47AFB4B67120B319201B\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.F6CA9E8F22BD47AFB4B67120B319201B.56A629B59BC043C38033D652F225EFE4\",\"url\":\"" + Global.IP + "/pages/exam/mobile/bookshelf.html?type=bookshelf&pk_bookshelf=47DEABD59CD142BDB9EE80D86BC1B3E0\"},{\"id\":\"56A629B59BC043C38033D652F225EFE4\",\"isFolder\":false,\"name\":\"旅游咨询\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"F6CA9E8F22BD47AFB4B67120B319201B\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.F6CA9E8F22BD47AFB4B67120B319201B.56A629B59BC043C38033D652F225EFE4\",\"url\":\"" + Global.IP + "/pages/exam/mobile/bookshelf.html?type=bookshelf&pk_bookshelf=47DEABD59CD142BDB9EE80D86BC1B3E0\"},{\"id\":\"56A629B59BC043C38033D652F225EFE4\",\"isFolder\":false,\"name\":\"多彩生活\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"F6CA9E8F22BD47AFB4B67120B319201B\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.F6CA9E8F22BD47AFB4B67120B319201B.56A629B59BC043C38033D652F225EFE4\",\"url\":\"" + Global.IP + "/pages/exam/mobile/bookshelf.html?type=bookshelf&pk_bookshelf=47DEABD59CD142BDB9EE80D86BC1B3E0\"}],\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.F6CA9E8F22BD47AFB4B67120B319201B\",\"url\":null}],\"code\":200}";

	/**
	 * Backing list for Adapter; adapter positions are data indexes shifted by 2, as the insert and
	 * item-changed calls below assume.
	 */
	public List<WrapNewsInfo.NewsInfo> data = new ArrayList<WrapNewsInfo.NewsInfo>();

	/**
	 * Built without a Looper argument, so it runs on the thread that creates the activity, which
	 * is the main thread, and may touch views directly.
	 */
	public	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Closes the progress dialog opened in onCreate on any reply, whether it succeeds or
			// not.
			if(app.mDialog!=null&&app.mDialog.isShowing()){
				app.mDialog.cancel();
			}

			switch (msg.what) {
			case 1:
				try {
					WrapNewsInfo wni=new Gson().fromJson((String)msg.obj, WrapNewsInfo.class);
					// Concatenating with "" lets the check work whether the code is a number or a
					// string; a null code becomes "null" and shows the failure toast.
					if("200".equals(""+wni.getCode())){
						try{
							data.clear();
							data.addAll(wni.getData());
							Adapter.notifyDataSetChanged();
						}catch(Exception e){
							Log.e("Z", "刷新异常："+((String)msg.obj));
						}
					}else{
						Toast.makeText(AdYrgcActivity.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("Z", "刷新异常："+((String)msg.obj), e);
				}finally{
					// Runs in finally so the pull-to-refresh spinner stops even when parsing
					// throws or the server reports failure.
					Listview.refreshComplete();
				}
				break;
			case 2:
				try {
					WrapNewsInfo wni=new Gson().fromJson((String)msg.obj, WrapNewsInfo.class);
					if("200".equals(""+wni.getCode())){
						try{
							// The old size is taken before appending so the inserted range starts
							// right after the existing rows, e.g. 20 rows plus 10 new ones inserts
							// at position 22 for 10 items.
							int i=data.size();
							data.addAll(wni.getData());
							Adapter.notifyItemRangeInserted(i+2,wni.getData().size());
						}catch(Exception e){
							Log.e("Z", "刷新异常："+((String)msg.obj));
						}
					}else{
						Toast.makeText(AdYrgcActivity.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("Z", "加载更多异常："+((String)msg.obj), e);
				}finally{
					// Ends the load-more footer on every outcome, the same way case 1 ends the
					// refresh.
					Listview.loadMoreComplete();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.adyrgc_activity);
		flag="永荣广场";
		((TextView)findViewById(R.id.medi)).setText("示例广场");
		Button left =(Button) findViewById(R.id.left);
		Button right2 =(Button) findViewById(R.id.right2);
		{
			Drawable img = getResources().getDrawable(R.drawable.selector_back);
			img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
			left.setCompoundDrawables(img, null, null, null);
		}
		{
			Drawable img = getResources().getDrawable(R.drawable.selector_tongzi_right);
			img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
			right2.setCompoundDrawables(img, null, null, null);
		}
		right2.setVisibility(View.GONE);
		Listview = (XRecyclerView) findViewById(R.id.listView);
		{
			Point point=new Point();
			getWindowManager().getDefaultDisplay().getSize(point);

			// flag is assigned just above, so the banner URL is always built from
			// getCommonImgList.do with the channel name.
			ImageViewPager imgp=new ImageViewPager(this, flag==null?Global.mapUrl.get("getImgNewsList.do"):String.format(Global.mapUrl.get("getCommonImgList.do"),flag));
			// The banner is as wide as the screen and half as tall, e.g. a 1080-pixel-wide display
			// gives 1080x540.
			RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(point.x, point.x/2);
			TextView headView=new TextView(this);
			imgp.setLayoutParams(lp);
			Listview.addHeaderView(headView);

		}
		Listview.setEmptyView(findViewById(R.id.hint_view));

		LinearLayoutManager Linear=new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
		//设置布局管理器
		Listview.setHasFixedSize(true);
		Listview.setLayoutManager(Linear);
		Listview.setRefreshProgressStyle(22);
		Listview.setLoadingMoreProgressStyle(7);
		Listview.setArrowImageView(R.drawable.xlistview_arrow0);

		Listview.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				if (flag != null) {// 通用
					// A refresh reloads at least as many rows as are already shown: with 25 loaded
					// it asks for 0 to 24; with 3 loaded it asks for 0 to 9.
					app.getString(String.format(Global.mapUrl.get("getCommonList.do"), flag,
							0, Math.max(data.size() - 1, 9), ""), mHandler, 1);
				} else {
					app.getString(String.format(Global.mapUrl.get("getNewsList.do"),
							0, Math.max(data.size() - 1, 9)), mHandler, 1);
				}
			}

			@Override
			public void onLoadMore() {
				if (flag != null) {// 通用
					// Asks for the next ten rows after the current end, e.g. with 20 loaded it
					// requests 20 to 29.
					app.getString(String.format(Global.mapUrl.get("getCommonList.do"), flag,
							data.size(), data.size() + 9, ""), mHandler, 2);
				} else {
					app.getString(String.format(Global.mapUrl.get("getNewsList.do"),
							data.size(), data.size() + 9), mHandler, 2);
				}
			}
		});
		Adapter=new BaseRecyclerAdapter<WrapNewsInfo.NewsInfo>(data,R.layout.bulletin_child_item3,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// The item was stored as the row view's tag in convert, which is what
							// ties the click back to its data.
							WrapNewsInfo.NewsInfo x=(WrapNewsInfo.NewsInfo)v.getTag();
							Intent intent=new Intent(AdYrgcActivity.this,X5Browser.class);
							intent.putExtra("NativeHead", "1");

							// With flag set to the fixed channel name in onCreate, this comparison
							// fails and the else branch runs.
							if("news_企业文化".equals(flag)){
								channelName="企业文化";
								intent.putExtra("medi", "企业文化");
							}else{
								channelName="示例广场";
								intent.putExtra("medi", "示例广场");
							}

							String id=x.getId();
							String user= Global.userInfo.getCode();
							// Built from the user code, the fixed channel name and the item id;
							// the empty callback means the reply is ignored and opening the page
							// does not wait for it.
							String url = String.format(Global.mapUrl.get("markTypeAsReadedByContent.do"),user,"永荣广场",id);
							app.NetRequest(url,0, new IRequestCallback() {

								@Override
								public void success(Object str,int type) {
								}
							});
							// A non-empty urllj takes priority; otherwise the detail URL is
							// opened.
							if(x.getUrllj().length()==0){
								intent.putExtra("weburl", x.getDetailUrl());
							}else{
								intent.putExtra("weburl", x.getUrllj());
							}
							startActivity(intent);
							// Only an unread item is redrawn, at its data index plus the 2-row
							// shift, so its title turns grey.
							if(x.isNewflag()){
								x.setNewflag(false);
								Adapter.notifyItemChanged(data.indexOf(x)+2);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},null){

			@Override
			public void convert(BaseRecyclerHolder holder, WrapNewsInfo.NewsInfo item) {
				TextView title=(TextView) holder.getView(R.id.tito);
				final ImageView img=(ImageView) holder.getView(R.id.img);
				final String picurl=item.getPicurl();
				// Tagging the view with its own URL lets a late download check that the view still
				// shows this item after recycling.
				img.setTag(picurl);
				// Cleared first so a recycled view never keeps the previous item's picture while
				// the new one loads.
				img.setImageDrawable(null);
				if(!StringUtil.isNull(picurl)){
					FNApplication.loader.downloadImage(picurl, new AsyncImageLoader.ImageCallback() {
						@Override
						public void onImageLoaded(final Bitmap bitmap,
												  String imageUrl, int flag) {
							// On the main thread the bitmap is set at once; from any other thread
							// it is posted to the application handler, and only that path also
							// skips a null bitmap.
							if(Looper.getMainLooper() == Looper.myLooper()){
								if(picurl.equals(img.getTag()))
									img.setImageBitmap(bitmap); //img 在此是final类型
							}else{
								FNApplication.handler.post(new Runnable() { //handler在Application类中是全局变量
									@Override
									public void run() {
										if(bitmap!=null&&picurl.equals(img.getTag()))
											img.setImageBitmap(bitmap); //img 在此是final类型
									}
								});
							}
						}
					},0);
				}
				title.setText(item.getTitle());

				// Unread items are drawn in black and read ones in grey, the same flag that click
				// and mark-all clear.
				if(item.isNewflag()){
					title.setTextColor(0XFF000000);
				}else{
					title.setTextColor(0XFF888888);
				}
				// Read back by the click listener to find which item was tapped.
				holder.itemView.setTag(item);
			}
		};
		Listview.setAdapter(Adapter);

		// Dismissed by mHandler when the first reply arrives.
		app.showProgress(this, "数据加载中..", false);

				// The first page is always rows 0 to 9 and uses code 1, so it goes through the
				// same replace-and-refresh path as a pull-to-refresh.
				if (flag != null) {// 通用
					app.getString(String.format(Global.mapUrl.get("getCommonList.do"), flag,
							0, 9, ""), mHandler, 1);
				} else {
					app.getString(String.format(Global.mapUrl.get("getNewsList.do"), 0,
							9), mHandler, 1);
				}
	}

	/**
	 * Serves the title-bar buttons: left closes the screen and right2 asks the server to mark
	 * every item in the channel as read.
	 */
	public void onClick(View V) {
		switch (V.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right2: {
			String cc = Global.userInfo.getCode();
			Global.userInfo.getUsercode();
			String url = String.format(Global.mapUrl.get("markTypeAsReadedByCode.do"),
					cc,"永荣广场");
			// The reply is handled through runOnUiThread because the adapter and toasts must be
			// touched on the main thread.
			app.NetRequest(url, 0, new IRequestCallback() {
				@Override
				public void success(final Object str, int type) {
					try {
						AdYrgcActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								BaseJsonBean wib=new Gson().fromJson((String)str, BaseJsonBean.class);
								// On success every loaded item is flagged read and the whole list
								// is redrawn; for any other code the server's message is shown,
								// and an unparsable or empty reply does nothing.
								if(wib!=null&&"200".equals(""+wib.getCode())){
									for(WrapNewsInfo.NewsInfo in:data){
										in.setNewflag(false);
									}
									Adapter.notifyDataSetChanged();
									Toast.makeText(AdYrgcActivity.this, "一键已读成功", Toast.LENGTH_SHORT).show();
								}else if(wib!=null){
									Toast.makeText(AdYrgcActivity.this, wib.getMsg(), Toast.LENGTH_SHORT).show();
								}

							}
						});
					} catch (Exception e) {
						Log.e("Z", e+"一键已读异常："+str);
					}
				}
			});
		}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Field inherited from BarterActivity, set again each time the screen comes to the front.
		isNoBackground=true;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("chat.newmessage");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // Playback is stopped through the instance first, then both audio managers are destroyed.
		 AudioPlayManager.getInstance(this).stopPlay();
		 AudioRecoderManager.destroy();
		 AudioPlayManager.destroy();
		// This clears only this screen's posts (the banner's timer) on the application-wide
		// handler; other screens' posts stay.
		FNApplication.handler.removeCallbacksAndMessages(this);
		 
	}
}
