/*
 * Lets the user edit a verification message and sends a friend request to the contact passed as
 * the "colleague" extra. The request goes out as a hand-built JSON string with status 206 through
 * Global.cc, and the screen then closes.
 */
package root_menu.im;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import bean.Colleagues;

import com.fn.BarterActivity;
import com.yr.R;

import constant.Global;

import java.text.SimpleDateFormat;
import java.util.Date;

import root_menu.view.ClearEditText;

import tools.StringUtil;

public class SendFriendRequestActivity extends BarterActivity {

	private ClearEditText msg;
	
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.send_friend_request_activity);
		super.onCreate(savedInstanceState);
		 Button left = (Button)findViewById(R.id.left);
		 Drawable img = getResources().getDrawable(R.drawable.selector_back);
		 img.setBounds(0, 0, app.dip2px(48.0F), app.dip2px(20.0F));
		 left.setCompoundDrawables(img, null, null, null);
		 Button right = (Button)findViewById(R.id.right);
		 right.setText("发送  ");
		 TextView medi = (TextView) findViewById(R.id.medi);
		 medi.setText("验证信息");
		 msg = (ClearEditText)findViewById(R.id.msg);
		 // Pre-fills the message with a phrase containing the sender's own name.
		 msg.setText("我是"+Global.userInfo.getName());
    }

    /** Escapes text so it can be placed inside a JSON string literal. */
    private static String escapeJson(String text) {
    	// Backslashes are replaced first so the backslashes added by the later replacements are
    	// not doubled again: a"b becomes a\"b, not a\\\"b.
    	return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    public void onClick(View v) {
    	switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.right:
				String s = msg.getText().toString();
				// An empty message only shows a toast; nothing is sent and the screen stays open.
				if(StringUtil.isNull(s)){
					Toast.makeText(this, "验证信息不能为空", Toast.LENGTH_SHORT).show();
				}else{
					try {
						Colleagues colleague = (Colleagues)(getIntent().getSerializableExtra("colleague"));
						// The msg field packs five values joined by "#@bl;": the typed text, the
						// sender's name and sex, then the target's name and sex. Sex "M" maps to 1
						// and anything else to 2. Only the typed text passes through escapeJson.
						Global.cc.send(
						"{\"status\":206,"+
						"\"from\":\""+Global.userInfo.getUsercode()+"\","+
						"\"time\":\""+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date())+"\","+
						"\"target\":\""+colleague.getUsercode()+"\","+
						"\"msg\":\""+escapeJson(s)+"#@bl;"+Global.userInfo.getName()+"#@bl;"+("M".equals(Global.userInfo.getSex())?1:2)+"#@bl;"+colleague.getName()+"#@bl;"+("M".equals(colleague.getSex())?1:2)+"\"}");
						finish();
						Toast.makeText(this, "好友申请发送成功", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						// Any exception, including a null colleague extra or a failing send, is
						// logged with a toast, and the activity is not finished.
						Log.e("Z", "验证信息发送异常:"+e);
						Toast.makeText(this, "验证信息发送异常:", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
    	}
    }
}
