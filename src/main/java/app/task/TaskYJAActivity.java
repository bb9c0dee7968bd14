/*
 * Shows the closed supervision tasks ("已结案") as a paged list with pull-to-refresh and load-more,
 * and each row nests its child tasks in an inner list. onCreate wires the refresh layout and both
 * adapters, then sends the first request for page 1 with 10 rows. Every request passes mHandler
 * and 1, and handleMessage case 1 parses the reply as InProJsonBean. On page 1 it replaces the
 * rows; on later pages it appends them. The page and limit fields are shared by the two listeners,
 * the handler and onListFailed. Taps on a row or a child open a details screen, passing the id,
 * token and finish rate as extras.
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

import app.in.LocationService;
import app.outdoor.DropMenuOrderAdapter;
import app.outdoor.OutDoorAreaBean;
import app.task.bean.AttentionJsonBean;
import app.task.bean.InChildrenBean;
import app.task.bean.InProJsonBean;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.BaseRecyclerAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.List;

public class TaskYJAActivity extends BarterActivity implements View.OnClickListener
{
    private BaseRecyclerAdapter Adapter;
    private XRecyclerView Listview;
    LinearLayout popwindowOrderActivity;
    private DropMenuOrderAdapter mContentOrderAdapter;
    View mDropMaskV;
    RecyclerView popOrderRe;
    SmartRefreshLayout untreatedListSrl;
    private CommonRecyclerAdapter<InProJsonBean.DataBean.ListBean> mCounselorOrderAdapter;
    Button left2;
    String flag;
    /**
     * startno and endno are read only by the first request in onCreate, as page 1 and limit 10,
     * which match the starting values of page and limit.
     */
    private int startno = 1;
    private int endno = 10;
    public List<AttentionJsonBean.DataBean.ListBean> data = new ArrayList<>();
    public List<OutDoorAreaBean.DataBean> data2 = new ArrayList<>();
    String user = "180434";
    String test;
    private LocationService locationService;
    EditText aa;
    String bb;
    /**
     * Paging state sent with every list request. Refresh resets page to 1, load-more moves it
     * forward, and onListFailed takes the forward step back.
     */
    int limit=10;
    int page=1;
    String tok;
    String userId;
    CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_yja);
        flag = "示例商场";
        ((TextView) findViewById(R.id.medi)).setText("已结案");
        Button left = (Button) findViewById(R.id.left);
        // The token and user id from the launching intent go into every request URL and are passed
        // on to the details screens.
        tok = getIntent().getStringExtra("token");
        userId = getIntent().getStringExtra("userId");
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        // setCompoundDrawables draws a drawable at the bounds it already has, so explicit bounds
        // are needed here: 48 by 20 units, each converted through app.dip2px.
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        Button right = (Button) findViewById(R.id.right2);
        untreatedListSrl = findViewById(R.id.untreated_list_srl);
        // Refresh starts again from page 1 so that handleMessage clears the old rows before adding
        // the reply. The "getSupervise" template is filled in this order: "3", user id, limit,
        // page, token.
        untreatedListSrl.setOnRefreshListener(refreshLayout -> {
            page = 1;
            limit = 10;
            app.getString(String.format(Global.mapUrl.get("getSupervise"), "3",userId,limit,page,tok), mHandler, 1);
        });
        // page moves forward before the request is sent. If the reply fails, onListFailed moves it
        // back: a failed request for page 3 leaves page at 2, so the next load-more asks for page
        // 3 again.
        untreatedListSrl.setOnLoadMoreListener(refreshLayout -> {
            page += 1;
            limit = 10;
            app.getString(String.format(Global.mapUrl.get("getSupervise"), "3",userId,limit,page,tok), mHandler, 1);
        });
        popOrderRe = findViewById(R.id.messageListView);
        popOrderRe.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Each bind copies the row's children into new InChildrenBean objects, carrying only
        // subject, id, code and managers, and the row's own corp name. It then builds a new child
        // adapter for the nested list, replacing whatever adapter a recycled view held.
        mCounselorOrderAdapter = new CommonRecyclerAdapter<InProJsonBean.DataBean.ListBean>(TaskYJAActivity.this, R.layout.task_inprogress_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, InProJsonBean.DataBean.ListBean item, int position) {

                List<InChildrenBean> detailList = new ArrayList<>();
                // Requires getChildren() to be non-null. A row with an empty children list gets an
                // empty inner list.
                for (int i = 0; i < item.getChildren().size(); i++) {
                    InChildrenBean detailDateBean = new InChildrenBean();
                    detailDateBean.setSubject(item.getChildren().get(i).getSubject());
                    detailDateBean.setId(item.getChildren().get(i).getId());
                    detailDateBean.setCode(item.getChildren().get(i).getCode());
                    detailDateBean.setManagers(item.getChildren().get(i).getManagers());
                    detailDateBean.setCorpName(item.getCorpName());
                    detailList.add(detailDateBean);
                }

                RecyclerView recyclerView = helper.getView(R.id.pro_item_ls);
                // The inner onUpdate has its own position parameter that hides the outer one. This
                // copy keeps the enclosing row's position so the re_2 handler can look up that
                // row.
                final int parentPosition = position;
                recyclerView.setLayoutManager(new LinearLayoutManager(TaskYJAActivity.this, RecyclerView.VERTICAL, false));
                CommonRecyclerAdapter<InChildrenBean> adapter = new CommonRecyclerAdapter<InChildrenBean>(TaskYJAActivity.this,
                        R.layout.task_inpro_item) {
                    @Override
                    public void onUpdate(BaseAdapterHelper helper, InChildrenBean item, int position) {
                        // Child rows show the corp name copied from the parent row in brackets
                        // before their own subject, for example "[ corp ] subject".
                        helper.setText(R.id.progress_subject,"[ "+item.getCorpName()+" ] " +  item.getSubject());

                        helper.setOnClickListener(R.id.re_2, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(TaskYJAActivity.this, TaskInPastProgressDetailsActivity.class);
                                InProJsonBean.DataBean.ListBean inProItemBean = mCounselorOrderAdapter.getItem(parentPosition);
                                // This path sends the child's own id but the parent row's finish
                                // rate, and it sends no mUserId extra.
                                int Id = item.getId();
                                inProItemBean.getManagers();
                                intent.putExtra("id", Id);
                                intent.putExtra("token", tok);
                                intent.putExtra("Finish",""+inProItemBean.getFinishRate());
                                startActivity(intent);
                            }
                        });

                        helper.setOnClickListener(R.id.tv_jind2, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(TaskYJAActivity.this, TaskInProgressDetailsActivity.class);
                                InProJsonBean.DataBean.ListBean inProItemBean = mCounselorOrderAdapter.getItem(position);
                                int Id = inProItemBean.getId();
                                inProItemBean.getManagers();
                                intent.putExtra("id", Id);
                                intent.putExtra("token", tok);
                                intent.putExtra("Finish",""+inProItemBean.getFinishRate());
                                intent.putExtra("mUserId", userId);
                                startActivity(intent);
                            }
                        });
                        // Visibility 8 is View.GONE, so tv_jind2 is hidden in every child row. Its
                        // listener can only fire if something makes the view visible again.
                        helper.setVisible(R.id.tv_jind2,8);
                    }

                };

                adapter.addAll(detailList);
                recyclerView.setAdapter(adapter);



                // Opens the in-progress details with the row's id, finish rate and mUserId.
                // tv_jind is set to View.GONE at the end of this onUpdate, like tv_jind2 in the
                // child rows.
                helper.setOnClickListener(R.id.tv_jind, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TaskYJAActivity.this, TaskInProgressDetailsActivity.class);
                        InProJsonBean.DataBean.ListBean inProItemBean = mCounselorOrderAdapter.getItem(position);
                        int Id = inProItemBean.getId();
                        inProItemBean.getManagers();
                        intent.putExtra("id", Id);
                        intent.putExtra("token", tok);
                        intent.putExtra("Finish",""+inProItemBean.getFinishRate());
                        intent.putExtra("mUserId", userId);
                        startActivity(intent);
                    }
                });

                // The parent row shows its subject without the corp-name prefix that its child
                // rows carry.
                helper.setText(R.id.progress_subject,item.getSubject());
                helper.setText(R.id.progress_no,item.getCode());
                helper.setText(R.id.progress_name,item.getManagersName());
                helper.setText(R.id.progress_time,item.getCreateTime());
                helper.setVisible(R.id.tv_jind,8);
            }
        };

        // A tap on the whole row opens the same past-progress screen as a child tap, but with the
        // parent row's own id.
        mCounselorOrderAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Intent intent = new Intent(TaskYJAActivity.this, TaskInPastProgressDetailsActivity.class);
                InProJsonBean.DataBean.ListBean inProItemBean = mCounselorOrderAdapter.getItem(position);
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
        app.getString(String.format(Global.mapUrl.get("getSupervise"),"3", userId,endno,startno,tok), mHandler, 1);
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
     * The Handler is built without a Looper, so it binds to the thread that creates the activity,
     * the main thread. handleMessage can therefore update views directly.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is cancelled for every message before the switch, so it closes whether
            // the reply succeeds or fails.
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            switch (msg.what) {
                case 1:
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        InProJsonBean wni = new Gson().fromJson((String) msg.obj, InProJsonBean.class);
                        // Comparing against "" + code accepts the code whether it is held as a
                        // number or a string. Any other code leaves the list untouched, ends the
                        // refresh or load-more and steps page back.
                        if ("0".equals("" + wni.getCode())) {
                            try {

                                // A null or empty list marks load-more as having no more data. On
                                // page 1 the old rows are still cleared, so an empty first page
                                // leaves the list empty.
                                if (wni.getData().getList() == null || wni.getData().getList().size() <= 0) {
                                    untreatedListSrl.finishLoadMoreWithNoMoreData();
                                }
                                // Only a page 1 reply replaces the rows; pages 2 and later append
                                // to what is already shown.
                                if (page == 1) {
                                    mCounselorOrderAdapter.getData().clear();
                                    mCounselorOrderAdapter.notifyDataSetChanged();
                                }
                                if (wni.getData().getList() != null) {
                                    mCounselorOrderAdapter.addAll(wni.getData().getList());
                                }
                                mCounselorOrderAdapter.notifyDataSetChanged();
                                // Both indicators are finished whichever gesture started the
                                // request; finishing one that is not running makes no difference.
                                if (untreatedListSrl != null) {
                                    untreatedListSrl.finishLoadMore();
                                    untreatedListSrl.finishRefresh();
                                }

                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                            }
                        } else {
                            onListFailed();
                        }
                    } catch (Exception e) {
                        // A parse failure, or an exception while reading the code (for example
                        // when the reply string is null), gets the same handling as a non-zero
                        // code.
                        onListFailed();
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
    /**
     * Failure path shared by both branches: it takes back the load-more step without going below
     * page 1, and it stops both indicators so the layout can be pulled again.
     */
    private void onListFailed() {
        if (page > 1) {
            page -= 1;
        }
        if (untreatedListSrl != null) {
            untreatedListSrl.finishLoadMore();
            untreatedListSrl.finishRefresh();
        }
    }
    protected void onResume() {
        super.onResume();
    }
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the queue stops a reply that was already posted from updating the views of a
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        FNApplication.handler.removeCallbacksAndMessages(this); //退出时移除本页在全局 handler 上的回调和消息
    }

    protected void onStop() {
        super.onStop();
    }
}
