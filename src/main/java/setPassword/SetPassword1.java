/*
 * Runs the first step of a password reset. It requests an SMS code for the typed phone number and,
 * once both number and code are filled in, passes them with the incoming "equip" extra to
 * SetPassword2. The code is not checked here; SetPassword2 sends it to the server together with
 * the new password. When SetPassword2 ends with result code 8, this screen also finishes, so the
 * user leaves both steps at once.
 */
package setPassword;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvevan.comm.bean.BaseJsonBean;
import com.fn.BarterActivity;
import com.fn.IRequestCallback;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

public class SetPassword1 extends BarterActivity {

	EditText tel;
	EditText verify_code;
	String TEL = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.set_password_activity1);
		super.onCreate(savedInstanceState);
		tel = (EditText) findViewById(R.id.phone);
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
		case R.id.left:
			finish();
			break;
		case R.id.next:
			String verifyCode = verify_code.getText().toString();
			TEL = tel.getText().toString();
			// Only emptiness is checked here; the 11-character rule applies only when a code is
			// requested.
			if (!TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(TEL)) {
				Intent intent = new Intent(this, SetPassword2.class);
				intent.putExtra("tel", TEL);
				intent.putExtra("verify", verifyCode);
				intent.putExtra("equip", getIntent().getStringExtra("equip"));
				// The request code 0 plays no part, because onActivityResult looks only at the
				// result code.
				startActivityForResult(intent, 0);
			} else
				Toast.makeText(this, "请输入电话号码和验证码", Toast.LENGTH_SHORT).show();
			break;
		case R.id.get_verify:
			TEL = tel.getText().toString();
			if (TEL.length()<11) {
				Toast.makeText(this, "手机号位数有误，请修正", Toast.LENGTH_SHORT).show();
				TEL = "";
				break;
			}
			String url = String.format(Global.mapUrl.get("sendSms.do"), TEL);
			app.NetRequest(url, 0, new IRequestCallback() {
				@Override
				public void success(final Object response, int type) {
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								BaseJsonBean x = new Gson().fromJson((String) response, BaseJsonBean.class);
								// A null bean makes getMsg throw, so the catch shows the error
								// toast and logs the raw reply.
								Toast.makeText(SetPassword1.this, x.getMsg(), Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								Toast.makeText(SetPassword1.this, "发短信异常", Toast.LENGTH_SHORT).show();
								Log.e("Z", "异常返回值:" + String.valueOf(response));
							}
						}
					});
				}
			});
			timeWait((Button) v);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result 8 is what SetPassword2 sets after a successful change; backing out gives another
		// result and keeps this screen open for another try.
		if (resultCode == 8)
			finish();
	}

	/**
	 * Runs the same 60-step countdown as SetDevice, using a different disabled background.
	 */
	void timeWait(Button v) {
		v.setClickable(false);
		v.setBackgroundResource(R.drawable.bg_set_password2);
		new Thread() {
			public void run() {
				int x = 60;
				while (x > 0) {
					final int y = x;
					try {
						SetPassword1.this.runOnUiThread(new Runnable() {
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
				SetPassword1.this.runOnUiThread(new Runnable() {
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
