/*
 * Friend picker used either to create a group chat or to return chosen members to the caller.
 * Tapping a row toggles its checkbox and updates member, the list of selected ids, and nameString,
 * which is shown in names. The search box filters Global.FriendsDataList by name. With no "medi"
 * extra, "Done" creates a group through "addGroup.do"; on success it records the group, broadcasts
 * "chat.addgroup", sends an invite message and offers to open ChatingActivity. With a "medi"
 * extra, "Done" returns the selected ids as result 8.
 */
package root_menu.im;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.Group;

import com.ralvevan.im.bean.Friend;
import com.fn.BarterActivity;
import com.fn.IRequestCallback;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.yr.R;

import constant.Global;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import root_menu.view.ClearEditText;

import tools.CommonUtil;
import tools.StringUtil;

public class CreateGroupActivity extends BarterActivity {
    Dialog dialog;
    /**
     * Ids of the checked friends in the order they were picked; the current user is never in this
     * list and is added only in group().
     */
    private ArrayList<String> member = new ArrayList<>();
    private ListView lv;
    private ChooseAdapter mAdapter;
    TextView names;
    /**
     * Each picked name followed by a comma, for example "Ann,Bo,"; it is shown and used as the
     * group name without the last comma.
     */
    String nameString = "";
    private String medi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.create_group);
        super.onCreate(savedInstanceState);
        // The "medi" extra is both the title and the mode switch checked in onClick.
        medi = getIntent().getStringExtra("medi");
        if (StringUtil.isNull(medi))
            ((TextView) findViewById(R.id.medi)).setText("发起群聊");
        else
            ((TextView) findViewById(R.id.medi)).setText(medi);
        ((Button) findViewById(R.id.right)).setText("完成  ");
        Button left = (Button) findViewById(R.id.left);
        Drawable img0 = getResources().getDrawable(R.drawable.selector_back);
        img0.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img0, null, null, null);
        lv = (ListView) findViewById(R.id.list);
        names = (TextView) findViewById(R.id.names);
        mAdapter = new ChooseAdapter(this, Global.FriendsDataList);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RelativeLayout layout = (RelativeLayout) view;
                CheckBox item_cb = (CheckBox) layout.getChildAt(1);
                // The toggled state is copied into the Friend, so the row redraws the same way
                // after scrolling or filtering.
                item_cb.toggle();
                ((Friend) parent.getItemAtPosition(position)).setChecked(item_cb.isChecked());
                String friendId = ((Friend) parent.getItemAtPosition(position)).getId();
                TextView title = (TextView) layout.getChildAt(0);
                String name = title.getText().toString();
                if (item_cb.isChecked()) {
                    member.add(friendId);
                    nameString += name + ",";
                } else {
                    // The leading comma lets the first name match too, and matching ",name,"
                    // avoids hitting part of a longer name. For "Ann,Bo," and name "Bo", idx is 4
                    // and the result is "Ann,". Only the first of two equal names is removed.
                    int idx = ("," + nameString).indexOf("," + name + ",");
                    if (idx >= 0)
                        nameString = nameString.substring(0, idx) + nameString.substring(idx + name.length() + 1);
                    // Removes the first equal id.
                    member.remove(friendId);
                }
                // Shows the names without the trailing comma, or nothing when no friend is
                // selected.
                if (nameString.length() == 0)
                    names.setText("");
                else
                    names.setText(nameString.substring(0, nameString.length() - 1));
            }
        });
        ClearEditText seek = (ClearEditText) findViewById(R.id.filter_search);
        seek.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    List<Friend> filterDateList = new ArrayList<>();
                    // An empty query shows the whole shared list; otherwise it keeps names
                    // containing the text, matched case-sensitively.
                    if (TextUtils.isEmpty(s)) {
                        filterDateList = Global.FriendsDataList;
                    } else {
                        for (Friend seek : Global.FriendsDataList) {
                            if (seek.getuName().contains(s)) {
                                filterDateList.add(seek);
                            }
                        }
                    }
                    // The filtered list holds the same Friend objects, so checked flags and the
                    // member list survive filtering.
                    mAdapter.updateListView(filterDateList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.right:
                // With no "medi" extra a group is created; otherwise the selection is returned.
                if (StringUtil.isNull(medi))
                    group();
                else
                    mail();
                break;
            // The button inside the success dialog carries the new group id as its tag. This case
            // falls through into cancel, so after the chat opens the dialog is cancelled and its
            // cancel listener finishes this activity.
            case R.id.delete:
                Intent intent = new Intent(this, ChatingActivity.class);
                intent.putExtra("target", v.getTag() + "");
                intent.putExtra("isGroup", true);
                startActivity(intent);
            case R.id.cancel:
                if (dialog != null && dialog.isShowing())
                    dialog.cancel();
        }
    }

    public void group() {
        // At least two friends must be picked besides the creator.
        if (member.size() < 2) {
            Toast.makeText(this, "请至少选择两个好友", Toast.LENGTH_SHORT).show();
        } else {
            // The member string starts with the creator's code followed by each picked id, for
            // example "me,f1,f2".
            String member = Global.userInfo.getUsercode();
            for (String s : this.member) {
                member += "," + s;
            }
            final String member0 = member;
            final String groupName = nameString.substring(0, nameString.length() - 1);
            // The group name is URL-encoded twice before it is put into the "addGroup.do" template
            // along with the member string and the creator's code.
            member = String.format(Global.mapUrl.get("addGroup.do"), URLEncoder.encode(URLEncoder.encode(groupName)),
                    member, Global.userInfo.getUsercode());
            app.NetRequest(member, 0, new IRequestCallback() {
                @Override
                public void success(Object str, int type) {
                    try {
                        LinkedTreeMap<String, Object> group = new Gson().fromJson((String) str, LinkedTreeMap.class);
                        // Gson parses JSON numbers into Double when it fills a LinkedTreeMap, so
                        // the code is cast to Double before the comparison with 200.
                        if (((Double) group.get("code")) == 200) {
                            final String group_id = ((LinkedTreeMap) group.get("data")).get("id").toString();
                            final View v = View.inflate(CreateGroupActivity.this, R.layout.friend_dialog, null);
                            Button bt = (Button) v.findViewById(R.id.delete);
                            ((TextView) v.findViewById(R.id.tito)).setText("友情提示");
                            ((TextView) v.findViewById(R.id.content)).setText("群组创建成功,马上聊天?");
                            bt.setText("确定");
                            bt.setTag(group_id);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog is created and shown on the UI thread.
                                    dialog = new Dialog(CreateGroupActivity.this, R.style.root_menu_activity);
                                    dialog.setContentView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.show();
                                    // Cancelling the dialog in any way, including by touching
                                    // outside it, closes this screen.
                                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            finish();
                                        }
                                    });
                                }
                            });

                            // Adds the group to the shared list with the full member string, then
                            // sends the "chat.addgroup" broadcast action.
                            Global.GroupDataList.add(new Group(group_id, Global.userInfo.getUsercode(), groupName, member0, true));
                            app.sendBroadcast(new Intent("chat.addgroup"));
                            // Sends a type 224 message to the new group, announcing who was
                            // invited under the group's name.
                            CommonUtil.SendMsg(224, group_id, Global.userInfo.getName() + "邀请" + groupName + "加入了群聊");
                        } else
                            Toast.makeText(CreateGroupActivity.this, "群组创建失败", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        // A reply that cannot be parsed or cast is only logged, and no dialog is
                        // shown.
                        Log.e("Z", "创建群异常：", e);
                    }

                }
            });
        }
    }

    public void mail() {
        // Returns the picked ids under "friend" with result code 8; the current user is not among
        // them.
        Intent i = new Intent();
        i.putExtra("friend", member);
        setResult(8, i);
        finish();
    }
}
