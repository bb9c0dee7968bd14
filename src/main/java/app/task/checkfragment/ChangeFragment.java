/*
 * Shows a pull-to-refresh, paged list of entries loaded through the getAffairList2 template with
 * the YR_TASK_ALTERATION argument. Tapping an entry opens TaskBgAuditActivity for it. onCreateView
 * builds the list, connects its refresh and load-more callbacks to app.getString, and sends the
 * first request. mHandler parses replies with Gson into data. A what 3 login reply stores its
 * token and, on success, sends a list load through the getAffairList template. page is shared by
 * the callbacks and the handler, and the handler rolls page back when a load-more fails.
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

import app.task.TaskBgAuditActivity;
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

public class ChangeFragment extends Fragment {
    public FNApplication app;
    private XRecyclerView Listview;
    private BaseRecyclerAdapter Adapter;
    /**
     * Backing list shared with Adapter; the handler changes it in place and then notifies, so it
     * must remain the instance the adapter was given.
     */
    public List<AppJsonBean.DataBean.ListBean> data = new ArrayList<>();
    private String mName;
    private String mUserId;
    RecyclerView popOrderRe;
    /**
     * Holds the token from the latest what 3 reply. It is stored before that reply's code is
     * checked.
     */
    String tok;
    String flag = "示例大厦";
    String user = "100000";
    /**
     * One-based page number: reset to 1 on refresh, advanced before each load-more, and stepped
     * back when a load-more reply fails.
     */
    int page=1;
    int limit=10;
    /**
     * Handles replies to app.getString: what 1 replaces the list, what 2 appends a page, and
     * what 3 is a login reply that starts a new list load. onCreateView sets app, Listview and
     * Adapter before this fragment sends its own requests.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every reply, so a progress dialog held by app is closed whichever case
            // follows.
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            switch (msg.what) {
                case 1:
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        Gson gson = new Gson();
                        AppJsonBean wni = gson.fromJson((String) msg.obj, AppJsonBean.class);
                        // Appending to "" makes both a numeric 0 and a string "0" count as
                        // success; any other code shows the server's message.
                        if ("0".equals(wni.getCode()+"")) {
                            try {
                                // Clearing and refilling the adapter's own list makes a refresh
                                // replace all rows.
                                data.clear();
                                data.addAll(wni.getData().getList());
                                Adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.e("Z","刷新异常："+msg.obj);
                                // A failure while filling the list, such as a reply without a
                                // list, also shows a toast here.
                                Toast.makeText(getActivity(), "刷新异常",
                                        Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getActivity(), wni.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("Z","刷新异常："+msg.obj);
                        Toast.makeText(getActivity(), "刷新异常",
                                Toast.LENGTH_SHORT).show();
                    } finally {
                        // Stops the pull-to-refresh indicator whether the reply succeeded or
                        // failed.
                        Listview.refreshComplete();
                    }
                    break;
                case 2:
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        Gson gson = new Gson();
                        AppJsonBean wni = gson.fromJson((String) msg.obj, AppJsonBean.class);
                        if ("0".equals(wni.getCode()+"")) {
                            try {
                                // Rows are appended and the whole adapter is notified, so no
                                // insert position has to be worked out.
                                data.addAll(wni.getData().getList());
                                Adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.e("Z","刷新异常："+msg.obj);
                                // A failure while appending, such as a null list, also moves page
                                // back so the same page is asked for next time.
                                page--;
                            }
                        } else {
                            // A server-side failure rolls page back with no message: page 3 fails,
                            // page returns to 2, and the next scroll requests 3 again.
                            page--;
                        }
                    } catch (Exception e){
                        page--;
                    } finally {
                        // Ends the load-more footer state whatever the outcome.
                        Listview.loadMoreComplete();
                    }
                    break;
                case 3:
                    try{
                        Gson gson = new Gson();
                        LoginBean wni = gson.fromJson((String) msg.obj, LoginBean.class);
                        // A reply whose data is null throws here and ends in the catch below
                        // without any message.
                        tok = wni.getData().getToken();
                        if ("0".equals(wni.getCode()+"")) {
                            try {
                                // The getAffairList template takes an extra "6" after "0". The
                                // request uses what 1, so its reply replaces the list just like a
                                // refresh.
                                app.getString(String.format(Global.mapUrl.get("getAffairList"),"0","6",mUserId,"YR_TASK_ALTERATION",limit,page, mName), mHandler, 1);
                            } catch (Exception e) {
                                Log.e("Z","登录失败："+msg.obj);
                            }

                        } else {
                            Toast.makeText(getContext(), wni.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e) {

                    }
            }
        }
    };
    /**
     * name and type are kept in the arguments and copied into fields. mName is sent as the last
     * query parameter and as the "token" extra, and type becomes mUserId.
     */
    public static ChangeFragment newInstance(String name, String type){
        ChangeFragment fragment = new ChangeFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("type", type);
        fragment.setArguments(args);
        // Fields are also set directly so they hold values before the fragment is attached.
        fragment.mName = name;
        fragment.mUserId = type;
        return fragment;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Fields set by newInstance are lost when the system recreates the fragment with its
        // no-argument constructor, so they are read back from the arguments.
        if (getArguments() != null) {
            mName = getArguments().getString("name");
            mUserId = getArguments().getString("type");
        }
    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.task_change_fragment, null);
        app = FNApplication.getContext();
        Listview = (XRecyclerView) view.findViewById(R.id.listView);
        popOrderRe = (RecyclerView) view.findViewById(R.id.pop_order_re);
        Point point=new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        ImageViewPager imgp = new ImageViewPager(getContext(), (flag==null)? Global.mapUrl.get("getImgNewsList.do"):String.format(Global.mapUrl.get("getCommonImgList.do"),flag));
        // Pager is sized to the full screen width and half that height: a screen 1080 px wide
        // gives 1080 x 540.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(point.x, point.x/2);
        TextView headView = new TextView(getContext());
        imgp.setLayoutParams(lp);
        Listview.addHeaderView(headView);
        Listview.setEmptyView(view.findViewById(R.id.hint_view));
        LinearLayoutManager Linear = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        Listview.setHasFixedSize(true);
        Listview.setLayoutManager(Linear);
        Listview.setRefreshProgressStyle(22);
        Listview.setLoadingMoreProgressStyle(7);
        Listview.setArrowImageView(R.drawable.xlistview_arrow0);
        Listview.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // Only page is reset to 1; limit keeps its current value.
                page = 1;
                // Arguments fill the template's placeholders in the order "0", mUserId,
                // "YR_TASK_ALTERATION", limit, page, mName, and what 1 makes the handler replace
                // the list.
                app.getString(String.format(Global.mapUrl.get("getAffairList2"),"0",mUserId,"YR_TASK_ALTERATION",limit,page, mName), mHandler, 1);
            }
            @Override
            public void onLoadMore() {
                // Advanced before the request so the handler can undo it if the page fails to
                // load.
                page++;
                app.getString(String.format(Global.mapUrl.get("getAffairList2"),"0",mUserId,"YR_TASK_ALTERATION",limit,page, mName), mHandler, 2);
            }
        });
        Adapter = new BaseRecyclerAdapter<AppJsonBean.DataBean.ListBean>(data, R.layout.task_progress_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The tag is the row's item, set in convert; a missing tag throws on the next
                    // line and the catch below ignores the tap.
                    AppJsonBean.DataBean.ListBean x = (AppJsonBean.DataBean.ListBean) v.getTag();
                    Intent intent = new Intent(getContext(), TaskBgAuditActivity.class);
                    int Id = x.getId();
                    int  formId = x.getFormId();
                    int  memberId = x.getMemberId();
                    String mCreateUser = x.getCreateUser();
                    intent.putExtra("Id", Id);
                    intent.putExtra("formId", formId);
                    // The token extra carries mName, the value newInstance received as name.
                    intent.putExtra("token", mName);
                    intent.putExtra("memberId", memberId);
                    intent.putExtra("mUserId", mUserId);
                    intent.putExtra("mCreateUser", mCreateUser);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },null){
            @Override
            public void convert(BaseRecyclerHolder holder, AppJsonBean.DataBean.ListBean item) {
                TextView subject = holder.getView(R.id.progress_subject);
                TextView no = holder.getView(R.id.progress_no);
                TextView name = holder.getView(R.id.progress_name);
                TextView content = holder.getView(R.id.progress_content);
                TextView time = holder.getView(R.id.progress_time);
                subject.setText("[ "+item.getCorpName()+" ] "+item.getSubject());
                no.setText(item.getCode());
                name.setText(item.getManagersName());
                content.setText(item.getSubject());
                time.setText(item.getCreateTime());
                holder.itemView.setTag(item);
            }
        };
        Listview.setAdapter(Adapter);
        // First load goes out after the adapter is set, as what 1, with the current page and
        // limit, which start at 1 and 10.
        app.getString(String.format(Global.mapUrl.get("getAffairList2"),"0",mUserId,"YR_TASK_ALTERATION",limit,page, mName), mHandler, 1);
        return view;
    }
    /**
     * Puts the list into its refreshing state from outside; before onCreateView has set Listview
     * the call does nothing.
     */
    public void  setData(){
        if (Listview != null){
            Listview.setRefreshing(true);
        }
    }
}
