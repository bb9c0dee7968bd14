/*
 * Receives HMS push callbacks: stores each new token in PushManager.huaweiToken and uploads it,
 * logs pass-through messages and push state, and opens the app when a notification or its button
 * is tapped. The upload runs on a background thread that polls every 1.5 seconds until
 * Global.connectSucceed equals 1000 and a token is present, then sends one JSON message over
 * Global.cc and stops. Tap handling takes a targetType from the notification payload and forwards
 * it as the jpush extra to Welcome or RootMenuActivity, depending on whether Global.userInfo is
 * set.
 */
package push.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.huawei.hms.support.api.push.PushReceiver;

import constant.Global;

import push.PushManager;

import root_menu.RootMenuActivity;

import ui.Welcome;

/**
 * 华为账号推送
 */
public class HuaweiPushReceiver extends PushReceiver {
    /**
     * 华为账号获取token
     * @param context
     *      上下文对象
     * @param token
     *      token
     * @param extras
     *      扩展参数，含belongId
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // belongId is only logged; only the token is kept.
        String belongId = extras.getString("belongId");
        String content = "get token and belongId successful, token = " + token + ",belongId = " + belongId;
        Log.i("HuaweiPushReceiver", content);
        // The upload thread reads this static field on each pass instead of a captured copy, so a
        // newer token from a later onToken is the one sent.
        PushManager.huaweiToken = token;
        UploadHuaweiToken();
    }

    /**
     * 上报华为服务 账号
     */
    private void UploadHuaweiToken() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Loops until one send succeeds; an exception from send or Gson is printed and
                // retried after 1.5 seconds, and only an interrupt during that pause ends the
                // thread.
                while (true) {
                    try {
                        Log.i("HuaweiPushReceiver", System.currentTimeMillis()+" 342 waite to UploadHuaweiToken "+PushManager.huaweiToken);
                        // Both conditions are rechecked on each pass; with a token present at t=0
                        // and the connection ready at t=4 s, the passes at 0, 1.5 and 3 s wait,
                        // and the send happens at 4.5 s.
                        if(Global.connectSucceed==1000&&PushManager.huaweiToken != null) {
                            // Same five-field message as PushManager.setReceiveNotifyMsg, with the
                            // stored token in msg.
                            LinkedTreeMap<String, Object> accountMap = new LinkedTreeMap<String, Object>();
                            accountMap.put("status",342);
                            accountMap.put("time","");
                            accountMap.put("target","");
                            accountMap.put("msg",PushManager.huaweiToken);
                            accountMap.put("from","");
                            String accountJson = new Gson().toJson(accountMap);
                            Global.cc.send(accountJson);
                            Log.i("HuaweiPushReceiver",(Global.userInfo != null ? Global.userInfo.getUsercode() : null)+" 342succes UploadHuaweiToken "+PushManager.huaweiToken);
                            break;
                        }else{
                            Thread.sleep(1500);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException ie) {
                            return;
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 接收透传消息
     * @param context
     *      上下文对象
     * @param msg
     *      内容
     * @param bundle
     *      附加数据
     * @return
     *      false
     */
    @Override
    public boolean onPushMsg(Context context,byte[] msg, Bundle bundle) {
        // The payload is decoded as UTF-8 and only logged; a decoding failure is printed and false
        // is still returned.
        try {
            //CP可以自己解析消息内容，然后做相应的处理
            String content = "Receive a Push pass-by message： " + new String(msg, "UTF-8");
            Log.d("HuaweiPushReceiver", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 点击通知接收消息
     * @param context
     *      上下文对象
     * @param event
     *      事件
     * @param extras
     *      携带内容
     */
    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        Log.d("HuaweiPushReceiver", "onEvent " +extras.toString());
        // Only opens and button clicks are handled; every event then reaches super.onEvent, except
        // when the stored user is missing and the method returns early.
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            // A zero id means the extra was absent, so nothing is cancelled.
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String pushMsg = extras.getString("pushMsg");
            String targetType = null;
            // The first and last characters are dropped before parsing, e.g. [{"targetType":"2"}]
            // becomes {"targetType":"2"}; a value shorter than 2 characters leaves targetType
            // null.
            if (pushMsg != null && pushMsg.length() >= 2) {
                // 去掉首尾字符
                pushMsg = pushMsg.substring(1, pushMsg.length()-1);
                Log.d("HuaweiPushReceiver", "pushMsg="+pushMsg);
                //解析点击通知后的数据内容
                LinkedTreeMap<String, String> jPushExtraInfo = new Gson().fromJson(pushMsg, LinkedTreeMap.class);
                if (jPushExtraInfo != null) {
                    targetType = jPushExtraInfo.get("targetType");
                }
            }

            //判断是否手机存储有该用户
            SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            // A missing ID in the config preferences shows a toast and returns without starting an
            // activity or calling super.onEvent.
            String usercode = preferences.getString("ID",null);
            if (usercode == null){

                Toast.makeText(context,"该用户已注销，请重新登录",Toast.LENGTH_SHORT).show();

                return;
            }
            Intent intent = new Intent();
            // Both branches start a new task with the same extra; only the target activity
            // differs, chosen by whether Global.userInfo is loaded in this process.
            if (Global.userInfo == null){
                intent.setClass(context, Welcome.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("jpush",targetType);
                context.startActivity(intent);
            }else {
                intent.setClass(context, RootMenuActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("jpush",targetType);
                context.startActivity(intent);
            }

        }
        super.onEvent(context, event, extras);
    }

    /**
     * 查看 push 通道是否连接成功
     * @param context
     *      上下文对象
     * @param pushState
     *      状态 true 连接 false 已断开
     */
    @Override
    public void onPushState(Context context, boolean pushState) {
        // Only logs the state.
        try {
            String content = "The current push status： " + (pushState?"Connected":"Disconnected");
            Log.d("HuaweiPushReceiver", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
