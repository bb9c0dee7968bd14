/*
 * Downloads a URL into a file on a background thread, sending the cookies of the shared
 * HttpClient. The static map lets only one download per URL run at a time. The file may be renamed
 * from Content-Disposition, progress is written into a YDialog, and the final file and a status
 * code go to the callback.
 */
package web.Browser;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import com.fn.FNApplication;
import com.fn.IRequestCallback;
import com.fn.YDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;

import tools.StringUtil;

public class Dd {
    /**
     * URLs with a download in progress. The map is shared by all instances, created by the first
     * constructor call, and read or changed under the Dd.class lock.
     */
    static Map thread;
    File file;
    /**
     * Read by the progress thread to stop polling. Once set false it stays false for this
     * instance.
     */
    boolean noError = true;
    public Dd(){
        if(thread==null)thread = new HashMap();
    }


    /**
     * Cookies a=1 and b=2 build ";a=1;b=2", and deleting the first character gives "a=1;b=2". With
     * no cookies the header is empty. Any failure, such as httpClient not being an
     * AbstractHttpClient, is printed and the request goes out without the header.
     */
    public void setCookie(HttpURLConnection http){
        try{
            CookieManager.getInstance();
            FNApplication app = FNApplication.getContext();
            List<Cookie> ck = ((AbstractHttpClient) app.httpClient).getCookieStore().getCookies();
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < ck.size(); i++) {
                String s = String.format("%s=%s", ck.get(i).getName(), ck.get(i).getValue());
                sb.append(';').append(s);
            }
            sb.delete(0, 1);
            http.setRequestProperty("Cookie", sb.toString());
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Adding the trailing separator matters: for base "/a/dl/", "/a/dl/x" passes but "/a/dl2/x"
     * fails. Canonical paths also resolve names like "../x" before the check.
     */
    private static boolean isInDir(File dir, File f) throws IOException {
        if (dir == null) return false;
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) base = base + File.separator;
        return f.getCanonicalPath().startsWith(base);
    }

    /**
     * Returns right after starting the worker thread. If the URL is already downloading, the
     * callback gets (null, 77) at once on the caller's thread.
     */
    public void doulod(final YDialog dialog, final Context con, final File fl, final String URL, final IRequestCallback callback){
        synchronized (Dd.class) {
            if(thread.get(URL)!=null){
                if(callback!=null)
                    callback.success(null, 77);
                return;
            }
            thread.put(URL,URL);
        }
        if(dialog!=null&&dialog.isShowing())
            dialog.setHint("加载中..");
        new Thread() {
            public void run() {
                InputStream inStream=null;
                RandomAccessFile output = null;
                int type = 200;
                try {
                    URL url = new URL(URL);
                    HttpURLConnection http = (HttpURLConnection) url.openConnection();
                    setCookie(http);
                    http.setConnectTimeout(5000);// 设置连接超时
                    http.setRequestMethod("GET");// 设置请求方式
                    http.setRequestProperty("Accept", "*/*");// 设置接收的数据类型
                    http.setRequestProperty("Accept-Language", "zh-CN");
                    http.setRequestProperty("Referer", URL);//设置引用地址
                    http.setRequestProperty("Charset", "UTF-8");// 设置字符编码
                    http.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");// 设置浏览器
                    http.setRequestProperty("Connection", "Keep-Alive");// 设置连接的状态


                    // Defaults to the caller's file and is replaced only by an accepted
                    // Content-Disposition name.
                    file = fl;
                    String fileName = http.getHeaderField("Content-Disposition");
                    // Every space is removed, including spaces inside the name, so filename="my
                    // file.zip" becomes "myfile.zip".
                    if (fileName != null)  fileName = fileName.replace(" ", "");
                    if (!StringUtil.isNull(fileName)) {//取得文件名字Content-Disposition: attachment; filename="mysql-5.1.72-s1-win32.zip";
                        String s[] = fileName.split(";");
                        fileName = null;
                        for (String str : s) if (str.startsWith("filename")) {
                            fileName = URLDecoder.decode(str.substring(str.indexOf("=") + 1).replace("\"", ""));
                            break;
                        }
                        File target = fileName == null ? null : new File(fl.getParent(), fileName);
                        // The header name is used only if it resolves inside fl's folder. In that
                        // case fl itself is deleted.
                        if (target != null && isInDir(fl.getAbsoluteFile().getParentFile(), target)) {
                            file = target;
                            fl.delete();
                        }
                    }
                    long startPos = file.length();
                    long ad = http.getContentLength();
                    // 服务器时间与本地文件修改时间相同时视为已下载
                    if(http.getDate() != 0 && http.getDate() == file.lastModified() ){
                        http.disconnect();
                        // The finally block still runs, so the callback receives the existing file
                        // with 200.
                        return;
                    }else{
                        // Old content is removed because "rw" mode would otherwise overwrite in
                        // place and keep any longer tail.
                        if(startPos>0)
                            file.delete();
                    }
                    inStream = http.getInputStream();

                    // getContentLength is -1 when the length is unknown, and then no progress
                    // thread is started.
                    if (ad != -1) {
                        new Thread(){
                            @Override
                            public void run() {
                                try{
                                    while (true){
                                        Thread.sleep(2000);
                                        // 512000 of 1024000 bytes gives 50. Polling every two
                                        // seconds stops when the dialog is gone, at 100, or after
                                        // an error.
                                        int jindu=(int) (((float) file.length()) /ad * 100f);
                                        if(dialog==null||!dialog.isShowing())return;
                                        dialog.setHint("加载进度：" + jindu + "%");
                                        if(jindu>=100||!noError)
                                            break;
                                    }
                                }catch (Exception e){
                                    Log.e("Z","异常：" + e);
                                }
                            }
                        }.start();
                    }
                    byte[] buffer = new byte[1024];

                    output = new RandomAccessFile(file, "rw");
                    int offset = 0;
                    while ((offset = inStream.read(buffer)) != -1)
                        output.write(buffer, 0, offset);
                    // Stamping the file with the server's Date header lets the check above skip
                    // the next request when that header is unchanged.
                    file.setLastModified(http.getDate());
                } catch (Exception e) {
                    // Any exception, whatever the actual HTTP status, is reported as 404.
                    type=404;
                    Log.e("Z","异常：" + e);
                    noError = false;
                }finally {
                    // The callback runs on this worker thread before the URL is released and the
                    // streams are closed.
                    if(callback!=null)
                        callback.success(file, type);
                    synchronized (Dd.class) {
                        thread.remove(URL);
                    }
                    if(output!=null) {
                        try {
                            output.close();
                        } catch (Exception e) {

                        }
                    }
                    if(inStream!=null) {
                        try {
                            inStream.close();
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }.start();

    }
}
