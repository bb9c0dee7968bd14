/*
 * Shows a pageable list of affair records in an XRecyclerView. When the view is created and on
 * pull-to-refresh, it requests page 1 from the getAffairList URL template, filled with the user
 * id, the fixed type YR_TASK_INFO, limit, page and mName. Load-more requests the next page.
 * Requests pass mHandler with 1 for refresh and 2 for load-more, the codes handleMessage switches
 * on. Gson parses each reply into AppJsonBean rows in the data list, which the adapter shares.
 * Tapping a row opens TaskLxAuditActivity with that row's ids and code.
 */
package app.task.checkfragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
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

import app.task.TaskLxAuditActivity;
import app.task.bean.AppJsonBean;
import app.task.bean.LoginBean;
import app.view.ImageViewPager;

import com.fn.FNApplication;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.BaseRecyclerAdapter;
import com.jcodecraeer.xrecyclerview.BaseRecyclerHolder;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * 审核管理
 */

public class ApprovalFragment extends Fragment {
    private XRecyclerView Listview;
    private BaseRecyclerAdapter Adapter ;
    public FNApplication app;
    RecyclerView popOrderRe;
    private String mName;
    private String mUserId;


    /**
     * Android recreates fragments through this public no-argument constructor. mName and mUserId
     * come from the arguments that newInstance sets.
     */
    public ApprovalFragment(){}

    /**
     * The values are stored directly and also in the arguments, so a fragment the system recreates
     * through the empty constructor gets them back in onAttach.
     */
    public static ApprovalFragment newInstance(String name,String userId){
        ApprovalFragment approvalFragment = new ApprovalFragment();
        approvalFragment.mName = name;
        approvalFragment.mUserId = userId;
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("userId", userId);
        approvalFragment.setArguments(args);
        return approvalFragment;
    }

    String token;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so the first request at the end of onCreateView
        // already sees the restored user id and name.
        if (getArguments() != null) {
            mName = getArguments().getString("name");
            mUserId = getArguments().getString("userId");
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's layout_ attributes are not applied.
        View view = inflater.inflate(R.layout.task_approval_fragment, null);
        app = FNApplication.getContext();
        //定义
        Listview = (XRecyclerView) view.findViewById(R.id.listView);
        popOrderRe = (RecyclerView) view.findViewById(R.id.pop_order_re);
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        ImageViewPager imgp = new ImageViewPager(getContext(), flag == null ? Global.mapUrl.get("getImgNewsList.do") :
                String.format(Global.mapUrl.get("getCommonImgList.do"), flag));
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(point.x, point.x/2);
        TextView headView= new TextView(getContext());
        imgp.setLayoutParams(lp);
        Listview.addHeaderView(headView);
        Listview.setEmptyView(view.findViewById(R.id.hint_view));
        //线性布局加载
        LinearLayoutManager Linear = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        Listview.setHasFixedSize(true);
        Listview.setLayoutManager(Linear);
        // 刷新与加载更多的进度样式
        Listview.setRefreshProgressStyle(22);
        Listview.setLoadingMoreProgressStyle(7);

        Listview.setArrowImageView(R.drawable.xlistview_arrow0);
        Listview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, and handler branch 1 replaces the whole list with
                // the reply.
                page = 1;
                app.getString(String.format(Global.mapUrl.get("getAffairList"), "0", "6", mUserId, "YR_TASK_INFO", limit, page, mName), mHandler, 1);
            }

            @Override
            public void onLoadMore() {

                // The page advances before the request. Branch 2 steps it back only when parsing
                // or reading the reply throws. A reply with a non-zero code keeps the advanced
                // page.
                page = page +1;
                app.getString(String.format(Global.mapUrl.get("getAffairList"),  "0", "6", mUserId, "YR_TASK_INFO", limit, page, mName), mHandler, 2);

            }
        });

        // The adapter is given the same list instance that the handler clears and fills, so
        // notifyDataSetChanged is enough to redraw.
        Adapter = new BaseRecyclerAdapter<AppJsonBean.DataBean.ListBean>(data, R.layout.task_progress_item,   new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recyclerView中的item点击事件
                try {
                    // The row bean comes from the tag that convert sets on each itemView. Any
                    // failure, such as a missing tag, is printed and the tap is ignored.
                    AppJsonBean.DataBean.ListBean x=(AppJsonBean.DataBean.ListBean) v.getTag();

                    Intent intent = new Intent(getContext(), TaskLxAuditActivity.class);
                    int Id = x.getId();
                    int formId = x.getFormId();
                    int memberId = x.getMemberId();
                    String code = x.getCode();
                    intent.putExtra("Id", Id);
                    intent.putExtra("formId", formId);
                    // The extra named token carries mName, not the token field.
                    intent.putExtra("token", mName);
                    intent.putExtra("memberId", memberId);
                    intent.putExtra("code", code);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null) {
            @Override
            public void convert(BaseRecyclerHolder holder, AppJsonBean.DataBean.ListBean item) {

                TextView subject = (TextView) holder.getView(R.id.progress_subject);
                TextView no = (TextView) holder.getView(R.id.progress_no);
                TextView name = (TextView) holder.getView(R.id.progress_name);
                TextView content = (TextView) holder.getView(R.id.progress_content);
                TextView time = (TextView) holder.getView(R.id.progress_time);

                //[ {公司名称} ] + {项目名称}

                subject.setText("[ " + item.getCorpName() + " ] " + item.getSubject());
                no.setText(item.getCode());//编码
                name.setText(item.getManagersName());//审核人名称
                content.setText(item.getSubject());//项目名称
                time.setText(item.getCreateTime());//创建时间

                // This tag is what the click listener reads back to find the tapped row.
                holder.itemView.setTag(item);
            }
        };

        Listview.setAdapter(Adapter);

        // This dialog is cancelled at the start of handleMessage, whichever branch the reply
        // takes.
        app.showProgress(getContext(), "数据加载中..", false);
        // The first load uses the page and limit fields, 1 and 5 unless changed, and lands in
        // branch 1 just like a refresh.
        app.getString(String.format(Global.mapUrl.get("getAffairList"), "0", "6", mUserId, "YR_TASK_INFO", limit,page, mName), mHandler, 1);

        return view;
    }

    /**
     * Puts the list into its refreshing state. It does nothing before onCreateView has created
     * Listview.
     */
    public void setData() {
        if(Listview!=null){
            Listview.setRefreshing(true);
        }
    }

    String flag = "示例广场";
    String user = "100000";
    /**
     * page holds the last requested page, not the last one received, and limit is the row count
     * per page sent in the URL.
     */
    int page = 1;
    int limit = 5;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, the
     * main thread in normal use, so the branches can touch views.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            switch (msg.what) {
                case 1://刷新
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        AppJsonBean wni = new Gson().fromJson((String) msg.obj, AppJsonBean.class);
                        // The code is compared as text, so only a code rendering as 0 counts as
                        // success. Any other code shows the reply's own message.
                        if ("0".equals("" + wni.getCode())) {
                            try {
                                // Clearing before addAll makes a refresh replace the rows instead
                                // of appending. A reply without a list is only logged, after the
                                // rows were already cleared.
                                data.clear();
                                data.addAll(wni.getData().getList());//0.成功，刷新
                                Adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.e("Z","刷新异常："+msg.obj);
                            }
                        } else {
                            Toast.makeText(getActivity(), wni.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("Z","刷新异常："+msg.obj);
                        Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
                    } finally {
                        // In finally, so the refresh spinner stops on success, an error code or a
                        // parse failure alike.
                        Listview.refreshComplete();
                    }
                    break;
                case 2://加载更多
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        AppJsonBean wni = new Gson().fromJson((String) msg.obj, AppJsonBean.class);
                        if ("0".equals("" + wni.getCode())) {
                            try {
                                // Appends without clearing, so each successful load-more extends
                                // the list.
                                data.addAll(wni.getData().getList());//0.成功，追加
                                Adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.e("Z","刷新异常："+msg.obj);
                            }
                        }
                    } catch (Exception e) {
                        // Undoes the increment from onLoadMore so the next load-more asks for the
                        // same page again.
                        page = page - 1;
                        Log.e("Z","刷新异常："+msg.obj);
                    } finally {
                        // In finally, so the load-more footer is released on every outcome.
                        Listview.loadMoreComplete();
                    }
                    break;
                case 3: //登录返回token
                    try {
                        LoginBean wni = new Gson().fromJson((String) msg.obj, LoginBean.class);
                        // The token is read before the code is checked. A reply without data
                        // throws there, and the empty catch below drops it.
                        token = wni.getData().getToken();
                        if ("0".equals("" + wni.getCode())) {
                            try {
                                // On success this refetches page 1 with fixed limit and page
                                // strings through branch 1, replacing the list. The page field is
                                // left unchanged.
                                app.getString(String.format(Global.mapUrl.get("getAffairList"), "0", "6",
                                        mUserId, "YR_TASK_INFO", "5", "1", mName), mHandler, 1);

                            } catch (Exception e) {
                                Log.e("Z","登录失败："+msg.obj);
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

    /**
     * Initialised when the fragment is constructed, so it exists before onCreateView passes it to
     * the adapter. The handler mutates this same instance.
     */
    public List<AppJsonBean.DataBean.ListBean> data = new ArrayList<>();



}
