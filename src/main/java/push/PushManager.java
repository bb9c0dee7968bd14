/*
 * Registers the app with the Xiaomi, Huawei (HMS) and JPush push channels, then later sets
 * aliases, pauses, resumes or clears them through the same single instance. registerPush must run
 * first, because it stores the Context that every other method hands to the SDKs and builds the
 * HMS client whose onConnected callback requests a token. Xiaomi and Huawei calls are gated by
 * SdkUtil device checks, while JPush calls have no such check. The static huaweiToken is written
 * by the push receiver and read by setReceiveNotifyMsg, which sends it, or an empty string, as a
 * JSON message over Global.cc.
 */
package push;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.GetTagResult;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.xiaomi.mipush.sdk.MiPushClient;

import constant.Global;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import tools.SdkUtil;

/**
 * 注册或反注册推送
 */
public enum PushManager implements HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener{

    /**
     * The single enum constant gives one process-wide instance, so mContext and huaweiApiClient
     * are shared by every caller.
     */
    INSTANSE;
    private final static String MI_APP_ID = "YOUR_MI_APP_ID";
    private final static String MI_APP_KEY = "YOUR_MI_APP_KEY";
    /**
     * Constant true, so registerPush always takes the registration branch.
     */
    private static final boolean SET_ALL_PUSH_ON = true;
    /**
     * Set only by registerPush; before that call it is null, and the other public methods pass
     * that null to the SDKs.
     */
    Context mContext;//上下文

    /**
     * 注册推送
     * @param context
     *      上下文对象
     */
    public void registerPush(Context context) {
        mContext = context;
        Log.d("PushManager", "registerPush SET_ALL_PUSH_ON=" + SET_ALL_PUSH_ON);
        if (SET_ALL_PUSH_ON) {
            // Xiaomi registration runs only when shouldInit finds this is the package's main
            // process, so other processes of the app that call this do not register.
            if (SdkUtil.INSTANSE.isXiaomi() && shouldInit()) {
                Log.d("PushManager", "registerPush use MI_APP_ID="+MI_APP_ID+", MI_APP_KEY="+MI_APP_KEY);
                MiPushClient.registerPush(context, MI_APP_ID, MI_APP_KEY);
            }
            if(SdkUtil.INSTANSE.isHuaweiPushSupport()){
                // Each call builds a new client and replaces the one held in huaweiApiClient;
                // results come back to this instance through the connection callbacks.
                Log.d("PushManager", "registerPush use huaweiApiClient");
                /* 连接华为移动服务 */
                huaweiApiClient = new HuaweiApiClient.Builder(mContext)
                        .addApi(HuaweiPush.PUSH_API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
                // The outcome arrives later through onConnected or onConnectionFailed, and
                // onConnected then requests the token.
                huaweiApiClient.connect();
            }
            Log.d("PushManager", "registerPush use JPushInterface=");
            // JPush debug logging is switched on before init on every path through here.
            JPushInterface.setDebugMode(true);
            JPushInterface.init(mContext);
        }
    }



    /**
     * 解绑推送
     */
    public void unregisterPush(){
        // The Huawei client, if one was built, is only disconnected; delToken is not called, so
        // huaweiToken keeps its value.
        MiPushClient.unregisterPush(mContext);
        if (huaweiApiClient != null) {
            huaweiApiClient.disconnect();
        }
    }

    /**
     * 标记 alias 一般用于帐号
     * 设置标签
     * @param tags
     *      标签
     */
    public void setAliasAndTags(final String tags) {
        // The same string is used as the Xiaomi topic, user account and alias.
        if (SdkUtil.INSTANSE.isXiaomi()) {
            MiPushClient.subscribe(mContext, tags, null);
            MiPushClient.setUserAccount(mContext, tags, null);
            MiPushClient.setAlias(mContext, tags, null);
        }
        if (SdkUtil.INSTANSE.isHuaweiPushSupport()) {
            // On Huawei the tags are not sent; the client only reconnects, which through
            // onConnected requests a token again.
            huaweiApiClient.connect();
        }
        // tags goes to JPush as the alias with a null tag set; the result codes below are only
        // logged, and nothing retries after code 6002.
        JPushInterface.setAliasAndTags(mContext, tags, null, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                switch (i) {
                    case 0:// 成功
                        Log.e("JPush", "标签别名设置成功" + tags);
                        break;
                    case 6002://过段时间可以继续进行操作
                        Log.e("JPush", "由于超时未能设定标签别名。1分钟后再试一次");
                        break;
                    default://其他原因则无需处理
                        Log.e("JPush", "标签别名设置失败");
                        break;
                }
            }
        });
    }


    /**
     * 删除标签 及其他
     * @param tags
     */
    public void unsetAliasAndTags(final String tags) {
        if (SdkUtil.INSTANSE.isXiaomi()) {
            MiPushClient.unsubscribe(mContext, tags, null);
            MiPushClient.unsetUserAccount(mContext, tags, null);
            MiPushClient.unsetAlias(mContext, tags, null);
        }
        if (SdkUtil.INSTANSE.isHuaweiPushSupport()) {
            // Sends the status message with an empty msg field, then disconnects the HMS client.
            setReceiveNotifyMsg(false);
            huaweiApiClient.disconnect();
        }
        // An empty alias and null tags clear what setAliasAndTags set; the tags argument itself is
        // not sent to JPush.
        JPushInterface.setAliasAndTags(mContext,"",null, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                switch (i) {
                    case 0:// 成功
                        Log.e("JPush", "标签别名撤销成功" + set);
                        break;
                    case 6002://过段时间可以继续进行操作
                        Log.e("JPush", "由于超时未能设定标签别名。1分钟后再试一次");
                        break;
                    default://其他原因则无需处理
                        Log.e("JPush", "标签别名设置失败");
                        break;
                }

            }
        });
    }



    /**
     * Stops delivery per channel: Xiaomi on Xiaomi devices, Huawei by sending an empty token over
     * Global.cc, and JPush unconditionally.
     */
    public void pausePush() {
        if (SdkUtil.INSTANSE.isXiaomi()) {
            MiPushClient.pausePush(mContext, null);
        }
        if (SdkUtil.INSTANSE.isHuaweiPushSupport()) {
            setReceiveNotifyMsg(false);
        }
        JPushInterface.stopPush(mContext);
    }

    /**
     * Mirrors pausePush; for Huawei it resends the stored huaweiToken, which is null until the
     * receiver's onToken has run.
     */
    public void resumePush() {
        if (SdkUtil.INSTANSE.isXiaomi()) {
            MiPushClient.resumePush(mContext, null);
        }

        if (SdkUtil.INSTANSE.isHuaweiPushSupport()) {
            setReceiveNotifyMsg(true);
        }
        JPushInterface.resumePush(mContext);
    }

    /**
     * True only if a running process has this pid and a name equal to the package name; a process
     * named like com.example:push gives false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = mContext.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /** 记录的token，可用于上传服务器等上云操作*/
    public static String huaweiToken;
    /** HMS客户端 后续进行运用*/
    private HuaweiApiClient huaweiApiClient;

    /**
     * Runs after connect() succeeds; the token callback below only logs, and huaweiToken is set by
     * the receiver's onToken.
     */
    @Override
    public void onConnected() {
        Log.i("huaweipush", "onConnected, IsConnected: " + huaweiApiClient.isConnected());
        getToken();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i("huaweipush", "onConnectionFailed, ErrorCode: " + result.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i("huaweipush", "onConnectionSuspended, cause: " + cause + ", IsConnected: " + huaweiApiClient.isConnected());

    }
    /** 设置手机接收透传消息*/
    private void setPassByMsg(boolean flag){
        // Passes the flag straight to HMS on the current client.
        HuaweiPush.HuaweiPushApi.enableReceiveNormalMsg(huaweiApiClient,flag);
    }
    /** 设置手机接收通知消息*/
    private void setReceiveNotifyMsg(boolean flag){
        // Only true sends the stored token; false sends an empty string in msg.
        String token = "";
        if (flag) token = huaweiToken;

        try {
            Log.i("huaweipush", System.currentTimeMillis() + " 342 waite to setReceiveNotifyMsg "+flag);
            // Sends only while Global.cc exists and reports open; otherwise the call blocks for
            // 1500 ms and returns without sending.
            if (Global.cc != null && Global.cc.isOpen()) {
                // LinkedTreeMap keeps insertion order, so for false the JSON is
                // {"status":342,"time":"","target":"","msg":"","from":""}.
                LinkedTreeMap<String, Object> accountMap = new LinkedTreeMap<String, Object>();
                accountMap.put("status",342);
                accountMap.put("time","");
                accountMap.put("target","");
                accountMap.put("msg",token);
                accountMap.put("from","");
                String accountJson = new Gson().toJson(accountMap);
                Global.cc.send(accountJson);
                Log.i("huaweipush", Global.userInfo.getUsercode()+" 342succes UploadHuaweiToken " + token);
            } else {
                Thread.sleep(1500);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /** 设置标签*/
    public void setTag(){
        // Sets one fixed tag and logs the pending results of both calls; neither is awaited, so
        // the logs show PendingResult objects, not tag values.
        HashMap<String, String> tags = new HashMap<String, String>();
        tags.put("location", "ShangHai");
        Log.i("huaweipush", "setTags " + HuaweiPush.HuaweiPushApi.setTags(huaweiApiClient, tags));

        PendingResult<GetTagResult> results = HuaweiPush.HuaweiPushApi.getTags(huaweiApiClient);
        Log.i("huaweipush","setTags get "+results.toString());
    }
    /**
     * 向服务器申请token
     */
    private void getToken() {
        // Returns without requesting anything unless a client exists and is connected.
        if (!isConnected()) {
            Log.d("huaweipush", "get token failed, HMS is disconnect.");
            return;
        }

        PendingResult<TokenResult> tokenResult =
                HuaweiPush.HuaweiPushApi.getToken(huaweiApiClient);
        // The callback only logs the result; huaweiToken is not set here.
        tokenResult.setResultCallback(new ResultCallback<TokenResult>() {

            @Override
            public void onResult(final TokenResult result) {
                Log.d("huaweipush", "onResultt."+result.getTokenRes());
            }
        });

    }

    /**
     * 删除token并断开HMS连接
     */
    private void delToken() {
        // The delete runs on a new thread; on success it clears huaweiToken and disconnects, so a
        // new connect is needed before further HMS calls.
        if (huaweiApiClient == null || !huaweiApiClient.isConnected()) {
            Log.w("huaweipush", "delete token failed, HMS is disconnect.");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    Log.w("huaweipush", "to delete token.");

                    // 提供删除token的能力
                    if (!TextUtils.isEmpty(huaweiToken) && huaweiApiClient != null) {
                        HuaweiPush.HuaweiPushApi.deleteToken(huaweiApiClient, huaweiToken);
                        huaweiToken = null;
                        huaweiApiClient.disconnect();
                        Log.w("huaweipush", "to disconnect huaweiApiClient");
                    } else {
                        Log.w("huaweipush", "delete token's params is invalid.");
                    }
                } catch (Exception e) {
                    Log.e("huaweipush", "delete token exception, " + e.toString());
                }
            }
        }.start();
    }

    /** 获取push的状态*/
    private void getState() {
        // The state request runs on a new thread and its result is not read here.
        if (!isConnected()) {
            Log.d("huaweipush", "get push state failed, HMS is disconnect.");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                HuaweiPush.HuaweiPushApi.getPushState(huaweiApiClient);
            }
        }.start();
    }

    /**
     * @return true  if HuaweiApiClient is connected, otherwise, return false.
     */
    public boolean isConnected() {
        // False when registerPush never built a client.
        return huaweiApiClient != null && huaweiApiClient.isConnected();
    }
}
