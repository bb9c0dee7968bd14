/*
 * Shows a pageable list of supervised in-progress tasks, each row holding a nested list of its
 * subtasks, and opens detail screens from taps on rows, subtasks and progress buttons.
 * onCreateView builds a SmartRefreshLayout around a RecyclerView whose adapter binds each parent
 * task and creates an inner adapter for its children, then asks app.getString for page 1 with
 * mHandler and what 1. Refresh, load-more and setData use the same "getSupervise" URL template,
 * and mHandler parses each reply, replacing the list when startno is 1 and appending otherwise.
 * startno is the page counter they all share, and finishListRequest steps it back when a request
 * fails.
 */
package app.task.infragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.task.TaskInPastProgressDetailsActivity;
import app.task.TaskInProgressDetailsActivity;
import app.task.bean.InChildrenBean;
import app.task.bean.InProItemBean;
import app.task.bean.InProJsonBean;
import app.task.bean.LoginBean;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.fn.FNApplication;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.BaseRecyclerAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.List;

public class InProFragment extends Fragment{

    public FNApplication app = FNApplication.getContext();
    private XRecyclerView Listview;
    private BaseRecyclerAdapter Adapter;
    private TextView jind;
    private TextView jind2;

    private String mUserId;
    private String mName;
    private String aa;
    private int bb;

    /**
     * The name ends up as the token in URLs and intents and the type as mUserId; both go into the
     * arguments bundle as well as straight onto the fields.
     */
    public static InProFragment newInstance(String name, String type) {
        InProFragment fragment = new InProFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("type", type);
        fragment.setArguments(args);
        fragment.mName = name;
        fragment.mUserId = type;
        return fragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            mName = getArguments().getString("name");
            mUserId = getArguments().getString("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_approval_fragment2, null);
        app = FNApplication.getContext();
        untreatedListSrl = view.findViewById(R.id.untreated_list_srl);
        // Pull-to-refresh goes back to page 1; the format arguments are "2", mUserId, endno as
        // page size, startno as page number and mName, and with startno at 1 the handler replaces
        // the list.
        untreatedListSrl.setOnRefreshListener(refreshLayout -> {
            startno = 1;
            endno = 10;
            app.getString(String.format(Global.mapUrl.get("getSupervise"), "2", mUserId, endno, startno, mName), mHandler, 1);
        });
        untreatedListSrl.setOnLoadMoreListener(refreshLayout -> {
            // Load-more raises the page before asking, e.g. 1 to 2; if that request fails,
            // finishListRequest puts it back to 1, so the next attempt asks for page 2 again.
            startno = startno + 1;
            endno = 10;
            app.getString(String.format(Global.mapUrl.get("getSupervise"), "2", mUserId, endno, startno, mName), mHandler, 1);

        });
        popOrderRe = view.findViewById(R.id.messageListView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        popOrderRe.setLayoutManager(linearLayoutManager);

        mCounselorOrderAdapter = new CommonRecyclerAdapter<InProJsonBean.DataBean.ListBean>(getActivity(), R.layout.task_inprogress_item) {
            @Override
            public void onUpdate(final BaseAdapterHelper helper, final InProJsonBean.DataBean.ListBean item, final int position) {
                //压入子项的数据
                List<InChildrenBean> detailList = new ArrayList<>();
                // Copies six fields of each child into a fresh InChildrenBean for the inner list;
                // a null children list would throw here.
                for (int i = 0; i < item.getChildren().size(); i++) {
                    InChildrenBean detailDateBean = new InChildrenBean();
                    detailDateBean.setParentTaskId(item.getChildren().get(i).getParentTaskId());
                    detailDateBean.setSubject(item.getChildren().get(i).getSubject());
                    detailDateBean.setId(item.getChildren().get(i).getId());
                    detailDateBean.setCode(item.getChildren().get(i).getCode());
                    detailDateBean.setManagers(item.getChildren().get(i).getManagers());
                    detailDateBean.setSettle(item.getChildren().get(i).getSettle());
                    detailList.add(detailDateBean);
                }

                //绑定适配器
                RecyclerView recyclerView = helper.getView(R.id.pro_item_ls);
                // Each bind of a recycled row gets its own layout manager and inner adapter, so
                // child rows never carry over from an earlier parent.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(linearLayoutManager);
                // The child click handlers look the parent up by this position when they are
                // tapped, not when they are bound.
                final int parentPosition = position;
                CommonRecyclerAdapter<InChildrenBean> adapter = new CommonRecyclerAdapter<InChildrenBean>(getActivity(), R.layout.task_inpro_item) {
                    @Override
                    public void onUpdate(BaseAdapterHelper helper, InChildrenBean item, int position) {
                        String settle2;
                        // A child counts as unreported only when settle is exactly "0"; any other
                        // value shows the reported label, and a null settle would throw.
                        if (item.getSettle().equals("0")) {
                            settle2 = "未汇报";
                        } else {
                            settle2 = "已汇报";
                        }
                        helper.setText(R.id.progress_subject, item.getSubject() + "[" + settle2 + "]");

                        // Opens the past-progress screen for the child's id, with the parent's
                        // finish rate passed as a string under "Finish".
                        helper.setOnClickListener(R.id.re_2, v -> {
                            Intent intent;
                            intent = new Intent(getContext(), TaskInPastProgressDetailsActivity.class);
                            InProJsonBean.DataBean.ListBean inProItemBean = mCounselorOrderAdapter.getItem(parentPosition);
                            int Id = item.getId();
                            inProItemBean.getManagers();
                            intent.putExtra("id", Id);
                            intent.putExtra("token", mName);
                            intent.putExtra("Finish", inProItemBean.getFinishRate() + "");
                            startActivity(intent);
                        });
                        // Opens the progress screen with type 1: "id" is the child's id, "bb" the
                        // parent's id, and the parent's creator goes both as text under "aa" and
                        // unchanged under "mCreateUser".
                        helper.setOnClickListener(R.id.tv_jind2, v -> {
                            Intent intent;
                            intent = new Intent(getContext(), TaskInProgressDetailsActivity.class);
                            InProJsonBean.DataBean.ListBean inProItemBean = mCounselorOrderAdapter.getItem(parentPosition);
                            inProItemBean.getId();
                            inProItemBean.getManagers();
                            intent.putExtra("id", item.getId());
                            intent.putExtra("token", mName);
                            intent.putExtra("type", 1);
                            intent.putExtra("mUserId", mUserId);
                            intent.putExtra("bb", inProItemBean.getId());
                            intent.putExtra("aa", inProItemBean.getCreateUser()+"");
                            intent.putExtra("mCreateUser", inProItemBean.getCreateUser());
                            intent.putExtra("finishRate", inProItemBean.getFinishRate());
                            startActivity(intent);
                        });
                        // Compares as text, so with mUserId "42" and managers 42 the progress
                        // button shows; any other value hides it, which also resets a recycled
                        // row.
                        if(mUserId.equals(""+item.getManagers())){
                            helper.setVisible(R.id.tv_jind2,View.VISIBLE);
                        }else{
                            helper.setVisible(R.id.tv_jind2,View.GONE);
                        }
                    }
                };
                adapter.addAll(detailList);
                recyclerView.setAdapter(adapter);
                // Same extras as the child's progress button, except that "id" and "bb" both carry
                // the parent's own id.
                helper.setOnClickListener(R.id.tv_jind, v -> {
                    Intent intent;
                    intent = new Intent(getContext(), TaskInProgressDetailsActivity.class);
                    InProJsonBean.DataBean.ListBean inProItemBean = mCounselorOrderAdapter.getItem(position);
                    int id = inProItemBean.getId();
                    inProItemBean.getManagers();
                    intent.putExtra("id", id);
                    intent.putExtra("token", mName);
                    intent.putExtra("type", 1);
                    intent.putExtra("mUserId", mUserId);
                    intent.putExtra("mCreateUser", inProItemBean.getCreateUser());
                    intent.putExtra("bb", inProItemBean.getId());
                    intent.putExtra("aa", inProItemBean.getCreateUser()+"");
                    intent.putExtra("finishRate", inProItemBean.getFinishRate());
                    startActivity(intent);
                });
                String settle;
                // The parent test is the reverse of the child's: only "1" counts as reported, so a
                // settle of "2" shows as unreported here but reported on a child row.
                if (item.getSettle().equals("1")) {
                    settle = "已汇报";
                } else {
                    settle = "未汇报";
                }
                helper.setText(R.id.progress_settle, settle);
                // The corp name is put in brackets before the subject, e.g. "[ X ] Y".
                helper.setText(R.id.progress_subject, "[ " + item.getCorpName() + " ] " + item.getSubject());
                helper.setText(R.id.progress_no, item.getCode());
                helper.setText(R.id.progress_name, item.getManagersName());
                // The time and the status label are joined by three spaces.
                helper.setText(R.id.progress_time, item.getUpdateTime() + "   " + settle);
                // The parent's managers is a list of users, so this user may open the parent task's
                // progress screen when one of them is this user.
                boolean own = false;
                for (InProJsonBean.DataBean.ListBean.ManagersBean manager : item.getManagers()) {
                    own = own || mUserId.equals("" + manager.getId());
                }
                // An empty managers list leaves own false, so the button is hidden.
                if(own){
                    helper.setVisible(R.id.tv_jind,View.VISIBLE);
                }else{
                    helper.setVisible(R.id.tv_jind,View.GONE);
                }
            }
        };

        // Tapping the parent row itself opens the past-progress screen, the same target as a
        // child's re_2 tap, but with the parent's id.
        mCounselorOrderAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Intent intent;
                intent = new Intent(getContext(), TaskInPastProgressDetailsActivity.class);
                InProJsonBean.DataBean.ListBean inProItemBean = mCounselorOrderAdapter.getItem(position);
                int id = inProItemBean.getId();
                inProItemBean.getManagers();
                intent.putExtra("id", id);
                intent.putExtra("token", mName);
                intent.putExtra("Finish", inProItemBean.getFinishRate() + "");
                startActivity(intent);
            }
        });
        popOrderRe.setAdapter(mCounselorOrderAdapter);
        // The progress dialog stays up until mHandler receives the reply and cancels it.
        app.showProgress(getContext(), "数据加载中..", false);
        // The first page is requested with page size "10" and page "1" as text; startno is already
        // 1, so the handler treats this reply as a refresh.
        app.getString(String.format(Global.mapUrl.get("getSupervise"), "2", mUserId, "10", "1", mName), mHandler, 1);
        return view;

    }
    /**
     * Resets paging and requests page 1 with the given token, user id and application instead of
     * this fragment's fields; the reply still goes to mHandler, which replaces the list because
     * startno is 1.
     */
    public void setData(String mToken, String mUserId,FNApplication app) {
        startno = 1;
        endno = 10;
        app.getString(String.format(Global.mapUrl.get("getSupervise"), "2", mUserId, endno, startno, mToken), mHandler, 1);
    }
    /**
     * startno is a one-based page number; endno is only ever set to 10 and is used as the page
     * size.
     */
    private int startno = 1;
    private int endno = 10;

    /**
     * Undoes a load-more step but never goes below 1, then stops both indicators so neither keeps
     * spinning after an error.
     */
    private void finishListRequest() {
        if (startno > 1) {
            startno = startno - 1;
        }
        if (untreatedListSrl != null) {
            untreatedListSrl.finishLoadMore();
            untreatedListSrl.finishRefresh();
        }
    }
    public List<InProJsonBean.DataBean.ListBean> data = new ArrayList<InProJsonBean.DataBean.ListBean>();
    public List<InProItemBean> data2 = new ArrayList<InProItemBean>();
    SmartRefreshLayout untreatedListSrl;
    private CommonRecyclerAdapter<InProJsonBean.DataBean.ListBean> mCounselorOrderAdapter;
    private CommonRecyclerAdapter<InProItemBean> mCounselorOrderAdapter2;
    RecyclerView popOrderRe;
    String tok;
    String flag = "示例广场";
    String user = "100000";
    /**
     * A Handler made with no Looper delivers messages on the looper of the thread that constructs
     * this fragment.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Any reply, whatever its what value, closes the progress dialog first.
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            int what = msg.what;
            switch (what) {
                case 1://获取任务列表
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        try {
                            // msg.obj must be the JSON response text. If parsing fails, the outer
                            // catch shows a toast, finishes the refresh and load-more indicators and
                            // steps the page back.
                            InProJsonBean wni = new Gson().fromJson((String) msg.obj, InProJsonBean.class);
                            // The code is compared as text, so a code sent as the number 0 or as
                            // the string "0" both count as success.
                            if ("0".equals("" + wni.getCode())) {
                                try {
                                    // A null or empty page marks load-more as finished with no
                                    // more data; finishLoadMore and finishRefresh are still called
                                    // afterwards.
                                    if (wni.getData().getList() == null || wni.getData().getList().size() <= 0) {
                                        untreatedListSrl.finishLoadMoreWithNoMoreData();
                                    }
                                    // On page 1 the old rows are dropped before the new ones are
                                    // added; later pages append to what is there.
                                    if (startno == 1) {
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
                                    // The raw reply is logged under tag "Z", and the page is
                                    // stepped back as for a failed request.
                                    Log.e("Z", "刷新异常：" + msg.obj);
                                    finishListRequest();
                                    Toast.makeText(app, "加载失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A non-zero code shows the server's message. The list stays as it
                                // was; the indicators are finished and the page steps back.
                                Toast.makeText(getActivity(), wni.getMessage(), Toast.LENGTH_SHORT).show();
                                finishListRequest();
                            }
                        } catch (Exception e) {
                            finishListRequest();
                            Toast.makeText(app, "加载失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    } finally {
                    }
                // Parses a login reply and keeps its token in tok before checking the code; if
                // getData is null, the outer catch takes the exception and nothing is shown.
                case 3:
		
                    try {
                        LoginBean wni = new Gson().fromJson((String) msg.obj, LoginBean.class);
                        tok = wni.getData().getToken();
                        if ("0".equals("" +wni.getCode())) {
                            try {
                                // Requests "getAffairList" with what 1, so that reply is parsed by
                                // the task-list branch above as an InProJsonBean.
                                app.getString(String.format(Global.mapUrl.get("getAffairList"), "0","6",mUserId,"YR_TASK_INFO", "5", "1", mName), mHandler, 1);
                            } catch (Exception e) {
                                Log.e("Z", "登录失败：" + msg.obj);
                            }
                        } else {
                            // A non-zero login code only shows the server's message; no list
                            // request is made.
                            Toast.makeText(getContext(), wni.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }
                    break;

            }
        }
    };

}
