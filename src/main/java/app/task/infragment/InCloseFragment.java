/*
 * Shows a paged, pull-to-refresh list of task rows fetched through the "getSupervise" URL
 * template, with each row holding a nested list of its children and opening detail screens when
 * tapped. onCreateView wires the refresh layout and the adapters, then sends the first request.
 * Replies come back to mHandler as JSON strings under what 1, where Gson parses them and the rows
 * either replace or extend the adapter's data, depending on startno. startno is shared by the
 * refresh and load-more listeners, the handler and finishListRequest, which steps it back when a
 * page fails. mName and mUserId must be set, through newInstance or the arguments, before
 * onCreateView formats any URL.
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

public class InCloseFragment extends Fragment {
    private TextView jind2;
    private TextView jind;
    /**
     * Holds the rows on screen; only mHandler fills or clears it, and every click handler reads
     * its row back from it by position.
     */
    private CommonRecyclerAdapter<InProJsonBean.DataBean.ListBean> mCounselorOrderAdapter;
    private BaseRecyclerAdapter Adapter;
    private XRecyclerView Listview;

    private String mUserId;

    private CommonRecyclerAdapter<InProItemBean> mCounselorOrderAdapter2;
    RecyclerView popOrderRe;
    SmartRefreshLayout untreatedListSrl;
    private String mName;

    /**
     * startno is the page number sent to the server and starts at 1; endno is set to 10 before
     * every request and fills the format slot just before startno.
     */
    private int startno=1;
    private int endno=10;
    public List<InProJsonBean.DataBean.ListBean> data=new ArrayList<>();
    public List<InProItemBean>data2=new ArrayList<>();
    String flag="示例大厦";
    String user="100000";
    /**
     * Name and type are held in fields and in the arguments, which onAttach reads back after a
     * recreation. Type becomes mUserId, and name is sent both as the last URL argument and as the
     * "token" extra.
     */
    public static InCloseFragment newInstance(String name,String type) {
        InCloseFragment closeFragment = new InCloseFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("type", type);
        closeFragment.setArguments(args);
        closeFragment.mName = name;
        closeFragment.mUserId = type;
        return closeFragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments the fields keep whatever newInstance assigned directly.
        if (getArguments() != null) {
            mName = getArguments().getString("name");
            mUserId = getArguments().getString("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_approval_fragment2 , null);
        // app must be set here before any request goes out, because mHandler dereferences it on
        // every message.
        app = FNApplication.getContext();
        untreatedListSrl = (SmartRefreshLayout) view.findViewById(R.id.untreated_list_srl);
        // A refresh goes back to page 1 so that the handler clears the old rows. For example,
        // after pages 1 to 3 have loaded, startno is 3; a pull sets it to 1, and the reply then
        // replaces all rows instead of being appended.
        untreatedListSrl.setOnRefreshListener(refreshLayout -> {
            startno=1;
            endno=10;
            app.getString(String.format(Global.mapUrl.get("getSupervise"),"9",mUserId,endno,startno,mName), mHandler, 1);
        });
        // startno is raised before the request is sent; if that page fails, finishListRequest
        // lowers it again. So going from 2 to 3 and failing leaves it at 2, and the next load-more
        // asks for page 3 again.
        untreatedListSrl.setOnLoadMoreListener(refreshLayout -> {
            startno++;
            endno=10;
            app.getString(String.format(Global.mapUrl.get("getSupervise"),"9",mUserId,endno,startno,mName), mHandler, 1);
        });

        popOrderRe = (RecyclerView) view.findViewById(R.id.messageListView);
        popOrderRe.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mCounselorOrderAdapter = new CommonRecyclerAdapter<InProJsonBean.DataBean.ListBean>(getActivity(), R.layout.task_inprogress_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, InProJsonBean.DataBean.ListBean item, int position) {
                // Copies subject, id, code and managers of each child into fresh InChildrenBean
                // objects; getChildren() must not return null, or size() throws while the row is
                // bound.
                List<InChildrenBean> detailList = new ArrayList<>();
                InChildrenBean detailDateBean;
                for (int i = 0; i < item.getChildren().size(); i++) {
                    detailDateBean = new InChildrenBean();
                    detailDateBean.setSubject(item.getChildren().get(i).getSubject());
                    detailDateBean.setId(item.getChildren().get(i).getId());
                    detailDateBean.setCode(item.getChildren().get(i).getCode());
                    detailDateBean.setManagers(item.getChildren().get(i).getManagers());
                    detailList.add(detailDateBean);
                }//子item,循环调自定义item
                // A new child adapter is built and filled from detailList each time a row is
                // bound, so the nested list always matches the current item.
                RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.pro_item_ls);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

                final int parentPosition = position;
                CommonRecyclerAdapter<InChildrenBean> adapter = new CommonRecyclerAdapter<InChildrenBean>(getActivity(),R.layout.task_inpro_item) {
                    @Override
                    public void onUpdate(BaseAdapterHelper helper, InChildrenBean item, int position) {
                        //item 循环调用TaskInPastProgressDetailsActivity
                        helper.setText(R.id.progress_subject, item.getSubject());
                        // A tap on a child opens the past-progress screen with the child's own id,
                        // but with the parent row's finish rate, sent as a string under "Finish".
                        helper.setOnClickListener(R.id.re_2,v1 -> {
                            Intent intent = new Intent(getContext(),TaskInPastProgressDetailsActivity.class);
                            // This child onUpdate's own position shadows the parent row's, so the
                            // parent's is read from parentPosition.
                            InProJsonBean.DataBean.ListBean inProItemBean = mCounselorOrderAdapter.getItem(parentPosition);
                            int Id=item.getId();
                            List<InProJsonBean.DataBean.ListBean.ManagersBean> managers = inProItemBean.getManagers();
                            intent.putExtra("id",Id);
                            intent.putExtra("token",mName);
                            intent.putExtra("Finish",""+inProItemBean.getFinishRate());
                            startActivity(intent);

                        });
                        // The parent row's id, creator and finish rate are sent here, not the
                        // child's; the view carrying this listener is set to GONE at the end of
                        // every bind.
                        helper.setOnClickListener(R.id.tv_jind2, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(),TaskInProgressDetailsActivity.class);
                                InProJsonBean.DataBean.ListBean inProItemBean = mCounselorOrderAdapter.getItem(parentPosition);
                                int Id=inProItemBean.getId();
                                List<InProJsonBean.DataBean.ListBean.ManagersBean> managers = inProItemBean.getManagers();
                                intent.putExtra("id",Id);
                                intent.putExtra("token",mName);
                                intent.putExtra("type",1);
                                intent.putExtra("mUserId",mUserId);
                                intent.putExtra("bb",inProItemBean.getId());
                                intent.putExtra("aa",inProItemBean.getCreateUser());
                                intent.putExtra("mCreateUser",inProItemBean.getCreateUser());
                                intent.putExtra("finishRate",inProItemBean.getFinishRate());
                                startActivity(intent);
                            }
                        });
                        helper.setVisible(R.id.tv_jind2,View.GONE);
                    }
                };
                adapter.addAll(detailList);
                recyclerView.setAdapter(adapter);
                // position is the parent row's binding position, the same value the child handlers
                // read through parentPosition.
                helper.setOnClickListener(R.id.tv_jind, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(),TaskInProgressDetailsActivity.class);
                        InProJsonBean.DataBean.ListBean inProItemBean = mCounselorOrderAdapter.getItem(position);
                        int Id=inProItemBean.getId();
                        List<InProJsonBean.DataBean.ListBean.ManagersBean> managers = inProItemBean.getManagers();
                        intent.putExtra("id",Id);
                        intent.putExtra("token",mName);
                        intent.putExtra("type",1);
                        intent.putExtra("mUserId",mUserId);
                        intent.putExtra("mCreateUser",inProItemBean.getCreateUser());
                        intent.putExtra("bb",inProItemBean.getId());
                        intent.putExtra("aa",""+inProItemBean.getCreateUser());
                        intent.putExtra("finishRate",inProItemBean.getFinishRate());
                        startActivity(intent);
                    }
                });
                // The corporation name is shown in brackets ahead of the subject; corpName "A" and
                // subject "B" give "[ A ] B".
                helper.setText(R.id.progress_subject, "[ " + item.getCorpName() + " ] " + item.getSubject());
                helper.setText(R.id.progress_no, item.getCode());
                helper.setText(R.id.progress_name, item.getManagersName());
                helper.setText(R.id.progress_time, item.getCreateTime());
                helper.setVisible(R.id.tv_jind, View.GONE);

            }
        };
        // A tap on the whole row sends the row's own id and finish rate to the past-progress
        // screen, the same extras a child tap sends, except that a child tap sends the child's id.
        mCounselorOrderAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Intent intent = new Intent(getContext(),TaskInPastProgressDetailsActivity.class);
                InProJsonBean.DataBean.ListBean inProItemBean = mCounselorOrderAdapter.getItem(position);
                int Id=inProItemBean.getId();
                List<InProJsonBean.DataBean.ListBean.ManagersBean> managers = inProItemBean.getManagers();
                intent.putExtra("id",Id);
                intent.putExtra("token",mName);
                intent.putExtra("Finish",""+inProItemBean.getFinishRate());
                startActivity(intent);
            }
        });
        popOrderRe.setAdapter(mCounselorOrderAdapter);
        // The first page is asked for with the literal strings "10" and "1", the same values as
        // the starting endno and startno.
        app.getString(String.format(Global.mapUrl.get("getSupervise"),"9",mUserId,"10","1",mName), mHandler, 1);
        return view;
    }
    public FNApplication app;
    /**
     * This handler runs on the Looper of the thread that builds the fragment. It uses app, which
     * is only set in onCreateView.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A visible dialog is cancelled for every message, whatever its what value.
            if (null != app.mDialog && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            switch (msg.what) {
                case 1:
                    if (null != app.mDialog && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        InProJsonBean wni = new Gson().fromJson((String) msg.obj, InProJsonBean.class);
                        // The code is compared in its string form, so the server's code must print
                        // as "0" to count as success.
                        if ("0".equals(wni.getCode() + "")) {
                            try {
                                // A null or empty list marks the footer as having no more data;
                                // only a list is passed to addAll below.
                                if(wni.getData().getList()!=null&&wni.getData().getList().size()>0){

                                }else {
                                    untreatedListSrl.finishLoadMoreWithNoMoreData();
                                }
                                // startno 1 means a first load or a refresh, so the old rows are
                                // dropped before the new ones are added; on any later page the
                                // rows are appended.
                                if (startno==1){
                                    mCounselorOrderAdapter.getData().clear();
                                    mCounselorOrderAdapter.notifyDataSetChanged();
                                }
                                if (wni.getData().getList() != null) {
                                    mCounselorOrderAdapter.addAll(wni.getData().getList());
                                }
                                mCounselorOrderAdapter.notifyDataSetChanged();
                                // Both indicators are finished because this one handler serves
                                // refresh and load-more replies alike.
                                if(untreatedListSrl!=null){
                                    untreatedListSrl.finishLoadMore();
                                    untreatedListSrl.finishRefresh();
                                }
                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                                finishListRequest();
                                Toast.makeText(app, "加载失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // On a non-zero code the server's message is shown and the page
                            // counter is stepped back.
                            Toast.makeText(getActivity(), wni.getMessage(), Toast.LENGTH_SHORT).show();
                            finishListRequest();
                        }
                    } catch (Exception e) {
                        finishListRequest();
                        Toast.makeText(app, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // A what 3 message carries a login reply. Its token is stored in tok before the
                // code is checked, and on code "0" a "getAffairList" request is sent whose reply
                // comes back under what 1. An exception in this branch is swallowed, with no toast
                // and no rollback.
                case 3:
                    try {
                        LoginBean wni = new Gson().fromJson((String) msg.obj, LoginBean.class);
                        tok=wni.getData().getToken();
                        if ("0".equals(wni.getCode() + "")) {
                            try {
                                app.getString(String.format(Global.mapUrl.get("getAffairList"), "0", "6", mUserId, "YR_TASK_INFO", "5", "1", mName),
                                        mHandler, 1);
                            } catch (Exception e) {
                                Log.e("Z", "登录失败：" + msg.obj);
                            }
                        } else {
                            Toast.makeText(getContext(), wni.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };
    String tok;

    /**
     * Steps the page counter back only while it is above 1, so it never drops below 1, and stops
     * both the refresh and load-more indicators so the layout can take another gesture.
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
}
