/*
 * Shows the approval history of the bill passed in the intent extra "billInfoBean". onCreate
 * requests the history and keeps its entries in fhb. It sends one user-info request for each entry
 * that has a user code, then has buildHistoryViews add a spacer and one row per entry to ll on the
 * UI thread. Each user-info callback waits, checking once a second, until ll holds its row, then
 * setImage loads that user's avatar onto the row's userName text. stopThread, cleared in
 * onDestroy, ends those waits.
 */
package app.backlog;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.im.bean.UserInfo;
import com.ralvevan.im.bean.WrapUserInfo;
import com.fn.AsyncImageLoader;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.IRequestCallback;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.List;

import tools.StringUtil;

public class ApprovalActivity extends BarterActivity {
	/**
	 * Entries from the last successful history response; entry i is shown by the child of ll at
	 * index i+1.
	 */
	List<FlowHisBean> fhb=new ArrayList<FlowHisBean>();
	BillInfoBean billInfoBean;
	LinearLayout ll;
	/**
	 * Stays true while the activity lives; the wait loops in the user-info callbacks also stop
	 * once it is false.
	 */
	boolean stopThread=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.account);
		super.onCreate(savedInstanceState);
		// The extra must be present, since its asCode, billType and billPk fill the history URL
		// below.
		billInfoBean=(BillInfoBean) getIntent().getSerializableExtra("billInfoBean");
		ll=(LinearLayout) findViewById(R.id.tabcontent);
		((TextView)findViewById(R.id.medi)).setText("审批历史");
		final Button left=(Button) findViewById(R.id.left);
		Drawable img=getResources().getDrawable(
				R.drawable.selector_back);
		// setCompoundDrawables draws nothing unless the drawable already has bounds, so the back
		// icon is sized here to 48x20 dp.
		img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
		left.setCompoundDrawables(img, null, null, null);
		// Fills the "getFlowHis.do" URL template with asCode, billType and billPk, in that order.
		app.NetRequest(String.format(Global.mapUrl.get("getFlowHis.do"), billInfoBean.getAsCode(),
				billInfoBean.getBillType(),
				billInfoBean.getBillPk()), 0, new IRequestCallback() {

					@Override
					public void success(Object data, int mark) {
						WrapFlowHisBean wfhb=new Gson().fromJson((String) data, WrapFlowHisBean.class);
						// Appending "" turns the code into text, so a numeric 200 and a string
						// "200" both pass.
						if("200".equals(wfhb.getCode()+"")){
							fhb=wfhb.getData();
							for(int i=0;i<fhb.size();i++){
								String userCode=fhb.get(i).getUserCode();
								// Entries with a null or empty user code get no request and keep
								// the placeholder avatar.
								if(!StringUtil.isNull(userCode)){
									// Each callback keeps its own index, so responses can be
									// matched to rows whatever order they come back in.
									final int j=i;
									app.NetRequest(
											String.format(Global.mapUrl.get("queryUserInfo.do"), userCode), 0,
											new IRequestCallback() {
												@Override
												public void success(Object data, int mark) {
													// Any failure here, such as an empty user list or a
													// missing row, is only logged.
													try{
														WrapUserInfo wui=new Gson().fromJson((String) data, WrapUserInfo.class);
														if("200".equals(wui.getCode()+"")){
															List<UserInfo> uif=wui.getData();
															// wait until the history rows have been added
															while(stopThread&&ll.getChildCount()<=j+1){
																Thread.sleep(1000);
															}
															View v=ll.getChildAt(j+1);
															// Only the first user in the response supplies the
															// avatar.
															setImage((TextView)v.findViewById(R.id.userName),uif.get(0).getuHeadImg());
														}else{
															Log.e("Z", "审批历史--获取用户信息失败");
														}
													}catch(Exception e){
														Log.e("Z", "审批历史--获取用户信息异常");
													}

												}
											});
								}
							}
							// Rows are built once all user requests have been sent, without
							// waiting for their replies.
							buildHistoryViews();
						}else{
							Log.e("Z", "审批历史获取失败");
						}
					}
				});
	}

	//给userName 设置图片
	void setImage(final TextView userName,String url){
		// A null or empty URL leaves the placeholder avatar in place.
		if(!StringUtil.isNull(url)){
			app.loader.downloadImage(url,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void onImageLoaded(final Bitmap bitmap,
								String imageUrl,int flag) {
							// On the main thread the avatar is applied at once; otherwise the
							// update is posted to app.handler.
							if (Looper.getMainLooper() == Looper
									.myLooper()) {
								Drawable img = new BitmapDrawable(
										app.getcircleBitmap(bitmap));
								// 40 dp square, the same size as the placeholder set in
								// buildHistoryViews, so swapping the two keeps the row's layout.
								img.setBounds(0, 0, app.dip2px(40), app.dip2px(40));
								userName.setCompoundDrawables(null, img, null, null);
							} else {
								app.handler.post(new Runnable() {

									@Override
									public void run() {
										if (bitmap != null) {
											Drawable img = new BitmapDrawable(
													app.getcircleBitmap(bitmap));
											img.setBounds(0, 0, app.dip2px(40), app.dip2px(40));
											userName.setCompoundDrawables(null, img, null, null);
										}

									}
								});
							}
						}
					}, 0);
		}
	}
	/**
	 * Adds a 30-pixel spacer as child 0, then one row per entry of fhb in order; the user-info
	 * callbacks depend on this child order.
	 */
	void buildHistoryViews(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View vv=new View(ApprovalActivity.this);
				vv.setLayoutParams(new LinearLayout.LayoutParams(0,30));
				ll.addView(vv);
				for(int i=0;i<fhb.size();i++){
					View v=View.inflate(ApprovalActivity.this, R.layout.approval, null);
					ImageView image=(ImageView) v.findViewById(R.id.image1);
					String s=fhb.get(i).getNodeName();
					// Maps node names to status icons; a name matching none of them keeps the
					// layout's default image.
					if(s.equals("不批准")||s.equals("驳回")||s.equals("不同意")){
						image.setImageResource(R.drawable.butongguo);
					}else if(s.equals("未审批")){
						v.findViewById(R.id.line2).setVisibility(View.INVISIBLE);
						image.setImageResource(R.drawable.weishenpi);
					}else if(s.equals("批准")||s.equals("同意")){
						image.setImageResource(R.drawable.tongguo);
					}else if(s.equals("结束")){
						image.setImageResource(R.drawable.complete);
					}
					// An end row hides text and line2 and has no name, time or note filled in.
					if("结束".equals(s)){
						v.findViewById(R.id.text).setVisibility(View.INVISIBLE);
						v.findViewById(R.id.line2).setVisibility(View.INVISIBLE);
					}else{
						TextView userName=(TextView) v.findViewById(R.id.userName);
						TextView appTime=(TextView) v.findViewById(R.id.appTime);
						TextView nodeName=(TextView) v.findViewById(R.id.nodeName);
						userName.setText(fhb.get(i).getUserName());
						// Placeholder avatar, shown until setImage replaces it.
						Drawable img = ApprovalActivity.this.getResources().getDrawable(R.drawable.women);
						img.setBounds(0, 0, app.dip2px(40), app.dip2px(40));
						userName.setCompoundDrawables(null, img, null, null);
						appTime.setText(fhb.get(i).getAppTime());
						// For example, the node name 批准 with the note "ok" shows as "批准:ok".
						nodeName.setText(s+":"+fhb.get(i).getAppNote());
					}
					ll.addView(v);
				}
			}
		});
	}

	/**
	 * Any view routed to this handler closes the screen.
	 */
	public void onClick(View view) {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag lets any callback still waiting for its row leave the loop.
		stopThread=false;
	}
}
