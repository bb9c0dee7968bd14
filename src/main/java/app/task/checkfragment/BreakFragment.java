/*
 * Shows a pull-to-refresh, paged list of entries loaded through the getAffairListZz template with
 * the YR_STOP argument. Tapping an entry opens TaskZzAuditActivity for it. onCreateView builds the
 * list, connects its refresh and load-more callbacks to app.getString, and sends the first page
 * request. Each reply comes back to mHandler, which parses it with Gson into data and notifies
 * Adapter. page and limit are shared by the callbacks and the handler, and the handler moves page
 * back when a load-more fails.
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

import app.task.TaskZzAuditActivity;
import app.task.bean.AppJsonBean;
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

public class BreakFragment extends Fragment {
    public FNApplication app;
    private XRecyclerView Listview;
    private BaseRecyclerAdapter Adapter;
    /**
     * Backing list shared with Adapter: the handler changes it in place and then notifies, so it
     * has to stay the same instance the adapter was built with.
     */
    public List<AppJsonBean.DataBean.ListBean> data = new ArrayList<>();
    private String mName;
    private String mUserId;
    RecyclerView popOrderRe;
    String tok;
    /**
     * Never null as set here, so onCreateView builds the image pager URL from the
     * getCommonImgList.do template with this value.
     */
    String flag =  "示例大厦";
    String user = "100000";
    /**
     * One-based page number sent with each request: onRefresh resets it to 1, onLoadMore advances
     * it before sending, and a failed what 2 reply steps it back.
     */
    int page=1;
    int limit=10;
    /**
     * Handles replies to app.getString: what 1 replaces the list (first load and refresh) and
     * what 2 appends a page. onCreateView sets app and Listview before it sends any request, so
     * both are set when a reply arrives.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every reply, so a progress dialog held by app is closed even when what
            // matches no case.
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
                        // Appending to "" turns getCode's value into text, so a numeric 0 and a
                        // string "0" both count as success, and any other code shows the server's
                        // message.
                        if ("0".equals(wni.getCode()+"")) {
                            try {
                                // Clearing and refilling the same list object the adapter holds
                                // makes a refresh replace all rows instead of appending.
                                data.clear();
                                data.addAll(wni.getData().getList());
                                Adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.e("Z","刷新异常："+msg.obj);
                            }

                        } else {
                            Toast.makeText(getActivity(), wni.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("Z","刷新异常："+msg.obj);
                        // A parse failure or a missing field in the reply ends here with a generic
                        // toast.
                        Toast.makeText(app, "加载失败", Toast.LENGTH_SHORT).show();
                    } finally {
                        // Stops the pull-to-refresh indicator whether the reply succeeded or
                        // failed.
                        Listview.refreshComplete();
                    }
                    break;
                case 2:
                    try {
                        Gson gson = new Gson();
                        AppJsonBean wni = gson.fromJson((String) msg.obj, AppJsonBean.class);
                        if ("0".equals(wni.getCode()+"")) {
                            try {
                                // Size before appending marks where the new rows begin.
                                int i =  data.size();
                                data.addAll(wni.getData().getList());
                                // The insert position is offset by 2 past the old size: with 10
                                // rows shown and 10 new ones, positions 12 through 21 are reported
                                // as inserted.
                                Adapter.notifyItemRangeInserted(i+2, wni.getData().getList().size());
                            } catch (Exception e) {
                                Log.e("Z","刷新异常："+msg.obj);
                            }
                        } else {
                            // Undoes the increment from onLoadMore so the next load-more asks for
                            // the same page again: page 3 fails, page drops back to 2, and the
                            // next scroll requests 3 once more.
                            page--;
                            Toast.makeText(app, wni.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e){
                        page--;
                        Log.e("Z","刷新异常："+msg.obj);
                        Toast.makeText(app, "加载失败", Toast.LENGTH_SHORT).show();
                    } finally {
                        // Ends the load-more footer state whatever the outcome.
                        Listview.loadMoreComplete();
                    }
                    break;
            }
        }
    };

    /**
     * name and type are kept in the arguments and copied into fields. mName becomes the last query parameter and the "token"
     * extra, and type becomes mUserId.
     */
    public static BreakFragment newInstance(String name, String type){
        BreakFragment fragment = new BreakFragment();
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
        // Fields set by newInstance are lost when the system recreates the fragment through its
        // no-argument constructor, so they are restored from the arguments here.
        if (getArguments() != null) {
            mName = getArguments().getString("name");
            mUserId = getArguments().getString("type");
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.task_break_fragment, null);
        app = FNApplication.getContext();
        Listview = (XRecyclerView) view.findViewById(R.id.listView);
        popOrderRe = (RecyclerView) view.findViewById(R.id.pop_order_re);
        Point point=new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        ImageViewPager imgp = new ImageViewPager(getContext(), (flag==null)?Global.mapUrl.get("getImgNewsList.do"):String.format(Global.mapUrl.get("getCommonImgList.do"),flag));
        // Pager is sized to the full screen width and half that height: a screen 1080 px wide
        // gives 1080 x 540.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(point.x, point.x/2);
        TextView headView = new TextView(getContext());
        imgp.setLayoutParams(lp);
        Listview.addHeaderView(headView);
        // hint_view is the view the list uses when it has no rows.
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
                // Refresh restarts from page 1 and uses what 1, so the handler replaces the list
                // instead of appending to it.
                page=1;
                limit=10;
                // Arguments fill the template's placeholders in this order: "0", mUserId,
                // "YR_STOP", limit, page, mName; the load-more and initial requests use the same
                // order.
                app.getString(String.format(Global.mapUrl.get("getAffairListZz"),"0",mUserId,"YR_STOP",limit,page,mName), mHandler, 1);
            }

            @Override
            public void onLoadMore() {
                // Page is advanced before the request so the handler can undo it on failure.
                page++;
                limit=10;
                app.getString(String.format(Global.mapUrl.get("getAffairListZz"),"0",mUserId,"YR_STOP",limit,page,mName), mHandler, 2);
            }
        });
        Adapter = new BaseRecyclerAdapter<AppJsonBean.DataBean.ListBean>(data, R.layout.task_progress_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The tag is the row's item, set in convert; a missing tag throws on the next
                    // line and the catch below turns the tap into a no-op.
                    AppJsonBean.DataBean.ListBean x = (AppJsonBean.DataBean.ListBean) v.getTag();
                    Intent intent = new Intent(getContext(), TaskZzAuditActivity.class);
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
                    intent.putExtra("reason", x.getReason());
                    intent.putExtra("attachments", x.getAttachments());
                    intent.putExtra("attachmentsName", x.getAttachmentsName());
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
        // Initial load goes out after the adapter is set, as what 1, with the current page and
        // limit, which are 1 and 10 on first creation.
        app.getString(String.format(Global.mapUrl.get("getAffairListZz"),"0",mUserId,"YR_STOP",limit,page, mName), mHandler, 1);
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
