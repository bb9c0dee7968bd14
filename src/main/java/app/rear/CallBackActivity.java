/*
 * Shows the reply thread for one maintenance form and lets the user post a new reply to it.
 * onCreate reads the token, form id and user id from the launching Intent; these fields fill both
 * the "getreplyList" query URL and the POST body. List responses come back through mHandler with
 * what 1, where Gson parses them and the shared data list is refilled for the adapter. The pass
 * button opens a text dialog, and LoginByPost sends the entered reply on a worker thread. On HTTP
 * 200 it reloads the list the same way, and it reports the outcome with toasts through showToas.
 */
package app.rear;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import app.rear.bean.CallBackJsonBean;
import app.view.ImageViewPager;

import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.YDialog;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.BaseRecyclerAdapter;
import com.jcodecraeer.xrecyclerview.BaseRecyclerHolder;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.yr.R;

import constant.Global;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import widget.DaibanDialog6;

public class CallBackActivity extends BarterActivity implements View.OnClickListener {
    private Button btn_ok;
    private RatingBar rb_normal, rb_normal2, rb_normal3;
    private String userId;
    private int mId;
    private int formId;
    private int sendid;
    private String mToken;
    private String mUserId;
    private TextView tv_num, tv_sqr;
    private String Sqrcode;
    private String Sqrname;
    YDialog dialog;
    String title = "";
    /**
     * Sent as formApp in both the list query and the POST body; onCreate sets it to the same value
     * again.
     */
    private String formApp = "MAINTAIN_VISIT";
    private String Ismaintain = "是";
    String flag = "永荣广场";
    int page = 1;
    int limit = 10;
    private BaseRecyclerAdapter Adapter;
    /**
     * This is the same list object the adapter holds, so the handler clears and refills it in
     * place and never replaces it.
     */
    public List<CallBackJsonBean.DataBean.ListBean> data = new ArrayList<CallBackJsonBean.DataBean.ListBean>();
    private XRecyclerView Listview;

    RecyclerView popOrderRe;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_call_activity);
        TextView medi = (TextView) findViewById(R.id.medi);
        medi.setText("回复");
        Button left = (Button) findViewById(R.id.left);
        mToken = getIntent().getStringExtra("token");
        // When the "id" extra is absent this falls back to 0. mId is sent as formId in the list
        // query and the save POST, and as id in the finish POST.
        mId = getIntent().getIntExtra("id", 0);
        formId = getIntent().getIntExtra("formid", 0);
        sendid = getIntent().getIntExtra("sendid", 0);
        userId = getIntent().getStringExtra("userId");
        formApp = "MAINTAIN_VISIT";
        btn_ok = (Button) findViewById(R.id.pass);
        btn_ok.setOnClickListener(this);
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        Button button = (Button) findViewById(R.id.right2);
        Listview=(XRecyclerView)findViewById(R.id.listView);
        popOrderRe = (RecyclerView) findViewById(R.id.pop_order_re);
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        ImageViewPager imgp = new ImageViewPager(this, flag == null ? Global.mapUrl.get("getImgNewsList.do") : String.format(Global.mapUrl.get("getCommonImgList.do"), flag));
        // The pager is as wide as the screen and half as tall, e.g. a 1080 px wide display gives
        // 1080x540.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(point.x, point.x / 2);
        TextView headView = new TextView(this);
        imgp.setLayoutParams(lp);
        Listview.addHeaderView(headView);
        // This view shows while the adapter has no items, e.g. before the first response or after
        // an empty list.
        Listview.setEmptyView(findViewById(R.id.hint_view));
        LinearLayoutManager Linear = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        Listview.setHasFixedSize(true);
        Listview.setLayoutManager(Linear);
        Listview.setRefreshProgressStyle(22);
        Listview.setLoadingMoreProgressStyle(7);
        Listview.setArrowImageView(R.drawable.xlistview_arrow0);
        // Refresh and load-more request the same URL with no page argument. Both go to what 1,
        // which clears and refills data, so load-more replaces the list rather than appending to
        // it.
        Listview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                app.getString(String.format(Global.mapUrl.get("getreplyList"), userId, mId, formApp, mToken), mHandler, 1);
            }

            @Override
            public void onLoadMore() {
                app.getString(String.format(Global.mapUrl.get("getreplyList"), userId, mId, formApp, mToken), mHandler, 1);
            }
        });
        // Binds each reply's real name, content and creation time into repair_call_item. It stores
        // the bean as the row's tag so a click handler could read it back.
        Adapter = new BaseRecyclerAdapter<CallBackJsonBean.DataBean.ListBean>(data, R.layout.repair_call_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, null) {
            @Override
            public void convert(BaseRecyclerHolder holder, CallBackJsonBean.DataBean.ListBean item) {
                TextView name = (TextView) holder.getView(R.id.tv_call_name);
                TextView content = (TextView) holder.getView(R.id.tv_content);
                TextView time = (TextView) holder.getView(R.id.tv_time);
                name.setText(item.getRealName());
                content.setText(item.getContent());
                time.setText(item.getCreateTime());
                holder.itemView.setTag(item);
            }
        };
        Listview.setAdapter(Adapter);
        // This dialog is cancelled in mHandler once a response arrives, whether it succeeded or
        // not.
        app.showProgress(this, "数据加载中..", false);
        app.getString(String.format(Global.mapUrl.get("getreplyList"), userId, mId, formApp, mToken), mHandler, 1);
    }

    @Override
    public void onClick(View V) {
        switch (V.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.pass:
                showDialog();
                break;

        }
    }

    private void showDialog() {
        // The dialog hands back the typed keyword, which is trimmed into title. The POST runs on a
        // new thread because HttpURLConnection I/O on the Android main thread throws
        // NetworkOnMainThreadException.
        DaibanDialog6.newInstance(this).setLeftOnClick(keyword -> {
            title = keyword.trim();
            new Thread(new Runnable() {
                public void run() {
                    LoginByPost(title);
                }
            }).start();
        }).show();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may touch views directly.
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
                        CallBackJsonBean wni = new Gson().fromJson((String) msg.obj, CallBackJsonBean.class);
                        // Appending "" turns the code into text whatever its type, so a numeric 0
                        // or a string "0" both match, while a missing code becomes "null" and is
                        // skipped.
                        if ("0".equals(wni.getCode() + "")) {
                            try {
                                CallBackActivity.this.data.clear();
                                // clear() runs before the list is read, so a null data or list
                                // throws here and leaves data emptied without a notify. The raw
                                // response is then logged.
                                CallBackActivity.this.data.addAll(wni.getData().getList());
                                Adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        // Runs even when JSON parsing throws, so the refresh and load-more
                        // spinners always stop. For what 2 only the refresh spinner is stopped.
                        CallBackActivity.this.Listview.refreshComplete();
                        CallBackActivity.this.Listview.loadMoreComplete();
                    }


                    break;
                case 2:
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        CallBackJsonBean wni = new Gson().fromJson((String) msg.obj, CallBackJsonBean.class);
                        if ("0".equals(wni.getCode() + "")) {
                            try {
                                CallBackActivity.this.data.clear();
                                CallBackActivity.this.data.addAll(wni.getData().getList());
                                Adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        CallBackActivity.this.Listview.refreshComplete();
                    }


                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Removes callbacks and messages on the shared application handler that were queued with
        // this activity as their token.
        FNApplication.handler.removeCallbacksAndMessages(this);

    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * Builds a new YDialog each call and keeps it in dialog; isCloce is passed to setCancel.
     */
    public void showProgress(String hint, boolean isCloce) {
        dialog = new YDialog(this);
        dialog.setHint(hint);
        dialog.setCancel(isCloce, null);
        dialog.show();
    }


    /**
     * Sends one reply as a form-encoded POST to the maintainreply/save endpoint and is called only
     * from the worker thread started in showDialog. Only the reply text is URL-encoded as UTF-8,
     * e.g. "ok now" is sent as content=ok+now. userId, mId, formApp and mToken go in unchanged.
     */
    public void LoginByPost(String title) {//利用post形式提交数据

        HttpURLConnection conn = null;
        try {


            String path = Global.RWIP2 + "/api/maintainreply/save?";
            URL url = new URL(path);

            conn = (HttpURLConnection) url.openConnection();
            //设置请求方式

            conn.setRequestMethod("POST");

            // 2、伪装成浏览器请求
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            // 3.设置请求的类型
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String data = "createUser=" + userId + "&formId=" + mId + "&formApp=" + formApp + "&content=" + URLEncoder.encode(title, "UTF-8") + "&token=" + mToken;
            // 4.设置连接超时与响应超时
            conn.setConnectTimeout(5000);
            // A connect or read taking over 5 seconds throws, which ends in the catch block and
            // the failure toast.
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);//允许输出
            OutputStream os = conn.getOutputStream();
            os.write(data.getBytes());
            os.close();


            // This call completes the request and blocks until the status line is read.
            int code = conn.getResponseCode();
            if (code == 200) {

                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024];
                int len = 0;
                // Reads the body in 1024-byte chunks until read returns -1, so the whole response
                // is drained before the stream is closed.
                while ((len = is.read(buffer)) != -1) {

                    bos.write(buffer, 0, len);

                }
                String result = new String(bos.toByteArray());

                showToas("提交成功");

                is.close();
                // Re-requests the list through mHandler with what 1, so the new reply shows once
                // the response is parsed.
                app.getString(String.format(Global.mapUrl.get("getreplyList"), userId, mId, formApp, mToken), mHandler, 1);
                if (app.mDialog != null && app.mDialog.isShowing()) {
                    app.mDialog.cancel();
                }
            } else {

                // Any status other than 200, e.g. 500, is only reported in a toast with that code,
                // and the list is not reloaded.
                showToas("请求失败，失败原因: " + code);

            }

        } catch (Exception e) {

            e.printStackTrace();
            showToas("提交失败，请检查网络");

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    /**
     * Marks the affair finished by POSTing id and isFinish=1 to maintainaffair/updateFinish, then
     * closes the activity on HTTP 200. It does blocking network I/O, so it must run off the main
     * thread.
     */
    public void LoginByPost2() {//利用post形式提交数据

        HttpURLConnection conn = null;
        try {


            String path = Global.RWIP2 + "/api/maintainaffair/updateFinish?";
            URL url = new URL(path);

            conn = (HttpURLConnection) url.openConnection();
            //设置请求方式

            conn.setRequestMethod("POST");

            // 2、伪装成浏览器请求
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            // 3.设置请求的类型
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String data = "id=" + mId + "&isFinish=1" + "&token=" + mToken;
            // data.length() counts characters, which matches the byte count here only because
            // every value in this body is ASCII.
            conn.setRequestProperty("Content-Length", data.length() + "");
            // 4.设置连接超时与响应超时
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);//允许输出
            OutputStream os = conn.getOutputStream();
            os.write(data.getBytes());
            os.close();


            int code = conn.getResponseCode();
            if (code == 200) {

                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024];
                int len = 0;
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

            // Unlike LoginByPost, a network failure here is only printed and no toast is shown.
            e.printStackTrace();

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    public void showToas(final String img) {

        // Posting to the application handler lets worker threads such as the POST threads request
        // a toast without creating it on their own thread.
        FNApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CallBackActivity.this, img, Toast.LENGTH_SHORT).show();
            }
        });


    }


}
