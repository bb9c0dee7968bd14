/*
 * Lists tasks awaiting review, loading them through a two-step exchange with a remote service.
 * onCreate builds the pull-to-refresh list and its adapter, shows a progress dialog and sends a
 * login request. Replies come back to mHandler, where what 3 handles the login and what 1 handles
 * the task list. A successful login stores the token in tok and immediately requests the list;
 * refresh, load-more and item clicks all reuse that token. Each list reply replaces the whole
 * contents of data, and tapping a row opens TaskSignDetailsActivity with that task's ids and the
 * token.
 */
package app.task;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.task.bean.LoginBean;
import app.task.bean.SubProJsonBean;
import app.view.ImageViewPager;

import com.fn.BarterActivity;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.BaseRecyclerAdapter;
import com.jcodecraeer.xrecyclerview.BaseRecyclerHolder;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.List;

public class SubProActivity extends BarterActivity implements View.OnClickListener {
    private XRecyclerView Listview;
    private BaseRecyclerAdapter Adapter;
    /**
     * In this class, changed only by the what 1 branch of mHandler, which clears and refills this
     * same list object before notifying the adapter.
     */
    public List<SubProJsonBean.DataBean.ListBean> data = new ArrayList<>();
    /**
     * Null until a login reply with code 0 arrives; until then, any list request formats the text
     * "null" into its URL.
     */
    String tok;
    RecyclerView popOrderRe;
    String user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_progress_main);
        Window window = getWindow();
        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        TextView medi = findViewById(R.id.medi);
        medi.setText("待审核进度");
        TabLayout tabLayout = findViewById(R.id.main_tab);
        ViewPager viewPager = findViewById(R.id.main_viewpager);
        Button left = findViewById(R.id.left);
        Drawable img = this.getResources().getDrawable(R.drawable.selector_back);
        // 这一步必须要做,否则不会显示.
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        Listview = findViewById(R.id.listView);
        popOrderRe = (RecyclerView) findViewById(R.id.pop_order_re);
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        ImageViewPager imgp;
        // flag is set by its field initialiser when the activity is constructed. It is therefore
        // already non-null here, so the getCommonImgList.do template is the one used.
        imgp = new ImageViewPager(this, flag == null ? Global.mapUrl.get("getImgNewsList.do") : String.format(Global.mapUrl.get("getCommonImgList.do"), flag));
        // Width is the screen width and height is half of it; for example, a 1080 px wide screen
        // gives 1080 × 540.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(point.x, point.x / 2);
        TextView headView = new TextView(this);
        imgp.setLayoutParams(lp);
        Listview.addHeaderView(headView);
        Listview.setEmptyView(findViewById(R.id.hint_view));
        LinearLayoutManager Linear = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        Listview.setHasFixedSize(true);
        Listview.setLayoutManager(Linear);
        Listview.setRefreshProgressStyle(22);
        Listview.setLoadingMoreProgressStyle(7);
        Listview.setArrowImageView(R.drawable.xlistview_arrow0);
        Listview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh sends the same arguments as the first list request after login, so it
                // returns the list to that starting request.
                app.getString(String.format(Global.mapUrl.get("getQianshouAffairList"),
                        "0",
                        "8",
                        "13709",
                        "YR_TASK_INFO",
                        "5",
                        "1",
                        tok
                ), mHandler, 1);
            }

            // Load-more repeats the list request with the fifth argument raised to data.size() +
            // 5, for example 10 when 5 items are shown. The reply then replaces data as a whole
            // rather than being appended.
            @Override
            public void onLoadMore() {
                //加载更多
                app.getString(String.format(Global.mapUrl.get("getQianshouAffairList"),
                        "0",
                        "8",
                        "13709",
                        "YR_TASK_INFO",
                        "" + (data.size() + 5),
                        "1",
                        tok
                ), mHandler, 1);
            }
        });
        // Each row's tag is set to its item in convert, and this click listener reads it back to
        // build the details intent.
        Adapter = new BaseRecyclerAdapter<SubProJsonBean.DataBean.ListBean>(data, R.layout.task_progress_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // A missing or wrong tag makes this fail; the exception is printed and no
                    // screen opens.
                    SubProJsonBean.DataBean.ListBean x = (SubProJsonBean.DataBean.ListBean) v.getTag();
                    Intent intent = new Intent(SubProActivity.this, TaskSignDetailsActivity.class);
                    int Id = x.getId();
                    int formId = x.getFormId();
                    int memberId = x.getMemberId();
                    intent.putExtra("Id", Id);
                    intent.putExtra("formId", formId);
                    intent.putExtra("token", tok);
                    intent.putExtra("memberId", memberId);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, null) {
            @Override
            public void convert(BaseRecyclerHolder holder, SubProJsonBean.DataBean.ListBean item) {
                TextView title = (TextView) holder.getView(R.id.progress_subject);
                TextView no = (TextView) holder.getView(R.id.progress_no);
                TextView name = (TextView) holder.getView(R.id.progress_name);
                TextView content = (TextView) holder.getView(R.id.progress_content);
                TextView time = (TextView) holder.getView(R.id.progress_time);
                title.setText(item.getSubject());
                no.setText(item.getCode());
                name.setText(item.getManagersName());
                content.setText(item.getSubject());
                time.setText(item.getCreateTime());
                holder.itemView.setTag(item);
            }
        };
        Listview.setAdapter(Adapter);
        // The dialog stays up until mHandler receives a message, since every message cancels it
        // first.
        app.showProgress(this, "数据加载中..", false);
        // Login comes first because the list requests need the token it returns.
        app.getString(String.format(Global.mapUrl.get("zsyllogin"), "131101"), mHandler, 3);
    }

    String flag = "永荣广场";

    /**
     * Created with the no-argument Handler constructor while the activity is being constructed, so
     * it runs on that thread's looper. app.getString reports each reply to it with the given what
     * code.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            switch (msg.what) {
                case 1:
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        SubProJsonBean wni = new Gson().fromJson((String) msg.obj, SubProJsonBean.class);
                        // This service signals success with code 0; any other code leaves data
                        // unchanged.
                        if ("0".equals(wni.getCode() + "")) {
                            try {
                                data.clear();
                                data.addAll(wni.getData().getList());
                                Adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                            }
                        }
                    } catch (Exception e) {

                    } finally {
                        // Placed in finally so the pull-to-refresh indicator stops whether parsing
                        // succeeds, throws or returns another code.
                        Listview.refreshComplete();
                    }
                    break;
                case 3:
                    try {
                        LoginBean wni = new Gson().fromJson((String) msg.obj, LoginBean.class);
                        // The token is read after the code check, so a failed login shows its message.
                        if ("0".equals(wni.getCode() + "")) {
                            tok = wni.getData().getToken();
                            try {
                                app.getString(String.format(Global.mapUrl.get("getQianshouAffairList"),
                                        "0",
                                        "8",
                                        "13709",
                                        "YR_TASK_INFO",
                                        "5",
                                        "1",
                                        tok
                                ), mHandler, 1);
                            } catch (Exception e) {
                                Log.e("Z", "登录失败：" + msg.obj);
                            }
                        } else {
                            // The server's message explains the failed login. tok stays unset, so
                            // nothing further is requested.
                            Toast.makeText(SubProActivity.this, wni.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View V) {
        switch (V.getId()) {
            case R.id.left:
                finish();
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
        // Removes only this screen's posts (the banner's timer) from the shared app.handler;
        // other screens' posts stay.
        app.handler.removeCallbacksAndMessages(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
