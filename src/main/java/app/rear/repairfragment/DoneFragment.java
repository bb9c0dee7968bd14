/*
 * Lists the user's finished entries, requested from getXZTodoList with the "done" selector, as a
 * pull-to-refresh, load-more list, and opens a detail screen for a tapped row. setData stores the
 * token and user id and requests page 1 through FNApplication. The refresh and load-more listeners
 * from onCreateView request page 1 again or the next page. Replies reach mHandler, where case 1
 * turns a DoneJsonBean into rows, replacing the list when startno is 1 and appending otherwise.
 * Paging state and credentials are fields shared by the listeners, setData and the handler, so a
 * reply is merged by whatever startno holds when it is handled.
 */
package app.rear.repairfragment;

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

import app.rear.SendMaintainDetailsRepairActivity;
import app.rear.VisitDetailsRepairActivity;
import app.rear.bean.DoneJsonBean;
import app.task.bean.LoginBean;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.fn.FNApplication;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.BaseRecyclerAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.List;

public class DoneFragment extends Fragment {
    private TextView jind, jind2;
    private XRecyclerView Listview;
    private BaseRecyclerAdapter Adapter;
    private int count;
    private String label;
    private String mToken, mUserId, mTokens, mName;
    /**
     * startno is the page number sent: reset to 1 by setData and by refresh, and raised by one on
     * each load-more. endno is 10 in every assignment here and fills the URL slot before startno.
     */
    private int startno = 1, endno = 10;
    public FNApplication app;

    /**
     * Only stores the arguments. The first one lands in mToken, while requests use mTokens, which
     * setData sets.
     */
    public static DoneFragment newInstance(String name, String userId) {
        DoneFragment fragment = new DoneFragment();
        fragment.mToken = name;
        fragment.mUserId = userId;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    SmartRefreshLayout untreatedListSrl;
    RecyclerView popOrderRe;
    String tok;
    private CommonRecyclerAdapter<DoneJsonBean.DataBean.ListBean> mCounselorOrderAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_approval_fragment2, null);
        // The application object is held for the handler and the error path, which use its wait
        // dialog.
        app = FNApplication.getContext();
        untreatedListSrl = (SmartRefreshLayout) view.findViewById(R.id.untreated_list_srl);
        // Refresh restarts at page 1, so the reply replaces the list instead of extending it.
        untreatedListSrl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                startno = 1;
                endno = 10;
                app.getString(String.format(Global.mapUrl.get("getXZTodoList"), "done", mUserId, endno, startno, mTokens), mHandler, 1);
            }
        });
        // The page number is raised before the request. For example, startno 1 becomes 2 and the
        // URL carries 10 and 2, so the reply is added below the current rows.
        untreatedListSrl.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                startno++;
                endno = 10;
                app.getString(String.format(Global.mapUrl.get("getXZTodoList"), "done", mUserId, endno, startno, mTokens), mHandler, 1);
            }
        });
        popOrderRe = (RecyclerView) view.findViewById(R.id.messageListView);
        popOrderRe.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Rows show subject, create time and sender name. MAINTAIN entries append a label and
        // their code to the subject. equals is called on formApp, so it must not be null.
        mCounselorOrderAdapter = new CommonRecyclerAdapter<DoneJsonBean.DataBean.ListBean>(getActivity(), R.layout.repair_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, DoneJsonBean.DataBean.ListBean item, int position) {
                if (item.getFormApp().equals("MAINTAIN")) {
                    helper.setText(R.id.tv_time, item.getSubject() + "|维修地点：" + " " + item.getCode());
                } else {
                    helper.setText(R.id.tv_time, item.getSubject());
                }
                helper.setText(R.id.tv_name, item.getCreateTime());
                helper.setText(R.id.tv_content, item.getSenderName());
            }

        };
        // Picks the screen by formApp. MAINTAIN rows open SendMaintainDetailsRepairActivity with
        // the finish flag, sender, user id and the formApp value. Other rows open
        // VisitDetailsRepairActivity with type 2 and no user id.
        mCounselorOrderAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int i) {
                DoneJsonBean.DataBean.ListBean DoneItemBean = mCounselorOrderAdapter.getItem(i);
                Intent intent = null;
                if (DoneItemBean.getFormApp().equals("MAINTAIN")) {
                    intent = new Intent(getContext(), SendMaintainDetailsRepairActivity.class);
                    intent.putExtra("isfinish", DoneItemBean.getIsFinish());
                    intent.putExtra("sendid", DoneItemBean.getSenderId());
                    intent.putExtra("userId", mUserId);
                    intent.putExtra("formApp", DoneItemBean.getFormApp());
                } else {
                    intent = new Intent(getContext(), VisitDetailsRepairActivity.class);
                    intent.putExtra("type", 2);
                }
                // Every target receives the entry id, the form id and the token stored by setData.
                intent.putExtra("id", DoneItemBean.getId());
                intent.putExtra("formid", DoneItemBean.getFormId());
                intent.putExtra("token", mTokens);
                startActivity(intent);
            }
        });
        popOrderRe.setAdapter(mCounselorOrderAdapter);
        return view;
    }

    /**
     * Starts over at page 1 with the literal "10" and "1", matching a refresh. The reply fills
     * views built in onCreateView, so the view has to exist when mHandler processes it. The app
     * argument serves only this request.
     */
    public void setData(String token, String userId, FNApplication app) {
        mTokens = token;
        mUserId = userId;
        startno = 1;
        endno = 10;
        app.getString(String.format(Global.mapUrl.get("getXZTodoList"), "done", userId, "10", "1", token), mHandler, 1);
    }

    /**
     * Stops both swipe animations so the list can be pulled again, then shows a failure toast.
     */
    private void showLoadError() {
        if (untreatedListSrl != null) {
            untreatedListSrl.finishLoadMore();
            untreatedListSrl.finishRefresh();
        }
        // The toast is skipped when the fragment has no context, for example after it is detached.
        if (getContext() != null) {
            Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    String flag = "示例广场";
    String user = "123456";
    public List<DoneJsonBean.DataBean.ListBean> data = new ArrayList<>();
    /**
     * Bound by its no-argument constructor to the looper of the thread creating the fragment. The
     * adapter and layout changes below run there.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closes any wait dialog first, whatever the message type.
            if (app.mDialog != null && app.mDialog.isShowing()) {
                //关闭等待框
                app.mDialog.cancel();
            }
            switch (msg.what) {
                case 1: {
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        //关闭等待框
                        app.mDialog.cancel();
                    }
                    try {
                        Gson gson = new Gson();
                        DoneJsonBean wni = gson.fromJson((String) msg.obj, DoneJsonBean.class);
                        // Concatenating with "" lets the check work whether the code arrives as a
                        // number or a string. Any other code leaves the list untouched and ends the
                        // refresh state with a notice.
                        if ("0".equals(wni.getCode() + "")) {
                            try {
                                // No rows, or no list, marks the data as exhausted so load-more
                                // stops firing. For example, an empty page 4 leaves pages 1 to 3
                                // shown.
                                if (wni.getData().getList() == null || wni.getData().getList().size() <= 0) {
                                    untreatedListSrl.finishLoadMoreWithNoMoreData();
                                }
                                // Only page 1 clears the adapter, so a refresh replaces the rows
                                // and a load-more extends them.
                                if (startno == 1) {
                                    mCounselorOrderAdapter.getData().clear();
                                    mCounselorOrderAdapter.notifyDataSetChanged();
                                }
                                // Rows are added after the existing ones in the order received,
                                // and both animations are then ended.
                                mCounselorOrderAdapter.addAll(wni.getData().getList());

                                mCounselorOrderAdapter.notifyDataSetChanged();
                                if (untreatedListSrl != null) {
                                    untreatedListSrl.finishLoadMore();
                                    untreatedListSrl.finishRefresh();
                                }
                            } catch (Exception e) {
                                // An exception in this block logs the raw body, and the refresh
                                // state is then ended with a notice.
                                Log.e("Z", "刷新异常：" + msg.obj);
                                showLoadError();
                            }
                        } else {
                            showLoadError();
                        }
                    } catch (Exception e) {
                        showLoadError();
                    }
                    break;
                }
                // Handles a login-style reply. With code 0 it requests the getAffairList URL built
                // from mUserId and mName under tag 1, so that list is drawn by case 1. Otherwise
                // it toasts the server's message.
                case 3: {
                    try {
                        Gson gson = new Gson();
                        LoginBean wni = gson.fromJson((String) msg.obj, LoginBean.class);
                        // tok is taken before the code check. Exceptions anywhere in this branch
                        // are caught and ignored with no feedback.
                        tok = wni.getData().getToken();
                        if ("0".equals(wni.getCode() + "")) {
                            try {
                                String urls = String.format(Global.mapUrl.get("getAffairList"), "0", "6",
                                        mUserId, "YR_TASK_INFO", "5", "1", mName);

                                app.getString(urls, mHandler, 1);

                            } catch (Exception e) {
                                Log.e("Z", "登录失败");
                            }
                        } else {
                            Toast.makeText(getContext(), wni.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                    break;
                }
            }
        }
    };

}
