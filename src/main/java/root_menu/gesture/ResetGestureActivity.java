/*
 * Lets the user confirm their account password before drawing a new gesture pattern. The login
 * button sends the first field of the stored comma-separated "ID" preference, the password encoded
 * by BAdapterPassword.desEncode and the device id to the "login.do" URL. When the login flag is
 * accepted, it rewrites "ID" with the typed password and opens SetGestureActivity, passing on a
 * "Welcome" className extra if this screen got one. The back button and the hardware back key
 * return to GestureLockActivity. The forget-password button opens SetPassword1 with the stored
 * account as "tel".
 */
package root_menu.gesture;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvevan.comm.adapter.BAdapterPassword;
import com.ralvevan.im.bean.LoginRs;
import com.ralvevan.im.bean.WrapLoginRs;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.IRequestCallback;
import com.fn.YDialog;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

import setPassword.SetPassword1;

public class ResetGestureActivity extends BarterActivity {
    private YDialog dialog2;
    private EditText pW;
    /**
     * Comma-split fields of the "ID" preference: index 0 is the account sent to login and reset,
     * and index 2 is copied back unchanged when "ID" is rewritten.
     */
    String[] id = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.reset_gesture_activity);
        super.onCreate(savedInstanceState);
        ((TextView)findViewById(R.id.medi)).setText("重置手势密码");
        Button left = (Button) findViewById(R.id.left);
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        // setCompoundDrawables only draws a drawable whose bounds are set, so the back arrow is
        // sized to 48x20 dp, converted to pixels by app.dip2px.
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        pW=(EditText)findViewById(R.id.PW);
    }

    /**
     * Dispatches the back, login and forget-password buttons by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                startActivity(new Intent(this,GestureLockActivity.class));
                finish();
                break;
            case R.id.login:
                try {
                    // The progress dialog cannot be cancelled by the user; it is closed in the
                    // callback through dismissDialog, or in the catch below when the request never
                    // starts.
                    dialog2 = new YDialog(this);
                    dialog2.setCancel(false, null);
                    dialog2.setHint("密码验证中..");
                    dialog2.show();
                    // Builds the shared user agent only once: the WebView default agent plus
                    // ";mac:" and the device id plus ";ver:" and the app versionName. Any failure
                    // is ignored, which leaves UserAgent null.
                    if (app.UserAgent == null) {
                        try {
                            app.UserAgent = new WebView(this).getSettings().getUserAgentString() + ";mac:" + Global.userInfo.getDeviceId() + ";ver:" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                        } catch (Exception e) {
                        }
                    }
                    // Creates the shared HTTP client lazily, the first time any screen needs it.
                    if (app.httpClient == null) {
                        app.httpClient = app.createHttpClient();
                    }
                   // "OK" is the default returned when no "ID" is stored. The -1 limit keeps
                   // trailing empty fields, so "u1,pw," splits into three elements and id[2] is
                   // "".
                   String iD = config.getString("ID", "OK");
                    if (!"OK".equals(iD)){
                    id=iD.split(",", -1);}
                    // The "login.do" template takes, in order, the account, the encoded password
                    // and the device id; appending "" turns the Editable into a String.
                    String url = String.format(Global.mapUrl.get("login.do"), id[0], BAdapterPassword.desEncode(pW.getText() + ""), Global.userInfo.getDeviceId());
                    app.NetRequest(url, 0, new IRequestCallback() {
                                @Override
                                public void success(Object str, int type) {
                                    // The dialog is closed before the reply is parsed, so it goes
                                    // away whatever the outcome.
                                    dismissDialog();
                                    WrapLoginRs wlr = new Gson().fromJson(str + "", WrapLoginRs.class);
                                    // The code is compared as text, so a numeric 200 and a string
                                    // "200" both pass.
                                    if (wlr != null && "200".equals(wlr.getCode() + "")) {
                                        LoginRs lr = wlr.getData();
                                        // Flags 0, 3, 4 and 10 count as a verified password, and
                                        // flag 1 shows the server's error message. Any other flag
                                        // does nothing beyond closing the dialog.
                                        switch (lr.getLoginflag()) {
                                            case "0":
                                            case "3":
                                            case "4":
                                            case "10":{
                                                // Drops the preference keyed by the account, then
                                                // stores account, new password and the third field.
                                                // For example, id {"u1","old","x"} with input "pw"
                                                // gives "u1,pw,x".
                                                config.edit().remove(id[0]).commit();
                                                config.edit().putString("ID",id[0] +","+ pW.getText()+","+id[2]).commit();
                                                // Passes the "Welcome" marker on, so that
                                                // SetGestureActivity goes to Login afterwards
                                                // instead of just finishing.
                                                if ("Welcome".equals(getIntent().getStringExtra("className"))){
                                                    Intent intent=new Intent(ResetGestureActivity.this,SetGestureActivity.class);
                                                    intent.putExtra("className","Welcome");
                                                    startActivity(intent);
                                                }else {
                                                    Intent   intent=new Intent(ResetGestureActivity.this,SetGestureActivity.class);
                                                    startActivity(intent);
                                                }
                                                finish();
                                            }
                                                break;
                                            case "1":
                                                showMsg("户名密码错误或者停用：" + lr.getErrmsg());
                                                break;
                                        }
                                    } else {
                                        // A parsed but non-200 reply shows its code. A reply that
                                        // Gson maps to null shows a generic error.
                                        if (wlr != null) showMsg("密码不匹配" + wlr.getCode());
                                        else showMsg("密码验证异常");
                                    }

                                }
                            }
                    );
                } catch (Exception e) {
                    // An exception while building the request is only logged, and the dialog is
                    // cancelled here because no callback will run.
                    Log.e("Z", e+"");
                    if (dialog2 != null && dialog2.isShowing()) {
                        dialog2.cancel();
                    }
                }
                break;
            case R.id.forget_pwd:
                Intent intent=new Intent(this,SetPassword1.class);
                // id is reset first so that a value left from an earlier login attempt is not
                // sent. Only id[0] is read, so this split needs no -1 limit.
                String iD = config.getString("ID", "OK");
                id=null;
                if (!"OK".equals(iD)){
                    id=iD.split(",");}
                if (id!=null){intent.putExtra("tel",id[0]);}
                intent.putExtra("equip", Global.userInfo.getDeviceId());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The inherited isNoBackground flag is true while this screen is resumed and false from
        // onStop on.
        isNoBackground = true;
    }


    @Override
    protected void onStop() {
        isNoBackground = false;
        super.onStop();
    }

    /**
     * Posts to the UI thread, so it can be called from the request callback whatever thread that
     * runs on.
     */
    private void dismissDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog2 != null && dialog2.isShowing()) {
                    dialog2.cancel();
                }
            }
        });
    }

    /**
     * Shows the toast on the UI thread for the same reason as dismissDialog.
     */
    public void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ResetGestureActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                startActivity(new Intent(this,GestureLockActivity.class));
                finish();
                break;
        }
        return true;
    }
}
