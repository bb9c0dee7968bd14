/*
 * Shows a checkable list of zipaiBean items handed in through the "zipaiBean" extra and gathers
 * the checked ids into one comma-terminated string. addItems builds the rows once in onCreate,
 * each row's click edits the shared id string, and the right button returns that string under "id"
 * with result code 1.
 */
package app.backlog;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fn.BarterActivity;
import com.yr.R;

import java.util.List;

import tools.StringUtil;

public class ZipaiActivity extends BarterActivity{
	
	LinearLayout itemList;
	List<zipaiBean> items;
	/**
	 * Comma-terminated list of checked ids, e.g. "7,9,"; empty while nothing is checked.
	 */
	String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.account);
		super.onCreate(savedInstanceState);
		TextView medi = (TextView) this.findViewById(R.id.medi);
		medi.setText("选择指派");
		Button left = (Button) this.findViewById(R.id.left);
		Drawable img = this.getResources().getDrawable(R.drawable.selector_back);
		img.setBounds(0, 0,application.dip2px(48), application.dip2px(20));
		left.setCompoundDrawables(img, null, null, null);
		Button right = (Button)this.findViewById(R.id.right);
		right.setText(" 确定  ");
		itemList = (LinearLayout) this.findViewById(R.id.tabcontent);
		
		//获取数据
		Intent intent = this.getIntent();
		// The cast only checks that the extra is a List; element types are not checked until each
		// item is used.
		items = (List<zipaiBean>) intent.getSerializableExtra("zipaiBean");
		addItems();
	}
	
	void addItems(){
		for(int i=0;i < items.size();i++){
			zipaiBean x = items.get(i);
			View v = View.inflate(this, R.layout.zipai_item, null);
			
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v.findViewById(R.id.select);
					// toggle runs first, so isChecked gives the new state; removing 7 from "7,9,"
					// goes ",7,9," then ",9," then "9,", and the added leading comma lets the
					// first entry match too.
					cb.toggle();
					// Checking appends "id,", unchecking removes that entry, so order follows click
					// order.
					if(cb.isChecked())id += x.getId()+",";
					else id = (","+id).replace(","+x.getId()+",", ",").substring(1);

				}
			});
			TextView name = (TextView) v.findViewById(R.id.name);
			name.setText(x.getName());
			itemList.addView(v,LinearLayout.LayoutParams.MATCH_PARENT,application.dip2px(70));
			// Each 70 dp row is followed by a 2-pixel spacer view.
			View vv = new View(this);
			itemList.addView(vv,LinearLayout.LayoutParams.MATCH_PARENT,2);
		}
	}

	public void onClick(View v){
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			// With nothing checked a toast asks for at least one choice and the screen stays open.
			if(StringUtil.isNull(id))Toast.makeText(this, "请至少选择一个对象", Toast.LENGTH_LONG).show();
			else{
				Intent intent = new Intent();
				intent.putExtra("id", id);
				setResult(1,intent);
				finish();
			}
			break;
		}
	}
}
