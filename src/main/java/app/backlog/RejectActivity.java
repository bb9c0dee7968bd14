/*
 * Lets the user pick one node to send a bill back to. onCreate fills the getRejectNodes.do URL
 * template with the bill's codes and the task-user key, requests it, and on the UI thread parses
 * the reply into WrapRejectNodeBean; addchild then adds one tappable row per node. Taps keep a
 * single selection in subscript, and the right button returns the chosen node under
 * "RejectNodeBean" with result code 0.
 */
package app.backlog;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fn.BarterActivity;
import com.fn.IRequestCallback;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

import java.util.List;

public class RejectActivity extends BarterActivity {

	/**
	 * Position of the selected row in itemList, or -1 while nothing is selected.
	 */
	int subscript = -1;
	TextView name, result, time;
	LinearLayout itemList;
	/**
	 * Nodes from the successful reply, in the same order as the rows added to itemList.
	 */
	List<zipaiBean> rejectNodes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.account);
		super.onCreate(savedInstanceState);
		TextView medi = (TextView) this.findViewById(R.id.medi);
		medi.setText("驳回至");
		Button left = (Button) this.findViewById(R.id.left);
		Drawable img = this.getResources()
				.getDrawable(R.drawable.selector_back);
		img.setBounds(0, 0, application.dip2px(48), application.dip2px(20));
		left.setCompoundDrawables(img, null, null, null);
		Button right = (Button) this.findViewById(R.id.right);
		right.setText(" 确定  ");
		itemList = (LinearLayout) this.findViewById(R.id.tabcontent);

		// 获取数据
		Intent intent = this.getIntent();
		BillInfoBean billInfoBean = (BillInfoBean) intent
				.getSerializableExtra("billInfoBean");
		String pk_taskuser = intent.getStringExtra("pk_taskuser");
		String url = Global.mapUrl.get("getRejectNodes.do");
		// Placeholders [1] to [4] take asCode, pk_task, pk_group and pk_taskuser in that order;
		// replace swaps every occurrence of each.
		url = url.replace("[1]", billInfoBean.getAsCode());
		url = url.replace("[2]", billInfoBean.getPk_task());
		url = url.replace("[3]", billInfoBean.getPk_group());
		url = url.replace("[4]", pk_taskuser);

		application.NetRequest(url, 0, new IRequestCallback() {

			@Override
			public void success(final Object response, int action) {
				RejectActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						WrapRejectNodeBean wrnb = new Gson().fromJson(
								(String) response, WrapRejectNodeBean.class);
						// Prefixing "" turns the code into a string, so the match on "200" works
						// whatever type getCode returns.
						if ("200".equals("" + wrnb.getCode())) {
							rejectNodes = wrnb.getData();
							// With a null or empty list the screen closes at once, returning an
							// empty string under "RejectNodeBean" with the same result code 0 that
							// a real choice uses.
							if (rejectNodes == null || rejectNodes.size() < 1) {
								Intent intent = new Intent();
								intent.putExtra("RejectNodeBean", "");
								RejectActivity.this.setResult(0, intent);
								RejectActivity.this.finish();
								return;
							}
							addchild();
						} else {
							// For any other code only a toast is shown, and the list stays empty.
							Toast.makeText(RejectActivity.this, "获取驳回节点列表失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

			}
		});
	}

	void addchild() {
		for (int i = 0; i < rejectNodes.size(); i++) {
			View v = View.inflate(this, R.layout.node_item, null);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears the previous row's mark before marking the tapped one, so at most one
					// row shows as chosen.
					if (subscript > -1) {
						((ImageView) itemList.getChildAt(subscript)
								.findViewById(R.id.select))
								.setBackgroundResource(R.drawable.choose1);
					}
					ImageView imgsel = (ImageView) v.findViewById(R.id.select);
					imgsel.setBackgroundResource(R.drawable.choose);
					// The row's position in itemList is later used as an index into rejectNodes,
					// so the rows must be its only children and stay in node order.
					subscript = itemList.indexOfChild(v);

				}
			});
			this.name = (TextView) v.findViewById(R.id.name);
			name.setText(rejectNodes.get(i).getName());
			itemList.addView(v);
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			// Nothing is returned until a row has been tapped.
			if (subscript > -1) {
				Intent intent = new Intent();
				intent.putExtra("RejectNodeBean", rejectNodes.get(subscript));
				setResult(0, intent);
				finish();
			} else {
				Toast.makeText(this, "请至少选择一个驳回对象", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

}
