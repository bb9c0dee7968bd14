/*
 * Binds a device to a phone number through two server calls. get_verify asks the sendSms endpoint
 * for an SMS code for the typed number and starts a 60-step countdown on the button. confirm sends
 * the saved number, the typed code and the launching intent's "equip" extra to updateEquip.
 * confirm uses TEL, which only get_verify fills after its length check, so get_verify has to
 * succeed first or an empty number is sent. Both replies are parsed as BaseJsonBean on the UI
 * thread and shown as toasts, and a code of 200 closes the screen.
 */
package setPassword;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvevan.comm.bean.BaseJsonBean;
import com.fn.BarterActivity;
import com.fn.IRequestCallback;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

public class SetDevice extends BarterActivity {

	EditText tel;
	EditText verify_code;
	/**
	 * Holds the number accepted by the last get_verify; it is reset to "" when the length check
	 * fails.
	 */
	String TEL = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.set_device);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.medi)).setText("手机绑定");
		Button left = (Button) findViewById(R.id.left);
		Drawable img = getResources().getDrawable(R.drawable.selector_back);
		// setCompoundDrawables draws a drawable only within its bounds, so the back arrow needs
		// explicit bounds, here 48 by 20 dp converted to pixels.
		img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
		left.setCompoundDrawables(img, null, null, null);
		tel = (EditText) findViewById(R.id.tel);
		tel.setText(getIntent().getStringExtra("tel"));
		verify_code = (EditText) findViewById(R.id.verify_code);
	}

	protected void onResume() {
		super.onResume();
		isNoBackground = true;
	};

	protected void onStop() {
		isNoBackground = false;
		super.onStop();
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:finish();break;
		case R.id.confirm:
			app.showProgress(this, "发送绑定请求中..", true);
			// The template is filled in the order saved number, typed code, "equip" extra, so it
			// must take three placeholders in that order.
			app.NetRequest(String.format(Global.mapUrl.get("updateEquip.do"), TEL, verify_code.getText(), getIntent().getStringExtra("equip")), 0, new IRequestCallback() {
						@Override
						public void success(final Object response, int type) {
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										BaseJsonBean x = new Gson().fromJson((String) response, BaseJsonBean.class);
										// The code is turned into a string before comparing, so an
										// int 200 and a string "200" both match; a null bean
										// throws here and lands in the catch, which shows the
										// error toast.
										if ("200".equals("" + (x.getCode()))) {
											Toast.makeText(SetDevice.this, "绑定成功", Toast.LENGTH_SHORT).show();
											finish();
										}
										else
											Toast.makeText(SetDevice.this, "绑定失败" + x.getMsg(), Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
										Toast.makeText(SetDevice.this, "绑定异常", Toast.LENGTH_SHORT).show();
									} finally {
										// The finally block closes the progress dialog opened for
										// this request on success, on server failure and on a
										// parse error alike.
										if (app.mDialog != null && app.mDialog.isShowing()) {
											app.mDialog.cancel();
										}
									}
								}
							});
						}
					});
			break;
		case R.id.get_verify:
			TEL = tel.getText().toString();
			// Only a length below 11 is rejected; for example "1380013" (7 characters) fails,
			// while longer input passes unchanged.
			if (TEL.length()<11) {
				Toast.makeText(this, "手机号位数有误，请修正", Toast.LENGTH_SHORT).show();
				TEL = "";
				break;
			}
			if (TEL != null) {
				app.NetRequest(String.format(Global.mapUrl.get("sendSms.do"), TEL), 0, new IRequestCallback() {
							@Override
							public void success(final Object response, int type) {
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											BaseJsonBean x = new Gson().fromJson((String) response, BaseJsonBean.class);
											if (x != null)
												Toast.makeText(SetDevice.this, x.getMsg(), Toast.LENGTH_SHORT).show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
						});
			}
			// The countdown starts as soon as the request is sent, whatever the server later
			// replies.
			timeWait((Button) v);
			break;
		}
	}

	/**
	 * Disables the button and, on a worker thread, shows labels 60 down to 1 about one second
	 * apart before restoring it. For example, x starts at 60, so 60 labels are posted and the
	 * button is usable again after roughly 60 seconds. Because x is decremented before the sleep,
	 * an interrupt only shortens one wait and does not repeat a label.
	 */
	void timeWait(Button v) {
		v.setClickable(false);
		v.setBackgroundColor(Color.GRAY);
		// This resource replaces the gray color set on the previous line.
		v.setBackgroundResource(R.drawable.bg_gray);
		new Thread() {
			public void run() {
				int x = 60;
				while (x > 0) {
					final int y = x;
					try {
						// Views may only be changed on the UI thread, and y keeps a fixed copy of
						// x for the posted task because x keeps changing.
						SetDevice.this.runOnUiThread(new Runnable() {
							public void run() {
								v.setText("再次获取 " + y);
							}
						});
						x--;
						Thread.sleep(999);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				SetDevice.this.runOnUiThread(new Runnable() {
					public void run() {
						v.setBackgroundResource(R.drawable.bg_set_password1);
						v.setText("获取验证码");
						v.setClickable(true);
					}
				});
			}
		}.start();
	}

}
