/*
 * Shows a task dashboard that signs in to the task server on every resume and then uses the
 * returned token and user id for all later requests and screens. Each request goes through
 * app.getString with mHandler and a what-code, and replies come back as Handler messages sorted by
 * one switch. Code 3 stores the login result and sends four follow-up requests: badge counts (5
 * and 6), the first page of participated tasks (1) and the company list (4). Header tiles and
 * labels open other task screens or a web report. Pull-to-refresh, load-more and the search dialog
 * all send the same list request built from the shared fields page, limit, title and taskSysType.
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.in.LocationService;
import app.outdoor.DropMenuOrderAdapter;
import app.outdoor.OutDoorAreaBean;
import app.task.bean.AttentionJsonBean;
import app.task.bean.CorpBeanJson;
import app.task.bean.DaiNumBean;
import app.task.bean.InChildrenBean;
import app.task.bean.InProJsonBean;
import app.task.bean.LoginBean;
import app.task.bean.NumberBean;
import app.task.bean.XmbqBeanJson;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.YDialog;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.jcodecraeer.xrecyclerview.BaseRecyclerAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.List;

import web.Browser.X5Browser;

import widget.DaibanDialog4;

public class TaskActivity extends BarterActivity implements View.OnClickListener, View.OnLongClickListener {
    String flag;
    private Button btn,btn2;
    Button left2;
    private TextView lilong;
    /**
     * Tv_ds, Tv_jd and Tv_qs are bound to the same view ids as the local tvdai, tvjing and tvqiang
     * in onCreate, so each pair refers to the same widget.
     */
    TextView tvdai1, tvjing1, tvqiang1,Tv_ds,Tv_jd, Tv_qs,Tv_jxz,Tv_yyq,Tv_yja;
    /**
     * Filter code passed as the fourth format argument of the getParticipators request;
     * initRefresh clears it to empty, and the search dialog sets it from the selected company.
     */
    String taskSysType = "";
    /**
     * Keyword filter for the task list, filled with the trimmed keyword from the search dialog and
     * cleared by initRefresh.
     */
    String title = "";
    EditText nameEdit;
    String bb;
    CheckBox checkBox;
    private LocationService locationService;
    private BaseRecyclerAdapter Adapter;
    private XRecyclerView Listview;
    private DropMenuOrderAdapter mContentOrderAdapter;
    private CommonRecyclerAdapter<InProJsonBean.DataBean.ListBean> mCounselorOrderAdapter;
    private int startno = 1, endno = 10;
    public List<AttentionJsonBean.DataBean.ListBean> data = new ArrayList<>();
    public List<OutDoorAreaBean.DataBean> data2 = new ArrayList<>();
    /**
     * user is replaced in onCreate by the signed-in user's code; onResume logs in with it, and the
     * manual login only proceeds when the typed code equals it. test keeps the code last typed by
     * hand.
     */
    String user = "100001", test;
    /**
     * Filled from the badge reply (code 5) and shown as plain numbers in the three status
     * counters.
     */
    int normalCount,overdueCount, nearDueCount;
    /**
     * Paging state for the task list: limit stays at 10, and page starts at 1 and only grows
     * through load-more until initRefresh or the search dialog resets it.
     */
    int limit = 10;
    int page = 1;
    private List<CorpBeanJson.DataBean> mShowSpinnerData = new ArrayList<>();
    /**
     * Both stay null until a login reply (code 3) succeeds, so any request or screen opened before
     * that gets null values.
     */
    String token, userId;
    SmartRefreshLayout untreatedListSrl;
    RecyclerView popOrderRe;
    LinearLayout popwindowOrderActivity;
    View mDropMaskV;
    /**
     * Replaced on every showProgress call, so it holds only the most recent dialog.
     */
    YDialog dialog;
    private String alltaskSysType;
    /**
     * Set to the first tag code in a code 7 reply.
     */
    String taskSysType2 = "";
    private String alltaskSysType2;
    private List<XmbqBeanJson.DataBean.ListBean> mShowSpinnerData2 = new ArrayList<>();

    /**
     * Binds the views, attaches click listeners and sets up the refresh callbacks and the
     * two-level list adapter. It sends no request itself, because onResume, which runs after it,
     * performs the login.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_main);
        flag = "示例中心";
        TextView medi = (TextView) findViewById(R.id.medi);
        medi.setText("任务管理");
        // onResume logs in with this code, so it must be set here before the first resume.
        user = Global.userInfo.getCode();
        lilong = (TextView) findViewById(R.id.lilong);
        btn = (Button) findViewById(R.id.btn);
        Button left = (Button) findViewById(R.id.left);
        TextView tvdai = (TextView) findViewById(R.id.task_tv_dai);
        TextView tvjing = (TextView) findViewById(R.id.task_tv_jing);
        TextView tvqiang = (TextView) findViewById(R.id.task_tv_qiang);
        tvdai1 = (TextView) findViewById(R.id.task_tv_dai1);
        tvjing1 = (TextView) findViewById(R.id.task_tv_jing1);
        tvqiang1 = (TextView) findViewById(R.id.task_tv_qiang1);
        Tv_jxz = (TextView) findViewById(R.id.tv_zhengc);
        Tv_yyq = (TextView) findViewById(R.id.tv_yuqi);
        Tv_yja = (TextView) findViewById(R.id.tv_jiean);
        Tv_ds = (TextView) findViewById(R.id.task_tv_dai);
        Tv_jd = (TextView) findViewById(R.id.task_tv_jing);
        Tv_qs = (TextView) findViewById(R.id.task_tv_qiang);
        nameEdit = (EditText) findViewById(R.id.edi_name);
        btn2 = (Button) findViewById(R.id.btn_ok);

        LinearLayout top1 = (LinearLayout) findViewById(R.id.li_top1);
        LinearLayout top2 = (LinearLayout) findViewById(R.id.li_top2);
        LinearLayout top3 = (LinearLayout) findViewById(R.id.li_top3);
        LinearLayout top4 = (LinearLayout) findViewById(R.id.li_top4);
        LinearLayout top5 = (LinearLayout) findViewById(R.id.li_top5);
        LinearLayout top6 = (LinearLayout) findViewById(R.id.li_top6);
        top1.setOnClickListener(this);
        top2.setOnClickListener(this);
        top3.setOnClickListener(this);
        top4.setOnClickListener(this);
        top5.setOnClickListener(this);
        top6.setOnClickListener(this);
        tvdai.setOnClickListener(this);
        tvjing.setOnClickListener(this);
        tvqiang.setOnClickListener(this);
        btn2.setOnClickListener(this);
        // btn gets only a long-click listener, which reveals the manual login field.
        btn.setOnLongClickListener(this);
        // setCompoundDrawables draws a drawable using the bounds already set on it, so setBounds
        // must come first; here the bounds are 48 by 20 dp, converted to pixels by app.dip2px.
        Drawable img = this.getResources().getDrawable(R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);


        Button right = (Button) findViewById(R.id.right2);
        right.setText("查询");
        Drawable img1 = getResources().getDrawable(R.drawable.search111);
        img1.setBounds(0, 0, app.dip2px(18), app.dip2px(18));
        right.setCompoundDrawables(img1, null, null, null);

        untreatedListSrl = (SmartRefreshLayout) findViewById(R.id.untreated_list_srl);
        // Pull-to-refresh resets page to 1 and clears both filters, then asks for the first page;
        // the code 1 handler replaces the list because page is 1.
        untreatedListSrl.setOnRefreshListener(refreshLayout -> {
            initRefresh();
            // The argument order "2", userId, title, taskSysType, limit, page, token must match
            // the getParticipators template in Global.mapUrl; every list request in this class
            // uses the same order.
            app.getString(String.format(Global.mapUrl.get("getParticipators"), "2", userId, title, taskSysType, limit, page, token), mHandler, 1);
        });

        // Load-more increments page before the request. For example, after the first page, page
        // becomes 2 and the next 10 rows are asked for; the code 1 handler appends them because
        // page is no longer 1.
        untreatedListSrl.setOnLoadMoreListener(refreshLayout -> {
            page++;
            limit = 10;
            app.getString(String.format(Global.mapUrl.get("getParticipators"), "2", userId, title, taskSysType, limit, page, token), mHandler, 1);
        });

        popOrderRe = (RecyclerView) findViewById(R.id.messageListView);
        popOrderRe.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Outer list with one row per task returned by getParticipators; each row holds a nested
        // RecyclerView of that task's children.
        mCounselorOrderAdapter = new CommonRecyclerAdapter<InProJsonBean.DataBean.ListBean>(this
                , R.layout.task_inprogress_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, InProJsonBean.DataBean.ListBean item, int position) {
                // Copies subject, id, code and managers of each child into new InChildrenBean
                // objects. A new list and nested adapter are built on every bind, so the child
                // list is rebuilt whenever the row is rebound.
                List<InChildrenBean> detailList = new ArrayList<>();
                for (int i = 0; i < item.getChildren().size(); i++) {
                    InChildrenBean detailDateBean = new InChildrenBean();
                    detailDateBean.setSubject(item.getChildren().get(i).getSubject());
                    detailDateBean.setId(item.getChildren().get(i).getId());
                    detailDateBean.setCode(item.getChildren().get(i).getCode());
                    detailDateBean.setManagers(item.getChildren().get(i).getManagers());

                    detailList.add(detailDateBean);
                }

                // Captures the outer row index for the child click handler, because the inner
                // onUpdate's own position parameter hides the outer one.
                final int parentPosition = position;
                RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.pro_item_ls);
                recyclerView.setLayoutManager(new LinearLayoutManager(TaskActivity.this, LinearLayoutManager.VERTICAL, false));
                CommonRecyclerAdapter<InChildrenBean> adapter = new CommonRecyclerAdapter<InChildrenBean>(TaskActivity.this
                        , R.layout.task_inpro_item) {
                    @Override
                    public void onUpdate(BaseAdapterHelper helper, InChildrenBean item, int position) {
                        helper.setText(R.id.progress_subject, item.getSubject());
                        // Tapping a child opens the past-progress details with the child's own id
                        // but with the finish rate of the parent task.
                        helper.setOnClickListener(R.id.re_2, v -> {
                            Intent intent = new Intent(TaskActivity.this, TaskInPastProgressDetailsActivity.class);
                            InProJsonBean.DataBean.ListBean inProItemBean = mCounselorOrderAdapter.getItem(parentPosition);
                            int Id = item.getId();
                            inProItemBean.getManagers();
                            intent.putExtra("id", Id);
                            intent.putExtra("token", token);
                            intent.putExtra("Finish", inProItemBean.getFinishRate() + "");
                            startActivity(intent);

                        });
                        // tv_jind2 is set to GONE at the end of this bind, so this handler runs
                        // only if something makes that view visible again.
                        helper.setOnClickListener(R.id.tv_jind2, v -> {
                            Intent intent = new Intent(TaskActivity.this, TaskInProgressDetailsActivity.class);
                            InProJsonBean.DataBean.ListBean inProItemBean = mCounselorOrderAdapter.getItem(position);
                            int Id = inProItemBean.getId();
                            inProItemBean.getManagers();
                            intent.putExtra("id", Id);
                            intent.putExtra("token", token);
                            intent.putExtra("mUserId", userId);
                            startActivity(intent);

                        });
                        helper.setVisible(R.id.tv_jind2, View.GONE);
                    }
                };
                adapter.addAll(detailList);
                recyclerView.setAdapter(adapter);
                // Like tv_jind2 in the child rows, tv_jind is hidden at the end of this bind.
                helper.setOnClickListener(R.id.tv_jind, v -> {
                    Intent intent = new Intent(TaskActivity.this, TaskInProgressDetailsActivity.class);
                    InProJsonBean.DataBean.ListBean inProItemBean = mCounselorOrderAdapter.getItem(position);
                    int Id = inProItemBean.getId();
                    inProItemBean.getManagers();
                    intent.putExtra("id", Id);
                    intent.putExtra("token", token);
                    intent.putExtra("mUserId", userId);
                    startActivity(intent);

                });
                // Shows the company name in brackets before the subject; for a company "A" and a
                // subject "B" the text is "[ A ] B".
                helper.setText(R.id.progress_subject,  "[ " +item.getCorpName() + " ] " + item.getSubject());
                helper.setText(R.id.progress_no, item.getCode());
                helper.setText(R.id.progress_name, item.getManagersName());
                helper.setText(R.id.progress_time, item.getCreateTime());
                helper.setVisible(R.id.tv_jind, View.GONE);
            }
        };

        // Tapping a whole task row opens the past-progress details with the task's id and its
        // finish rate turned into a string.
        mCounselorOrderAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Intent intent = new Intent(TaskActivity.this, TaskInPastProgressDetailsActivity.class);
                InProJsonBean.DataBean.ListBean inProItemBean = mCounselorOrderAdapter.getItem(position);
                int Id = inProItemBean.getId();
                inProItemBean.getManagers();
                intent.putExtra("id", Id);
                intent.putExtra("token", token);
                intent.putExtra("Finish", inProItemBean.getFinishRate() + "");
                startActivity(intent);
            }
        });


        popOrderRe.setAdapter(mCounselorOrderAdapter);
    }

    /**
     * Dispatches on the view id. Most cases open a task screen and pass token and userId; li_top5
     * and task_tv_jing build the same report map and open it in X5Browser; right2 opens the search
     * dialog; btn_ok starts a manual login.
     */
    @Override
    public void onClick(View V) {
        Intent intenttop, intenttop2, intenttop3;
        LinkedTreeMap<String, Object> dat, dat2;
        switch (V.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.li_top1:
                intenttop = new Intent(TaskActivity.this, TaskInActivity.class);
                intenttop.putExtra("token", token);
                intenttop.putExtra("userId", userId);
                startActivity(intenttop);
                break;
            case R.id.li_top4:
                intenttop = new Intent(TaskActivity.this, TaskDaiActivity.class);
                intenttop.putExtra("token", token);
                intenttop.putExtra("userId", userId);
                startActivity(intenttop);
                break;
            case R.id.task_tv_dai:
                intenttop = new Intent(TaskActivity.this, TaskDaiActivity.class);
                intenttop.putExtra("token", token);
                intenttop.putExtra("userId", userId);
                startActivity(intenttop);
                break;
            case R.id.li_top2:
                intenttop2 = new Intent(TaskActivity.this, TaskYYQActivity.class);
                intenttop2.putExtra("token", token);
                intenttop2.putExtra("userId", userId);
                startActivity(intenttop2);
                break;
            case R.id.li_top5:
                // "icon" is put twice and the second value wins; only "url" and "nativeHead" are
                // read from this map afterwards.
                dat2 = new LinkedTreeMap<>();
                dat2.put("icon", "报表");
                dat2.put("nativeName", "tp");
                dat2.put("screenStatus", "0");
                dat2.put("pid", "");
                dat2.put("module_type", "8");
                dat2.put("relationcode", "报表");
                dat2.put("icon", "B69017F169164F87ACD472B0126397FF");
                // The report address is Global.IP followed by a fixed sso path and id.
                dat2.put("url", Global.IP + "/sso/ssomobile.do?id=B69017F169164F87ACD472B0126397FF");
                dat2.put("id", "报表");
                dat2.put("category", "其它");
                dat2.put("isFolder", false);
                dat2.put("displayType", 0.0D);
                dat2.put("nativeHead", "1");
                dat2.put("categorySort", "");
                dat2.put("thirdPartyApp", "");
                dat2.put("thirdPartyId", "");
                dat2.put("commonly", "");
                dat2.put("homePage", "0");
                intenttop2 = new Intent(TaskActivity.this, X5Browser.class);
                intenttop2.putExtra("medi",( "报表"));
                // Adding "" turns the map's Object values into Strings for the intent extras.
                intenttop2.putExtra("weburl", dat2.get("url") + "");
                intenttop2.putExtra("NativeHead", dat2.get("nativeHead") + "");
                startActivity(intenttop2);
                break;
            case R.id.task_tv_jing:
                // Same map and target as the li_top5 case, so both views open the same report.
                dat = new LinkedTreeMap<>();
                dat.put("icon", "报表");
                dat.put("nativeName", "tp");
                dat.put("screenStatus", "0");
                dat.put("pid", "");
                dat.put("module_type", "8");
                dat.put("relationcode", "报表");
                dat.put("icon", "B69017F169164F87ACD472B0126397FF");
                dat.put("url", Global.IP + "/sso/ssomobile.do?id=B69017F169164F87ACD472B0126397FF");
                dat.put("id", "报表");
                dat.put("category", "其它");
                dat.put("isFolder", false);
                dat.put("displayType", 0.0D);
                dat.put("nativeHead", "1");
                dat.put("categorySort", "");
                dat.put("thirdPartyApp", "");
                dat.put("thirdPartyId", "");
                dat.put("commonly", "");
                dat.put("homePage", "0");
                intenttop2 = new Intent(TaskActivity.this, X5Browser.class);
                intenttop2.putExtra("medi",( "报表"));
                intenttop2.putExtra("weburl", dat.get("url") + "");
                intenttop2.putExtra("NativeHead", dat.get("nativeHead") + "");
                startActivity(intenttop2);
                break;
            case R.id.task_tv_qiang:
                intenttop2 = new Intent(TaskActivity.this, TaskSignActivity.class);
                intenttop2.putExtra("token", token);
                intenttop2.putExtra("userId", userId);
                startActivity(intenttop2);
                break;
            case R.id.li_top6:
                intenttop2 = new Intent(TaskActivity.this, TaskSignActivity.class);
                intenttop2.putExtra("token", token);
                intenttop2.putExtra("userId", userId);
                startActivity(intenttop2);
                break;
            case R.id.li_top3:
                intenttop3 = new Intent(TaskActivity.this, TaskYJAActivity.class);
                intenttop3.putExtra("token", token);
                intenttop3.putExtra("userId", userId);
                startActivity(intenttop3);
                break;
            case R.id.right2:
                showDialog();
                break;
            case R.id.btn_ok:
                // The task server signs in by user code alone, so only the signed-in user's own code is sent.
                if (!user.equals(nameEdit.getText() + "")) break;
                // Resets paging and filters before the new login, so the list request sent from
                // the code 3 handler starts again at page 1 with no filters.
                initRefresh();
                test = nameEdit.getText() + "";
                app.showProgress(this, "数据加载中..", false);
                // Uses request code 3, so the reply is handled as a login and sends the same
                // follow-up requests as onResume.
                app.getString(String.format(Global.mapUrl.get("zsyllogin"), test), mHandler, 3);
                break;
        }
    }

    /**
     * Resets paging and both filters. setNoMoreData(false) turns load-more back on after the code
     * 1 handler called finishLoadMoreWithNoMoreData on an empty page.
     */
    private void initRefresh() {
        this.page = 1;
        this.limit = 10;
        this.taskSysType = "";
        this.title = "";
        untreatedListSrl.setNoMoreData(false);
    }


    /**
     * Every return to this screen logs in again, which renews token and userId and reloads the
     * counters and the first list page. The progress dialog shown here is closed by whichever
     * reply reaches mHandler first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initRefresh();
        app.showProgress(this, "数据加载中..", false);
        app.getString(String.format(Global.mapUrl.get("zsyllogin"), user), mHandler, 3);

    }


    /**
     * Removes pending messages from both handlers so that no reply touches views after the
     * activity is gone. FNApplication.handler only drops entries whose token is this activity,
     * while mHandler drops all of its entries because the token is null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FNApplication.handler.removeCallbacksAndMessages(this);
        mHandler.removeCallbacksAndMessages(null);

    }

    /**
     * Adds nothing to the platform behaviour.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    // Long press reveals the manual login field and its confirm button
    @Override
    public boolean onLongClick(View v) {
        btn2.setVisibility(View.VISIBLE);
        nameEdit.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Created without a Looper argument, so it is tied to the thread that builds the activity. It
     * expects msg.what to be the request code given to app.getString and msg.obj to be the
     * response body as a String.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, so the first reply of any kind, such as a badge count,
            // closes the progress dialog shown for the login.
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            switch (msg.what) {

                // Code 1 is a page of participated tasks from getParticipators.
                case 1:
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        InProJsonBean wni = new Gson().fromJson((String) msg.obj, InProJsonBean.class);
                        // Adding the code to "" lets a numeric or string code compare equal to
                        // "0"; for example a code of 0 becomes "0".
                        if ("0".equals("" + wni.getCode())) {
                            try {
                                // An empty or missing page marks the end of the data, but the code
                                // below still runs, so a page 1 reply still clears the list.
                                if (wni.getData().getList() == null || wni.getData().getList().size() <= 0) {
                                    untreatedListSrl.finishLoadMoreWithNoMoreData();
                                }
                                // Page 1 replaces the list contents, and any later page is
                                // appended.
                                if (page == 1) {
                                    mCounselorOrderAdapter.getData().clear();
                                    mCounselorOrderAdapter.notifyDataSetChanged();
                                }
                                mCounselorOrderAdapter.addAll(wni.getData().getList());
                                mCounselorOrderAdapter.notifyDataSetChanged();
                                if (untreatedListSrl != null) {
                                    untreatedListSrl.finishLoadMore();
                                    untreatedListSrl.finishRefresh();
                                    untreatedListSrl.setEnableRefresh(true);
                                }
                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                            }
                        }
                    } catch (Exception e) {

                    } finally {
                        // The finally block always stops the refresh and load-more animations,
                        // including when parsing fails and the exception is swallowed.
                        if (untreatedListSrl != null) {
                            untreatedListSrl.finishLoadMore();
                            untreatedListSrl.finishRefresh();
                        }
                    }
                    break;

                // Code 2 appends rows to data and ends the XRecyclerView refresh in finally.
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
                // Code 3 is the login reply. On success it stores token and userId and then sends
                // four requests whose replies can arrive in any order; each reply is handled on
                // its own by its code.
                case 3:
                    try {
                        LoginBean wni = new Gson().fromJson((String) msg.obj, LoginBean.class);
                        if ("0".equals("" + wni.getCode())) {
                            token = wni.getData().getToken();
                            userId = wni.getData().getId() + "";
                            try {
                                app.getString(String.format(Global.mapUrl.get("getResponseBadge"), "0", userId, token), mHandler, 5);
                                app.getString(String.format(Global.mapUrl.get("getDaibanBadge"), "0", userId, token), mHandler, 6);
                                app.getString(String.format(Global.mapUrl.get("getParticipators"), "2", userId, title, taskSysType, limit, page, token), mHandler, 1);
                                app.getString(String.format(Global.mapUrl.get("getCorp"), token), mHandler, 4);
                            } catch (Exception e) {
                                // The login response carries the token, so it is not logged
                                Log.e("Z", "登录失败：" + e);
                            }
                        } else {
                            // On a non-zero code, the server's message is shown and no follow-up
                            // request is sent.
                            Toast.makeText(TaskActivity.this, wni.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    } finally {

                    }
                    break;
                // Code 4 stores the company list that showDialog passes to the search dialog;
                // until this reply arrives the dialog gets an empty list.
                case 4:
                    try {
                        CorpBeanJson wni = new Gson().fromJson((String) msg.obj, CorpBeanJson.class);
                        if (wni != null && wni.getCode() == 0) {
                            mShowSpinnerData = wni.getData();
                        }
                    } catch (Exception e) {
                        Log.e("Z", "获取失败：" + msg.obj);
                    } finally {

                    }
                    break;
                // Code 5 fills the status counters. The counts are read before the code check, so
                // a reply without data throws here and is logged by the outer catch.
                case 5:
                    try {
                        NumberBean wni = new Gson().fromJson((String) msg.obj, NumberBean.class);
                        normalCount = wni.getData().getDhb();
                        overdueCount = wni.getData().getJdyq();
                        nearDueCount = wni.getData().getYja();
                        if ("0".equals("" + wni.getCode())) {
                            try {
                                Tv_jxz.setText("" + normalCount);
                                Tv_yyq.setText("" + overdueCount);
                                Tv_yja.setText("" + nearDueCount);
                                // The dqs count is shown in parentheses; for example 3 becomes
                                // "(3)".
                                tvqiang1.setText("(" + wni.getData().getDqs() + ")");
                            } catch (Exception e) {
                                Log.e("Z", "获取失败：" + msg.obj);
                            }
                        } else {
                            Toast.makeText(TaskActivity.this, wni.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("Z", "获取失败：" + msg.obj);
                    } finally {

                    }
                    break;

                // Code 6 fills the two label badges: the total goes to tvdai1 and the feedback
                // count to tvjing1, both in parentheses.
                case 6:
                    try {
                        DaiNumBean wni = new Gson().fromJson((String) msg.obj, DaiNumBean.class);
                        if ("0".equals("" + wni.getCode())) {
                            try {
                                int all = wni.getData().getTotal();
                                tvdai1.setText("(" + all + ")");
                                tvjing1.setText("(" + wni.getData().getYR_TASK_FEEDBACK() + ")");
                            } catch (Exception e) {
                                Log.e("Z", "获取失败：" + msg.obj);
                            }
                        } else {
                            Toast.makeText(TaskActivity.this, wni.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("Z", "获取失败：" + msg.obj);

                    } finally {

                    }
                    break;
                // Code 7 takes the first tag in the list as the default code; an empty list throws
                // and is logged by the catch.
                case 7:
                    try {
                        XmbqBeanJson wni = new Gson().fromJson((String) msg.obj, XmbqBeanJson.class);
                        if (wni != null && wni.getCode() == 0) {
                            taskSysType2 = wni.getData().getList().get(0).getXmbqcode();
                            alltaskSysType2 = taskSysType2;
                            mShowSpinnerData2 = wni.getData().getList();
                        }
                    } catch (Exception e) {
                        Log.e("Z", "获取失败：" + msg.obj);
                    } finally {

                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Takes the filter code from the tapped view's tag, shows a progress dialog and closes the
     * popup if one is open.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgress("数据加载中..", false);
            taskSysType = (String) v.getTag();
            Adapter.notifyDataSetChanged();
            if (popup != null) {
                popup.dismiss();
                // popup is set to null after dismissing, so later taps skip the dismiss.
                popup = null;
            }
        }
    };

    PopupWindow popup;
    View popupMenuView;

    /**
     * Opens the search dialog with the companies from the code 4 reply. Its callback sets the
     * company filter from MDM_CODE and the trimmed keyword, goes back to page 1 and requests the
     * list, which the code 1 handler then replaces rather than appends.
     */
    private void showDialog() {
        DaibanDialog4.newInstance(TaskActivity.this, mShowSpinnerData).setLeftOnClick((select, keyword) -> {
            taskSysType = select.getMDM_CODE();
            title = keyword.trim();
            limit = 10;
            page = 1;
            app.getString(String.format(Global.mapUrl.get("getParticipators"), "2", userId, title, taskSysType, limit, page, token), mHandler, 1);
        }).show();
    }

    /**
     * Builds a new YDialog on every call with the given hint; isCloce is passed to setCancel, and
     * the instance is kept in the dialog field.
     */
    public void showProgress(String hint, boolean isCloce) {
        dialog = new YDialog(this);
        dialog.setHint(hint);
        dialog.setCancel(isCloce, null);
        dialog.show();

    }

}
