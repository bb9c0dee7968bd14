/*
 * Lets the user pick friends to add to a group received as the "Group" extra, then sends the
 * invite request. Taps toggle a row's checkbox and keep the ticked ids in member, with a readable
 * name list shown at the same time. The search box filters the friend list. "Done" joins the ids
 * and calls invite(). On success, the handler requests the user's group list again, sends a
 * type-224 chat notice and returns RESULT_OK. Otherwise the result stays at 1.
 */
package root_menu.im;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.Group;

import com.ralvevan.comm.bean.BaseJsonBean;
import com.ralvevan.im.bean.Friend;
import com.ralvevan.im.bean.WrapGroup;
import com.fn.BarterActivity;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.List;

import root_menu.view.ClearEditText;

import tools.CommonUtil;

/**
 * 类描述：邀请好友界面
 */
public class GroupInviteActivity extends BarterActivity {

	private InviteAdapter mAdapter;
	Group group;
	private ListView lv;
	String members,nameString;
	private ArrayList<String> member = new ArrayList<String>();
	
	@SuppressLint("ResourceAsColor")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.group_invite);
		super.onCreate(savedInstanceState);	
		Intent inte=getIntent();
		group =(Group) inte.getSerializableExtra("Group");
		if (group==null) {
			finish();
		}else{
			TextView medi=(TextView) findViewById(R.id.medi);
			medi.setText("邀请好友");
			Button left=(Button) findViewById(R.id.left);
			Drawable drawable = getResources().getDrawable(R.drawable.selector_back);
			drawable.setBounds(0, 0, app.dip2px(48), app.dip2px(20));  
			left.setCompoundDrawables(drawable, null, null, null);
			Button right=(Button) findViewById(R.id.right);
			right.setText("完成　");
			// Sets a default result of 1, so leaving without a completed invite reports 1 instead
			// of RESULT_OK.
			setResult(1);		
			lv = (ListView) findViewById(R.id.list);
			mAdapter = new InviteAdapter(this, group.getMembers());
			lv.setAdapter(mAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Friend friend = (Friend) parent.getAdapter().getItem(position);
					// Both sides are wrapped in commas so only whole ids match. With members
					// "3,12", the text ",3,12," does not contain ",1,", so id 1 is not taken for a
					// member.
					if(("," + group.getMembers() + ",").contains("," + friend.getId() + ",")){
						Toast.makeText(GroupInviteActivity.this, "对方已经是群成员了，无需再邀请", Toast.LENGTH_SHORT).show();
					}else{
						// The row layout is expected to be a RelativeLayout whose second child is
						// the CheckBox.
						CheckBox item_cb = (CheckBox) ((RelativeLayout) view).getChildAt(1);
						item_cb.toggle();
						String object = friend.getId();
						// Removing before a conditional add keeps each id at most once and present
						// only while its box is ticked.
						member.remove(object);
						if (item_cb.isChecked()) {
							member.add(object);
						}
						nameString=getMemberNames();
						((TextView)findViewById(R.id.names)).setText(nameString);
					}
				}
				
			});
			ClearEditText mClearEditText = (ClearEditText)findViewById(R.id.filter_search);
			mClearEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					try {
						List<Friend> filterDateList = new ArrayList<Friend>();
						// An empty query lists only friends not yet in the group. A typed query
						// searches all friends by name, including members, and tapping one of
						// those shows the already-a-member toast.
						if (TextUtils.isEmpty(s)) {
							for (Friend f : Global.FriendsDataList) {
								boolean b = ("," + group.getMembers() + ",").contains("," + f.getId() + ",");
								if (!b)
									filterDateList.add(f);
							}
						} else {
							for (Friend seek : Global.FriendsDataList) {
								if (seek.getuName().contains(s)) {
									filterDateList.add(seek);
								}
							}
						}
						mAdapter.updateListView(filterDateList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}
	}
	/**
	 * Names follow the order of Global.FriendsDataList, not tap order, and every name, the last
	 * included, is followed by "、".
	 */
	public String getMemberNames(){
		StringBuilder sb=new StringBuilder();
		for (Friend f : Global.FriendsDataList) {
			if (member.contains(f.getId())){
				sb.append(f.getuName());
				sb.append("、");
			}
		}
		return sb.toString();
	}
	public void onClick(View v){
		if (v.getId()==R.id.left) {
			finish();
		}else if (v.getId()==R.id.right) {
			// ArrayList.toString gives "[a, b]"; dropping spaces and the brackets leaves "a,b". An
			// empty list gives "[]", which becomes "" and just closes the screen.
			members=member.toString().replace(" ", "");
			members=members.substring(1, members.length()-1);
			if (TextUtils.isEmpty(members)) {
				finish();
			}else{
				invite();
			}
		}

	}
	/**
	 * 群邀请
	 */
	private void invite(){
		// what 1 carries the invite reply. On success the same handler asks for the group list
		// again with what 0, and that reply replaces Global.GroupDataList.
		Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					try {
						String str=(String)msg.obj;					
						WrapGroup wg = new Gson().fromJson(str, WrapGroup.class);
						if ("200".equals(wg.getCode()+"")) {
							Global.GroupDataList = wg.getData();
						}else{
							Toast.makeText(GroupInviteActivity.this, "获取群组列表失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
					
					break;
				case 1:
					try {			
						String str=(String)msg.obj;
						BaseJsonBean bjb=new Gson().fromJson(str, BaseJsonBean.class);
						if ("200".equals(bjb.getCode()+"")) {
							// The refresh is started before finish(), and its reply is still
							// delivered to this handler on the main looper.
							app.getString(String.format(Global.mapUrl.get("getGroupsByID.do"), Global.userInfo.getUsercode()),this,0);
							CommonUtil.SendMsg(224, group.getId(), Global.userInfo.getName()+"邀请"+nameString+"加入了群聊");
							Toast.makeText(GroupInviteActivity.this, "群邀请成功", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}else{
							Toast.makeText(GroupInviteActivity.this, "群邀请失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(GroupInviteActivity.this, "群邀请失败", Toast.LENGTH_SHORT).show();
					}
					
					break;
				default:
					break;
				}
			}
		};
		// The addGroupByID.do template is filled with the joined ids first and the group id
		// second; the reply arrives as what 1.
		app.getString(String.format(Global.mapUrl.get("addGroupByID.do"),members,group.getId()), handler,1);
	}
}
