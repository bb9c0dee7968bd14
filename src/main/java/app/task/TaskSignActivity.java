/*
 * Shows a pull-to-refresh list of tasks awaiting sign-off and opens a detail screen for a tapped
 * row. The userId and token come from the launching intent and are put into one list-request URL
 * template. The same request is sent from onCreate, onResume and pull-to-refresh, and load-more
 * sends it with a larger count. Every reply comes back to mHandler as message 1, where it is
 * parsed with Gson and replaces the contents of data, the list the adapter was built on. Each
 * bound row keeps its item as the view tag, and MyClikListener reads that tag to build the intent
 * for TaskSignDetailsActivity.
 */
package app.task;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.task.bean.LoginBean;
import app.task.bean.QianZJsonBean;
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

public class TaskSignActivity extends BarterActivity implements View.OnClickListener {

    private XRecyclerView Listview;
    private BaseRecyclerAdapter Adapter;
    /**
     * The adapter is built on this list, and mHandler clears and refills it on each successful
     * reply before notifying the adapter.
     */
    public List<QianZJsonBean.DataBean.ListBean> data = new ArrayList();
    RecyclerView popOrderRe;
    String flag = "永荣广场";
    String tok;
    String user;
    private  String userId;
    private  String mToken;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_progress_main3);
        // 加载头部title
        TextView title = (TextView) findViewById(R.id.medi);
        title.setText("待签收");
        // Both extras are read once here and are reused in every list request and in the intent
        // for the detail screen.
        mToken=getIntent().getStringExtra("token");
		userId=getIntent().getStringExtra("userId");
        TabLayout tablayout = (TabLayout) findViewById(R.id.main_tab);
        ViewPager pagerView = (ViewPager) findViewById(R.id.main_viewpager);

        final Button back = (Button) findViewById(R.id.left);

        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        // setCompoundDrawables draws a drawable only if its bounds are set, so the back icon is
        // sized here to 48 by 20 dp converted to pixels.
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        back.setCompoundDrawables(img, null, null, null);

        Listview = (XRecyclerView) findViewById(R.id.listView);
        popOrderRe = (RecyclerView) findViewById(R.id.pop_order_re);
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        ImageViewPager imgp = new ImageViewPager(this, flag == null ? Global.mapUrl.get("getImgNewsList.do") : String.format(Global.mapUrl.get("getCommonImgList.do"), flag));
        // The banner is as wide as the screen and half as tall, so a 1080 px wide display gives
        // 1080 by 540.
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
                // Refresh sends the same request as the first load, with "5" in the fifth
                // argument.
                app.getString(String.format(Global.mapUrl.get("getQianshouAffairList"), "0", "8", userId, "YR_TASK_INFO", "5", "1", mToken), mHandler, 1);

            }

            @Override
            public void onLoadMore() {
                // The fifth argument grows with the loaded rows, so with 10 rows shown the request
                // asks for "15".
                app.getString(String.format(Global.mapUrl.get("getQianshouAffairList"), "0", "8", userId, "YR_TASK_INFO", "" + (data.size() + 5), "1", mToken), mHandler, 1);

            }
        });

        Adapter = new BaseRecyclerAdapter<QianZJsonBean.DataBean.ListBean>(data, R.layout.task_progress_item, new MyClikListener(), null) {
            @Override
            public void convert(BaseRecyclerHolder holder, final QianZJsonBean.DataBean.ListBean item) {
                TextView subject = (TextView) holder.getView(R.id.progress_subject);
                TextView no = (TextView) holder.getView(R.id.progress_no);
                TextView name = (TextView) holder.getView(R.id.progress_name);
                TextView content = (TextView) holder.getView(R.id.progress_content);
                TextView time = (TextView) holder.getView(R.id.progress_time);

                // The title line is built as "[ corp ] subject", and the subject is shown again on
                // its own in the content field.
                subject.setText("[ " + item.getCorpName() + " ] " + item.getSubject());
                no.setText(item.getCode());
                name.setText(item.getMembeName());
                content.setText(item.getSubject());
                time.setText(item.getCreateTime());
                // MyClikListener later reads this tag back, so every row must keep its bound item
                // here.
                holder.itemView.setTag(item);

            }
        };

        Listview.setAdapter(Adapter);
        app.getString(String.format(Global.mapUrl.get("getQianshouAffairList"), "0", "8", userId, "YR_TASK_INFO", "5", "1", mToken), mHandler, 1);


    }


    @Override
    public void onClick(View V) {
        // Only the R.id.left id finishes the screen, and clicks on any other id do nothing.
        switch (V.getId()) {
            case R.id.left:
                TaskSignActivity.this.finish();
                break;
        }
    }

    class MyClikListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A view without a ListBean tag makes the cast or the getters throw, and the catch
            // then only prints the stack trace, so the click does nothing.
            try {
                QianZJsonBean.DataBean.ListBean x = (QianZJsonBean.DataBean.ListBean) v.getTag();
                Intent intent = new Intent(TaskSignActivity.this, TaskSignDetailsActivity.class);
                int Id = x.getId();
                int formId = x.getFormId();
                int memberId = x.getMemberId();
                intent.putExtra("Id", Id);
                intent.putExtra("formId", formId);
                // The detail screen gets the token from the intent, not a token later stored in
                // tok.
                intent.putExtra("token",mToken);
				intent.putExtra("memberId",memberId);
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The shared progress dialog is cancelled before any message is handled, whatever its
            // what value.
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            switch (msg.what) {
                case 1:

                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        QianZJsonBean wni = new Gson().fromJson((String) msg.obj, QianZJsonBean.class);
                        // Appending "" turns the code into a string, so the comparison with "0"
                        // works whatever type getCode returns. Any other code leaves the list as
                        // it was.
                        if ("0".equals(wni.getCode() + "")) {
                            try {
                                // Load more asks again from the top for five rows more, so each
                                // reply replaces the whole list instead of appending to it.
                                data.clear();
                                data.addAll(wni.getData().getList());
                                Adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Z", "刷新异常：" + msg.obj);
                        Toast.makeText(TaskSignActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    } finally {
                        // The finally block stops the refresh or load-more indicator even when
                        // parsing fails or the code is not "0".
                        Listview.refreshComplete();
                    }

                    break;

                // A login reply stores its token in tok and asks for the list again using tok in
                // place of mToken. A non-zero code shows the server's message, and a parse failure
                // is swallowed with no message.
                case 3:

                    try {

                        LoginBean wni = new Gson().fromJson((String) msg.obj, LoginBean.class);
                        if ("0".equals(wni.getCode() + "")) {
                            try {
                                tok = wni.getData().getToken();

                                app.getString(String.format(Global.mapUrl.get("getQianshouAffairList"), "0", "8", userId, "YR_TASK_INFO", "5", "1", tok), mHandler, 1);
                            } catch (Exception e) {
                                // the login response carries the token, so it is not logged
                                Log.e("Z", "登录失败");
                            }
                        } else {
                            Toast.makeText(TaskSignActivity.this, wni.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {

                    } finally {

                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // The list reloads each time the screen comes back to the front, for example on return
        // from the detail screen.
        app.getString(String.format(Global.mapUrl.get("getQianshouAffairList"), "0", "8", userId, "YR_TASK_INFO", "5", "1",mToken), mHandler, 1);

    }

    @Override
    protected void onDestroy() {
        // Removing the queued messages keeps handleMessage from running on this screen's views
        // once it is destroyed.
        super.onDestroy();
        // Clears every pending callback and message on this screen's mHandler.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        // onStop adds nothing beyond the superclass behaviour.
        super.onStop();
    }
}
