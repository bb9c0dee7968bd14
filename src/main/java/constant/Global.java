/*
 * Holds the app's shared chat state, its server base addresses and a table of endpoint URL
 * templates, and runs the one WebSocket link that turns incoming chat traffic into stored records
 * and broadcasts. Connect starts a background thread that keeps calling getWebSocketClient until
 * the socket opens or the network drops, and each new client replaces and closes the one held in
 * cc. Text frames are parsed as JSON maps and routed by sender id and status. Binary frames carry
 * a fixed-length text header followed by image or voice bytes. Apart from statuses 122 and 130,
 * text frames end in sendMsg, while binary frames call RW and setMapAndAddMap directly and then
 * send a "chat.newmessage" broadcast. The handlers read userInfo, FriendsDataList and
 * GroupDataList directly, so these need to be set before messages arrive.
 */
package constant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import bean.Group;

import com.ralvevan.im.bean.Friend;
import com.ralvevan.im.bean.UserInfo;
import com.ralvevan.im.bean.UserInfo2;
import com.fn.FNApplication;
import com.fn.RW;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

import root_menu.RootMenuActivity;

import tools.CommonUtil;
import tools.NetControl;
import tools.SdkUtil;

/**
 * All members are static, so one connection, one set of lists and one URL table serve the whole
 * process.
 */
public class Global {

    /**
     * Maps an endpoint name to a URL template and is filled once by the static block at the end of
     * the class. Callers use the values with String.format, so the number and order of the %s
     * markers must match the arguments they pass.
     */
    public static HashMap<String, String> mapUrl;
    /**
     * Connection state shared by the socket callbacks and the Connect thread. onOpen stores 1000,
     * onClose from the current client stores its close code, and Connect's loop runs while the
     * value is not 1000. Because the field is volatile, each write is visible to the looping
     * thread without locking.
     */
    public static volatile int connectSucceed;
    /**
     * Current user. getUsercode is read to build conversation keys, the member string of groups
     * added from invitations, and the list-request URLs.
     */
    public static UserInfo userInfo;
    /**
     * Searched and appended to when status 224 arrives.
     */
    public static List<Group> GroupDataList;
    /**
     * An entry is removed from this list when status 220 arrives.
     */
    public static List<Friend> FriendsDataList;
    /**
     * The live client. It is replaced on every getWebSocketClient call and compared in onClose to
     * tell the current client from replaced ones.
     */
    public static WebSocketClient cc;
    public static UserInfo2 userInfo2;
    /**
     * Each base address is read from a system property once at class load, with the literal as the
     * fallback. mapUrl copies these values into its templates, so changing a field later leaves
     * the stored templates unchanged.
     */
    public static String IMIP = System.getProperty("yr.imip", "ws://203.0.113.7:9107");
    public static String byteIP = System.getProperty("yr.byteip", "203.0.113.7:9107");
    public static String IP = System.getProperty("yr.ip", "http://203.0.113.7:9106");
    /**
     * Base address for the task endpoints in the second part of mapUrl.
     */
    public static String RWIP=System.getProperty("yr.rwip", "http://203.0.113.6:8899");
    /**
     * Base address for the maintenance endpoints at the end of mapUrl.
     */
    public static String RWIP2=System.getProperty("yr.rwip2", "http://203.0.113.6:8899");
    public static String RWIP3=System.getProperty("yr.rwip3", "http://203.0.113.10:8899");
    public static String SMTP=System.getProperty("yr.smtp", "smtp.exmail.qq.com");
    public static String MAILHOST=System.getProperty("yr.mailhost", "mail.corp.example");
    public static String MAILPORT=System.getProperty("yr.mailport", "143");
    public static String MAILSMTP=System.getProperty("yr.mailsmtp", "smtp.corp.example");
    public static String SMTPPORT=System.getProperty("yr.smtpport", "25");

    /**
     * Stores one chat message through RW.addImMsg, tagged with a flag taken from the unread
     * summary. It walks RW.getNewMsgList for an entry keyed targetid + "_" + the current usercode
     * whose offline_count is above zero; for targetid g1 and usercode u9 the key is g1_u9. It
     * takes that entry's creationtime unless RW.flagIsContain reports that time as already used
     * for this target, in which case it keeps scanning. With no list, no match or only used times,
     * the flag stays null.
     */
    public static void setMapAndAddMap(Context context, String creationtime, double status, String targetid,
            String fromid, String filepath, String msg) {

        String flag = null;
        List<LinkedTreeMap<String, Object>> x = RW.getNewMsgList(context);
        if (x != null) {
            for (LinkedTreeMap<String, Object> child : x) {
                // offline_count is cast to double because Gson stores JSON numbers in a
                // LinkedTreeMap as Double.
                if (child.get("targetid").equals(targetid + "_" + Global.userInfo.getUsercode()) && (double) child.get("offline_count") > 0) {

                    // String concatenation turns a null creationtime into the text "null" rather
                    // than failing.
                    String time = "" + child.get("creationtime");
                    if (RW.flagIsContain(context, targetid, time)) {
                        continue;
                    } else {
                        flag = time;
                        break;
                    }
                }
            }
        }
        // Every record gets all seven keys, even when filepath is empty or flag is null.
        LinkedTreeMap<String, Object> data = new LinkedTreeMap<String, Object>();
        data.put("creationtime", creationtime);
        data.put("status", status);
        data.put("targetid", targetid);
        data.put("fromid", fromid);
        data.put("filepath", filepath);
        data.put("msg", msg);
        data.put("flag", flag);
        RW.addImMsg(context, data);
    }

    /**
     * Saves a message that came in as a text frame and then announces it. The conversation id is
     * the sender (from) when isSingle is true and the target otherwise, so one-to-one chats are
     * keyed by the other party and group messages by the group. Each field is read with + "", so a
     * missing key becomes the string "null". status, however, must be present as a number for the
     * double cast to work. filepath is saved as empty because text frames carry no file.
     */
    public static void sendMsg(Context context, LinkedTreeMap<String, Object> data, boolean isSingle) {
        //保存消息
        setMapAndAddMap(context, data.get("creationtime") + "",
            (double) data.get("status"), isSingle ? data.get("from") + "" : data.get("target") + "", data.get("from") + "",
            "", data.get("msg") + "");


        //发送广播
        Intent intent = new Intent("chat.newmessage");
        // The broadcast carries the saved fields except filepath. The binary-frame handler sends
        // the same action and does add filepath.
        intent.putExtra("creationtime", data.get("creationtime") + "");
        intent.putExtra("status", (double) data.get("status"));
        intent.putExtra("targetid", isSingle ? data.get("from") + "" : data.get("target") + "");
        intent.putExtra("fromid", data.get("from") + "");
        intent.putExtra("msg", data.get("msg") + "");
        // Status 12001 is only broadcast. Every other status first records a summary entry through
        // RW.addNewMsg and then sends the same broadcast.
        if ((double) data.get("status") == 12001) {
            FNApplication.getContext().sendBroadcast(intent);

        } else {

            LinkedTreeMap<String, Object> setOfflineData = new LinkedTreeMap<String, Object>();
            setOfflineData.put("targetid", isSingle ? data.get("from") + "" : data.get("target") + "");
            setOfflineData.put("status", (double) data.get("status"));
            // The counts are written as doubles, which matches the (double) cast applied to
            // offline_count in setMapAndAddMap.
            setOfflineData.put("online_count", 1.0);
            setOfflineData.put("offline_count", -1.0);
            setOfflineData.put("creationtime", data.get("creationtime") + "");
            setOfflineData.put("msg", data.get("msg") + "");
            RW.addNewMsg(context, setOfflineData);
            FNApplication.getContext().sendBroadcast(intent);
        }

    }

    /**
     * Builds a fresh client for the chat socket and stores it in cc, without connecting it. Any
     * previous client is closed and cleared first. If building then fails, the method returns null
     * and Connect skips connect for that round. The URL is the WebSocketServlet.socket template
     * with the device manufacturer from SdkUtil as the dev parameter. The handshake carries the
     * cookies that the application's OkHttp client holds for the IP base address.
     */
    public static WebSocketClient getWebSocketClient(final Context context) {

        if (cc != null) {
            cc.close();
            cc = null;
        }
        try {
            String imurl = String.format(mapUrl.get("WebSocketServlet.socket"), SdkUtil.INSTANSE.getMANUFACTURER());
            List<Cookie> cks = FNApplication.getContext().mOkHttpClient.cookieJar().loadForRequest(HttpUrl.parse(IP));
            final StringBuilder cookie = new StringBuilder();
            for (Cookie ck : cks) {
                // Only cookies whose path is exactly "/" are sent. Each one is written as
                // name=value;, so cookies a=1 and b=2 give the header a=1;b=2;.
                if ("/".equals(ck.path())) {
                    cookie.append(String.format("%s=%s;", ck.name(), ck.value()));
                }
            }
            Log.d("Cookie", ": " + cks.size());

            // The header map is filled in an instance initializer, which is why the cookie builder
            // above is final: the anonymous class captures it. Draft_17 selects the library's RFC
            // 6455 handshake.
            cc = new WebSocketClient(new URI(imurl), new Draft_17(), new HashMap<String, String>() {

                {
                    put("Cookie", cookie.toString());
                }
            }, 0) {

                @Override
                public void onOpen(ServerHandshake handshake) {
                    Log.d("onOpen", "onOpen连接: ");
                    // Setting 1000 ends Connect's retry loop at its next check.
                    connectSucceed = 1000;
                }

                @Override
                public void onMessage(String message) {

                    Log.e("Z", "收到消息:" + message);
                    Gson gson = new Gson();
                    // Gson decodes JSON strings and numbers into String and Double values, which
                    // is why status and offline_count are cast to double.
                    LinkedTreeMap<String, Object> data =
                            gson.fromJson(message, LinkedTreeMap.class);


                    //如果发送消息的ID是1开头,则发信息给指定频道
                    Matcher mat = Pattern.compile("1\\d{4}").matcher(data.get("from") + "");
                    // matches() needs the whole sender id to be five digits starting with 1. So
                    // 10023 matches, while 123456 and 2000 do not. Matching messages go straight
                    // to sendMsg as one-to-one chats, whatever their status.
                    if (mat.matches()) {
                        sendMsg(context, data, true);
                    } else {
                        double status = (double) data.get("status");

                        // For status 321, from holds a version prefix and msg a configuration
                        // payload. The payload is handed to setConfig only when the installed
                        // versionName starts with from. context must be a RootMenuActivity for the
                        // cast to succeed. Otherwise the ClassCastException is caught and printed,
                        // just like a failed version lookup.
                        if (status == 321) {
                            String msg = (String) data.get("msg");
                            String from = (String) data.get("from");
                            try {

                                String versionName = context.getPackageManager()
                                    .getPackageInfo(context.getPackageName(), 0).versionName;


                                //拿到当前的手机版本 去跟服务器上的版本进行匹配
                                if (versionName.startsWith(from)) {
                                    //如果检测到版本一致,则让客户端刷新本地配置
                                    ((RootMenuActivity) context).setConfig(msg);
                                }

                            } catch (Exception e) {
                                // A failure here is only printed, and processing goes on to the
                                // switch below.
                                e.printStackTrace();
                            }
                        }
                        // The switch uses the integer part of status. Status 321, handled above,
                        // also reaches the default case here and is saved and broadcast under the
                        // target id.
                        switch ((int) status) {
                            case 122://维护人员发布的消息要进行接单
                                // This case only signals the shared handler with what=99. The
                                // message itself is neither stored nor broadcast.
                                FNApplication.handler.sendEmptyMessage(99);
                                break;
                            case 130://更新本地消息的主键
                                // Passes the frame's time value first and creationtime second to
                                // RW.ChangeImMsgPrimaryKey. Nothing is stored as a new message and
                                // nothing is broadcast.
                                RW.ChangeImMsgPrimaryKey(context, data.get("time") + "",
                                    data.get("creationtime") + "");
                                break;
                            case 206://接收到	请求发送文件给你
                                sendMsg(context, data, true);
                                break;
                            case 207:// 对方添加你为好友
                                // Hands the friend-list URL for the current user, the shared
                                // handler and code 14 to the application's getString, and then
                                // saves the notice under the sender.
                                FNApplication.getContext().getString(
                                    String.format(mapUrl.get("getFriends.do"),
                                        Global.userInfo.getUsercode()),
                                    FNApplication.handler, 14);
                                sendMsg(context, data, true);
                                break;

                            case 208:// 取消好友或删除好友
                                sendMsg(context, data, true);
                                break;
                            case 201://你的好友请求被对方拒绝
                                sendMsg(context, data, true);
                                break;
                            case 220:// 对方同意你的好友请求
                                // Drops the first friend whose id equals the sender. Breaking
                                // right after remove stops the for-each loop from touching the
                                // changed list again, which would throw
                                // ConcurrentModificationException. The add.friend broadcast is
                                // sent even when no entry matched.
                                for (Friend friend : FriendsDataList) {
                                    if (friend.getId().equals(data.get("from"))) {
                                        FriendsDataList.remove(friend);
                                        break;
                                    }
                                }
                                FNApplication.getContext().sendBroadcast(new Intent("add.friend"));
                                sendMsg(context, data, true);
                                break;
                            case 221://有人加入群聊
                            case 222:// 你加入群聊
                            case 225:// 改变成员身份
                                // The three group changes share one path: hand the group-list URL
                                // to getString with code 16, then save the message under the group
                                // id (isSingle false).
                                FNApplication.getContext().getString(
                                    String.format(mapUrl.get("getGroupsByID.do"),
                                        Global.userInfo.getUsercode()),
                                    FNApplication.handler, 16);
                                sendMsg(context, data, false);
                                break;

                            case 224:// 群邀请

                                // iscontains stays true only when no group in GroupDataList has
                                // the target id. The local entry below is therefore added only for
                                // groups not yet listed.
                                boolean iscontains = true;
                                for (int i = 0; i < GroupDataList.size(); i++) {
                                    if (GroupDataList.get(i).getId().equals(data.get("target") + "")) {
                                        iscontains = false;
                                        break;
                                    }
                                }

                                if (iscontains) {
                                    // The group name is the text between 邀请 and 加入了群聊 in msg, so
                                    // A邀请B加入了群聊 yields B. Because the match is greedy, it runs to
                                    // the last 加入了群聊.
                                    Matcher matcher = Pattern.compile("邀请(.*)加入了群聊").matcher(
                                        data.get("msg") + "");
                                    if (matcher.find()) {
                                        // The new Group takes the target id, the sender, the
                                        // captured name, a member string of the sender and the
                                        // current usercode joined by a comma, and true. Nothing is
                                        // added if the pattern does not match.
                                        GroupDataList.add(new Group(data.get("target") + "", data
                                            .get("from") + "", matcher.group(1),
                                            data.get("from") + "," + Global.userInfo.getUsercode(),
                                            true));
                                    }
                                }
                                // The group list is requested again whether or not a local entry
                                // was added.
                                FNApplication.getContext().getString(
                                    String.format(mapUrl.get("getGroupsByID.do"),
                                        Global.userInfo.getUsercode()),
                                    FNApplication.handler, 16);
                                sendMsg(context, data, false);
                                break;


                            default://除了以上的几个状态,其余的不需要做额外的处理
                                sendMsg(context, data, false);
                        }
                    }
                }

                @Override
                // 处理图片和语音的二进制消息
                public void onMessage(ByteBuffer bytebuffer) {

                    // The frame is read from the buffer's backing array. Bytes 0 to 100 are a text
                    // header, and bytes from index 101 on are the image or voice payload.
                    byte[] newtemp = bytebuffer.array();
                    byte[] temp = Arrays.copyOfRange(newtemp, 101, newtemp.length);

                    // The header holds a three-digit type, then the sender id and target id, each
                    // followed by one or more $ padding characters and separated by -, then a
                    // timestamp whose date parts are joined by $. The replace below turns
                    // yyyy$MM$dd HH:mm:ss:SSS into yyyy-MM-dd HH:mm:ss:SSS. find() is used, so
                    // trailing padding after the timestamp is ignored.
                    Pattern p = Pattern.compile("(\\d{3})-(\\w+)\\$+-(\\w+)\\$+-(\\d{4}\\$\\d{2}\\$\\d{2}\\s\\d{2}:\\d{2}:\\d{2}:\\d{3})");
                    // The header bytes are read with the platform default charset.
                    Matcher ma = p.matcher(new String(Arrays.copyOfRange(newtemp, 0, 101)));

                    // If the header does not match, msgType stays 0 and the ids and time stay
                    // null. No case then runs, but the broadcast at the end still goes out with
                    // those values.
                    double msgType = 0;
                    String fromid = null;
                    String targetid = null;
                    String sendtime = null;

                    if (ma.find()) {

                        msgType = Double.valueOf(ma.group(1));
                        fromid = ma.group(2);
                        targetid = ma.group(3);
                        sendtime = ma.group(4).replace("$", "-");
                    }

                    Intent intent = new Intent("chat.newmessage");

                    // Types 203 and 204 are filed under targetid. Types 209 and 210 are filed
                    // under fromid, and setMapAndAddMap gets fromid as both target and sender.
                    switch ((int) msgType) {
                        case 203://对方发送图片给你
                            // Summary entry with the same counts as in sendMsg and [图片] as the
                            // preview text.
                            LinkedTreeMap<String, Object> setOfflineData = new LinkedTreeMap<String, Object>();
                            setOfflineData.put("targetid", targetid);
                            setOfflineData.put("status", msgType);
                            setOfflineData.put("online_count", 1.0);
                            setOfflineData.put("offline_count", -1.0);
                            setOfflineData.put("creationtime", sendtime);
                            setOfflineData.put("msg", "[图片]");
                            RW.addNewMsg(context, setOfflineData);

                            // The current time in milliseconds is the cache key for the decoded
                            // image. The same key is saved as filepath and sent in the broadcast.
                            String Uri = System.currentTimeMillis() + "";

                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            // The first decode only reads the dimensions into outWidth and
                            // outHeight; it allocates no pixels.
                            opt.inJustDecodeBounds = true;
                            BitmapFactory.decodeByteArray(temp, 0, temp.length, opt);

                            int width = opt.outWidth;
                            int height = opt.outHeight;
                            // The scale factors use integer division against a 540 by 960 box, and
                            // the larger one becomes inSampleSize. A 2160 by 1920 image gives 4
                            // and 2, so the sample size is 4. A 400 by 300 image gives 0 and 0,
                            // which is raised to 1 so it decodes at full size.
                            int scalex = width / 540;
                            int scaley = height / 960;

                            opt.inJustDecodeBounds = false;

                            opt.inSampleSize = scalex > scaley ? scalex : scaley;

                            if (opt.inSampleSize < 1) {
                                opt.inSampleSize = 1;
                            }
                            // The second decode applies the sample size, and the bitmap is cached
                            // in FNApplication.loaderimg under the key.
                            Bitmap bitmap1 = BitmapFactory.decodeByteArray(temp, 0, temp.length, opt);
                            FNApplication.loaderimg.addBitmap(Uri, bitmap1);

                            setMapAndAddMap(context, sendtime, msgType, targetid, fromid, Uri, "[图片]");
                            intent.putExtra("targetid", targetid);
                            intent.putExtra("filepath", Uri);
                            intent.putExtra("msg", "[图片]");
                            break;
                        case 204://对方发送音频给你
                            LinkedTreeMap<String, Object> setOfflineData1 = new LinkedTreeMap<String, Object>();
                            setOfflineData1.put("targetid", targetid);
                            setOfflineData1.put("status", msgType);
                            setOfflineData1.put("online_count", 1.0);
                            setOfflineData1.put("offline_count", -1.0);
                            setOfflineData1.put("creationtime", sendtime);
                            setOfflineData1.put("msg", "[语音]");
                            RW.addNewMsg(context, setOfflineData1);
                            // CommonUtil.SaveFile writes the voice bytes to a file, and the
                            // returned path is what gets stored and broadcast.
                            String filePath = CommonUtil.SaveFile(temp);
                            setMapAndAddMap(context, sendtime, msgType, targetid, fromid, filePath, "[语音]");
                            intent.putExtra("targetid", targetid);
                            intent.putExtra("filepath", filePath);
                            intent.putExtra("msg", "[语音]");

                            break;
                        case 209: //你发送图片给对方
                            // Same steps as type 203, except the summary and the record are keyed
                            // on fromid.
                            LinkedTreeMap<String, Object> setOfflineData2 = new LinkedTreeMap<String, Object>();
                            setOfflineData2.put("targetid", fromid);
                            setOfflineData2.put("status", msgType);
                            setOfflineData2.put("online_count", 1.0);
                            setOfflineData2.put("offline_count", -1.0);
                            setOfflineData2.put("creationtime", sendtime);
                            setOfflineData2.put("msg", "[图片]");
                            RW.addNewMsg(context, setOfflineData2);

                            String uri = System.currentTimeMillis() + "";
                            BitmapFactory.Options opt1 = new BitmapFactory.Options();
                            opt1.inJustDecodeBounds = true;
                            BitmapFactory.decodeByteArray(temp, 0, temp.length, opt1);

                            int width1 = opt1.outWidth;
                            int height1 = opt1.outHeight;
                            // Same 540 by 960 scaling as for received images.
                            int scalex1 = width1 / 540;
                            int scaley1 = height1 / 960;

                            opt1.inJustDecodeBounds = false;

                            opt1.inSampleSize = scalex1 > scaley1 ? scalex1 : scaley1;

                            if (opt1.inSampleSize < 1) {
                                opt1.inSampleSize = 1;
                            }

                            Bitmap bitmap2 = BitmapFactory.decodeByteArray(temp, 0, temp.length, opt1);
                            FNApplication.loaderimg.addBitmap(uri, bitmap2);

                            setMapAndAddMap(context, sendtime, msgType, fromid, fromid, uri, "[图片]");
                            intent.putExtra("targetid", fromid);
                            intent.putExtra("filepath", uri);
                            intent.putExtra("msg", "[图片]");
                            break;
                        case 210: //你发送音频给对方
                            LinkedTreeMap<String, Object> setOfflineData3 = new LinkedTreeMap<String, Object>();
                            setOfflineData3.put("targetid", fromid);
                            setOfflineData3.put("status", msgType);
                            setOfflineData3.put("online_count", 1.0);
                            setOfflineData3.put("offline_count", -1.0);
                            setOfflineData3.put("creationtime", sendtime);
                            setOfflineData3.put("msg", "[语音]");
                            RW.addNewMsg(context, setOfflineData3);
                            // As with type 204, the returned file path is stored and broadcast,
                            // here under fromid.
                            String filepath = CommonUtil.SaveFile(temp);
                            setMapAndAddMap(context, sendtime, msgType, fromid, fromid, filepath, "[语音]");
                            intent.putExtra("targetid", fromid);
                            intent.putExtra("filepath", filepath);
                            intent.putExtra("msg", "[语音]");
                            break;

                    }

                    // These extras are set for every frame after the switch. status is sent as the
                    // double msgType.
                    intent.putExtra("fromid", fromid);
                    intent.putExtra("creationtime", sendtime);
                    intent.putExtra("status", msgType);
                    FNApplication.getContext().sendBroadcast(intent);
                }

                @Override
                public void onError(Exception ex) {
                    // Errors are only logged. connectSucceed is not changed, so Connect's loop
                    // goes on unless onClose or onOpen updates the value.
                    Log.e("Z", "收消息有异常", ex);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.e("Z", "onClose连接消息有异常");
                    // Only the current client updates connectSucceed. A client that
                    // getWebSocketClient has already replaced and closed cannot overwrite the
                    // state of the client that followed it.
                    if (this == cc) {
                        connectSucceed = code;
                    }

                }
            };

        } catch (Exception e) {
            Log.e("Z", "异常：" + e);
        }
        return cc;
    }

    /**
     * Starts a background thread that waits 300 ms and then retries the socket every five seconds,
     * for as long as the network is up and onOpen has not stored 1000. Each round builds a new
     * client through getWebSocketClient, which closes the previous one, and calls connect. connect
     * returns without waiting for the handshake, so the five-second sleep gives onOpen time to set
     * the value before the next check.
     */
    public static void Connect(final Context context) {
        new Thread() {

            @Override
            public void run() {
                // Every thread started by Connect locks the same interned "" literal. A second
                // call therefore waits for the first loop to end instead of running beside it.
                synchronized ("") {
                    try {
                        sleep(300);
                        // The loop also ends when isNetworkConnected reports no network, and it
                        // does not start again here until Connect is called again.
                        while (NetControl.isNetworkConnected()
                            && connectSucceed != 1000) {
                            WebSocketClient client = getWebSocketClient(context);
                            if (client != null) {
                                client.connect();
                            }
                            sleep(5 * 1000);
                        }
                    } catch (Exception e) {
                        // An interrupt during either sleep lands here and ends the loop.
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    static {
        // This block comes after the static field initializers in the class text, so it runs after
        // them and every template sees the base addresses read from the system properties.
        mapUrl = new HashMap<String, String>() {
            {
                // Keys name endpoints, and values are String.format templates whose %s markers are
                // filled in order.
                put("getModuleForCode.do", IP + "/pt/md/getModuleForCode.do?nativeName=%s");
                put("getFriends.do", IP + "/mobile/im/getFriends.do?uid=%s");
                put("getGroupsByID.do", IP + "/mobile/im/getGroupsByID.do?uid=%s");
                put("getGroupsMembers.do", IP + "/mobile/im/getGroupsMembers.do?uid=%s");
                put("addFriendByID.do", IP + "/mobile/im/addFriendByID.do?uid=%s&targetid=%s");
                put("addGroupByID.do", IP + "/mobile/im/addGroupByID.do?uid=%s&targetid=%s");
                put("quitGroupByID.do", IP + "/mobile/im/quitGroupByID.do?uid=%s&targetid=%s");
                put("addGroup.do", IP + "/mobile/im/addGroup.do?gname=%s&members=%s&uid=%s");
                put("queryHistory.do", IP + "/mobile/im/queryHistory.do?fgid=%s&isGroup=%s&&startTime=%s&endTime=%s&pageSize=10");
                put("delFriendByID.do", IP + "/mobile/im/delFriendByID.do?uid=%s&targetid=%s");
                put("delGroup.do", IP + "/mobile/im/delGroup.do?uid=%s&targetid=%s");
                put("updGroupName.do", IP + "/mobile/im/updGroupName.do?uid=%s&gname=%s");
                put("delGroupMember.do", IP + "/mobile/im/delGroupMember.do?uid=%s&targetid=%s&fromid=%s");
                put("uploadHeadimg.do", IP + "/mobile/im/uploadHeadimg.do");
                put("lastVerison.do", IP + "/mobile/about/lastVerison.do?ostype=android&appCorp=yr");
                put("cpdt.do", IP + "/mobile/about/cpdt.do?apptype=android&appCorp=yr");
                put("upMobile.do", IP + "/mobile/about/upMobile.do?mobile=%s&equip=%s&supplier=%s&apptype=android");
                put("getConfigs.do", IP + "/mobile/mail/getConfigs.do?&userCode=%s");
                put("removeConfig.do", IP + "/mobile/mail/removeConfig.do?usermailconfigid=%s");

                put("save.do",
                    IP
                        + "/mobile/mail/save.do?ismainmail=%s&keepCopy=Y&mailaddress=%s&mailpassword=%s&mailpop=%s&mailsmtp=%s&userCode=%s&mailtype=IMAP&popPort=%s&popSSL=%s&smtpPort=%s&smtpSSL=%s&usermailconfigid=%s");
                put("login.do", IP + "/mobile/login/login.do?userCode=%s&userPwd=%s&equip=%s&appType=android&client=yr");
                put("getTaskList.do", IP + "/mb/flow/getTaskList.do?taskType=%s&taskSysType=%s&title=%s&startNo=0&endNo=100");
                put("getLastTask.do0", IP + "/mb/flow/getLastTask.do?taskSysType=%s");
                put("getBillInfo.do", IP + "/mb/flow/getBillInfo.do?asCode=%s&pk_task=%s");
                put("getFlowHis.do", IP + "/mb/flow/getFlowHis.do?asCode=%s&billType=%s&billPk=%s");
                // Templates with [1], [2] markers are not String.format patterns. String.format
                // leaves these markers as they are, so they have to be replaced by plain text
                // substitution before the URL is used.
                put("flowAction.do", IP + "/mb/flow/flowAction.do?asCode=[1]&pk_task=[2]&flowaction=[3]&appNote=[4]&pk_group=[5]&ids=[6]&pk_taskuser=[7]&actionExts=[8]");
                put("getRejectNodes.do",
                    IP + "/mb/flow/getRejectNodes.do?asCode=[1]&pk_task=[2]&pk_group=[3]&pk_taskuser=[4]");
                put("getNewsList.do", IP + "/mbV1/news/getNewsList.do?startNo=%s&endNo=%s");
                put("getImgNewsList.do", IP + "/mbV1/news/getImgNewsList.do?startNo=0&endNo=4");
                // A trailing 0 or 1 on a key, as here and in getInfoList.do1, separates entries
                // for the same endpoint that take different parameters.
                put("getInfoList.do0", IP + "/mb/info/getInfoList.do?startNo=%s&endNo=%s&type=%s");
                put("getOrgs.do", IP + "/mb/org/getOrgs.do?");
                put("getDept.do", IP + "/mb/org/getDept.do?orgid=%s");
                put("getPsnList.do", IP + "/mb/org/getPsnList.do?pk_dept=%s");
                put("queryPsn.do", IP + "/mb/org/queryPsn.do?key=[1]&pageIndex=[2]&pageSize=10");
                put("queryUserInfo.do", IP + "/mobile/im/queryUserInfo.do?userid=%s");
                // The socket endpoint, built on IMIP. getWebSocketClient fills dev with the device
                // manufacturer.
                put("WebSocketServlet.socket", IMIP + "/websocket/servlet/WebSocketServlet.socket?dev=%s");
                put("csrv_queryByteMsg.action", byteIP + "/websocket/csrv_queryByteMsg.action?uid=%s");
                put("getAssignPsnList.do",
                    IP
                        + "/mb/flow/getAssignPsnList.do?asCode=[1]&pk_task=[2]&pk_group=[3]&flowaction=[4]&pk_taskuser=[5]&userCode=[6]");
                put("changePwd.do", IP + "/mobile/im/changePwd.do?mobile=%s&password=%s&smscode=%s&equip=%s");
                put("sendSms.do", IP + "/mobile/im/sendSms.do?mobile=%s");
                put("QRCode", IP + "/pages/im/QR/QRCode_yr.html");
                put("updateEquip.do", IP + "/mobile/im/updateEquip.do?mobile=%s&smscode=%s&equip=%s&appType=android");
                put("searchPerson.do", IP + "/mb/roster/searchPerson.do?pageSize=10&name=[1]&pageIndex=[2]");
                put("detail.html", IP + "/pages/im/vita/detail.html?pk_psndoc=%s");
                put("updatePersionMobile.do",
                    IP + "/pt/personManage/updatePersionMobile.do?mobile=%s&smscode=%s&pkPsndoc=%s");
                put("sendSmsNk.do", IP + "/mobile/im/sendSmsNk.do?mobile=%s");
                put("markAsReaded.do", IP + "/mb/info/markAsReaded.do?type=info");
                put("markTypeAsReadedByCode.do", IP + "/cms/service/markTypeAsReadedByCode.do?userCode=%s&type=%s");
                put("markTypeAsReadedByContent.do",
                    IP + "/cms/service/markTypeAsReadedByContent.do?userCode=%s&type=%s&content=%s");
                put("getunreadCount.do", IP + "/mb/info/getunreadCount.do");
                put("loginQRCode.do", IP + "/mb/org/loginQRCode.do?code=%s");
                put("getAllNewsList.do", IP + "/mb/news/getAllNewsList.do?startNo=%s&endNo=%s&keyWord=%s");
                put("getInfoList.do1", IP + "/mb/info/getInfoList.do?startNo=%s&endNo=%s&type=%s&keyWord=%s");
                put("getInfoCount.do", IP + "/mb/info/getInfoCount.do");
                put("shieldGroup.do", IP + "/mobile/im/shieldGroup.do?userid=%s&groupId=%s&enabled=%s");
                put("saveAppRecord.do", IP + "/pt/logs/saveAppRecord.do?moduleid=%s");
                put("getTaskSysType.do", IP + "/mb/flow/getTaskSysType.do");

                put("queryNewMsg.do", IP + "/mobile/im/queryNewMsg.do");
                put("updMsgReaded.do", IP + "/mobile/im/updMsgReaded.do?gfid=%s&isGroup=%s");
                put("getGroupInfo.do", IP + "/mobile/im/getGroupInfo.do?gid=%s");
                put("getResCfg.do", IP + "/syncResource/getResCfg.do?ver=%s");


                put("signin.do", IP + "/pt/signin/signin.do?lat=%s&lng=%s&address=%s");

                put("getPostion.do", IP + "/pt/signin/getPostion.do");

                put("getSignIn.do", IP + "/pt/signin/getSignIn.do?date=%s&month=%s");
                put("getAppQty.do", IP + "/mb/app/getAppQty.do?appKey=");

                put("getCommonImgList.do", IP + "/cms/service/getCommonImgList.do?columnType=%s&startNo=0&endNo=4");
                put("getCommonList.do", IP + "/cms/service/getCommonList.do?columnType=%s&startNo=%s&endNo=%s&keyWord=%s");
                put("getCommonList2.do",
                    IP + "/cms/service/getCommonList.do?userCode=%s&columnType=%s&startNo=%s&endNo=%s&keyWord=%s");

                put("keepLogin.do", IP + "/mobile/login/keepLogin.do");

                put("getThirdPartyApp.do", IP + "/pt/short/getThirdPartyApp.do?id=%s");
                put("addPersonalModule.do", IP + "/pt/md/addPersonalModule.do?moduleIds=%s");
                put("ranking", IP + "/pages/exam/mobile/ranking.html");
                put("getSfsr.do", IP + "/srtx/getSfsr.do?usercode=%s");
                put("loginIn", IP + "/wqgl/loginIn?username=%s&password=%s");
                put("customInfoList", IP + "/wqgl/getList?salesman=%s&lat=%s&lng=%s&userid=%s");
                put("customInfoSave", IP + "/wqgl/getSvae?companynmae=%s&customname=%s&address=%s&customarea=%s&creatby=%s&customphone=%s&latitude=%s&longitude=%s&salesman=%s&areaid=%s");
                put("customInfoUpdate", IP + "/wqgl/getUpdate?customId=%s&companynmae=%s&customname=%s&address=%s&customarea=%s&creatby=%s&customphone=%s&latitude=%s&longitude=%s&salesman=%s&areaid=%s");
                put("signIn", IP + "/wqgl/getSignIn?customId=%s&userId=%s");
                put("signOut", IP + "/wqgl/getSignOut?signid=%s&message=%s");
                put("searchInfo", IP + "/wqgl/searchInfo?salesman=%s&lat=%s&lng=%s&companynmae=%s");
                put("getStatues", IP + "/wqgl/getStatues?customId=%s&userId=%s");
                put("getUserArea", IP + "/wqgl/getUserArea?usercode=%s");

                // From here the templates use RWIP, and most of them take a token as their last
                // parameter.
                put("getNextStepUser", RWIP + "/api/affair/getNextStepUser?process_code=%s&seq=%s&token=%s");
                put("login", RWIP + "/api/user/sys/login?username=%s&password=%s");
                put("zsyllogin", RWIP + "/api/user/zsylLogin?usercode=%s");//任务管理

                put("getQianshouAffairList", RWIP + "/api/affair/getQianshouAffairList?isFinish=%s&status=%s&memberId=%s&formApp=%s&limit=%s&page=%s&token=%s");
                // Some templates put the first %s inside the path, as in info/%s, so the id is the
                // first format argument and the token the second.
                put("getYrtaskInfo", RWIP + "/api/yrtaskinfo/info/%s?token=%s");
                put("savelx", RWIP + "/api/yrtaskreply/save?");
                put("UpdateBiangeng", RWIP + "/api/yrtaskinfo/updateBiangeng?");
                put("getCorp", RWIP + "/api/yrtaskinfo/getCorp.do?token=%s");
                put("yrdbxmbq", RWIP + "/api/yrdbxmbq/list?token=%s");
                put("getUserlist", RWIP + "/api/affair/zsyr/getUserlist?processCode=%s&affairId=%s&userId=%s&creatUser=%s&token=%s");
                put("getUserlist2", RWIP + "/api/affair/getUserlist?processCode=%s&affairId=%s&creatUser=%s&token=%s");
                put("getCropDeptTree", RWIP + "/api/affair/getCropDeptTree?token=%s");
                put("getAuditList", RWIP + "/api/affair/getAuditList?pkDeptdoc=%s&page=%s&limit=%s&auditType=%s&token=%s");
                put("getResponseBadge", RWIP + "/api/yrtaskinfo/getResponseBadge?isFinish=%s&managers=%s&token=%s");
                put("getDaibanBadge", RWIP + "/api/affair/getDaibanBadge?isFinish=%s&userId=%s&token=%s");
                put("getAffairList", RWIP + "/api/affair/getAffairList?isFinish=%s&status=%s&userId=%s&formApp=%s&limit=%s&page=%s&token=%s");
                put("getAffairList2", RWIP + "/api/affair/getAffairFeedList?isFinish=%s&userId=%s&formApp=%s&limit=%s&page=%s&token=%s");
                put("getAffairListZz", RWIP + "/api/affair/getAffairList?isFinish=%s&userId=%s&formApp=%s&limit=%s&page=%s&token=%s");
                put("getJaAffairList", RWIP + "/api/affair/getAffairList?isFinish=%s&userId=%s&xmbqname=%s&formApp=%s&limit=%s&page=%s&token=%s");
                put("getSupervise", RWIP + "/api/yrtaskinfo/list/do.supervise?status=%s&managers=%s&limit=%s&page=%s&token=%s");
                put("getDetails", RWIP + "/api/yrtaskinfo/getDetails?id=%s&token=%s");
                put("getInfoBill", RWIP + "/api/yrtaskfeedback/infoBill/%s?token=%s");
                put("getInfo", RWIP + "/api/yrtaskinfo/info/%s?token=%s");
                put("save", RWIP + "/api/yrtaskfeedback/save?code=%s&id=%s&updateUser=%s&updateTime=%s&createTime=%s&processCode=%s&senderId=%s&subject=%s&attachments=%s&attachmentsName=%s&content=%s&tags=%s&tagsName=%s&token=%s");
                put("getAlteration", RWIP + "/api/yrtaskalteration/info/%s?token=%s");
                put("getBack", RWIP + "/api/affair/back?backType=%s&affairId=%s&userId=%s&token=%s");
                put("getParticipators", RWIP + "/api/yrtaskinfo/list/do.Participators?status=%s&participators=%s&xmbqname=%s&mdmcode=%s&limit=%s&page=%s&token=%s");
                put("getOverdue", RWIP + "/api/yrtaskinfo/list/do.Overdue?managers=%s&xmbqname=%s&limit=%s&page=%s&token=%s");
                // getCorp is put a second time with the same value, and the HashMap keeps a single
                // entry.
                put("getCorp", RWIP + "/api/yrtaskinfo/getCorp.do?token=%s");

                // From here the templates use RWIP2, except tests, which uses RWIP.
                put("getXZTodoList", RWIP2 + "/api/maintainaffair/getXZTodoList?type=%s&user_ID=%s&limit=%s&page=%s&token=%s");
                put("getAdminCompany", RWIP2 + "/api/maintaininfo/getAdminCompany?token=%s");
                put("zsyllogin2", RWIP2 + "/api/user/zsylLogin?usercode=%s");
                put("getXZUserList", RWIP2 + "/api/maintainaffair/xzgl/getUserlist?processCode=%s&userId=%s&affairId=%s&type=%s&company=%s&token=%s");
                put("getChangeUser", RWIP2 + "/api/maintainuser/getChangeUser?token=%s");//更换人员
                put("getMaintainvisit", RWIP2 + "/api/maintainvisit/visitInfo/%s?token=%s");//巡检详情
                put("getMaintainvisitId", RWIP2 + "/api/maintainvisit/info/%s?token=%s");
                put("getMaintainAffair", RWIP2 + "/api/maintainaffair/info/%s?token=%s");//当前接单人员详情
                put("getMaintaininfo", RWIP2 + "/api/maintaininfo/info/%s?token=%s");//维护详情
                put("getElalvuateInfo", RWIP2 + "/api/maintainevaluate/getElalvuateInfo?visitId=%s&token=%s");//服务评价
                put("getLocal", RWIP2 + "/api/maintatilocal/getMaintainLocal?company=%s&token=%s");//我的本地
                put("getreplyList", RWIP2 + "/api/maintainreply/replyList?createUser=%s&formId=%s&formApp=%s&token=%s");//添加回复
                // This template has no placeholders and is used as it stands.
                put("UploadFileImage", RWIP2 + "/api/local/ajxUploadFileImage");//上传图片附件
                put("tests", RWIP + "/api/yrtaskfeedback/save");

            }

        };


    }

}
