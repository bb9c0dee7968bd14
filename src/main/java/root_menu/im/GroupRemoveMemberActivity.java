/*
 * Lets the group owner tick members to remove from a group, using the member list and ids sent by
 * GroupInfoAdapter. Taps keep the ticked Friend objects in checkedList and their names in the
 * comma-ended string member, which is shown on screen. "Done" turns checkedList into an id string
 * and calls remove(). On success, the handler requests the group list again, sends a type-221
 * notice with the removed ids and a readable text, and returns RESULT_OK.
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
 * 类描述： 群主从群组中移除成员
 */
public class GroupRemoveMemberActivity extends BarterActivity {

	private ChooseAdapter mAdapter;
	List<Friend> memberList;
	private ListView lv;
	/**
	 * members holds the ids for the request and member holds the display names. Both end in a
	 * comma, for example "id1,id2," and "Ann,Bob,".
	 */
	String members="",member="",GroupID;
	TextView names;
	private List<Friend> checkedList=new ArrayList<Friend>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.group_invite);
		super.onCreate(savedInstanceState);	
		Intent inte=getIntent();	
		GroupID=inte.getStringExtra("GroupID");
		memberList =(List<Friend>) inte.getSerializableExtra("Group");
		// drop the two trailing add/remove placeholder entries
		memberList=memberList.subList(0, memberList.size()-2);
		if (memberList==null) {
			finish();
		}else{
			names=(TextView) findViewById(R.id.names);			
			TextView medi=(TextView) findViewById(R.id.medi);
			medi.setText("移除群成员");
			Button left=(Button) findViewById(R.id.left);
			Drawable drawable = getResources().getDrawable(R.drawable.selector_back);
			drawable.setBounds(0, 0, app.dip2px(48), app.dip2px(20));  
			left.setCompoundDrawables(drawable, null, null, null);
			Button right=(Button) findViewById(R.id.right);
			right.setText("完成　");
			lv = (ListView) findViewById(R.id.list);
			mAdapter = new ChooseAdapter(this, memberList);
			lv.setAdapter(mAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Friend friend = (Friend) parent.getAdapter().getItem(position);
					CheckBox item_cb = (CheckBox) ((RelativeLayout) view).getChildAt(1);
					item_cb.toggle();
					// The ticked state is also stored on the Friend object, so it stays with the
					// member rather than the recycled row view.
					friend.setChecked(item_cb.isChecked());
					String object = friend.getuName();
					if (item_cb.isChecked()) {
						member+=object+",";
						checkedList.add(friend);
					}else{
						// Matching ",name," against "," + member finds the name's start in member.
						// With member "Ann,Bob," and Bob unticked, i is 4, so the result is "Ann,"
						// plus the rest from index 8, giving "Ann,". A repeated name loses only
						// its first copy.
						int i=(","+member).indexOf(","+object+",");
						if (i>=0) member=member.substring(0,i)+member.substring(i+object.length()+1);
						checkedList.remove(friend);
					}
					names.setText(member);
				}
				
			});
			ClearEditText mClearEditText = (ClearEditText)findViewById(R.id.filter_search);
			mClearEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					try {
						List<Friend> filterDateList = new ArrayList<Friend>();
						if (TextUtils.isEmpty(s)) {
								// An empty query shows memberList itself, not a copy.
								filterDateList = memberList;
						} else {
							for (Friend seek : memberList) {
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

@SuppressLint("NewApi")
public void onClick(View v){
        if (v.getId()==R.id.left) {
			finish();
		}else if (v.getId()==R.id.right) {
			// Ticked members are mapped to ids, giving e.g. "id1,id2,".
			members="";
			for (Friend f :checkedList) {
				members+=f.getId()+",";
			}
			// With nothing ticked the screen stays open and a toast is shown; no request is sent.
			if (members.isEmpty()) {
				Toast.makeText(this, "请至少选择一个好友", Toast.LENGTH_SHORT).show();
			}else{
				remove();
			}

		}

}
	private void remove(){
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
							Toast.makeText(GroupRemoveMemberActivity.this, "获取群组列表失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
					
					break;
				// what 1 carries the removal reply. On success the same handler is reused with
				// what 0 to store the new group list in Global.GroupDataList.
				case 1:
					try {			
						String str=(String)msg.obj;
						BaseJsonBean bjb=new Gson().fromJson(str, BaseJsonBean.class);
						if ("200".equals(bjb.getCode()+"")) {
							app.getString(String.format(Global.mapUrl.get("getGroupsByID.do"), Global.userInfo.getUsercode()),this,0);		
							// The notice is the comma-ended id list, then the "#@bl;" separator,
							// then a sentence naming the actor and the removed names.
							String m=members+"#@bl;"+Global.userInfo.getName()+"将"+member+"移出了群聊";
							CommonUtil.SendMsg(221, GroupID, m);
							Toast.makeText(GroupRemoveMemberActivity.this, "群成员移除成功", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}else{
							// The server's own message is appended to the failure toast.
							Toast.makeText(GroupRemoveMemberActivity.this, "群成员移除失败"+bjb.getMsg(), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(GroupRemoveMemberActivity.this, "群成员移除失败", Toast.LENGTH_SHORT).show();
					}
					
					break;
				default:
					break;
				}
			}
		};		
		// The delGroupMember.do template is filled with the ids (trailing comma kept), the group
		// id, and the GroupUserID extra from the launching intent.
		app.getString(String.format(Global.mapUrl.get("delGroupMember.do"),members,GroupID,getIntent().getStringExtra("GroupUserID")), handler,1);
	}
	
}
