/*
 * Shows one chat group's details: a four-column member grid, and a footer with the member count,
 * group name, owner name, a switch and a button to dissolve or leave the group. The Group comes
 * from the intent, and members are fetched over the network, then bound on the UI thread. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, watches
 * "chat.newmessage" for this group to refresh members, show a new name or close the screen. Switch
 * changes, dissolving, leaving and renaming also update the shared Global.GroupDataList.
 */
package root_menu.im;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bean.Group;

import com.ralvevan.comm.bean.BaseJsonBean;
import com.ralvevan.im.bean.Friend;
import com.ralvevan.im.bean.WrapFriend;
import com.fn.BarterActivity;
import com.fn.IRequestCallback;
import com.fn.RW;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.yr.R;

import constant.Global;

import java.net.URLEncoder;
import java.util.List;

import root_menu.RootMenuActivity;
import root_menu.view.CheckSwitchButton;

import tools.CommonUtil;

public class GroupInfoActivity extends BarterActivity {

	/**
	 * Member grid; the footer view added in onCreate holds every other control.
	 */
	XRecyclerView gv;
	/**
	 * Member list from the latest successful fetch, replaced on each refresh.
	 */
	List<Friend> list;
	/**
	 * Group passed in the "Group" serializable extra, read by the receiver and every click
	 * handler.
	 */
	Group group;
	TextView count,name,master;
	private Button delete;
	/**
	 * Rename dialog and its text field, both created only by the group_name click case.
	 */
	Dialog dialog;
	private EditText et;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(receiver);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.group_info_activity);
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("chat.newmessage");
		registerReceiver(receiver, filter);
		group = (Group) getIntent().getSerializableExtra("Group");
		Button left = (Button) findViewById(R.id.left);
		Drawable img = getResources().getDrawable(R.drawable.selector_back);
		img.setBounds(0, 0, app.dip2px(48.0F), app.dip2px(20.0F));
		left.setCompoundDrawables(img, null, null, null);
		TextView medi = (TextView) findViewById(R.id.medi);
		medi.setText("群信息");
		View v = View.inflate(this, R.layout.group_info_footview, null);
		gv = (XRecyclerView) findViewById(R.id.gv);
		// Four columns, so e.g. nine members fill two full rows and one cell of a third, followed
		// by the footer.
		StaggeredGridLayoutManager recyc = new StaggeredGridLayoutManager(4,
				StaggeredGridLayoutManager.VERTICAL);
		gv.setHasFixedSize(true);
		gv.setLayoutManager(recyc);
		// Pull-to-refresh and load-more are off; refreshes happen only on load and on broadcasts.
		gv.setLoadingMoreEnabled(false);
		gv.setPullRefreshEnabled(false);
		gv.addFootView(v);
		CheckSwitchButton slipSwitch = (CheckSwitchButton)v.findViewById(R.id.slipSwitch);
		// The switch starts from the enabled flag carried by the passed-in group.
		slipSwitch.setChecked(group.enabled);
		slipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// The matching list entry is found by id and its enabled flag set, so screens
					// reading Global.GroupDataList see the change.
					for(Group g : Global.GroupDataList){
						if(g.getId().equals(group.getId())){
							g.enabled = true;
							break;
						}
					}
					// Formats the user code, group id and 1 (checked) into the request; the else
					// branch sends 0. The response is only logged.
					app.NetRequest(String.format(Global.mapUrl.get("shieldGroup.do"), Global.userInfo.getUsercode(),
							group.getId(),1), 0, new IRequestCallback() {
								@Override
								public void success(Object str, int type) {
									Log.e("Z", "返回："+str);
								}
							});
				}else{
					for(Group g : Global.GroupDataList){
						if(g.getId().equals(group.getId())){
							g.enabled = false;
							break;
						}
					}
					app.NetRequest(String.format(Global.mapUrl.get("shieldGroup.do"), Global.userInfo.getUsercode(),
							group.getId(),0), 0, new IRequestCallback() {
								@Override
								public void success(Object str, int type) {
									Log.e("Z", "返回："+str);
								}
							});
				}
			}
		});
		count = (TextView) v.findViewById(R.id.count);
		name = (TextView) v.findViewById(R.id.name);
		master = (TextView) v.findViewById(R.id.master);
		delete = (Button) v.findViewById(R.id.delete);
		// The group owner is the user whose code equals getUserId; the owner gets "dissolve",
		// everyone else "quit".
		if (group.getUserId().equals(Global.userInfo.getUsercode())) {
			delete.setText("解散群");
		} else {
			delete.setText("退出群");
		}
		name.setText(group.getgName());
		app.showProgress(this, "加载群成员数据中..", true);
		app.NetRequest(String.format(Global.mapUrl.get("getGroupsMembers.do"), group.getId()), 0, new IRequestCallback() {
			@Override
			public void success(Object str, int type) {
				try {
					final WrapFriend wf = new Gson().fromJson((String)str, WrapFriend.class);
					// The code is turned into a string before comparison, so it matches "200"
					// whether it was parsed as a number or as text.
					if(wf != null && "200".equals(""+wf.getCode())){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// UI fields are touched only inside runOnUiThread, because the
								// callback may run off the main thread.
								list = wf.getData();
								count.setText("群成员（共"+list.size()+"名）");
								// The third argument tells the adapter whether the current user
								// owns the group.
								gv.setAdapter(new GroupInfoAdapter(group, list,Global.userInfo.getUsercode().equals(group.getUserId())));
								for(Friend f : list){
									// Member ids are turned into strings to compare them with the
									// owner id; the first match sets the owner label.
									if((""+f.getId()).equals(group.getUserId())){
										master.setText(f.getuName());
										break;
									}
								}
							}
						});
					}else{
						Log.e("Z", "获取好友列表失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// The progress dialog is closed in finally, so it goes away even when parsing
					// throws or the code is not 200.
					if (app.mDialog != null && app.mDialog.isShowing()){
						app.mDialog.cancel();
					}
				}
			}
		});
	}

	// 接收消息广播
	private BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only broadcasts whose targetid equals this group's id are handled; others are
				// ignored.
				if(group.getId().equals(intent.getStringExtra("targetid"))){
					LinkedTreeMap<String, Object> m = new LinkedTreeMap<String, Object>();
					m.put("creationtime",intent.getStringExtra("creationtime"));
					m.put("status",intent.getDoubleExtra("status", 0));
					m.put("targetid",intent.getStringExtra("targetid"));
					m.put("fromid",intent.getStringExtra("fromid"));
					m.put("msg", intent.getStringExtra("msg"));
					boolean flag = false;
					// Status comes in as a double extra, defaulting to 0, and is unboxed then
					// truncated, e.g. 224.0 becomes case 224.
					switch ((int)(double)m.get("status")) {
					case 224:
						// Status 224 re-fetches and rebinds the member list, without touching the
						// owner label.
						app.NetRequest(String.format(Global.mapUrl.get("getGroupsMembers.do"), group.getId()), 0, new IRequestCallback() {
							@Override
							public void success(Object str, int type) {
								try {
									final WrapFriend wf = new Gson().fromJson((String) str, WrapFriend.class);
									if (wf != null && "200".equals("" + wf.getCode())) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												list = wf.getData();
												count.setText("群成员（共" + list.size() + "名）");
												gv.setAdapter(new GroupInfoAdapter(group, list, Global.userInfo.getUsercode().equals(group.getUserId())));
											}
										});
									} else {
										Log.e("Z", "获取好友列表失败");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						break;
					// 225 is the code the rename branch below sends; the text after the
					// five-character marker "群组名称为" is the new name.
					case 225://改群名称返回
						String gname = ""+m.get("msg");
						// E.g. "张三修改群组名称为新群": indexOf finds the marker, and adding 5 skips it,
						// leaving "新群".
						gname = gname.substring(gname.indexOf("群组名称为")+5);
						name.setText(gname);
						break;
					case 221:
					case 222:
						// 221 and 222 (222 is sent when the owner dissolves the group) check
						// whether this group is still in Global.GroupDataList.
						for(Group g : Global.GroupDataList){
							if(g.getId().equals(m.get("targetid"))){
								flag = true;
								break;
							}
						}
						// If it is still listed, the members are refreshed. If not, result 3 is
						// set and the screen closes.
						if(flag){
							app.NetRequest(String.format(Global.mapUrl.get("getGroupsMembers.do"), group.getId()), 0, new IRequestCallback() {
								@Override
								public void success(Object str,int type) {
									try {
										final WrapFriend wf = new Gson().fromJson((String)str, WrapFriend.class);
										if(wf != null && "200".equals(""+wf.getCode())){
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													list = wf.getData();
													count.setText("群成员（共"+list.size()+"名）");
													gv.setAdapter(new GroupInfoAdapter(group, list,Global.userInfo.getUsercode().equals(group.getUserId())));
												}
											});
										}else{
											Log.e("Z", "获取好友列表失败");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}else{
							GroupInfoActivity.this.setResult(3);
							finish();
						}
						break;
					default:
						break;
					}
				}
			}
		};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies are acted on; request code 4 closes this screen too.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case 4:
				finish();
				break;
			}
	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.delete:
			// The owner dissolves the group (delGroup.do); others leave it (quitGroupByID.do).
			if (group.getUserId().equals(Global.userInfo.getUsercode())) {
				app.NetRequest(String.format(Global.mapUrl.get("delGroup.do"), Global.userInfo.getUsercode(),group.getId()), 0, new IRequestCallback() {
					@Override
					public void success(Object str, int type) {
						try {
							BaseJsonBean bjb = new Gson().fromJson((String)str, BaseJsonBean.class);
							if("200".equals(""+bjb.getCode())){
								for(Group g:Global.GroupDataList){
									if(g.getId().equals(group.getId())){
										// Leaving the loop right after the removal keeps the
										// iterator from stepping over the changed list.
										Global.GroupDataList.remove(g);
										RootMenuActivity.rma.adapter.removeNewMsg(group.getId());
										RW.deleteImMsg(GroupInfoActivity.this, group.getId());
										RW.deleteNewMsg(GroupInfoActivity.this, group.getId() + "_" + Global.userInfo.getUsercode());
										setResult(3);
										break;
									}
								}
								// Sends status 222 to the group, so other members' screens run
								// their 221/222 check.
								CommonUtil.SendMsg(222, group.getId(), Global.userInfo.getName()+"解散了群:"+group.getgName());
								// Tells listeners of "chat.addgroup" that the group list changed;
								// result 3 tells the caller this group is gone.
								app.sendBroadcast(new Intent("chat.addgroup"));
								showMsg("删除群成功");
								setResult(3);
								finish();
							}else{
								showMsg("删除群失败");
							}
						} catch (Exception e) {showMsg("删除群失败");}
					}
				});
			} else {
				app.NetRequest(String.format(Global.mapUrl.get("quitGroupByID.do"), Global.userInfo.getUsercode(),group.getId()), 1, new IRequestCallback() {
					@Override
					public void success(Object str, int type) {
						try {
							BaseJsonBean bjb = new Gson().fromJson((String)str, BaseJsonBean.class);
							if("200".equals(""+bjb.getCode())){
								for(Group g : Global.GroupDataList){
									if(g.getId().equals(group.getId())){
										Global.GroupDataList.remove(g);
										RootMenuActivity.rma.adapter.removeNewMsg(group.getId());
										RW.deleteImMsg(GroupInfoActivity.this, group.getId());
										RW.deleteNewMsg(GroupInfoActivity.this, group.getId() + "_" + Global.userInfo.getUsercode());
										break;
									}
								}
								// Status 223 announces the departure; this screen's own receiver
								// does not handle 223.
								CommonUtil.SendMsg(223, group.getId(), Global.userInfo.getName()+"退出了群聊:"+group.getgName());
								showMsg("退出群组成功");
								app.sendBroadcast(new Intent("chat.addgroup"));
								setResult(3);
								finish();
							}else{
								showMsg("退出群组失败");
							}
						} catch (Exception e) {showMsg("退出群组异常");}
					}
				});
			}
			break;
		case R.id.cancel:
			// cancel and chang act on the dialog and field created by the group_name case.
			dialog.cancel();
			break;
		case R.id.group_name:
			View v0 = View.inflate(this, R.layout.group_name_change, null);
			et = (EditText) v0.findViewById(R.id.content);
			dialog = new Dialog(this, R.style.root_menu_activity);
			dialog.setContentView(v0, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			// Tapping outside closes the rename dialog without sending anything.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;
		case R.id.chang:
			// An empty name is rejected with a toast and no request; the dialog still closes at
			// the end of this case.
			if(TextUtils.isEmpty(et.getText().toString())){
				showMsg("群名称不能为空");
			}else{
				app.showProgress(this, "数据提交中..", true);
				// The name is URL-encoded twice, e.g. a space becomes "+" and then "%2B".
				app.NetRequest(String.format(Global.mapUrl.get("updGroupName.do"), group.getId(),URLEncoder.encode(URLEncoder.encode(et.getText().toString()))), 0, new IRequestCallback() {
					@Override
					public void success(Object str, int type) {
						try {
							BaseJsonBean bjb = new Gson().fromJson((String)str, BaseJsonBean.class);
							if("200".equals(""+bjb.getCode())){
								// The name is read again from the field, which still holds what
								// was sent.
								final String newName = et.getText().toString();
								// Status 225 carries "…修改群组名称为" plus the name; receivers take the
								// text after that marker.
								CommonUtil.SendMsg(225, group.getId(), Global.userInfo.getName()+"修改群组名称为"+newName);
								for(Group g : Global.GroupDataList){
									if(g.getId().equals(group.getId())){
										g.setgName(newName);
										break;
									}
								}
								runOnUiThread(new Runnable() {  
						            public void run() {  
										name.setText(newName);
									}  
								});
								showMsg("修改群名称成功!");
								app.sendBroadcast(new Intent("chat.addgroup"));
							}else{
								showMsg("修改群名称失败");
							}
						} catch (Exception e) {showMsg("修改群名称失败");}finally{
							if (app.mDialog != null && app.mDialog.isShowing()){
								app.mDialog.cancel();
							}
						}
					}
				});
			}
			// The dialog closes right away, before the request's result arrives.
			dialog.cancel();
			break;
		}
	}

	void showMsg(final String s) {
		// On the main thread the toast is shown directly; from network callbacks it is posted with
		// runOnUiThread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(GroupInfoActivity.this, s, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
