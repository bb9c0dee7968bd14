/*
 * Settings screen for the gesture lock. A switch mirrors whether a config entry exists under the
 * account id, and a radio group stores one of three GestureTime values. The id is the first
 * comma-separated field of the "ID" config string. Turning the switch on deletes that entry at
 * once. Turning it off starts SetGestureActivity under request code 1, and onActivityResult or
 * onRestart later bring the switch and the on_seting panel back in line with the stored entry.
 */
package root_menu.gesture;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fn.BarterActivity;
import com.yr.R;

import root_menu.view.CheckSwitchButton;

public class GestureActivity extends BarterActivity
{
	String id = "";
	
	private CheckSwitchButton slipSwitch;
	private LinearLayout on_seting;

	/**
	 * A checked switch means no entry is stored for id, so checking removes it; unchecking hands
	 * off to SetGestureActivity, whose result code onActivityResult handles.
	 */
	CompoundButton.OnCheckedChangeListener ChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (isChecked)
			{
				on_seting.setVisibility(View.INVISIBLE);
				config.edit().remove(id).commit();
			}
			else startActivityForResult(new Intent(GestureActivity.this, SetGestureActivity.class), 1);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.gesture_activity);
		super.onCreate(savedInstanceState);
		
		((TextView) findViewById(R.id.medi)).setText("手势密码设置");
		Button left = (Button) findViewById(R.id.left);
		Drawable img = getResources().getDrawable(R.drawable.selector_back);
        // setCompoundDrawables draws with the bounds already set on the drawable, so they must be
        // assigned before the call.
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        
		RadioButton celect = null;
		on_seting = (LinearLayout) findViewById(R.id.on_seting);
		RadioGroup mail_box_group = (RadioGroup) findViewById(R.id.mail_box_group);
		
		// Maps the stored value to a radio child: 180000 selects index 1, 600000 selects index 2,
		// and 0 or any other value selects index 0. These are the values the listener below writes
		// (3 * 60 * 1000 = 180000, 10 * 60 * 1000 = 600000).
		switch (config.getInt("GestureTime", 0))
		{
		case 180000:celect = (RadioButton) mail_box_group.getChildAt(1);break;
		case 600000:celect = (RadioButton) mail_box_group.getChildAt(2);break;
		default:celect = (RadioButton) mail_box_group.getChildAt(0);break;
		}
		// The radio is checked before the group listener is attached, so this does not rewrite
		// GestureTime.
		celect.setChecked(true);
		
		mail_box_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
				case R.id.in_mail:
					config.edit().putInt("GestureTime", 0).commit();
					break;
				case R.id.send_mail:
					config.edit().putInt("GestureTime", 3 * 60 * 1000).commit();
					break;
				case R.id.drafts_mail:
					config.edit().putInt("GestureTime", 10 * 60 * 1000).commit();
					break;
				}
			}
		});
		
		slipSwitch = (CheckSwitchButton) this.findViewById(R.id.slipSwitch);
		String iD = config.getString("ID", "OK");
		
		// With no "ID" stored, the default "OK" leaves id empty; otherwise "a,b,c" gives id "a".
		if (!"OK".equals(iD)) id = iD.split(",")[0];
		
		String IsOn = config.getString(id, null);
		// The switch is set before ChangeListener is attached, so startup neither removes the
		// entry nor launches SetGestureActivity.
		slipSwitch.setChecked(IsOn == null);
		if (IsOn == null) on_seting.setVisibility(View.INVISIBLE);
		else on_seting.setVisibility(View.VISIBLE);
		slipSwitch.setOnCheckedChangeListener(ChangeListener);
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		String IsOn = config.getString(id, null);
		// Detached while calling setChecked, because a programmatic change would otherwise fire
		// ChangeListener.
		slipSwitch.setOnCheckedChangeListener(null);
		slipSwitch.setChecked(IsOn == null);
		if (IsOn == null) on_seting.setVisibility(View.INVISIBLE);
		else on_seting.setVisibility(View.VISIBLE);
		slipSwitch.setOnCheckedChangeListener(ChangeListener);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch (requestCode)
		{
		case 1:
			switch (resultCode)
			{
			// Result 11 clears the entry and hides the panel, 22 shows the panel, and other codes
			// change nothing.
			case 11:
				on_seting.setVisibility(View.INVISIBLE);
				config.edit().remove(id).commit();
				break;
			case 22:
				on_seting.setVisibility(View.VISIBLE);
				break;
			}
			break;
		}
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.left:
			finish();
			break;
		// Started without a request code, so no result returns here; onRestart refreshes the
		// switch afterwards.
		case R.id.gesture:
			startActivity(new Intent(this, SetGestureActivity.class));
			break;
		default:
			break;
		}
	}

}
