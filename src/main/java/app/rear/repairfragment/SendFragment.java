/*
 * Shows a paged list of finished items from the "getXZTodoList" endpoint, queried with "done2", in
 * a RecyclerView with pull-to-refresh and load-more. setData supplies the token and user id and
 * sends the first request. The two listeners send the same request with an updated page counter.
 * Every reply arrives in mHandler under what 1, which either replaces the adapter's contents (page
 * 1) or appends to them. Tapping a row opens one of two detail screens, chosen by the item's
 * formApp.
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
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.List;

public class SendFragment extends Fragment {
    RecyclerView popOrderRe;
    private CommonRecyclerAdapter<DoneJsonBean.DataBean.ListBean> mCounselorOrderAdapter;
    private String mToken;
    private String mUserId;
    private String mName;
    public FNApplication app;
    private BaseRecyclerAdapter Adapter;
    private XRecyclerView Listview;
    private TextView jind;
    private TextView jind2;
    private int bb;
    SmartRefreshLayout untreatedListSrl;
    private String mTokens;
    /**
     * Page counter: set to 1 on refresh and setData, and raised by one per load-more, so after two
     * load-mores it is 3.
     */
    private int startno = 1;
    /**
     * Page size, always reset to 10 before a request is built.
     */
    private int endno = 10;
    public List<DoneJsonBean.DataBean.ListBean> data = new ArrayList<>();
    String flag = "示例中心";
    String user = "100000";
    private String aa;
    String tok;


    /**
     * Only stores the two values; nothing is fetched until setData is called.
     */
    public static SendFragment newInstance(String name, String type) {
        SendFragment fragment = new SendFragment();
        fragment.mToken = name;
        fragment.mUserId = type;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_approval_fragment2,null);
        app = FNApplication.getContext();
        untreatedListSrl = (SmartRefreshLayout) view.findViewById(R.id.untreated_list_srl);
        // A refresh goes back to page 1, so the handler clears the list before adding the reply.
        untreatedListSrl.setOnRefreshListener(refreshLayout -> {
            startno = 1;
            endno = 10;
            // The format arguments follow the endpoint template's order: the "done2" filter, user
            // id, page size, page counter, then the token from setData.
            app.getString(String.format(Global.mapUrl.get("getXZTodoList"), "done2", mUserId,
                    endno, startno, mTokens), mHandler, 1);
        });
        // Load-more keeps the current rows and asks for the next page; the handler appends its
        // reply because startno is no longer 1.
        untreatedListSrl.setOnLoadMoreListener(refreshLayout -> {
            startno += 1;
            endno = 10;
            app.getString(String.format(Global.mapUrl.get("getXZTodoList"), "done2", mUserId,
                    endno, startno, mTokens), mHandler, 1);
        });
        popOrderRe = view.findViewById(R.id.messageListView);
        popOrderRe.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        //加载数据
        mCounselorOrderAdapter = new CommonRecyclerAdapter<DoneJsonBean.DataBean.ListBean>(getActivity(), R.layout.repair_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, DoneJsonBean.DataBean.ListBean item, int position) {
                // MAINTAIN items also show their code as the repair location after the subject;
                // other items show the subject alone.
                if (item.getFormApp().equals("MAINTAIN")) {
                    helper.setText(R.id.tv_time, item.getSubject() + "|维修地点： " + item.getCode());
                } else {
                    helper.setText(R.id.tv_time, item.getSubject());
                }
                helper.setText(R.id.tv_name, item.getCreateTime());
                helper.setText(R.id.tv_content, item.getSenderName());
            }
        };

        //点击 查看详情
        mCounselorOrderAdapter.setOnItemClickListener((viewHolder, itemView, position) -> {
            DoneJsonBean.DataBean.ListBean DoneItemBean = mCounselorOrderAdapter.getItem(position);
            Intent intent;
            // MAINTAIN items open SendMaintainDetailsRepairActivity with finish state, sender,
            // user id and formApp. All other items open VisitDetailsRepairActivity with type 2.
            // Both get id, formid and the token.
            if (DoneItemBean.getFormApp().equals("MAINTAIN")) {
                intent = new Intent(getContext(), SendMaintainDetailsRepairActivity.class);
                intent.putExtra("isfinish", DoneItemBean.getIsFinish());
                intent.putExtra("sendid",DoneItemBean.getSenderId());
                intent.putExtra("userId",mUserId);
                intent.putExtra("formApp",DoneItemBean.getFormApp());
            } else {
                intent = new Intent(getContext(), VisitDetailsRepairActivity.class);
                intent.putExtra("type", 2);
            }
            intent.putExtra("id", DoneItemBean.getId());
            intent.putExtra("formid", DoneItemBean.getFormId());
            intent.putExtra("token",mTokens);
            startActivity(intent);
        });
        popOrderRe.setAdapter(mCounselorOrderAdapter);
        return view;
    }

    /**
     * Uses the FNApplication passed in rather than the app field, and passes page 1 with size 10
     * as string literals. It resets the counters so the reply replaces the list.
     */
    public void setData(String token, String userId, FNApplication app1) {
        this.mTokens = token;
        this.mUserId = userId;
        startno = 1;
        endno = 10;
        app1.getString(String.format(Global.mapUrl.get("getXZTodoList"), "done2", userId, "10",
                "1", token), mHandler, 1);
    }

    // 处理接口数据
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any open progress dialog on the application is closed before the reply is handled,
            // whatever its what code.
            if ((app.mDialog != null) && (app.mDialog.isShowing())) {
                app.mDialog.cancel();
            }
            switch (msg.what) {
                case 1:
                    if ((app.mDialog != null) && (app.mDialog.isShowing())) {
                        app.mDialog.cancel();
                    }
                    try {
                        DoneJsonBean wni = new Gson().fromJson((String) msg.obj, DoneJsonBean.class);
                        // Concatenating with "" turns the code into text, so the check matches 0
                        // whatever type getCode returns.
                        if ("0".equals("" + wni.getCode())) {
                            try {
                                // An empty or null list marks the end of the data, so
                                // SmartRefreshLayout stops firing load-more events.
                                if (wni.getData().getList() == null || wni.getData().getList().size() <= 0) {
                                    untreatedListSrl.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
                                }
                                // Page 1 means a refresh or a first load, so old rows are dropped
                                // before the new ones are added. Later pages are appended.
                                if (startno == 1) {
                                    mCounselorOrderAdapter.getData().clear();
                                    mCounselorOrderAdapter.notifyDataSetChanged();
                                }
                                mCounselorOrderAdapter.addAll(wni.getData().getList());
                                mCounselorOrderAdapter.notifyDataSetChanged();
                                // Both indicators are ended because the same reply serves either a
                                // refresh or a load-more.
                                if (untreatedListSrl !=  null) {
                                    untreatedListSrl.finishLoadMore();
                                    untreatedListSrl.finishRefresh();
                                }
                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                                finishIndicators();
                            }
                        } else {
                            finishIndicators();
                            Toast.makeText(app, "加载失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("Z", "刷新异常：" + msg.obj);
                        finishIndicators();
                    }
                    break;
                // Parses a login reply, keeps its token in tok, and then asks "getAffairList" for
                // data. That reply comes back through what 1.
                case 3:
                    try {
                        LoginBean wni = new Gson().fromJson((String) msg.obj, LoginBean.class);
                        tok = wni.getData().getToken();
                        if ("0".equals("" + wni.getCode())) {
                            try {
                                app.getString(String.format(Global.mapUrl.get("getAffairList"), "0", "6", mUserId, "YR_TASK_INFO", "5",
                                        "1", mName), mHandler, 1);
                            } catch (Exception e) {
                                Log.e("Z", "登录失败：" + msg.obj);
                            }
                        }else {
                            Toast.makeText(getContext(), wni.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Ends both the refresh and load-more animations after a failed or unparsable reply, so the
     * layout does not stay in a loading state.
     */
    private void finishIndicators() {
        if (untreatedListSrl != null) {
            untreatedListSrl.finishLoadMore();
            untreatedListSrl.finishRefresh();
        }
    }



}
