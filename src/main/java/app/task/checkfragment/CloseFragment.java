/*
 * Shows a pull-to-refresh, load-more list of affair rows fetched from the "getJaAffairList"
 * request and opens TaskJaAuditActivity for a tapped row. newInstance stores name and type in the
 * arguments, and onAttach copies them into mName and mUserId, which go into every request.
 * onCreateView builds the list and adapter and sends the first request. Replies reach mHandler as
 * message 1, which replaces the rows, or message 2, which appends them. Both write the shared data
 * list handed to the adapter, and its size drives the paging of later requests.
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

import app.task.TaskJaAuditActivity;
import app.task.bean.JieAnBean;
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

public class CloseFragment extends Fragment {
    /**
     * Rows handed to the adapter. Message 1 replaces them, message 2 appends to them, and their
     * count sets the page and limit of later requests.
     */
    public List<JieAnBean.DataBean.ListBean> data = new ArrayList<>();
    public FNApplication app;
    private String mName;
    private String mUserId;
    private XRecyclerView Listview;
    private BaseRecyclerAdapter Adapter;
    /**
     * As set here flag is non-null, so the banner below takes the getCommonImgList branch with
     * flag formatted into it.
     */
    String flag = "示例大厦";
    String user = "100000";
    /**
     * Used only by the first request. Later pages are computed from data.size() rather than from
     * this field.
     */
    int page = 1;
    RecyclerView popOrderRe;
    /**
     * Page size, used both as the request limit and as the divisor in the load-more page formula.
     */
    int limit = 10;


    String tok;

    /**
     * Values go into the arguments as well as the fields, because onAttach reads them back from
     * the arguments when the fragment is attached.
     */
    public static CloseFragment newInstance(String name, String type) {
        CloseFragment fragment = new CloseFragment();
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
        // Arguments are absent when the fragment was built without newInstance. mName and mUserId
        // then keep whatever they held.
        if (getArguments() != null) {
            mName = getArguments().getString("name");
            mUserId = getArguments().getString("type");
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_close_fragment, null);
        app = FNApplication.getContext();
        //初始化控件
        Listview = (XRecyclerView) view.findViewById(R.id.listView);

        popOrderRe = (RecyclerView) view.findViewById(R.id.pop_order_re);
        //头部轮播图
        Point point = new Point();
        // The banner is as wide as the display and half as tall. A display 1080 pixels wide gives
        // a banner of 1080 by 540.
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        ImageViewPager imgp = new ImageViewPager(getContext(), flag == null ? Global.mapUrl.get("getImgNewsList.do") : String.format(Global.mapUrl.get("getCommonImgList.do"), flag));
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(point.x, point.x / 2);
        TextView headView = new TextView(getContext());

        imgp.setLayoutParams(lp);

        // The header is an empty TextView placed ahead of the rows in the list.
        Listview.addHeaderView(headView);
        // Shown in place of the list while it has no rows.
        Listview.setEmptyView(view.findViewById(R.id.hint_view));
        //线形布局
        LinearLayoutManager Linear = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        Listview.setHasFixedSize(true);
        Listview.setLayoutManager(Linear);
        Listview.setRefreshProgressStyle(22);
        Listview.setLoadingMoreProgressStyle(7);
        Listview.setArrowImageView(R.drawable.xlistview_arrow0);

        Listview.setLoadingListener(new XRecyclerView.LoadingListener() {
                                        @Override
                                        public void onRefresh() {
                                            // Re-requests the rows currently shown as one page of
                                            // at least limit rows. With 20 rows held it asks for
                                            // limit 20, page 1. The reply comes back as message 1,
                                            // which replaces the list.
                                            app.getString(String.format(Global.mapUrl.get("getJaAffairList"), "0",mUserId,"","YR_",Math.max(data.size(), limit) ,1,mName ), mHandler, 1);

                                        }

                                        @Override
                                        public void onLoadMore() {
                                            // Asks for the next ten rows after those already held.
                                            // With 10 rows held that is limit 10, page 2, and the
                                            // reply comes back as message 2, which appends.
                                            app.getString(String.format(Global.mapUrl.get("getJaAffairList"), "0",mUserId,"","YR_",limit ,(data.size()+limit-1)/limit+1,mName ), mHandler, 2);
                                        }
                                    }

        );
        // Each row's view is tagged with its bean in convert, and the click listener reads that
        // tag back. The two must stay in step.
        Adapter = new BaseRecyclerAdapter<JieAnBean.DataBean.ListBean>(data, R.layout.task_progress_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or wrong tag, or any other failure while building the intent, is
                // printed and the tap is ignored.
                try {
                    JieAnBean.DataBean.ListBean x = (JieAnBean.DataBean.ListBean) v.getTag();
                    Intent intent = new Intent(getContext(), TaskJaAuditActivity.class);
                    int Id = x.getId();
                    int formId = x.getFormId();
                    int memberId = x.getMemberId();
                    String createUser = x.getCreateUser();
                    intent.putExtra("Id", Id);
                    intent.putExtra("formId", formId);
                    // The name argument is sent to the next screen under the key "token".
                    intent.putExtra("token", mName);
                    intent.putExtra("memberId", memberId);
                    intent.putExtra("mUserId", mUserId);
                    intent.putExtra("mCreateUser", createUser);
                    intent.putExtra("attachments", x.getAttachments());
                    intent.putExtra("attachmentsName", x.getAttachmentsName());
                    intent.putExtra("reason", x.getReason());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, null) {
            @Override
            public void convert(BaseRecyclerHolder holder, JieAnBean.DataBean.ListBean item) {
                TextView subject = (TextView) holder.getView(R.id.progress_subject);
                TextView no = (TextView) holder.getView(R.id.progress_no);
                TextView name = (TextView) holder.getView(R.id.progress_name);
                TextView content = (TextView) holder.getView(R.id.progress_content);
                TextView time = (TextView) holder.getView(R.id.progress_time);
                // Builds the heading as the corp name in brackets before the subject. Corp "North"
                // and subject "Leak" show as "[ North ] Leak".
                subject.setText("[ " + item.getCorpName() + " ] " + item.getSubject());
                no.setText(item.getCode());
                name.setText(item.getManagersName());
                content.setText(item.getSubject());
                time.setText(item.getCreateTime());
                // Needed by the click listener, which casts getTag() back to the bean.
                holder.itemView.setTag(item);
            }
        };
        Listview.setAdapter(Adapter);
        // The first load asks for page 1 with limit 10, and its reply is handled as message 1 like
        // a refresh.
        app.getString(String.format(Global.mapUrl.get("getJaAffairList"), "0",mUserId,"","YR_",limit ,page,mName ), mHandler, 1);

        return view;
    }
    /**
     * Listview exists only after onCreateView has run, so a call made earlier does nothing.
     */
    public void setData(){
        if(null != Listview){
            Listview.setRefreshing(true);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. Replies are routed by msg.what.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 数据加载完成，结束旋转加载条。
            if (app.mDialog != null && app.mDialog.isShowing()) {
                // The shared dialog is closed for every reply, whatever its code.
                app.mDialog.cancel();
            }
            // 判断Code
            switch (msg.what) {
                // 第一次获取数据 / 下拉刷新
                case 1:
                    if (app.mDialog != null
                            && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        // msg.obj must be a JSON string. A cast or parse failure lands in the
                        // empty outer catch, and the finally block still ends the refresh.
                        JieAnBean wni = new Gson().fromJson((String) msg.obj,
                                JieAnBean.class);
                        // 判断返回码是否为0
                        if ("0".equals("" + wni.getCode())) {
                            try {
                                // 清空Data
                                data.clear();
                                // 赋值数据
                                data.addAll(wni.getData().getList());
                                // 发送数据刷新命令
                                Adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                            }
                        } else {
                            // A non-zero code shows the server's message and leaves the current
                            // rows unchanged.
                            Toast.makeText(getActivity(), wni.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    } finally {
                        // 完成第一次数据获取
                        Listview.refreshComplete();
                    }


                    break;
                // 上拉加载更多
                case 2:
                    try {
                        // Unlike message 1, a non-zero code here shows no message and only ends
                        // the load-more state.
                        JieAnBean wni = new Gson().fromJson((String) msg.obj,
                                JieAnBean.class);
                        // 判断返回码是否为0
                        if ("0".equals("" + wni.getCode())) {
                            try {
                                // 数据初始位置
                                int i = data.size();
                                // 添加新数据
                                data.addAll(wni.getData().getList());
                                // 通知数据发生刷新
                                Adapter.notifyItemRangeInserted(i + 2, wni
                                        .getData().getList().size());
                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                            }
                        }
                    } catch (Exception e) {

                    } finally {
                        // 完成上接数据
                        Listview.loadMoreComplete();
                    }

                    break;
            }
        }
    };
}
