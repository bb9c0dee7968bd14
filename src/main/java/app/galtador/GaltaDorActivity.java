/*
 * Implements a colleague search screen that pages through results. A click on get_verify fills the
 * "[1]" slot of the queryPsn.do URL template with the encoded keyword and stores it in Url.
 * getNetData fills the "[2]" slot with pageIndex and sends the request. It parses the reply on the
 * UI thread and appends the rows to the shared data list behind the adapter. Load-more bumps
 * pageIndex and requests again with the same Url. Tapping a row opens FriendImgActivity for that
 * colleague.
 */
package app.galtador;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.Colleagues;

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

import root_menu.im.FriendImgActivity;
import root_menu.view.ClearEditText;

import tools.StringUtil;

public class GaltaDorActivity extends BarterActivity {
	XRecyclerView xListView;
	/**
	 * Template with "[1]" and "[2]" placeholders; Url below holds it with only the keyword filled
	 * in, and stays null until the first search.
	 */
	String URL;
	String Url;
	int pageIndex=1;	
	private BaseRecyclerAdapter adapter;
	List<Colleagues> data;
	private ClearEditText key;
	TextView hint;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.name_list);
		super.onCreate(savedInstanceState);
		data=new ArrayList<Colleagues>();
		URL = Global.mapUrl.get("queryPsn.do");
		hint=(TextView)findViewById(R.id.hint);
		((TextView)this.findViewById(R.id.medi)).setText("搜索");
		Button left=((Button)this.findViewById(R.id.left));
		Drawable img=getResources().getDrawable(R.drawable.selector_back);
		img.setBounds(0, 0,app.dip2px(48),app.dip2px(20));
		left.setCompoundDrawables(img, null, null, null);
		key = (ClearEditText) findViewById(R.id.key);
		key.setHint("输入姓名或手机号搜索");
		xListView=(XRecyclerView) findViewById(R.id.xListView);
		View headView=new View(this);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,app.dip2px(1));
		headView.setLayoutParams(layoutParams);
		headView.setBackgroundColor(0xffdddddd);
		xListView.addHeaderView(headView);
		xListView.setEmptyView(findViewById(R.id.hint_view));
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
		xListView.setHasFixedSize(true);
		xListView.setLayoutManager(layoutManager);
		xListView.setPullRefreshEnabled(false);
		xListView.setLoadingMoreProgressStyle(7);
		xListView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
			}
			@Override
			public void onLoadMore() {
				// The page advances before the request; if no search has run yet, Url is null and
				// getNetData only ends the loading footer.
				pageIndex++;
				getNetData(Url);
			}

		});
		 adapter=new BaseRecyclerAdapter<Colleagues>(data, R.layout.seek_item,new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						Colleagues x=(Colleagues)v.getTag();
						Intent intent = new Intent(GaltaDorActivity.this,
								FriendImgActivity.class);
						intent.putExtra("Colleagues", x);
						startActivity(intent);
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			}, null) {

				@Override
				public void convert(BaseRecyclerHolder holder, Colleagues item) {
					final ImageView headImg=(ImageView)holder.getView(R.id.headImg);
					TextView name=(TextView)holder.getView(R.id.name);
					TextView orgshortname=(TextView)holder.getView(R.id.orgshortname);
					name.setText(item.getName());
					orgshortname.setText(item.getOrgshortname());
					// Holders are recycled, so the placeholder is reset before any download to
					// avoid showing a previous row's picture.
					headImg.setImageResource(R.drawable.women);
					if(item.getuHeadImg()!=null){
					FNApplication.loader.downloadImage(item.getuHeadImg(),new AsyncImageLoader.ImageCallback() {
						@Override
						public void onImageLoaded(final Bitmap bitmap, String imageUrl, final int flag) {
							// On the main thread the bitmap is set directly; otherwise the row is
							// rebound through the adapter. The flag is this item's index in data,
							// passed below, so flag+2 uses the same offset as the inserts in
							// getNetData.
							if (Looper.getMainLooper() ==Looper.myLooper()) {
								headImg.setImageBitmap(app.getcircleBitmap(bitmap));;
							}else{
								FNApplication.handler.post(new Runnable() {
									@Override
									public void run() {	
										if(bitmap!=null)notifyItemChanged(flag+2);
									}
								});
							}
						}
					},GaltaDorActivity.this.data.indexOf(item));
					}
					
					// The click listener reads this tag to know which colleague was tapped.
					holder.itemView.setTag(item);
				}					
			};
		xListView.setAdapter(adapter);	
		
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.get_verify:
			String keyword=key.getText().toString();
			// A blank keyword clears the results and hides the count without sending a request.
			if(StringUtil.isNull(keyword)){
				hint.setVisibility(View.GONE);
				data.clear();
				adapter.notifyDataSetChanged();
				return;
			}
			app.showProgress(this, "加载中..", true);
			// A new search starts over at page 1 with an empty list.
			pageIndex=1;
            data.clear();
            adapter.notifyDataSetChanged();
			Url=URL.replace("[1]", Uri.encode(keyword.toString()));
		    getNetData(Url);
			break;
		default:
			break;
		}
	}
	
	void getNetData(String url) {
		if(url==null){
			if (app.mDialog != null && app.mDialog.isShowing()) {
				app.mDialog.cancel();
			}
			xListView.loadMoreComplete();
			return;
		}
		// Only the local copy gets the page number, so Url keeps "[2]" for later pages; with
		// pageIndex 3, "[2]" becomes "3".
		url=url.replace("[2]",""+pageIndex);
		app.NetRequest(url, 0,new IRequestCallback() {
			@Override
			public void success(final Object response, int type) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Gson gson = new Gson();
							WrapGaltaDorBean x = gson.fromJson(response
									+ "", WrapGaltaDorBean.class);
							// The code is compared as text, so a numeric or a string 200 both
							// count as success.
							if ("200".equals(x.getCode() + "")) {
								 List<Colleagues> dat=x.getData().getRows();
								  if(dat!=null&&dat.size()>0){
										hint.setText("当前有" + x.getData().getTotal()
														+ "条匹配");
										hint.setVisibility(View.VISIBLE);
									    // The old size marks where the new rows begin, shifted by
									    // the same offset of 2.
									    int i=data.size();
									    data.addAll(dat);
										adapter.notifyItemRangeInserted(i+2,dat.size());
								     }else{
								    	// An empty later page just ends paging and keeps the rows
								    	// already shown; only an empty first page reports zero
								    	// matches.
								    	if(pageIndex == 1){
								    		hint.setText("当前有0条匹配");
								    		hint.setVisibility(View.VISIBLE);
								    		data.clear();
								    		adapter.notifyDataSetChanged();
								    	}
								     }
								  
								    			   
							} else if (x != null) {
								Toast.makeText(GaltaDorActivity.this,
										"企业找人获取失败" + x.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}

						} catch (Exception e) {
							Toast.makeText(GaltaDorActivity.this, "企业找人返回异常",
									Toast.LENGTH_SHORT).show();
						}finally{
							// Runs even when parsing throws, so the loading footer and the
							// progress dialog are always dismissed.
							xListView.loadMoreComplete();
							if (app.mDialog != null && app.mDialog.isShowing()) {
								app.mDialog.cancel();
							}
						}
					}
				});

			}
		});
	}
}
