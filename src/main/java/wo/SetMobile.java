/*
 * Changes the user's mobile number in two steps. The get_verify button reads the number field and
 * rejects it if it is shorter than 11 characters. Otherwise it requests an SMS code and locks the
 * button through a 60-step countdown. The confirm button sends the number saved in TEL, the typed
 * code and the user's pk_psndoc to an update endpoint. Both requests build their URL from a format
 * string in Global.mapUrl and handle the reply on the UI thread, parsing it with Gson as
 * BaseJsonBean and treating code 200 as success.
 */
package wo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvevan.comm.bean.BaseJsonBean;
import com.fn.BarterActivity;
import com.fn.IRequestCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yr.R;

import constant.Global;

public class SetMobile extends BarterActivity {
    private EditText tel, verify_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.set_mobile);
        super.onCreate(savedInstanceState);
        tel = findViewById(R.id.tel);
        // The number field starts out filled with the "tel" extra from the launching intent.
        tel.setText(getIntent().getStringExtra("tel"));
        verify_code = findViewById(R.id.verify_code);
        ((TextView) findViewById(R.id.medi)).setText("修改手机号");
        Button left = findViewById(R.id.left);
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        // setCompoundDrawables draws a drawable only within explicit bounds, so the icon gets 48
        // by 20 dp, converted to pixels by app.dip2px.
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);

    }


    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.confirm:
                app.showProgress(this, "发送改密请求中..", true);
                // The three placeholders are filled in order with TEL, the code field's text and
                // the user's pk_psndoc. TEL holds the number captured at the last get_verify tap,
                // not the current field text, so it is "" if no valid request was made.
                app.NetRequest(String.format(Global.mapUrl.get("updatePersionMobile.do"), TEL, verify_code.getText(),
                        Global.userInfo.getPk_psndoc()), 0, new IRequestCallback() {
                    @Override
                    public void success(final Object o, int id) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    BaseJsonBean jb = new Gson().fromJson((String) o, BaseJsonBean.class);
                                    // Comparing the text form lets both a numeric 200 and the
                                    // string "200" count as success; a null code becomes "null"
                                    // and fails.
                                    if ("200".equals("" + jb.getCode())) {
                                        // On success the new number is copied into the shared user
                                        // info, and result code 8 goes back to the caller before
                                        // the screen closes.
                                        Global.userInfo.setMobile(TEL);
                                        Toast.makeText(SetMobile.this, "手机号修改成功", Toast.LENGTH_SHORT).show();
                                        setResult(8);
                                        finish();
                                    } else {
                                        Toast.makeText(SetMobile.this, "手机号修改失败" + jb.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JsonSyntaxException | NullPointerException e) {
                                    Toast.makeText(SetMobile.this, "改手机异常", Toast.LENGTH_SHORT).show();
                                    Log.e("Z", "异常返回值:" + o);
                                } finally {
                                    // The progress dialog shown before the request closes here,
                                    // whether the reply parsed or not.
                                    if (app.mDialog != null && app.mDialog.isShowing()) {
                                        app.mDialog.cancel();
                                    }
                                }
                            }
                        });
                    }
                });
                break;
            case R.id.get_verify://发送验证短信
                TEL = tel.getText().toString();
                // Only the character count is checked; for example, a 10-character entry is
                // rejected and TEL is reset to "" so confirm cannot reuse it.
                if (TEL.length() < 11) {
                    Toast.makeText(this, "手机号位数有误，请修正", Toast.LENGTH_SHORT).show();
                    TEL = "";
                    break;
                }
                app.NetRequest(String.format(Global.mapUrl.get("sendSmsNk.do"), TEL), 0, new IRequestCallback() {
                    @Override
                    public void success(final Object o, int id) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    BaseJsonBean jb = new Gson().fromJson((String) o, BaseJsonBean.class);
                                    if ("200".equals("" + jb.getCode())) {
                                        Toast.makeText(SetMobile.this, "验证码已成功发送到新手机", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(SetMobile.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(SetMobile.this, "发短信异常", Toast.LENGTH_SHORT).show();
                                    Log.e("Z", "异常返回值:" + o);
                                }
                            }
                        });
                    }
                });
                // The countdown starts as soon as the request is issued, regardless of how the
                // reply turns out.
                timeWait((Button) v);
                break;
        }
    }

    /**
     * 控制发送短信过后 控件不能快速点击
     */
    void timeWait(final Button v) {
        // The button stays unclickable and grey until the background thread finishes its
        // countdown.
        v.setClickable(false);
        v.setBackgroundResource(R.drawable.bg_gray);
        new Thread() {
            public void run() {
                // x runs from 60 down to 1 and the label shows each value, with a 999 ms sleep per
                // pass, so the lock lasts about a minute. An interrupt is printed and the loop
                // carries on.
                for (int x = 60; x > 0; x--) {
                    final int finalX = x;
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                v.setText("再次获取 " + finalX);
                            }
                        });
                        Thread.sleep(999);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // After the last pass, the UI thread restores the original background, the label
                // and clickability.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        v.setBackgroundResource(R.drawable.bg_login_bt1);
                        v.setText("获取验证码");
                        v.setClickable(true);
                    }
                });
            }
        }.start();

    }

    /**
     * Holds the number shared between the two steps: get_verify sets it, or resets it to "" on bad
     * input, and confirm sends it.
     */
    String TEL = "";
}
