/*
 * Shows the overdue tasks ("已逾期") as a flat paged list with pull-to-refresh and load-more, reusing
 * the task_yja layout. onCreate wires the refresh listeners and the adapter, then sends the first
 * "getOverdue" request. Every request passes mHandler and 1. handleMessage case 1 parses YYQBean
 * replies, replacing the rows on page 1 and appending them otherwise. The page and limit fields
 * carry the paging state between the listeners and the handler. A tap on a row opens the
 * past-progress details with its id, token and finish rate.
 */
package app.task;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.in.LocationService;
import app.outdoor.DropMenuOrderAdapter;
import app.outdoor.OutDoorAreaBean;
import app.task.bean.AttentionJsonBean;
import app.task.bean.YYQBean;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.fn.BarterActivity;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.BaseRecyclerAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.List;

public class TaskYYQActivity extends BarterActivity implements View.OnClickListener
{
    private BaseRecyclerAdapter Adapter;
    private XRecyclerView Listview;
    LinearLayout popwindowOrderActivity;
    private DropMenuOrderAdapter mContentOrderAdapter;
    View mDropMaskV;
    RecyclerView popOrderRe;
    SmartRefreshLayout untreatedListSrl;
    private CommonRecyclerAdapter<YYQBean.DataBean.ListBean> mCounselorOrderAdapter;
    Button left2;
    String flag;
    private int startno = 1;
    /**
     * startno and endno are read only by the first request, as page 1 and limit 10, matching the
     * starting page and limit.
     */
    private int endno = 10;
    public List<AttentionJsonBean.DataBean.ListBean> data = new ArrayList<>();
    public List<OutDoorAreaBean.DataBean> data2 = new ArrayList<>();
    String user = "180434";
    String test;
    private LocationService locationService;
    EditText aa;
    String bb;
    int limit=10;
    /**
     * Paging state sent with each request. Refresh resets page to 1, load-more moves it forward,
     * and a reply whose code is not 0 moves it back.
     */
    int page=1;
    String tok;
    String userId;
    CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as the closed-tasks screen; only the title text differs.
        setContentView(R.layout.task_yja);
        flag = "示例商场";
        ((TextView) findViewById(R.id.medi)).setText("已逾期");
        Button left = (Button) findViewById(R.id.left);
        tok = getIntent().getStringExtra("token");
        userId = getIntent().getStringExtra("userId");
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        Button right = (Button) findViewById(R.id.right2);
        untreatedListSrl = findViewById(R.id.untreated_list_srl);
        untreatedListSrl.setOnRefreshListener(refreshLayout -> {
            page = 1;
            limit = 10;
            // The "getOverdue" template is filled in this order: user id, an empty string, limit,
            // page, token. Resetting page to 1 makes the handler clear the old rows.
            app.getString(String.format(Global.mapUrl.get("getOverdue"), userId,"",limit,page,tok), mHandler, 1);
        });
        untreatedListSrl.setOnLoadMoreListener(refreshLayout -> {
            // page moves forward before the request. If the reply parses but its code is not 0,
            // the handler moves it back, so that page is asked for again on the next load-more.
            page += 1;
            limit = 10;
            app.getString(String.format(Global.mapUrl.get("getOverdue"), userId,"",limit,page,tok), mHandler, 1);
        });
        popOrderRe = findViewById(R.id.messageListView);
        popOrderRe.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mCounselorOrderAdapter = new CommonRecyclerAdapter<YYQBean.DataBean.ListBean>(TaskYYQActivity.this, R.layout.task_yyq_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, YYQBean.DataBean.ListBean item, int position) {
                // The corp name goes in brackets before the subject. The creation time is joined
                // to "" so that a non-string value still displays.
                helper.setText(R.id.progress_subject,"[ "+item.getCorpName()+" ] " + item.getSubject());
                helper.setText(R.id.progress_no,item.getCode());
                helper.setText(R.id.progress_name,item.getManagersName());
                helper.setText(R.id.progress_content,item.getContent());
                helper.setText(R.id.progress_time,""+item.getCreateTime());
            }

        };
        // The details screen gets this row's id, the token and its finish rate. No user id is
        // passed.
        mCounselorOrderAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Intent intent = new Intent(TaskYYQActivity.this, TaskInPastProgressDetailsActivity.class);
                YYQBean.DataBean.ListBean inProItemBean = mCounselorOrderAdapter.getItem(position);
                int Id = inProItemBean.getId();
                inProItemBean.getManagers();
                intent.putExtra("id", Id);
                intent.putExtra("token", tok);
                intent.putExtra("Finish",""+inProItemBean.getFinishRate());
                startActivity(intent);
            }
        });

        popOrderRe.setAdapter(mCounselorOrderAdapter);

        // The progress dialog stays up until handleMessage cancels it when the first reply
        // arrives.
        app.showProgress(this, "数据加载中..", false);
            app.getString(String.format(Global.mapUrl.get("getOverdue"), userId,"",endno,startno,tok), mHandler, 1);
    }

    @Override
    public void onClick (View V){
        switch (V.getId()) {
            case R.id.left:
                finish();
                break;
        }
    }


    /**
     * Built without a Looper, the Handler binds to the main thread that creates the activity, so
     * its view updates run there.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cancelling the dialog before the switch closes it for every message, whether the
            // reply succeeds or fails.
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            switch (msg.what) {
                case 1:
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        YYQBean wni = new Gson().fromJson((String) msg.obj, YYQBean.class);
                        // Only code 0, as number or string, updates the list. Other codes leave
                        // the rows as they were, end the refresh or load-more and step page back.
                        if ("0".equals("" + wni.getCode())) {
                            try {

                                // A null or empty list marks load-more as having no more data. On
                                // page 1 the old rows are still cleared, leaving an empty list.
                                if (wni.getData().getList() == null || wni.getData().getList().size() <= 0) {
                                    untreatedListSrl.finishLoadMoreWithNoMoreData();
                                }
                                // Only page 1 replaces the rows; later pages append to them.
                                if (page == 1) {
                                    mCounselorOrderAdapter.getData().clear();
                                    mCounselorOrderAdapter.notifyDataSetChanged();
                                }
                                if (wni.getData().getList() != null) {
                                    mCounselorOrderAdapter.addAll(wni.getData().getList());
                                }
                                mCounselorOrderAdapter.notifyDataSetChanged();
                                if (untreatedListSrl != null) {
                                    untreatedListSrl.finishLoadMore();
                                    untreatedListSrl.finishRefresh();
                                }

                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                            }
                        } else {
                            // A code other than 0 leaves the rows as they are. It moves page back
                            // without going below 1 and stops both indicators.
                            if (page > 1) {
                                page -= 1;
                            }
                            if (untreatedListSrl != null) {
                                untreatedListSrl.finishLoadMore();
                                untreatedListSrl.finishRefresh();
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure shows a short toast and stops the indicators, but page
                        // stays where it is. If load-more for page 3 fails this way, the next
                        // load-more asks for page 4.
                        Log.e("Z", "刷新异常：" + msg.obj);
                        Toast.makeText(TaskYYQActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                        if (untreatedListSrl != null) {
                            untreatedListSrl.finishLoadMore();
                            untreatedListSrl.finishRefresh();
                        }
                    }
                    break;

                case 2:
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        AttentionJsonBean wni = new Gson().fromJson((String) msg.obj, AttentionJsonBean.class);
                        if ("0".equals("" + wni.getCode())) {
                            try {
                                data.addAll(wni.getData().getList());
                                Adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                            }
                        }
                    } catch (Exception e) {

                    } finally {
                        Listview.refreshComplete();
                    }
                    break;

                default:
                    ;
            }

        }
    };
    protected void onResume() {
        super.onResume();
    }
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null); //退出时移除本页 handler 的全部回调和消息
    }

    protected void onStop() {
        super.onStop();
    }
}
