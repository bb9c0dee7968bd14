/*
 * Shows another user's profile, named by the "target" intent extra, and lets the current user
 * accept or refuse that user's friend request. onCreate starts the profile query; the accept
 * button sends a request whose handler, on success, reuses itself to refresh the global friend
 * list and then sends an acceptance notice. Refusing first opens a dialog for a reason, and its
 * confirm button sends a refusal notice. Each notice goes out as JSON through Global.cc, clears
 * the stored messages for the requester and closes the screen.
 */
package root_menu.im;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvevan.comm.bean.BaseJsonBean;
import com.ralvevan.im.bean.UserInfo;
import com.ralvevan.im.bean.WrapFriend;
import com.ralvevan.im.bean.WrapUserInfo;
import com.fn.AsyncImageLoader;
import com.fn.BarterActivity;
import com.fn.RW;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.yr.R;

import constant.Global;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FriendRequst extends BarterActivity {
	/**
	 * User code of the requester, read once in onCreate and used in every URL and notice.
	 */
	String target;
	UserInfo info;
	/**
	 * Refusal dialog, created by the refuse button and dismissed by the cancel and confirm
	 * buttons, so those two assume it already exists.
	 */
	Dialog dialog;
	private EditText et;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.friend_requst);
		super.onCreate(savedInstanceState);
		((TextView)findViewById(R.id.medi)).setText("个人信息");
		Button left = (Button)findViewById(R.id.left);
		Drawable img = getResources().getDrawable(R.drawable.selector_back);
	    img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
		left.setCompoundDrawables(img, null, null, null);
		target = getIntent().getStringExtra("target");
		getUserInfo();
	}
	@SuppressLint("NewApi")
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.btn_refuse:
			// The dialog layout is reused with its title, hint and button text replaced so it asks
			// for a refusal reason.
			View dialogView = View.inflate(FriendRequst.this, R.layout.group_name_change, null);
			 et = (EditText)dialogView.findViewById(R.id.content);
			 ((TextView)dialogView.findViewById(R.id.tito)).setText("拒绝理由");
			 et.setHint("请输入拒绝理由");
			((Button)dialogView.findViewById(R.id.chang)).setText("拒绝");
			dialog = new Dialog(FriendRequst.this,
					R.style.root_menu_activity);
			dialog.setContentView(dialogView,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
		           ActionBar.LayoutParams.MATCH_PARENT));
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;
		case R.id.cancel:
			dialog.cancel();
			break;
		case R.id.chang:
			// The typed reason is wrapped in a labelled parenthesis and appended to the notice
			// text; an empty reason still adds the label.
			onRefuse("(理由："+et.getText().toString()+")");
			dialog.cancel();
			break;
		case R.id.btn_agree:
			app.getString(String.format(Global.mapUrl.get("addFriendByID.do"),
					Global.userInfo.getUsercode(), target), new Handler(){

				@Override
				public void handleMessage(Message msg) {
					// One handler serves two requests: the accept call is issued with 0 and the
					// friend-list refresh passes this handler again with 1, and the branches below
					// follow that value.
					switch (msg.what) {
					case 0:
						try {
							String json = (String) msg.obj;
							BaseJsonBean bjb = new Gson()
									.fromJson(json, BaseJsonBean.class);
							// Appending "" turns a numeric or null code into a string, so a null
							// code fails the comparison instead of throwing.
							if ("200".equals(bjb.getCode() + "")) {
								app.getString(String.format(Global.mapUrl
										.get("getFriends.do"), Global.userInfo
										.getUsercode()), this, 1);
								// The notice is sent right after the refresh is queued, and
								// sendMsg finishes the activity, so the refresh result may arrive
								// after the screen is closed.
								sendMsg();
							}else{
								Toast.makeText(FriendRequst.this, "添加好友失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(FriendRequst.this, "好友没添加成功", Toast.LENGTH_SHORT).show();
						}
						break;
					case 1:
						try {
							String json = (String) msg.obj;
							WrapFriend wf = new Gson().fromJson(
									json, WrapFriend.class);
							if ("200".equals(wf.getCode() + "")) {
								// The whole global friend list is replaced, and the "add.friend"
								// broadcast tells listeners to reload it.
								Global.FriendsDataList = wf.getData();
								app.sendBroadcast(new Intent("add.friend"));
							}else{
								Toast.makeText(FriendRequst.this, "获取好友信息失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Log.e("Z", "获取好友信息异常");
						}
						break;
					}
					
				}
				
			}, 0);
			break;
		}

	}
	private void getUserInfo(){
		Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				String json = (String)msg.obj;
				WrapUserInfo wui;
				try {
					// A parse failure is treated like a missing response, so the failure toast
					// below covers both cases.
					wui = new Gson().fromJson(json,WrapUserInfo.class);
				} catch (Exception e) {
					wui = null;
				}
				if(wui != null && "200".equals(wui.getCode()+"") && wui.getData() != null && !wui.getData().isEmpty()){
					List<UserInfo> uif = wui.getData();
					// Only the first entry of the returned list is shown.
					info = uif.get(0);
					
					//设置内容
					if(info!=null){
						((ImageView)findViewById(R.id.sex)).setImageResource("M".equals(info.getSex())? R.drawable.man: R.drawable.women);
						((TextView)findViewById(R.id.name)).setText(info.getName());
						((TextView)findViewById(R.id.mobile)).setText(info.getMobile());
						((TextView)findViewById(R.id.email)).setText(info.getEmail());
						((TextView)findViewById(R.id.company_name)).setText(info.getOrgname());
						((TextView)findViewById(R.id.deptname)).setText(info.getDeptname());
						((TextView)findViewById(R.id.gangwei)).setText(info.getGangwei());
						String headImg = info.getuHeadImg();
						if(headImg != null){
							app.loader.downloadImage(headImg, new AsyncImageLoader.ImageCallback() {
								
								@Override
								public void onImageLoaded(final Bitmap bitmap, String imageUrl, int position) {
									// The image callback may run off the main thread, so the view
									// is updated directly only on the main looper and otherwise
									// posted to app.handler.
									if(Looper.getMainLooper() == Looper.myLooper()) {	
										((ImageView)findViewById(R.id.icon)).setImageBitmap(app.getcircleBitmap(bitmap));
									}else{
										app.handler.post(new Runnable() {
											
											@Override
											public void run() {
												
												if(bitmap!=null)
												((ImageView)findViewById(R.id.icon)).setImageBitmap(app.getcircleBitmap(bitmap));
											}
										});
									}
								}
							}, 0);
									
						}
						
					}
				}else{
					Toast.makeText(FriendRequst.this, "取用户信息失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		};
		app.getString(String.format(Global.mapUrl.get("queryUserInfo.do"), target), handler, 11);
	}
	@SuppressWarnings("unchecked")
	private void onRefuse(String text){
		try {
			LinkedTreeMap<String, Object> msg = new LinkedTreeMap<String, Object>();
			// Status 208 marks this notice as a refusal, while sendMsg uses 207 for an acceptance;
			// both carry the same from, time, target and msg keys.
			msg.put("status", 208);
	        msg.put("from", Global.userInfo.getUsercode());
	        // The time includes milliseconds, e.g. "2024-01-05 09:30:12:045" style, matching
	        // sendMsg.
	        msg.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
	        msg.put("target", target);
	        msg.put("msg",Global.userInfo.getName()+ "拒绝了你的好友请求"+text);
	        Global.cc.send(new Gson().toJson(msg));
	        // The stored message for the requester and its new-message entry, keyed
	        // "target_usercode", are deleted so the request is no longer listed.
	        RW.deleteImMsg(FriendRequst.this, target);
	        RW.deleteNewMsg(FriendRequst.this, target + "_" + Global.userInfo.getUsercode());
	        finish();
		} catch (Exception e) {
			// Any failure is only logged and the activity stays open because finish is skipped.
			Log.e("Z", "", e);
		} 
	}
	@SuppressWarnings("unchecked")
	private void sendMsg() {
        try {
        	LinkedTreeMap<String, Object> msg = new LinkedTreeMap<String, Object>();
        	msg.put("status", 207);
            msg.put("from", Global.userInfo.getUsercode());
            msg.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
            msg.put("target", target);
            msg.put("msg",Global.userInfo.getName()+ "同意你的好友请求");
            Global.cc.send(new Gson().toJson(msg));
            RW.deleteImMsg(FriendRequst.this, target);
            RW.deleteNewMsg(FriendRequst.this, target + "_" + Global.userInfo.getUsercode());
            finish();
        } catch (Exception e) {
        	Log.e("Z", "", e);
        }
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing this screen always broadcasts "chat.newmessage" so chat lists can reload after a
		// request is handled.
		app.sendBroadcast(new Intent("chat.newmessage"));
	}
}
