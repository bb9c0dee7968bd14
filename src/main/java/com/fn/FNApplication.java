/*
 * Holds the process-wide state and helpers that the rest of the app reaches through static fields
 * or getContext(). onCreate sets up crash collection, the map and web-engine SDKs, the image
 * loaders, push registration and an OkHttp client with a persistent cookie jar, then loads the
 * stored web config. There are two request paths. NetRequest and getString run blocking Apache
 * HttpClient GETs on new threads, which all wait on the lock of the single instance, and they log
 * in again once when the body carries the session-expired message. NetRequest2 merges callers per
 * URL in responseTaget, sends each result to every waiting Handler, and hands a response with code
 * 300 to doubleConnect, which logs in and then repeats the request. onCreate never assigns
 * httpClient, UserAgent, handler or login, so other code must set them before the methods that use
 * them run.
 */
package com.fn;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.multidex.MultiDexApplication;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.ralvevan.im.bean.MailInfo;
import com.fn.persistentcookiejar.PersistentCookieJar;
import com.fn.persistentcookiejar.cache.SetCookieCache;
import com.fn.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;
import com.yr.R;

import constant.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.mozilla.javascript.Scriptable;

import push.PushManager;

import root_menu.collect_abnormal.AbstractCrashReportHandler;

import ui.Login;

public class FNApplication extends MultiDexApplication
{
    private Context mContext;
    public Notification notification;
    /**
     * Drawable id returned by getNotificationImg; it starts as the app icon.
     */
    private int mNotificationImg = R.drawable.icon;

    /**
     * Shared by NetRequest and getString and shut down in isExit. If it is still null, execute
     * throws inside those methods' catch blocks: NetRequest then passes an empty string to its
     * callback, and getString sends an empty message.
     */
    public static HttpClient httpClient;
    /**
     * Only NetRequest writes it, and only while holding the instance lock. It holds the most
     * recent GET built there.
     */
    public static HttpGet NetRequestGet;
    public OkHttpClient mOkHttpClient;
    /**
     * Set of URLs that NetRequest or getString are fetching; only the keys matter, since each
     * value is an empty string. A second call for a URL that is still in flight is dropped, and
     * its callback or handler never hears back.
     */
    public HashMap<String, String> Threadcomt = new HashMap<>();
    public static AsyncImageLoader loader;
    public static LoaderImpl loaderimg;
    public static Login login;
    public static List<MailInfo> MailInfo;
    /**
     * Set by the constructor and returned by getContext. It is also the monitor that serializes
     * BackgroundRunning, NetRequest and getString.
     */
    private static FNApplication instance;
    public static String UserAgent;
    public static boolean isLoad;
    /**
     * doubleConnect and saveImageToGallery post Runnables to it, so it must be assigned before
     * either one runs.
     */
    public static Handler handler;
    public static boolean isBackgroundRunning = true;
    public static boolean openOK;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first call to
     * isExit always shows the toast.
     */
    private long exitTime;
    public TextView sign, sign0;
    /**
     * Scans the running processes and returns true only when one has exactly this package's name
     * and foreground importance. Any other importance, such as visible or service, counts as not
     * in the foreground.
     */
    public boolean isAppOnForeground()
    {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null, and that case is treated as not in the
        // foreground.
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the WebSocket client kept in Global when isOpen is true, or closes it and clears it
     * otherwise. It takes the same instance lock as the legacy requests, so it waits while one of
     * them is running. Errors are only logged.
     */
    public void BackgroundRunning(boolean isOpen)
    {
        synchronized (instance) {
            try {
                if (isOpen) {
                    Global.getWebSocketClient(this)
                            .connect();
                } else {
                    if (Global.cc != null) {
                        Global.cc.close();
                        // Nulling the field lets exitCC and a later close skip it, and a later
                        // open goes back through Global.getWebSocketClient.
                        Global.cc = null;
                    }
                }
            } catch (Exception e) {
                Log.e("Z", "" + e);
            }
        }
    }
    public int getNotificationImg()
    {
        return mNotificationImg;
    }
    /**
     * The system creates the Application object before any component, so getContext returns this
     * object from the start of the process.
     */
    public FNApplication()
    {
        instance = this;
    }
    public static FNApplication getContext()
    {
        return instance;
    }
    /**
     * Converts dp to pixels and rounds to the nearest pixel. For example, 25dp at density 2.75
     * gives 68.75 + 0.5 = 69.25, which truncates to 69.
     */
    public int dip2px(float dpValue)
    {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    AbstractCrashReportHandler exception;
    /**
     * Filled at the end of onCreate from the value stored under "web_config", using
     * RW.reanCurrencyBean.
     */
    public LinkedTreeMap<String, Object> webConfig;
    @Override
    public void onCreate()
    {
        super.onCreate();
        new ExceptionCollectionUtil(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        SDKInitializer.initialize(this);
        loaderimg = new LoaderImpl(this);
        // Created before any NetRequest2 call can happen, because NetRequest2 and its callbacks
        // synchronize on this map and would fail on null.
        responseTaget = new LinkedTreeMap<>();
        // Client for NetRequest2, with 10-second connect, read and write timeouts. Cookies persist
        // through shared preferences, so the session cookies set by doubleConnect's login are sent
        // with the requests it repeats.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException
                    {
                        Request request = chain.request();
                        HttpUrl requestUrl = request.url();
                        // Logs only the method, scheme, host and encoded path, so query parameters
                        // stay out of the log.
                        Log.e("地址", request.method() + " " + requestUrl.scheme() + "://" + requestUrl.host() + requestUrl.encodedPath());
                        return chain.proceed(request);
                    }
                })
                .cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(this)))
                .build();
        loader = new AsyncImageLoader(getApplicationContext());

        PushManager.INSTANSE.registerPush(this);

        // Asks the web-engine SDK whether its core needs downloading before the environment is set
        // up below.
        TbsDownloader.needDownload(getApplicationContext(), true);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.e("app", " onViewInitFinished is " + isX5);
            }

            @Override
            public void onCoreInitFinished() {
                Log.e("app", " onCoreInitFinished");
            }
        };

        // The listener is installed before initX5Environment so that any download and install
        // events it triggers get logged.
        QbSdk.setTbsListener(new TbsListener() {

            @Override
            public void onDownloadProgress(int i) {
                Log.d("app", "onDownloadProgress:" + i);
            }
            @Override
            public void onInstallFinish(int i) {
                Log.d("app", "onInstallFinish");
            }
            @Override
            public void onDownloadFinish(int i) {
                Log.d("app", "onDownloadFinish");
            }
        });

        QbSdk.initX5Environment(getApplicationContext(), cb);
        // The map comes back from RW through an unchecked cast, so callers must expect String keys
        // and Gson-style values.
        webConfig = (LinkedTreeMap<String, Object>) RW.reanCurrencyBean(this, "web_config", LinkedTreeMap.class);
    }
    /**
     * Fetches Url with a blocking GET on a new thread. It escapes only spaces, braces and double
     * quotes, so a b{"x"} becomes a%20b%7B%22x%22%7D, and the escaped form is also the key for
     * deduplication. The callback always runs on the worker thread.
     */
    public void NetRequest(final String Url, final int what, final IRequestCallback callback)
    {
        final String url = Url.replace(" ", "%20").replace("{", "%7B").replace("}", "%7D").replace("\"", "%22");
        // A call whose escaped URL is already in flight returns here without starting a thread or
        // calling back.
        if (Threadcomt.get(url) == null) {
            Threadcomt.put(url, "");
            new Thread()
            {
                @Override
                public void run(){
                    // Everything below runs under the instance lock, so only one legacy request
                    // runs at a time and the shared NetRequestGet is not replaced in the middle of
                    // a request.
                    synchronized (instance) {
                        String wstr = "";
                        try {
                            NetRequestGet = new HttpGet(url);
                            Log.e("Z", "URL：" + url);
                            NetRequestGet.addHeader("User-Agent", UserAgent);
                            Log.e("Z", "URL：" + url);
                            HttpResponse response = httpClient.execute(NetRequestGet);
                            Log.e("Z", "URL：" + url);
                            // The body is decoded as UTF-8 and appended in chunks of up to 1024
                            // chars.
                            char[] len = new char[1024];
                            Reader r = new InputStreamReader(response.getEntity().getContent(), "UTF-8");
                            try {
                                int len2;
                                while ((len2 = r.read(len)) != -1)
                                    wstr += new String(len, 0, len2);
                            } finally {
                                r.close();
                            }
                            // When the body contains the session-expired text, it logs in with the
                            // stored mobile number, encoded password and device id, then repeats
                            // the GET once. The second body replaces wstr even if it still reports
                            // an expired session.
                            if (wstr.contains("会话失效或过时，请重新登录！")) {
                                NetRequestGet = new HttpGet(String.format(Global.mapUrl.get("login.do"), Global.userInfo.getMobile(), Global.userInfo.getEncodePwd(), Global.userInfo.getDeviceId()));
                                NetRequestGet.addHeader("User-Agent", UserAgent);
                                // Consuming the login body frees the connection in the manager
                                // before the repeated GET.
                                httpClient.execute(NetRequestGet).getEntity().consumeContent();
                                NetRequestGet = new HttpGet(url);
                                NetRequestGet.addHeader("User-Agent", UserAgent);
                                wstr = EntityUtils.toString(httpClient.execute(NetRequestGet).getEntity());
                            }
                        } catch (Exception e) {
                            Log.e("Z", "请求异常：", e);
                            Log.e("Z", "请求异常URL：" + url);
                        } finally {
                            // The callback runs even after an exception. wstr is then "" if
                            // reading never began, or partial text if reading failed midway.
                            if (callback != null) {
                                callback.success(wstr, what);
                            }
                            // Removing the key in finally lets a later call for the same URL start
                            // a new request, whatever the outcome of this one.
                            Threadcomt.remove(url);
                        }
                    }
                }
            }.start();
        }
    }
    /**
     * Maps each URL to the Handlers waiting on NetRequest2 for it. An entry is created when a
     * request starts. It is removed when the final result goes out, when building the request
     * throws, or when doubleConnect takes it over.
     */
    LinkedTreeMap<String, List<Handler>> responseTaget;
    /**
     * Category picks both the method and the result type. A HashMap sends a multipart POST and
     * returns the body as a String. Anything else sends a GET, and category.toString() chooses
     * "String", "ByteArray", "Bitmap" or "File". Each waiting Handler gets a Message with what and
     * the result in obj, and obj is null on failure.
     */
    public void NetRequest2(final String Url, final int what, final Handler hand, final Object category)
    {

        try {
            // 回调线程也在读写这张表，登录重连时多个请求同时进来，必须同步，否则会丢回调
            synchronized (responseTaget) {
            List<Handler> taget = responseTaget.get(Url);
            // A request for this URL is already running, so the caller is only added, at most
            // once, and shares that result. The key is the URL alone, so a second call with
            // different form fields or a different category also gets the first call's result.
            if (taget != null) {
                if (hand != null&&!taget.contains(hand)) {
                    taget.add(hand);
                }
            } else {
                taget = new ArrayList<>();
                responseTaget.put(Url, taget);
                // With a null hand the request still runs, and only Handlers that join later get
                // its result.
                if (hand != null) {
                    taget.add(hand);
                }


                Request.Builder RBuilder = new Request.Builder()
                        .addHeader("User-Agent", UserAgent)
                        .url(Url);
                if (category instanceof HashMap) {
                    HashMap<String, Object> paramsMap = (HashMap<String, Object>) category;
                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    builder.setType(MultipartBody.FORM);
                    for (String key : paramsMap.keySet()) {
                        Object object = paramsMap.get(key);
                        // File values become file parts named after the file, with no media type.
                        // Every other value goes through toString, so a null value throws, and the
                        // outer catch then drops the entry.
                        if (object instanceof File) {
                            File file = (File) object;
                            builder.addFormDataPart(
                                    key,
                                    file.getName(),
                                    RequestBody.create(null, file)
                            );
                        } else {
                            builder.addFormDataPart(key, object.toString());
                        }
                    }
                    RBuilder.post(builder.build());
                }
                // enqueue calls back on an OkHttp worker thread, so each Handler gets its Message
                // on its own Looper.
                mOkHttpClient.newCall(RBuilder.build())
                        .enqueue(new okhttp3.Callback()
                        {
                            @Override
                            public void onFailure(Call call, IOException e)
                            {
                                // A network failure sends null to every waiting Handler and ends
                                // the request.
                                ResponseTaget(null, true,null);
                            }
                            @Override
                            public void onResponse(Call call, Response response) throws IOException
                            {
                                String cate;
                                if (category instanceof HashMap) {
                                    cate = "String";
                                } else {
                                    cate = category.toString();
                                }
                                switch (cate) {
                                    case "String":
                                        try {
                                            String str = response.body().string();
                                            // Gson maps JSON numbers to Double, so code may be the
                                            // string "300" or the number 300.0, and both lead to a
                                            // new login. Any other code, or no code at all, sends
                                            // the raw body text. A body that is not a JSON object
                                            // throws here, and null is sent.
                                            LinkedTreeMap<String, Object> resData = new Gson().fromJson(str, LinkedTreeMap.class);
                                            Object code = resData.get("code");
                                            if (code != null) {
                                                if (code instanceof String) {
                                                    if ("300".equals(code)) {
                                                        // doubleConnect removes the waiting list, so these
                                                        // Handlers get no message now; they get the result
                                                        // of the repeated request instead.
                                                        doubleConnect(Url, what, hand, category);
                                                    } else {
                                                        ResponseTaget(str, true,null);
                                                    }
                                                } else {
                                                    if (300 == (Double) code) {
                                                        doubleConnect(Url, what, hand, category);
                                                    } else {
                                                        ResponseTaget(str, true,null);
                                                    }
                                                }
                                            } else {
                                                ResponseTaget(str, true,null);
                                            }
                                        } catch (Exception e) {
                                            Log.e("Z", "取字符串异常：", e);
                                            ResponseTaget(null, true,null);
                                        }
                                        break;
                                    case "ByteArray":
                                        try {
                                            ResponseTaget(response.body().bytes(), true,null);
                                        } catch (IOException e) {
                                            ResponseTaget(null, true,null);
                                        }
                                        break;
                                    case "Bitmap":
                                        try {
                                            byte[] imageByte = response.body().bytes();
                                            // The first decode reads only the bounds. The sample
                                            // size is then the larger of width/540 and height/960
                                            // in integer division. A 2160×3840 image gives 4 and
                                            // 4, so it decodes at 540×960. Images smaller than
                                            // 540×960 give 0, which BitmapFactory treats as 1.
                                            BitmapFactory.Options opt = new BitmapFactory.Options();
                                            opt.inJustDecodeBounds = true;
                                            BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, opt);
                                            int scalex = opt.outWidth / 540;
                                            int scaley = opt.outHeight / 960;
                                            opt.inJustDecodeBounds = false;
                                            opt.inSampleSize = scalex > scaley ? scalex : scaley;
                                            Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, opt);
                                            // The decoded bitmap is cached in loaderimg under the
                                            // URL before the Handlers get it.
                                            FNApplication.loaderimg.addBitmap(Url, bitmap);
                                            ResponseTaget(bitmap, true,null);
                                        } catch (Exception e) {
                                            ResponseTaget(null, true,null);
                                        }
                                        break;
                                    case "File":
                                        String filename;
                                        try {
                                            // The name comes from the filename= part of
                                            // Content-Disposition, quoted or not, matched in any
                                            // case. For example, attachment; filename="report.pdf"
                                            // gives report.pdf. Without that header or match, the
                                            // last URL segment is used, so .../files/a.doc gives
                                            // a.doc.
                                            String headfilename = response.header("Content-Disposition");
                                            if (headfilename != null) {
                                                Matcher mat = Pattern.compile(
                                                        "filename=\"?([^;\"]+)", Pattern.CASE_INSENSITIVE)
                                                        .matcher(headfilename);
                                                if (mat.find()) {
                                                    filename = mat.group(1);
                                                } else {
                                                    filename = Url.substring(Url.lastIndexOf("/") + 1);
                                                }
                                            } else {
                                                filename = Url.substring(Url.lastIndexOf("/") + 1);
                                            }
                                            // The cached copy lives in the app's external
                                            // "accessory" directory, named after Url.hashCode().
                                            // When it already exists, the download is skipped and
                                            // the existing file is sent.
                                            File TempFile = new File(FNApplication.this.getExternalFilesDir("accessory"), "" + Url.hashCode());
                                            if (!TempFile.exists()) {
                                                int ch;
                                                // contentLength is -1 when the length is unknown,
                                                // and then no progress messages are sent.
                                                long len = response.body().contentLength();
                                                InputStream is = response.body().byteStream();
                                                // Bytes go to a .part file that takes the final name only when complete.
                                                File partFile = new File(TempFile.getPath() + ".part");
                                                FileOutputStream fileOutputStream = new FileOutputStream(partFile);
                                                byte[] buf = new byte[5120];
                                                while ((ch = is.read(buf)) != -1) {
                                                    fileOutputStream.write(buf, 0, ch);
                                                    if (len > 0) {
                                                        // Progress goes out as a Long percent with isOver
                                                        // false, so the Handlers stay registered. For
                                                        // example, 2560 of 10240 bytes written sends 25.
                                                        // Handlers tell progress from the final result by
                                                        // whether obj is a Long or a File.
                                                        ResponseTaget(partFile.length() * 100 / len, false,null);
                                                    }
                                                }
                                                fileOutputStream.flush();
                                                fileOutputStream.close();
                                                is.close();
                                                // A download that fails before this rename leaves
                                                // only the .part file, so TempFile does not exist
                                                // and the next call downloads again.
                                                partFile.renameTo(TempFile);
                                            }
                                            ResponseTaget(TempFile, true,filename);
                                        } catch (Exception e) {
                                            ResponseTaget(null, true,null);
                                        }
                                        break;
                                }
                            }
                            // Sends one Message to each Handler waiting on Url, holding the same
                            // lock that NetRequest2 uses to register. A filename extension shorter
                            // than 6 characters goes in the data Bundle as "mimeType":
                            // "report.pdf" gives "pdf", while "archive.backup" gives nothing
                            // because "backup" has 6 characters.
                            public void ResponseTaget(Object str, boolean isOver,String filename)
                            {
                                synchronized (responseTaget) {
                                List<Handler> list = responseTaget.get(Url);
                                if (list != null) {
                                    Message msg;
                                    for (Handler callback : list) {
                                        // obtainMessage ties each Message to its own Handler, so
                                        // it cannot be sent to the wrong target.
                                        msg = callback.obtainMessage();
                                        msg.obj = str;
                                        msg.what = what;
                                        if(filename!=null){
                                            int ind=filename.lastIndexOf(".");
                                            if(ind!=-1){
                                                String cate=filename.substring(ind+1);
                                                if(cate.length()<6){
                                                    Bundle bundle=new Bundle();
                                                    bundle.putString("mimeType",filename.substring(ind+1));
                                                    msg.setData(bundle);
                                                }
                                            }
                                        }
                                        callback.sendMessage(msg);
                                    }
                                    // Removal happens under the same lock as registration. A
                                    // Handler that NetRequest2 adds at the same moment therefore
                                    // either gets this final result or finds no entry and starts a
                                    // new request.
                                    if (isOver) {
                                        responseTaget.remove(Url);
                                    }
                                }
                                }
                            }
                        });
            }
            }
        } catch (Exception e) {
            // If building or starting the request throws, the entry is dropped so later calls can
            // try again. Handlers already registered on it get no message.
            responseTaget.remove(Url);
        }

    }
    // Logs in again with the stored credentials, then repeats the original request, form fields and files included,
    // for every handler that was waiting on it.
    public void doubleConnect(final String url, int what, final Handler hand, final Object category)
    {
        // Removing the entry detaches every waiting Handler, the original hand included, so that
        // the repeated request below starts fresh instead of joining a dead entry.
        final List<Handler> waiting;
        synchronized (responseTaget) {
            waiting = responseTaget.remove(url);
        }
        // The login runs on the Looper of the static handler, which must already be set.
        handler.post(new Runnable()
        {
            @Override
            public void run(){
                // With no stored user nothing happens, and the detached Handlers never get a
                // message.
                if (Global.userInfo != null) {
                    // The login URL is the "login.do" template filled with the login id, encoded
                    // password and device id. The legacy paths fill it with the mobile number
                    // instead.
                    String loing = String.format(Global.mapUrl.get("login.do"), Global.userInfo.getLoginId()
                            , Global.userInfo.getEncodePwd(), Global.userInfo.getDeviceId());
                    NetRequest2(loing, 0, new Handler()
                    {
                        @Override
                        public void handleMessage(Message msg){
                            try {
                                LinkedTreeMap<String, Object> passwordVerify = new Gson().fromJson(msg.obj + "", LinkedTreeMap.class);
                                // The request is repeated only when the login reply has the
                                // numeric code 200 and the string form of data.loginflag is "0".
                                // Any other reply, or a parse error that the empty catch swallows,
                                // leaves the waiting Handlers without a message.
                                if (200==(Double) passwordVerify.get("code")) {
                                    LinkedTreeMap<String, Object> data = (LinkedTreeMap) passwordVerify.get("data");
                                    switch (data.get("loginflag") + "".toLowerCase()) {
                                        case "0": {
                                            Log.e("Z", "重连成功");
                                            FNApplication.handler.post(new Runnable()
                                            {
                                                @Override
                                                public void run(){
                                                    Log.e("Z", "重新请求");
                                                    // hand goes first and creates a new entry. Each
                                                    // other waiting Handler then joins it through
                                                    // NetRequest2's merging, and the contains check
                                                    // skips hand if it was also in waiting, so every
                                                    // Handler gets exactly one result.
                                                    NetRequest2(url, what, hand, category);
                                                    if (waiting != null) {
                                                        for (Handler other : waiting) {
                                                            NetRequest2(url, what, other, category);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, "String");
                }
            }
        });
    }


    // Code prefixed with "js:" is evaluated with Rhino; anything else is returned as is.
    public static <T> T runJsCode(String jScode, T def)
    {
        // Code after the "js:" prefix is evaluated by Rhino in a fresh standard scope. Any
        // exception returns def. Without the prefix the string itself comes back. The unchecked
        // cast to T means a type mismatch only shows up as a ClassCastException in the caller.
        T result;
        if (jScode.startsWith("js:")) {
            jScode = jScode.substring(3);
            Object result0;
            org.mozilla.javascript.Context rhino = org.mozilla.javascript.Context.enter();
            // Level -1 selects Rhino's interpreter, which does not generate Java bytecode, a step
            // the Android runtime cannot load.
            rhino.setOptimizationLevel(-1);
            try {
                Scriptable scope = rhino.initStandardObjects();
                result0 = rhino.evaluateString(scope, jScode, "JavaScript", 1, null);
            } catch (Exception e) {
                return def;
            } finally {
                // exit pairs with the enter above on this thread, and it runs even when evaluation
                // throws.
                org.mozilla.javascript.Context.exit();
            }
            result = (T) result0;
        } else {
            result = (T) jScode;
        }
        return result;
    }

    /**
     * Works like NetRequest, but only spaces are escaped and the result goes to a Handler. On
     * success obj holds the body. On any exception an empty message with what is sent, so obj is
     * null. EntityUtils decodes with the response charset, falling back to ISO-8859-1.
     */
    public void getString(final String Url, final Handler handler, final int what)
    {
        Log.e("Z", "getString,Url:" + Url);
        final String url = Url.replace(" ", "%20");

        if (Threadcomt.get(url) == null) {
            Threadcomt.put(url, "");
            new Thread()
            {
                @Override
                public void run(){
                    try {
                        // Uses the same instance lock as NetRequest, so these GETs wait for each
                        // other and for BackgroundRunning.
                        synchronized (instance) {
                            HttpGet Get = new HttpGet(url);
                            Get.addHeader("User-Agent", UserAgent);
                            Log.e("User-Agent", UserAgent);
                            HttpResponse response = httpClient.execute(Get);
                            String wstr = EntityUtils.toString(response.getEntity());
                            // The same single login retry as in NetRequest, using the mobile
                            // number from the stored user.
                            if (wstr.contains("会话失效或过时，请重新登录！")) {
                                Get = new HttpGet(String.format(Global.mapUrl.get("login.do"), Global.userInfo.getMobile(), Global.userInfo.getEncodePwd(), Global.userInfo.getDeviceId()));
                                Get.addHeader("User-Agent", UserAgent);
                                httpClient.execute(Get).getEntity().consumeContent();
                                Get = new HttpGet(url);
                                Get.addHeader("User-Agent", UserAgent);
                                wstr = EntityUtils.toString(httpClient.execute(Get).getEntity());
                            }
                            if (handler != null) {
                                Message msg = Message.obtain();
                                msg.obj = wstr;
                                msg.what = what;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        if (handler != null) {
                            handler.sendEmptyMessage(what);
                        }
                    } finally {
                        Threadcomt.remove(url);
                    }
                }
            }.start();
        }
    }
    /**
     * Exits only on a second press within 2000 ms of the last toast. Presses at t=0 and t=1500
     * exit the app. Presses at t=0 and t=2500 show the toast again and restart the window. Exiting
     * finishes the static login activity, so it must be set, and then closes the socket and
     * connection pool before System.exit.
     */
    public void isExit()
    {
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            login.finish();
            exitCC();
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
            System.exit(0);
        }
    }
    /**
     * Close errors are swallowed. In that case Global.cc stays set, because the null assignment
     * comes after close.
     */
    public void exitCC()
    {
        if (Global.cc != null) {
            try {
                Global.cc.close();
                Global.cc = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a client of the kind httpClient holds. A 20-second limit applies to waiting for a
     * pooled connection, to connecting and to socket reads. http uses port 80 and https uses 443,
     * both with the default socket factories. The thread-safe manager lets one client serve the
     * worker threads of NetRequest and getString.
     */
    public HttpClient createHttpClient()
    {
        HttpParams params = new BasicHttpParams();
        ConnManagerParams.setTimeout(params, 20 * 1000);
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        HttpConnectionParams.setSoTimeout(params, 20 * 1000);
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http",
                PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https",
                SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
                params, schReg);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        HttpProtocolParams.setUseExpectContinue(params, true);
        return new DefaultHttpClient(conMgr, params);
    }

    /**
     * Returns true once the process has ended, whatever its exit code. It returns false only when
     * exec or waitFor throws. The process is destroyed either way.
     */
    public boolean runCommand(String command) {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(command);
            p.waitFor();
        } catch (Exception e) {
            return false;
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return true;
    }
    /**
     * Downloads the image through loader, then on the handler's thread writes it as a JPEG at
     * quality 80 into "SavedImages". A null bitmap saves nothing. Errors are only printed.
     */
    public void saveImageToGallery(final String url) {
        loader.downloadImage(url, new AsyncImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(final Bitmap bitmap, String imageUrl, final int type) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final String dirname = "SavedImages";
                        Bitmap bmp = bitmap;
                        try {
                            if (bmp != null) {
                                // The external cache is used when external storage is mounted, and
                                // the internal cache otherwise. The mkdirs result is ignored,
                                // since the folder may already exist.
                                File file = new File(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? getExternalCacheDir() : getCacheDir(), dirname);
                                file.mkdirs();
                                // Names come from the current time in milliseconds, so saves made
                                // in different milliseconds do not overwrite each other.
                                String fileName = System.currentTimeMillis() + ".jpg";
                                file = new File(file, fileName);
                                FileOutputStream fos = new FileOutputStream(file);
                                bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                                fos.flush();
                                fos.close();
                                final String filePPath = file.getAbsolutePath();
                                // Registers the file with MediaStore, using the source URL as the
                                // description, then asks the media scanner to index the path.
                                MediaStore.Images.Media.insertImage(getContentResolver(), filePPath, fileName, url);
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePPath)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 0);
    }
    /**
     * Replaced on every showProgress call, so it refers only to the most recently shown dialog.
     */
    public YDialog mDialog;
    @SuppressLint("NewApi")
    public void showProgress(final Context context, String hint, boolean isCloce)
    {
        mDialog = new YDialog(context);
        mDialog.setHint(hint);
        mDialog.setCancel(isCloce, null);
        mDialog.show();
    }

    /**
     * Returns a square of side equal to the bitmap width, with the image clipped to a circle. A
     * 200×300 source gives a 200×200 result that keeps the top 200 rows inside a circle of radius
     * 100.
     */
    public Bitmap getcircleBitmap(Bitmap bitmap)
    {

        Bitmap outPutBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outPutBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clearing to transparent leaves the pixels outside the circle empty in the result.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, bitmap.getWidth() / 2, bitmap.getWidth() / 2, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle drawn just before is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return outPutBitmap;
    }
    /**
     * Replaces each token such as [f012] with the drawable resource named f012, drawn at 25dp
     * square, and returns the same SpannableString changed in place. If a name has no drawable,
     * getIdentifier returns 0 and getDrawable throws. The empty catch then stops the loop, and
     * spans already set stay.
     */
    public SpannableString MatchingImage(SpannableString Str)
    {
        try {
            // Matches exactly "f" followed by three digits inside square brackets. Group 1 is the
            // resource name without the brackets.
            Pattern p = Pattern.compile("\\[(f\\d{3})\\]");
            Matcher m = p.matcher(Str);
            int resID;
            while (m.find()) {
                resID = getResources().getIdentifier(m.group(1), "drawable", getPackageName());
                Drawable drawable = getResources().getDrawable(resID);
                drawable.setBounds(0, 0, dip2px(25), dip2px(25));
                Str.setSpan(new ImageSpan(drawable), m.start(), m.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
        }
        return Str;
    }
}
