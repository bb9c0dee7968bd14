/*
 * Receives Xiaomi push callbacks, and only a notification click does more than log. On a click,
 * the saved login ID in the "config" preferences and the in-memory Global.userInfo decide whether
 * nothing opens, the welcome screen opens or the root menu opens. The notification's targetType
 * extra is forwarded to whichever screen opens.
 */
package push.xiaomi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import constant.Global;

import java.text.SimpleDateFormat;
import java.util.Date;

import root_menu.RootMenuActivity;

import ui.Welcome;

public class XiaomiPushMessageReceiver extends PushMessageReceiver {

    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.v("xiaomipush", "onReceivePassThroughMessage is called. " + message.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.v("xiaomipush", "onNotificationMessageClicked is called. " + message.toString());
        // targetType comes from the notification's custom extras and may be null; it is passed on
        // unchanged under the "jpush" key.
        String targetType = message.getExtra().get("targetType");
        SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String ID = prefs.getString("ID", null);
        // No stored ID means the user is logged out, so only a toast asking them to log in again
        // is shown and no screen is opened.
        if (ID == null) {
            Toast.makeText(context, "该用户已注销，请重新登录", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            // A null userInfo means no session is loaded in this process, so the welcome screen
            // handles startup; otherwise the root menu opens directly. NEW_TASK is needed because
            // the receiver's context is not an activity.
            if (Global.userInfo == null) {
                intent.setClass(context, Welcome.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("jpush", targetType);
                context.startActivity(intent);
            } else {
                intent.setClass(context, RootMenuActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("jpush", targetType);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.v("xiaomipush", "onNotificationMessageArrived is called. " + message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.v("xiaomipush", "onCommandResult is called. " + message.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.v("xiaomipush", "onReceiveRegisterResult is called. " + message.toString());
    }

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }
}
