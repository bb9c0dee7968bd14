/*
 * Shows a saved maintenance evaluation as three star ratings and re-submits it on OK. onCreate
 * requests the existing evaluation for formId, and mHandler fills the rating bars and the finished
 * label from the first record. Tapping OK starts one worker thread that posts the ratings to the
 * save endpoint and records the outcome in saveOk. A second thread waits for it and, only if the
 * save succeeded, posts the finish status and closes the screen. Worker threads report through
 * showToas instead of touching views directly.
 */
package app.rear;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import app.rear.bean.VisitJsonBean;

import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.YDialog;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 发送评价
 */
public class SendRemarkActivity extends BarterActivity implements View.OnClickListener{

    private TextView medi;
    private Button left;
    private Button right;

    private TextView tv_num;
    private TextView tv_sqr;
    private Button btn_ok;
    YDialog dialog;
    private String mToken;
    private String mUserId;
    private String Sqrname;
    private String Sqrcode;
	private int mId;
	private int formId;
    private RatingBar rb_normal;
    private RatingBar rb_normal2;
    private RatingBar rb_normal3;
    private String normal ;
    private String normal2 ;
    private String normal3;
    private  String Ismaintain="是";
    private int visitId;
    /**
     * Written by the save thread and read by the follow-up thread after join. It is reset to false
     * at the start of each save and becomes true only after a 200 response body has been read in
     * full.
     */
    private volatile boolean saveOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_remark_activity2);

        medi = (TextView) findViewById(R.id.medi);
        medi.setText("维护评价");
        left = (Button) findViewById(R.id.left);

        mToken = getIntent().getStringExtra("token");
        // Missing int extras default to 0. formId keys both the lookup in onCreate and the save
        // form sent by LoginByPost.
        mId = getIntent().getIntExtra("id", 0);
        formId = getIntent().getIntExtra("formid", 0);
        Sqrname = getIntent().getStringExtra("name");
        Sqrcode = getIntent().getStringExtra("Sqrcode");
        Ismaintain=getIntent().getStringExtra("ismaintain");
        visitId= getIntent().getIntExtra("visitId", 0);
        tv_num = (TextView) findViewById(R.id.tv_num);
        //评价人
        tv_sqr = (TextView) findViewById(R.id.tv_sqr);
        tv_sqr.setText("评价人："+Global.userInfo.getName());
        btn_ok = (Button) findViewById(R.id.ok);
        btn_ok.setOnClickListener(this);

        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        right = (Button) findViewById(R.id.right2);
         rb_normal = (RatingBar) findViewById(R.id.ratingBar); // 普通RatingBar
        rb_normal2 = (RatingBar) findViewById(R.id.ratingBar2); // 普通RatingBar
        rb_normal3 = (RatingBar) findViewById(R.id.ratingBar3); // 普通RatingBar
        // The template from Global.mapUrl is filled with formId and then the token, in that order.
        // The response comes back to mHandler as message 1.
        String	url = String.format(Global.mapUrl.get("getElalvuateInfo"),formId, mToken );
        app.getString(url, mHandler, 1);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.ok:
                // LoginByPost does blocking network I/O, so it must run off the UI thread; Android
                // rejects network calls on the main thread.
                final Thread saveThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LoginByPost();
                    }
                });
                saveThread.start();
                // 保存成功后再提交完成状态
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            saveThread.join();
                            if (saveOk) {
                                LoginByPost2();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FNApplication.handler.removeCallbacksAndMessages(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Each call builds a new YDialog and overwrites the dialog field; isCloce is passed straight
     * to setCancel.
     */
    public void showProgress(String hint, boolean isCloce) {

        dialog = new YDialog(this);
        dialog.setHint(hint);
        dialog.setCancel(isCloce, null);
        dialog.show();

    }
    /**
     * Posts the three ratings as a form and reports the result only through saveOk and toasts.
     * Each rating is cast to int, which drops half stars. isFinish is always sent as 1.
     */
    public void LoginByPost() {
        saveOk = false;
        HttpURLConnection conn = null;
        try {

            //上传的服务器的路径
            String path = Global.RWIP3 + "/api/maintainevaluate/save?";
            URL url = new URL(path);
            conn = (HttpURLConnection) url
                    .openConnection();
            //设置请求的方式：
            conn.setRequestMethod("POST");
            conn.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // For example, ratings of 4.0, 3.5 and 5.0 produce timeliness=4&attitude=3&result=5.
            // The values are not URL-encoded, so token and user code are sent as they are.
            String data = "visitId="+formId+"&timeliness=" + (int) rb_normal.getRating() + "&attitude=" + (int) rb_normal2.getRating() + "&result=" + (int) rb_normal3.getRating() +"&isFinish=1"+"&createUser="+Global.userInfo.getCode()+"&token="+mToken;
            conn.setRequestProperty("Content-Length", data.length() + "");//下面对应数据流
            conn.setConnectTimeout(5000);//请求超时
            conn.setReadTimeout(5000);//读取超时
            //把上传的参数添加到了这个post对象里面去了 作为一个数据流，随请求参数一起上传
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(data.getBytes());
            os.close();
            // getResponseCode sends the request and waits for the status, with the 5-second
            // timeouts applying. Only 200 counts as success; any other code, including other 2xx
            // codes, is reported as a failure.
            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                // Success is decided by the status code alone; the body text is not examined.
                String result = new String(bos.toByteArray());
                showToas("请求成功");
                is.close();
                if (app.mDialog != null && app.mDialog.isShowing()) {
                    app.mDialog.cancel();
                }
                // This is reached only after the whole body was read without error, so a failure
                // partway through the read leaves saveOk false.
                saveOk = true;

            } else {
                showToas("请求失败，失败原因: " + code);
            }


        } catch (Exception e) {
            e.printStackTrace();
            showToas("请求失败");
        } finally {
            // Running this in finally releases the connection on success, on error status and on
            // exception alike.
            if (conn != null) {
                conn.disconnect();
            }
        }

    }
    /**
     * Marks the record identified by mId as finished. It is only called after a successful save.
     * On 200 it closes the activity. On any other outcome the screen stays open, and tapping OK
     * again repeats both the save and this request.
     */
    public void LoginByPost2() {
        HttpURLConnection conn = null;
        try {

            //上传的服务器的路径
            String path = Global.RWIP3 + "/api/maintainaffair/updateFinish?";
            URL url = new URL(path);
            conn = (HttpURLConnection) url
                    .openConnection();
            //设置请求的方式：
            conn.setRequestMethod("POST");
            conn.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            String data = "id="+mId+"&isFinish=1&token="+mToken;
            conn.setRequestProperty("Content-Length", data.length() + "");//下面对应数据流
            conn.setConnectTimeout(5000);//请求超时
            conn.setReadTimeout(5000);//读取超时
            //把上传的参数添加到了这个post对象里面去了 作为一个数据流，随请求参数一起上传
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(data.getBytes());
            os.close();
            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                String result = new String(bos.toByteArray());
                showToas("请求成功");
                is.close();
                if (app.mDialog != null && app.mDialog.isShowing()) {
                    app.mDialog.cancel();
                }
                finish();
            } else {
                showToas("请求失败，失败原因: " + code);
            }


        } catch (Exception e) {
            e.printStackTrace();
            showToas("请求失败");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

    }
    /**
     * Worker threads call this; posting the Runnable to the application-wide handler keeps Toast
     * creation off the calling thread.
     */
    public void showToas(final String message) {
        FNApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SendRemarkActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Created as a field initializer, so it is bound to the looper of the thread that constructs
     * the activity. Message 1 carries the JSON string from the evaluation lookup.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            switch (msg.what) {

                case 1:
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {

                        Gson gson = new Gson();

                        // Only the first record is used. An empty list or missing data throws, and
                        // the exception is swallowed, leaving the bars at their layout defaults.
                        VisitJsonBean bean = gson.fromJson((String)msg.obj , VisitJsonBean.class);
                        rb_normal.setRating(bean.getData().getList().get(0).getTimeliness());
                        rb_normal2.setRating(bean.getData().getList().get(0).getAttitude());
                        rb_normal3.setRating(bean.getData().getList().get(0).getResult());
                        // The mapping is inverted relative to the name: isFinish 0 shows "是" and
                        // any other value, for example 1, shows "否".
                        if (bean.getData().getList().get(0).getIsFinish() == 0) {
                            tv_num.setText("是");
                        } else {
                            tv_num.setText("否");
                        }
                    }catch (Exception e){

                    }

                    break;
                default:
                    break;
            }
        };

    };
}
