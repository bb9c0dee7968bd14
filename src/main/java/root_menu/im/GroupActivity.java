/*
 * Lists the user's groups from Global.GroupDataList, opens a group chat when a row is tapped and
 * opens group creation from the right button. A receiver registered in onCreate and removed in
 * onDestroy refreshes the list whenever a "chat.addgroup" broadcast arrives.
 */
package root_menu.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fn.BarterActivity;
import com.yr.R;

import constant.Global;

public class GroupActivity extends BarterActivity{
	private GroupAdapter gadapter;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws.
		unregisterReceiver(receiver);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.group_activity);
		super.onCreate(savedInstanceState);
		Button left = (Button)findViewById(R.id.left);
		Drawable left_d = getResources().getDrawable(R.drawable.selector_back);
		left_d.setBounds(0, 0,app.dip2px(48), app.dip2px(20));
		left.setCompoundDrawables(left_d, null, null, null);
		Button right = (Button)findViewById(R.id.right);
		Drawable right_d = getResources().getDrawable(R.drawable.selector_group_add);
		right_d.setBounds(0, 0,app.dip2px(48), app.dip2px(20));
		right.setCompoundDrawables(right_d, null, null, null);
		((TextView)findViewById(R.id.medi)).setText("群组");
		ListView group_list = (ListView)findViewById(R.id.group_list);
		gadapter = new GroupAdapter(GroupActivity.this);
		// gadapter is assigned before the receiver is registered, so onReceive never sees it null.
		group_list.setAdapter(gadapter);
		group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(GroupActivity.this,ChatingActivity.class);
				// The row id is used as an index into Global.GroupDataList, so the adapter's ids
				// must be positions in that list.
				intent.putExtra("target", Global.GroupDataList.get((int) id).getId());
				intent.putExtra("isGroup", true);
				startActivity(intent);
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("chat.addgroup");
		registerReceiver(receiver, filter);
	}
	/**
	 * Created with the activity instance, so it already exists when onCreate registers it.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The data lives in the global list, so only a redraw is needed here.
			gadapter.notifyDataSetChanged();
		}
	};
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			startActivity(new Intent(GroupActivity.this,CreateGroupActivity.class));
			break;
		}
	}
}
