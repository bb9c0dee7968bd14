/*
 * Shows a paged list of supervised tasks in a pull-to-refresh list and opens detail screens when a
 * row or one of its sub-items is tapped. onCreateView builds the list, wires refresh and
 * load-more, and sends the first request. Each request formats the "getSupervise" URL from the
 * page counter, mUserId and mName, and passes mHandler with code 1. Case 1 of mHandler parses the
 * reply, then clears, appends or ends the list. On failure, finishListRequest rolls back the page
 * counter, so startno is shared state between the listeners, the handler and that method.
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

public class InChangeFragment extends Fragment {


    /**
     * Reads the name and user id back from the arguments bundle, so both fields are set again when
     * the system recreates the fragment without newInstance.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            mName = getArguments().getString("name");
            mUserId = getArguments().getString("mUserId");
        }
    }

    /**
     * One-based page number. Refresh resets it to 1, load-more adds 1, and a failed request takes
     * the 1 back.
     */
    private int startno = 1;
    private String mName;

    /**
     * Stores the values both in the arguments bundle, so they survive recreation, and directly in
     * the fields, so they can be used before onAttach runs.
     */
    public static InChangeFragment newInstance(String name, String mUserId) {
        InChangeFragment nameFragment = new InChangeFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("mUserId", mUserId);
        nameFragment.setArguments(args);
        nameFragment.mName = name;
        nameFragment.mUserId = mUserId;
        return nameFragment;
    }


    /**
     * Page size sent with each request. Every request sets it to 10.
     */
    private int endno = 10;
    TextView jind, jind2;
    SmartRefreshLayout untreatedListSrl;
    RecyclerView popOrderRe;

    private CommonRecyclerAdapter<InProJsonBean.DataBean.ListBean> mCounselorOrderAdapter;
    private CommonRecyclerAdapter<InProItemBean> mCounselorOrderAdapter2;

    private BaseRecyclerAdapter Adapter;
    private XRecyclerView Listview;

    private String mUserId;
    public List<InProJsonBean.DataBean.ListBean> data = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The application object makes the network calls and owns the loading dialog that mHandler
        // dismisses, so it must be set before any listener or request below uses it.
        View view = inflater.inflate(R.layout.task_approval_fragment2, null);
        app = FNApplication.getContext();

        untreatedListSrl = (SmartRefreshLayout)view.findViewById(R.id.untreated_list_srl);


        // Pull-to-refresh goes back to page 1. Case 1 of mHandler then sees startno == 1 and
        // clears the old rows before adding the new ones.
        untreatedListSrl.setOnRefreshListener(refreshLayout -> {
            startno = 1;
            endno = 10;
            // The five values fill the URL template's placeholders in order. The first value is
            // the literal "10".
            app.getString(String.format(Global.mapUrl.get("getSupervise"), "" + 10, mUserId, endno, startno, mName), mHandler, 1);

        });

        // Load-more asks for the next page, for example page 2 after the first load. If that
        // request fails, finishListRequest sets startno back to 1, so the next pull asks for page
        // 2 again.
        untreatedListSrl.setOnLoadMoreListener(refreshLayout1 -> {
            startno = startno + 1;
            endno = 10;
            app.getString(String.format(Global.mapUrl.get("getSupervise"), "" + 10, mUserId, endno, startno, mName), mHandler, 1);
        });

        popOrderRe = (RecyclerView)view.findViewById(R.id.messageListView);


        popOrderRe.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Each outer row shows one parent task, with its own nested list of child items.
        mCounselorOrderAdapter = new CommonRecyclerAdapter<InProJsonBean.DataBean.ListBean>(getActivity(), R.layout.task_inprogress_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, InProJsonBean.DataBean.ListBean item, int position) {
                // Copies the subject, id, code and managers of each child into new beans for the
                // nested adapter. getChildren() must not be null here, or binding the row throws.
                List<InChildrenBean> detailList = new ArrayList<>();
                for (int i = 0; i < item.getChildren().size(); i++) {
                    InChildrenBean detailDateBean = new InChildrenBean();
                    detailDateBean.setSubject(item.getChildren().get(i).getSubject());
                    detailDateBean.setId(item.getChildren().get(i).getId());
                    detailDateBean.setCode(item.getChildren().get(i).getCode());
                    detailDateBean.setManagers(item.getChildren().get(i).getManagers());
                    detailList.add(detailDateBean);
                }
                // Keeps the parent row's bean in a final local so the child click handlers can
                // read the parent's fields.
                final InProJsonBean.DataBean.ListBean parentItem = item;
                RecyclerView recyclerView = helper.getView(R.id.pro_item_ls);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                // A new child adapter is built every time a row is bound, so a recycled row view
                // always shows only the current parent's children.
                CommonRecyclerAdapter<InChildrenBean> adapter = new CommonRecyclerAdapter<InChildrenBean>(getActivity(), R.layout.task_inpro_item) {
                    @Override
                    public void onUpdate(BaseAdapterHelper helper, InChildrenBean item, int position) {
                        helper.setText(R.id.progress_subject, item.getSubject());
                        // Tapping a child opens the past-progress detail screen. The id comes from
                        // the child, and the finish rate comes from the parent, passed as a
                        // string.
                        helper.setOnClickListener(R.id.re_2, v -> {
                            Intent intent = new Intent(getContext(), TaskInPastProgressDetailsActivity.class);
                            // The finish rate comes from the parent task, while Id comes from the
                            // child item.
                            InProJsonBean.DataBean.ListBean inProItemBean = parentItem;
                            int Id = item.getId();
                            inProItemBean.getManagers();
                            intent.putExtra("id", Id);
                            intent.putExtra("token",mName);
                            intent.putExtra("Finish",""+inProItemBean.getFinishRate());
                            startActivity(intent);
                        });


                        helper.setOnClickListener(R.id.tv_jind2, v -> {
                            Intent intent = new Intent(getContext(), TaskInProgressDetailsActivity.class);
                            InProJsonBean.DataBean.ListBean inProItemBean = mCounselorOrderAdapter.getItem(position);
                            int Id = inProItemBean.getId();
                            inProItemBean.getManagers();
                            intent.putExtra("id", Id);
                            intent.putExtra("token",mName);
                            intent.putExtra("type",1);
                            intent.putExtra("mUserId",mUserId);
                            intent.putExtra("bb", inProItemBean.getId());
                            intent.putExtra("aa", inProItemBean.getCreateUser());
                            intent.putExtra("mCreateUser", inProItemBean.getCreateUser());
                            intent.putExtra("finishRate",inProItemBean.getFinishRate());
                            startActivity(intent);
                        });
                        // The second progress button is hidden on every child row, so its click
                        // handler only runs if this visibility is changed.
                        helper.setVisible(R.id.tv_jind2, View.GONE);

                    }
                };
                adapter.addAll(detailList);
                recyclerView.setAdapter(adapter);
                // Opens the in-progress detail screen for the parent task. The id goes in both
                // "id" and "bb", and the creator in both "mCreateUser" and "aa".
                helper.setOnClickListener(R.id.tv_jind, v -> {
                    Intent intent = new Intent(getContext(), TaskInProgressDetailsActivity.class);
                    InProJsonBean.DataBean.ListBean inProItemBean = mCounselorOrderAdapter.getItem(position);
                    int Id = inProItemBean.getId();
                    inProItemBean.getManagers();
                    intent.putExtra("id", Id);
                    intent.putExtra("token",mName);
                    intent.putExtra("type", 1);
                    intent.putExtra("mUserId",mUserId);
                    intent.putExtra("mCreateUser", inProItemBean.getCreateUser());
                    intent.putExtra("bb", inProItemBean.getId());
                    intent.putExtra("aa", inProItemBean.getCreateUser()+"");
                    intent.putExtra("finishRate",inProItemBean.getFinishRate());
                    startActivity(intent);
                });
                // For example, corp name "A" and subject "B" display as "[ A ] B".
                helper.setText(R.id.progress_subject, "[ " + item.getCorpName() + " ] " + item.getSubject());
                helper.setText(R.id.progress_no, item.getCode());
                helper.setText(R.id.progress_name, item.getManagersName());
                helper.setText(R.id.progress_time, item.getCreateTime());
                // The tv_jind button is hidden on every row, so its click handler above only runs
                // if this line changes.
                helper.setVisible(R.id.tv_jind, View.GONE);
            }
        };
        // Tapping the whole row opens the past-progress screen with the parent's id and its finish
        // rate as a string.
        mCounselorOrderAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Intent intent = new Intent(getContext(), TaskInPastProgressDetailsActivity.class);
                InProJsonBean.DataBean.ListBean inProItemBean = mCounselorOrderAdapter.getItem(position);
                int Id = inProItemBean.getId();
                inProItemBean.getManagers();
                intent.putExtra("id", Id);
                intent.putExtra("token",mName);
                intent.putExtra("Finish",""+inProItemBean.getFinishRate());
                startActivity(intent);
            }
        });
        popOrderRe.setAdapter(mCounselorOrderAdapter);

        // First load, page 1 with page size 10, passed as string literals that match the initial
        // startno and endno.
        app.getString(String.format(Global.mapUrl.get("getSupervise"), "" + 10, mUserId,"10", "1", mName), mHandler, 1);
        return view;
    }

    String tok;
    public List<InProItemBean> data2 = new ArrayList<>();
    String flag = "示例中心";
    String user = "123456";
    /**
     * Handles replies by message code: 3 for a login reply, 1 for a list page. Each branch catches
     * its own exceptions, so a malformed reply shows a toast or nothing instead of crashing.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Dismisses the shared loading dialog before any reply is processed.
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            switch (msg.what) {
                case 3:/** 登录 */
                    try {
                        //0 然后 请求

                        Gson gson = new Gson();
                        // If login succeeds (code "0"), it requests the affair list with mHandler
                        // and code 1, so that reply is handled like a list page. Otherwise it
                        // shows the server message.
                        LoginBean wni = gson.fromJson((String) msg.obj, LoginBean.class);
                        tok = wni.getData().getToken();
                        if ("0".equals("" + wni.getCode())) {
                            try {
                                app.getString(String.format(Global.mapUrl.get("getAffairList"), "0", "6", mUserId, "YR_TASK_INFO", "5", "1", mName), mHandler, 1);
                            } catch (Exception e) {
                                Log.e("Z", "登录失败：" + msg.obj);
                            }
                        } else {
                            Toast.makeText(getContext(), wni.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 1:
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        Gson gson = new Gson();
                        InProJsonBean wni = gson.fromJson((String) msg.obj, InProJsonBean.class);
                        // Only code "0" counts as success. Any other code ends the refresh or load
                        // and shows the server message.
                        if ("0".equals("" + wni.getCode())) {
                            try {
                                // An empty or missing page marks the list as having no more data,
                                // which stops further load-more calls until the next refresh.
                                if(wni.getData().getList()==null||wni.getData().getList().size()<=0){
                                    untreatedListSrl.finishLoadMoreWithNoMoreData();
                                }
                                // Page 1 replaces the list, and later pages are appended. This is
                                // why refresh must reset startno before it sends its request.
                                if (startno == 1) {
                                    mCounselorOrderAdapter.getData().clear();
                                    mCounselorOrderAdapter.notifyDataSetChanged();
                                }
                                if (wni.getData().getList() != null) {
                                    mCounselorOrderAdapter.addAll(wni.getData().getList());
                                }
                                mCounselorOrderAdapter.notifyDataSetChanged();

                                // Stops both the refresh and the load-more animation, whichever
                                // one started this request.
                                if (untreatedListSrl != null) {
                                    untreatedListSrl.finishLoadMore();
                                    untreatedListSrl.finishRefresh();
                                }

                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                                // If applying the page throws, the page counter is rolled back and
                                // the animations are stopped, as for a server error.
                                finishListRequest();
                                Toast.makeText(app, "加载失败", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            finishListRequest();
                            Toast.makeText(getActivity(), wni.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Reached when the reply is not valid JSON for the bean or has no data.
                        // The page counter is rolled back so the same page can be requested again.
                        Log.e("Z", "列表解析失败：" + msg.obj);
                        finishListRequest();
                        Toast.makeText(app, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    public FNApplication app;

    /**
     * Undoes the load-more increment so a failed page is asked for again. It never goes below 1.
     * For example, a failed request for page 3 leaves startno at 2, and the next load-more asks
     * for page 3 again.
     */
    private void finishListRequest() {
        if (startno > 1) {
            startno = startno - 1;
        }
        // The refresh layout is checked for null before it is used, and both animations are ended
        // in case either one is running.
        if (untreatedListSrl != null) {
            untreatedListSrl.finishLoadMore();
            untreatedListSrl.finishRefresh();
        }
    }

}
