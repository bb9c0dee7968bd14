/*
 * Runs the final step of a password reset. It checks that both new-password fields are filled and
 * equal, then sends the phone number, the URL-encoded password, the SMS code and a random number
 * to the changePwd endpoint. On code 200 it rewrites the "ID" preference, a comma-separated triple
 * whose first and third parts are kept and whose middle part becomes the new password. It then
 * sets result 8 and finishes. Other outcomes show the server message or an error toast and clear
 * both fields.
 */
package setPassword;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvevan.comm.bean.BaseJsonBean;
import com.fn.BarterActivity;
import com.fn.IRequestCallback;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

import java.util.Random;

public class SetPassword2 extends BarterActivity {

	private EditText pw1;
	private EditText pw2;
	String tel;
	String verify_code;
	private static final int LONG_DELAYS = 5500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.set_password_activity2);
		super.onCreate(savedInstanceState);
		verify_code = getIntent().getStringExtra("verify");
		tel = getIntent().getStringExtra("tel");
		pw1 = (EditText) findViewById(R.id.pw1);
		pw2 = (EditText) findViewById(R.id.pw2);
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
		case R.id.finish:
			// Prefixing "" turns each Editable into a plain String for the checks below.
			final String pw = "" + pw1.getText();
			final String pw3 = "" + pw2.getText();
			if (pw.isEmpty()) {
				Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
				break;
			} else if (pw3.isEmpty()) {
				Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
				break;
			} else if (pw.equals("" + pw3)) {// 相等
				app.showProgress(this, "发送改密请求中..", true);
				int min = 1;
				int max = 9999;
				new Random(1);
				// Truncating Math.random() * 9999 + 1 gives 1 to 9999; for example 0.5 gives
				// 5000.5, which becomes 5000.
				int ran2 = (int) (Math.random() * max + min);
				// Only the password is encoded, so a character such as & in it (for example "a&b"
				// becomes "a%26b") cannot split the query.
				final String Url = String.format(Global.mapUrl.get("changePwd.do"), tel, Uri.encode(pw), verify_code, ran2 + "");
				app.NetRequest(Url, 0, new IRequestCallback() {
					@Override
					public void success(final Object response, int type) {
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									BaseJsonBean x = new Gson().fromJson((String) response, BaseJsonBean.class);
									if (x != null && "200".equals(x.getCode() + "")) {
										// The default "OK" means no ID has been stored yet.
										String iD = config.getString("ID", "OK");
										String[] id = null;
										if (!"OK".equals(iD))
											id = iD.split(",", -1);
										else {
											config.edit().putString("ID", tel + "," + pw + ",null").commit();
										}
										// id is null only when nothing was stored, and then the
										// triple becomes tel, new password and the literal "null".
										if (id != null) {
											config.edit().putString("ID", id[0] + "," + pw + "," + id[2]).commit();
										} else {
											config.edit().putString("ID", tel + "," + pw + ",null").commit();
										}
										// SetPassword1 waits for result 8 before closing itself.
										SetPassword2.this.setResult(8);
										SetPassword2.this.finish();
										Toast.makeText(SetPassword2.this, "密码修改成功", Toast.LENGTH_SHORT).show();
									} else {
										if (x != null)
											Toast.makeText(SetPassword2.this, x.getMsg(), Toast.LENGTH_LONG).show();
										else
											Toast.makeText(SetPassword2.this, "改密失败,请检查网络是否连接正常", Toast.LENGTH_LONG).show();
										// Both fields are cleared so the user has to type the
										// password twice again.
										pw1.setText("");
										pw2.setText("");
									}
								} catch (Exception e) {
									Toast.makeText(SetPassword2.this, "改密异常", Toast.LENGTH_LONG).show();
									// the filled URL carries the password, so only its template is logged
									Log.e("Z", "异常URL:" + Global.mapUrl.get("changePwd.do"));
									Log.e("Z", "异常返回值:" + String.valueOf(response));
								} finally {
									// The progress dialog opened before the request is closed
									// whatever the outcome.
									if (app.mDialog != null && app.mDialog.isShowing()) {
										app.mDialog.cancel();
									}
								}
							}
						});
					}
				});
			} else {// 不等
				// On a mismatch both fields are cleared and no request is sent.
				Toast.makeText(this, "两次密码不一至", Toast.LENGTH_SHORT).show();
				pw1.setText("");
				pw2.setText("");
			}
			break;
		}
	}

}
