/*
 * Entry screen for adding a mailbox. It titles the page and gives the back button a back icon
 * sized 48×20 dp. A click on the back button closes the screen, and a click on any other view
 * opens Addmailboxlogin.
 */
package app.mail;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fn.BarterActivity;
import com.yr.R;

public class Addmailbox extends BarterActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.addmailbox);
		super.onCreate(savedInstanceState);
		((TextView)this.findViewById(R.id.medi)).setText("添加邮箱");
		Button left = (Button) this.findViewById(R.id.left);
		Drawable leftD = getResources().getDrawable(R.drawable.selector_back);
		leftD.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
		left.setCompoundDrawables(leftD, null, null, null);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			this.finish();
			break;
		// Every view other than the back button lands here, so any new clickable control in this
		// layout also opens the login screen.
		default:
			Intent intent = new Intent(Addmailbox.this, Addmailboxlogin.class);
			startActivity(intent);
			break;
		}
	}

}
