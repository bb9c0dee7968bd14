/*
 * Hosts a web page in the X5 web view and exposes an "APP" JavaScript bridge through which the
 * page asks for native actions. Page calls to cmd parse a JSON argument into the small beans at
 * the end of the class, and most actions report back by loading a "javascript:" URL that calls a
 * function named in that JSON. The image upload runs across several calls that share the uploadUrl
 * and method fields: the "upload" command stores them, onClick starts the camera or gallery,
 * onActivityResult shrinks the picture with bitmapZIP, and sendData posts it. The call and dialog
 * fields likewise carry state from bridge commands into onClick. Cookies from the shared HTTP
 * client are copied into the web view before the first page loads.
 */
package web.Browser;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.in.LocationService;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.IRequestCallback;
import com.fn.YDialog;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.yr.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;

import tools.StringUtil;
import tools.StringUtil2;

import zoom_img.ViewPagerActivity;

/**
 * 腾讯X5内核浏览器
 */
public class X5Browser extends BarterActivity {
    /**
     * Created in init; the back-key handler sets it to null just before finishing.
     */
    private X5WebView webView;
    /**
     * Page-load progress bar, found only when the native header is shown, so it stays null
     * otherwise and progress updates are ignored.
     */
    private ProgressBar playback;
    /**
     * Whichever dialog a bridge command showed last, either the call confirmation or the image
     * source chooser; onClick cancels it after any click.
     */
    private Dialog dialog;
    /**
     * call holds the number from the "phone" command, uploadUrl and method hold the target and
     * JavaScript callback name from "upload", and url is the page passed in the "weburl" extra.
     */
    String call, uploadUrl, method, url;
    /**
     * From the "zoom" extra; turns the built-in zoom controls on or off.
     */
    boolean Zoom;
    int progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.x5_browser_activity);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        try {
            // Build.VERSION.SDK is a string, so it is parsed; a parse failure is caught below and
            // only skips the flag.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called before init, so it is in effect when the web view is looked up and configured.
        X5WebView.setSmallWebViewEnabled(true);
        Intent intent = getIntent();
        String NativeHead = intent.getStringExtra("NativeHead");
        // Any value other than "1", including a missing extra, hides the native header and shows
        // the application progress indicator.
        if (!"1".equals(NativeHead)) {
            findViewById(R.id.head3).setVisibility(View.GONE);
            app.showProgress(this, null, true);
        } else {
            playback = (ProgressBar) findViewById(R.id.playback);
            String medi = intent.getStringExtra("medi");
            if (medi != null)
                ((TextView) findViewById(R.id.medi)).setText(medi);
            Button left = (Button) findViewById(R.id.left);
            Drawable img = getResources().getDrawable(R.drawable.selector_back);
            // Sizes the back arrow to 48 by 20 dp in pixels, which setCompoundDrawables needs
            // because it uses the drawable's own bounds.
            img.setBounds(0, 0, app.dip2px(48.0F), app.dip2px(20.0F));
            left.setCompoundDrawables(img, null, null, null);
        }
        Zoom = intent.getBooleanExtra("zoom", false);
        url = intent.getStringExtra("weburl");
        // init reads url and Zoom, so both must be set before this call.
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        webView = (X5WebView) findViewById(R.id.webview);
        // Bridge object published to the page as "APP"; page script calls APP.cmd(command, json)
        // and always gets the json argument back unchanged.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String cmd(final String command, final String json) throws UnsupportedEncodingException {
                // Commands are ignored unless the host of the launch url equals webView.pageHost;
                // a null url matches only a null pageHost.
                if (!TextUtils.equals(url == null ? null : Uri.parse(url).getHost(), webView.pageHost))
                    return json;
                switch (command) {
                    case "location":
                        // Location request: the JSON is read as an Upload, and its cb names the
                        // JavaScript function that receives the coordinates.
                        LocationService locationService = new LocationService(X5Browser.this);//百度定位
                        LocationClientOption mOption = locationService.getDefaultLocationClientOption();
                        mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
                        mOption.setCoorType("bd09ll");
                        locationService.setLocationOption(mOption);
                        locationService.registerListener(new BDLocationListener() {
                            @Override
                            public void onReceiveLocation(BDLocation location) {
                                // A server-error result or a null location sends nothing back to
                                // the page, but the service is still stopped below.
                                if (null != location && location.getLocType() != BDLocation.TypeServerError) {

                                    final Gson gson = new Gson();
                                    Map<String, Double> map = new HashMap<>();
                                    map.put("lng", location.getLongitude());
                                    map.put("lat", location.getLatitude());
                                    // Produces JSON such as {"lng":116.4,"lat":39.9}, passed
                                    // straight in as the argument of the callback function.
                                    final String loc = gson.toJson(map);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Upload uplad = gson.fromJson(json, Upload.class);
                                                webView.loadUrl("javascript:" + uplad.cb + "(" + loc + ")");
                                            } catch (Exception e) {
                                                Log.e("Z", "Exception:" + e);
                                            }
                                        }
                                    });
                                }
                                // Stops after the first report, so each "location" command yields
                                // at most one callback.
                                locationService.stop();
                            }
                        });
                        locationService.start();
                        break;
                    case "phone":
                        // Expects JSON like {"phone":"...","usercode":"..."}; the number is kept
                        // in call and also set as the confirm button's tag.
                        Gson phone = new Gson();
                        PhoneBean phoneBean = phone.fromJson(json, PhoneBean.class);
                        call = phoneBean.phone;
                        String usercode = phoneBean.usercode;
                        View content = View.inflate(X5Browser.this, R.layout.friend_dialog, null);
                        Button bt = (Button) content.findViewById(R.id.delete);
                        ((TextView) content.findViewById(R.id.tito)).setText("友情提示");
                        ((TextView) content.findViewById(R.id.content)).setText("您确定要拨打电话？");
                        // The confirm button has id delete, so pressing it runs the R.id.delete
                        // branch of onClick, which dials the stored number.
                        bt.setText("确定");
                        bt.setTag(call);
                        dialog = new Dialog(X5Browser.this, R.style.root_menu_activity);
                        dialog.setContentView(content, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        break;
                    case "close":
                        finish();
                        break;
                    case "viewImg":
                        try {
                            Gson viewImg = new Gson();
                            // Expects the image list and starting index for the full-screen image
                            // viewer; bad JSON is only logged with the raw value.
                            BrowserViewIngBean bminwebview = viewImg.fromJson(
                                    json, BrowserViewIngBean.class);
                            Intent i = new Intent(X5Browser.this,
                                    ViewPagerActivity.class);
                            i.putExtra("picPath", bminwebview.getSrcs());
                            i.putExtra("index", bminwebview.getIndex());
                            startActivity(i);
                        } catch (Exception e) {
                            Log.e("Z", "异常值：" + json);
                        }
                        break;
                    case "HScreen":
                        Gson gt = new Gson();
                        // Opens the URL in WebBrowserY, forwarding medi and NativeHead so the new
                        // screen can choose its own header.
                        UrlBean bf = gt.fromJson(json, UrlBean.class);
                        Intent intent = new Intent(X5Browser.this, WebBrowserY.class);
                        intent.putExtra("medi", bf.medi);
                        intent.putExtra("weburl", bf.url);
                        intent.putExtra("NativeHead", bf.NativeHead);
                        startActivity(intent);
                        break;
                    case "upload":
                        Gson upload = new Gson();
                        // Stores the upload target and callback name in fields because the rest of
                        // the flow runs later, in onActivityResult and sendData.
                        Upload uplad = upload.fromJson(json, Upload.class);
                        uploadUrl = uplad.url;
                        method = uplad.cb;
                        try {
                            // The chooser dialog is built on the UI thread; its buttons
                            // (photograph, map) are handled by onClick.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    View view = View.inflate(X5Browser.this, R.layout.image_change, null);
                                    dialog = new Dialog(X5Browser.this, R.style.transparentFrameWindowStyle);
                                    dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    Window window = dialog.getWindow();
                                    window.setWindowAnimations(R.style.img_change);
                                    WindowManager.LayoutParams wl = window.getAttributes();
                                    // Setting y to the display height pushes the dialog to the
                                    // bottom edge of the screen.
                                    wl.y = getWindowManager().getDefaultDisplay().getHeight();
                                    wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    dialog.onWindowAttributesChanged(wl);
                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.show();
                                }
                            });
                        } catch (Exception e) {
                            Log.e("Z", "upload" + e);
                        }
                        break;
                    case "dialogClose":
                        // Behaves like the back key: the page goes back in history, or the
                        // activity finishes when there is none; the null event is not read on that
                        // path.
                        onKeyDown(KeyEvent.KEYCODE_BACK, null);
                        break;
                    case "downloadApp":
                    case "openPdf":
                    case "openFile":
                        Gson downloadApp = new Gson();
                        UrlBean downloadAppBean = downloadApp.fromJson(json, UrlBean.class);
                        final YDialog loading = new YDialog(X5Browser.this);
                        loading.setCancel(false, null);
                        loading.show();
                        // Takes the text after the last "/", so a URL ending in "/my%20file.doc"
                        // gives "my%20file.doc", which the next line decodes to "my file.doc".
                        String filename = downloadAppBean.url.substring(downloadAppBean.url.lastIndexOf("/") + 1);
                        // Wrapping the decoded text in File and taking getName drops anything up
                        // to a decoded separator, so "a%2Fb.doc" becomes "b.doc".
                        filename = new File(URLDecoder.decode(new String(filename.getBytes(), "UTF-8"), "UTF-8")).getName();
                        // Appends ".pdf" for openPdf, so a URL ending in "/view?id=7" is saved as
                        // "view?id=7.pdf".
                        if ("openPdf".equals(command))
                            filename = filename + ".pdf";
                        // Files go to the app's external files directory when external storage
                        // exists, otherwise to internal files storage.
                        final File fl = new File(Environment.getExternalStorageDirectory().exists() ? getExternalFilesDir(null) : getFilesDir(), filename);
                        // Result codes in the callback follow the labels beside them: 200 with the
                        // downloaded File, 77 for a download already in progress, 404 for failure.
                        new Dd().doulod(loading, X5Browser.this, fl, downloadAppBean.url, new IRequestCallback() {
                            public void success(Object result, int type) {
                                if (loading != null && loading.isShowing())
                                    loading.cancel();
                                switch (type) {
                                    case 200://开始运行
                                        // The file is opened only if all three permission changes
                                        // succeed.
                                        if (grantAllAccess((File) result)) {
                                            // Cleared before leaving for the external viewer;
                                            // onResume sets it back to true.
                                            isNoBackground = false;
                                            if (app.mDialog != null && app.mDialog.isShowing())
                                                app.mDialog.cancel();
                                            StringUtil.OpenFile((File) result, X5Browser.this);
                                        }
                                        break;
                                    case 77://提示文件正在下载中
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(X5Browser.this, "文件正在下载中", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        break;
                                    case 404://下载失败
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(X5Browser.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        break;
                                }
                            }
                        });
                        break;
                    // These commands are accepted but do nothing apart from returning the json.
                    case "get":
                    case "post":
                    case "getResource":
                        break;
                }
                return json;
            }
        }, "APP");
        // Shows page progress on the header bar and hides and resets it at 100, so the next load
        // starts from zero.
        webView.setProgressChanged(new X5WebView.ProgressChanged() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (playback != null) {
                    playback.setProgress(newProgress);
                    if (newProgress != 100)
                        playback.setVisibility(View.VISIBLE);
                    else {
                        playback.setVisibility(View.GONE);
                        playback.setProgress(0);
                    }
                }
            }
        });

        // Downloads started by the page itself go to the cache directories, not the files
        // directory used by the bridge download commands.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                final YDialog dialog = new YDialog(X5Browser.this);
                dialog.setCancel(false, null);
                dialog.show();
                // Unlike the bridge path, the name is neither URL-decoded nor stripped of
                // separators; a query string stays in it.
                String filename = url.substring(url.lastIndexOf("/") + 1);
                final File fl = new File(Environment.getExternalStorageDirectory().exists() ? getExternalCacheDir() : getCacheDir(), filename);
                new Dd().doulod(dialog, X5Browser.this, fl, url, new IRequestCallback() {
                    public void success(Object result, int type) {
                        if (dialog != null && dialog.isShowing())
                            dialog.cancel();
                        switch (type) {
                            case 200://开始运行
                                if (grantAllAccess((File) result)) {
                                    isNoBackground = false;
                                    if (app.mDialog != null && app.mDialog.isShowing())
                                        app.mDialog.cancel();
                                    StringUtil2.OpenFile((File) result, X5Browser.this, null);
                                }
                                break;
                            case 77://提示文件正在下载中
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(X5Browser.this, "文件正在下载中", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                            case 404://下载失败
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(X5Browser.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                        }
                    }
                });
            }
        });

        // Settings must be applied before loadUrl at the end of init.
        com.tencent.smtt.sdk.WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBuiltInZoomControls(Zoom);
        webSetting.setDomStorageEnabled(true);
        webSetting.setBlockNetworkImage(false);
        webSetting.setBlockNetworkLoads(false);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // Assumes the shared client is an AbstractHttpClient; any failure in the cookie copy
            // is caught and the page still loads.
            List<Cookie> ck = ((AbstractHttpClient) FNApplication.httpClient).getCookieStore().getCookies();
            for (int i = 0; i < ck.size(); i++) {
                // Builds a header such as "sid=abc; Path=/; Domain=example.org; HttpOnly" for each
                // cookie, so the page shares the native session.
                String s = String.format("%s=%s; Path=%s; Domain=%s; HttpOnly", ck.get(i).getName(), ck.get(i).getValue(), ck.get(i).getPath(), ck.get(i).getDomain());
                cookieManager.setCookie(url, s);
            }
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        webSetting.setAllowFileAccess(true);//设置可以访问文件
        webSetting.setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设置适应单列
        webSetting.setSupportZoom(true);//支持缩放
        webSetting.setUseWideViewPort(true);//将图片调整到适合webview的大小      true适应
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);//设置Application Caches缓存机制
        webSetting.setDomStorageEnabled(true); //本地Storage
        webSetting.setDatabaseEnabled(true);//设置数据库存储API在WebView中是否可用
        webSetting.setGeolocationEnabled(true);//启用地理定位
        // Long.MAX_VALUE leaves the application cache without a practical size limit.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);//设置Application Caches缓存的大小的上限
        webSetting.setAppCachePath(getDir("appcache", Context.MODE_PRIVATE).getPath());//设置Application Caches缓存目录
        webSetting.setDatabasePath(getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSetting.setPluginState(com.tencent.smtt.sdk.WebSettings.PluginState.ON_DEMAND);
        // Seeds the host that cmd compares against before the first load; a null url gives a null
        // host.
        webView.pageHost = url == null ? null : Uri.parse(url).getHost();
        webView.loadUrl(url);
    }

    /**
     * Makes the file readable by everyone, writable by the owner only, and not executable,
     * returning true only if all three calls succeed.
     */
    private static boolean grantAllAccess(File file) {
        boolean readable = file.setReadable(true, false);
        boolean writable = file.setWritable(true, true);
        boolean executable = file.setExecutable(false, false);
        return readable && writable && executable;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every return to the screen; the paths that leave for the camera, gallery,
        // dialer or a file viewer set it to false first.
        isNoBackground = true;
    }

    /**
     * Click handler for the image chooser buttons, the header back button and the call confirm
     * button; after any click the last shown dialog is closed.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photograph:
                isNoBackground = false;
                try {//调用摄像头
                    // Opening and releasing the camera checks access first; if it throws, a
                    // permission hint is shown instead of starting the capture.
                    Camera camera = Camera.open();//进测试
                    camera.release();//释放空间
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The capture is written to a fixed file in the external storage root, which
                    // request code 2 in onActivityResult reads back.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "LZC.jpg")));
                    startActivityForResult(intent, 2);
                } catch (Exception e) {
                    Toast.makeText(this, "在权限管理中请允许本程序调用摄像头", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.map:
                isNoBackground = false;
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Gallery pick uses request code 1, handled by the matching case in
                // onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.left:
                finish();
                break;
            case R.id.delete:
                isNoBackground = false;
                // Dials the number stored by the "phone" command; if none was stored, the string
                // "null" is passed.
                call("" + call);
                break;
        }
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks do nothing, so no upload starts.
        if (resultCode == Activity.RESULT_OK) {
            String path = "";
            switch (requestCode) {
                case 1:
                    Uri uri = data.getData();
                    // Content URIs have an authority and are resolved to a file path through the
                    // DATA column; URIs without one are taken as plain file paths.
                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (cursor == null) {
                            Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            // An empty cursor or a missing DATA column shows "image not found" and
                            // stops; the finally block still closes the cursor.
                            if (!cursor.moveToFirst() || idx < 0) {
                                Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            path = cursor.getString(idx);
                        } finally {
                            cursor.close();
                        }
                    } else {
                        path = uri.getPath();
                    }
                    // Compresses the picked image into the cache directory and uploads it; a
                    // failed compression returns null, which sendData ignores.
                    sendData(bitmapZIP(path, getCacheDir()));
                    break;
                case 2:
                    sendData(bitmapZIP(Environment.getExternalStorageDirectory() + "/LZC.jpg", getCacheDir()));
                    break;
            }
        }
    }

    //图片压缩
    public File bitmapZIP(String inPath, File outPath) {
        // Base-36 form of the low 24 bits of the current time, at most five characters (16777215
        // gives "9zldr"), so two calls within the same millisecond share a name.
        String name = Long.toString(System.currentTimeMillis() & 0xffffffL, 36) + ".jpg";
        File outFile = new File(outPath, name);
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;//图片参数获取 不会获得位图只能获取参数
            BitmapFactory.decodeFile(inPath, opt);
            int width = opt.outWidth;
            int height = opt.outHeight;
            DisplayMetrics metrics = getResources().getDisplayMetrics();//手机屏幕参数px
            // Integer division per axis, for example a 4000x3000 photo on a 1080x1920 screen gives
            // scalex 3 and scaley 1.
            int scalex = width / metrics.widthPixels;
            int scaley = height / metrics.heightPixels;
            opt.inJustDecodeBounds = false;
            // Uses the larger ratio, 3 in that example; an image smaller than the screen gives 0,
            // which the decoder treats as no subsampling.
            opt.inSampleSize = scalex > scaley ? scalex : scaley;
            Bitmap scaled = BitmapFactory.decodeFile(inPath, opt);
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(outFile));
            try {
                // Re-encodes as JPEG at quality 80; any exception, including a failed decode, is
                // logged and the method returns null.
                scaled.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
            } finally {
                bos.close();
            }
        } catch (Exception e) {
            Log.e("Z", "图片压缩异常:", e);
            return null;
        }
        return outFile;

    }

    /**
     * Uploads on a background thread as a multipart field named "file" to uploadUrl, then passes
     * the response body as the argument of the JavaScript function named by method.
     */
    public void sendData(final File file) {
        if (file == null)
            return;
        app.showProgress(this, "上传图片中..", false);
        new Thread() {
            public void run() {
                try {
                    HttpPost url = new HttpPost(uploadUrl);
                    MultipartEntity mul = new MultipartEntity();
                    mul.addPart("file", new FileBody(file));
                    url.setEntity(mul);
                    HttpResponse httpResponse = FNApplication.httpClient
                            .execute(url);
                    if (200 == httpResponse.getStatusLine().getStatusCode()) {
                        HttpEntity entitys = httpResponse.getEntity();
                        final String s = EntityUtils.toString(entitys);
                        // An empty body sends nothing to the page; the response text is inserted
                        // into the script as is, so it must be a valid JavaScript expression.
                        if (!StringUtil.isNull(s)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        webView.loadUrl("javascript:" + method + "(" + s + ")");
                                    } catch (Exception e) {
                                        Log.e("Z", "Exception:" + e);
                                    }
                                }
                            });
                        }
                    } else {
                        // Non-200 replies are only logged, together with the call that would have
                        // been made.
                        HttpEntity entitys = httpResponse.getEntity();
                        Log.e("Z", httpResponse.getStatusLine().getStatusCode()
                                + ":javascript:" + method + "('"
                                + EntityUtils.toString(entitys) + "')");
                    }
                } catch (Exception e) {
                    Log.e("Z", "uploadE:" + e);
                } finally {
                    // Runs on success, failure or exception, so the upload progress indicator is
                    // always closed.
                    if (app.mDialog != null && app.mDialog.isShowing())
                        app.mDialog.cancel();
                }
            }
        }.start();
    }

    /**
     * Handles menu as forward and back as back in the page history; both return true so the key
     * goes no further.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null && webView.canGoForward())
                            webView.goForward();
                    }
                });
                break;
            case KeyEvent.KEYCODE_BACK:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null && webView.canGoBack())
                            webView.goBack();
                        else {
                            // With no page history left the web view reference is cleared and the
                            // screen closes.
                            webView = null;
                            X5Browser.this.finish();
                        }
                    }
                });
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Gson maps JSON keys by field name, so the page must send exactly "phone" and "usercode".
     */
    class PhoneBean {
        String phone;
        String usercode;
    }

    /**
     * Shared by HScreen and the download commands; NativeHead is forwarded as a string so "1"
     * keeps its meaning in the next screen.
     */
    class UrlBean {
        String url;
        String medi;
        String NativeHead;
    }

    /**
     * Used by both "upload" and "location"; location reads only cb.
     */
    class Upload {
        String url;
        String cb;
    }
}
