/*
 * Shows a paged, pull-to-refresh list of supervised tasks, each row holding a nested list of its
 * child items, and opens detail screens when a row, child or button is tapped. onCreateView wires
 * the SmartRefreshLayout listeners and the outer adapter, then sends the first page request
 * through the application object with mHandler and message code 1. mHandler parses each JSON reply
 * on message 1. It replaces the adapter contents when startno is 1 and appends otherwise. On
 * message 3 it stores a login token and requests an affair list, whose reply comes back through
 * the same message-1 path. startno is the shared page counter: refresh resets it, load-more raises
 * it, and finishListRequest rolls it back after a failed reply.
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

public class InReviewFragment extends Fragment {
    /**
     * Sent to the server as the last format argument of each list request and to detail screens
     * under the "token" extra; it is set both in newInstance and from the arguments in onAttach.
     */
    private String mName;
    private String mUserId;
    /**
     * One-based number of the last requested page; the handler clears the list only when it is 1,
     * so a refresh replaces rows while load-more appends them.
     */
    private int startno = 1;
    /**
     * Page size sent with each request; both listeners set it to 10, the same as its starting
     * value.
     */
    private int endno = 10;
    private CommonRecyclerAdapter<InProJsonBean.DataBean.ListBean> mCounselorOrderAdapter;
    private CommonRecyclerAdapter<InProItemBean> mCounselorOrderAdapter2;
    private TextView jind;
    private TextView jind2;
    private BaseRecyclerAdapter Adapter;
    private XRecyclerView Listview;
    public FNApplication app;
    public List<InProJsonBean.DataBean.ListBean> data = new ArrayList();
    public List<InProItemBean> data2 = new ArrayList();
    RecyclerView popOrderRe;
    /**
     * Token taken from a login reply in the message-3 branch.
     */
    String tok;
    SmartRefreshLayout untreatedListSrl;
    String flag = "示例中心";
    String user = "000000";
    /**
     * Receives server replies: what 1 carries the JSON for a list page, what 3 a login reply, and
     * any other code is ignored. Any showing application dialog is cancelled first, so a loading
     * dialog closes whatever the outcome.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (InReviewFragment.this.app.mDialog != null && InReviewFragment.this.app.mDialog.isShowing()) {
                InReviewFragment.this.app.mDialog.cancel();
            }
            switch (msg.what) {
                case 1:
                    if (InReviewFragment.this.app.mDialog != null && InReviewFragment.this.app.mDialog.isShowing()) {
                        InReviewFragment.this.app.mDialog.cancel();
                    }
                    try {
                        InProJsonBean wni = new Gson().fromJson((String) msg.obj, InProJsonBean.class);
                        // Concatenating with "" makes the check work whatever type getCode
                        // returns: a code of 0 becomes "0" and passes, while a null code becomes
                        // "null" and falls to the error branch.
                        if ("0".equals("" + wni.getCode())) {
                            try {
                                // An empty or missing list tells the layout that no further pages
                                // exist. The reply is still processed below, so a refresh that
                                // returns nothing still empties the list.
                                if (wni.getData().getList() == null || wni.getData().getList().size() <= 0) {
                                    InReviewFragment.this.untreatedListSrl.finishLoadMoreWithNoMoreData();
                                }
                                // Page 1 means a refresh or the first load, so old rows are
                                // dropped before the new page is added; later pages are appended.
                                if (InReviewFragment.this.startno == 1) {
                                    InReviewFragment.this.mCounselorOrderAdapter.getData().clear();
                                    InReviewFragment.this.mCounselorOrderAdapter.notifyDataSetChanged();
                                }
                                if (wni.getData().getList() != null) {
                                    InReviewFragment.this.mCounselorOrderAdapter.addAll(wni.getData().getList());
                                }
                                InReviewFragment.this.mCounselorOrderAdapter.notifyDataSetChanged();
                                if (InReviewFragment.this.untreatedListSrl != null) {
                                    InReviewFragment.this.untreatedListSrl.finishLoadMore();
                                    InReviewFragment.this.untreatedListSrl.finishRefresh();
                                    return;
                                }
                                return;
                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                                InReviewFragment.this.finishListRequest();
                                Toast.makeText(InReviewFragment.this.app, "加载失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            // A non-zero code shows the server's message and rolls back the page
                            // counter the same way as a failure.
                            Toast.makeText(InReviewFragment.this.getActivity(), wni.getMessage(), Toast.LENGTH_SHORT).show();
                            InReviewFragment.this.finishListRequest();
                            return;
                        }
                    } catch (Exception e) {
                        InReviewFragment.this.finishListRequest();
                        Toast.makeText(InReviewFragment.this.app, "加载失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                case 3:
                    try {
                        LoginBean wni = new Gson().fromJson((String) msg.obj, LoginBean.class);
                        // The token is read before the code is checked, so a reply without data
                        // throws here and the outer catch returns with no message shown.
                        InReviewFragment.this.tok = wni.getData().getToken();
                        if ("0".equals("" + wni.getCode())) {
                            try {
                                // Requests the affair list with the fragment's user id and name;
                                // passing code 1 sends its reply through the list branch above.
                                InReviewFragment.this.app.getString(String.format(Global.mapUrl.get("getAffairList"), "0", "6", InReviewFragment.this.mUserId, "YR_TASK_INFO", "5", "1", InReviewFragment.this.mName), InReviewFragment.this.mHandler, 1);
                                return;
                            } catch (Exception e) {
                                Log.e("Z", "登录失败：" + msg.obj);
                                return;
                            }
                        } else {
                            Toast.makeText(InReviewFragment.this.getContext(), wni.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    }
                default:
                    return;
            }
        }
    };

    /**
     * Stores name and type in the arguments bundle, so onAttach can restore them when the fragment
     * is recreated, and also directly in the fields. The type value becomes mUserId.
     */
    public static InReviewFragment newInstance(String name, String type) {
        InReviewFragment fragment = new InReviewFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("type", type);
        fragment.setArguments(args);
        fragment.mName = name;
        fragment.mUserId = type;
        return fragment;
    }

    /**
     * Undoes the page increment made by load-more after a failed reply, never going below page 1.
     * Example: load-more raised startno from 2 to 3 and the reply failed, so it returns to 2 and
     * the next load-more asks for page 3 again. It also stops both spinners so the layout does not
     * stay busy.
     */
    private void finishListRequest() {
        if (this.startno > 1) {
            this.startno = this.startno - 1;
        }
        if (this.untreatedListSrl != null) {
            this.untreatedListSrl.finishLoadMore();
            this.untreatedListSrl.finishRefresh();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are null when the fragment was built without newInstance; the fields then keep
        // whatever they already held.
        if (getArguments() != null) {
            mName = getArguments().getString("name");
            mUserId = getArguments().getString("type");
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_approval_fragment2, null);
        this.app = FNApplication.getContext();
        this.untreatedListSrl = (SmartRefreshLayout) view.findViewById(R.id.untreated_list_srl);
        // Pull-to-refresh restarts at page 1 with size 10, so the handler sees startno 1 and
        // replaces the list.
        this.untreatedListSrl.setOnRefreshListener(refreshLayout -> {
            InReviewFragment.this.startno = 1;
            InReviewFragment.this.endno = 10;
            InReviewFragment.this.app.getString(String.format(Global.mapUrl.get("getSupervise"), "6", InReviewFragment.this.mUserId, Integer.valueOf(InReviewFragment.this.endno), Integer.valueOf(InReviewFragment.this.startno), InReviewFragment.this.mName), InReviewFragment.this.mHandler, 1);
        });
        // Load-more moves to the next page before sending the request; if the reply fails,
        // finishListRequest moves it back.
        this.untreatedListSrl.setOnLoadMoreListener(refreshLayout -> {
            InReviewFragment.this.startno = InReviewFragment.this.startno + 1;
            InReviewFragment.this.endno = 10;
            InReviewFragment.this.app.getString(String.format(Global.mapUrl.get("getSupervise"), "6", InReviewFragment.this.mUserId, Integer.valueOf(InReviewFragment.this.endno), Integer.valueOf(InReviewFragment.this.startno), InReviewFragment.this.mName), InReviewFragment.this.mHandler, 1);
        });
        this.popOrderRe = (RecyclerView) view.findViewById(R.id.messageListView);
        this.popOrderRe.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        // Each outer row shows one task with a nested RecyclerView of its children, and a new
        // child adapter is built on every bind.
        this.mCounselorOrderAdapter = new CommonRecyclerAdapter<InProJsonBean.DataBean.ListBean>(getActivity(), R.layout.task_inprogress_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, InProJsonBean.DataBean.ListBean item, int position) {
                // Copies the subject, id, code and managers of each child into InChildrenBean
                // objects for the nested adapter.
                List<InChildrenBean> detailList = new ArrayList<>();
                for (int i = 0; i < item.getChildren().size(); i++) {
                    InChildrenBean detailDateBean = new InChildrenBean();
                    detailDateBean.setSubject(item.getChildren().get(i).getSubject());
                    detailDateBean.setId(item.getChildren().get(i).getId());
                    detailDateBean.setCode(item.getChildren().get(i).getCode());
                    detailDateBean.setManagers(item.getChildren().get(i).getManagers());
                    detailList.add(detailDateBean);
                }
                RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.pro_item_ls);
                recyclerView.setLayoutManager(new LinearLayoutManager(InReviewFragment.this.getActivity(), 1, false));
                // Keeps the outer row index, because the inner onUpdate's own position parameter
                // shadows it and refers to the child row.
                final int parentPosition = position;
                CommonRecyclerAdapter<InChildrenBean> adapter = new CommonRecyclerAdapter<InChildrenBean>(InReviewFragment.this.getActivity(), R.layout.task_inpro_item) {
                    @Override
                    public void onUpdate(BaseAdapterHelper helper, InChildrenBean item, int position) {
                        helper.setText(R.id.progress_subject, item.getSubject());
                        // Tapping a child opens the past-progress details with the child's id but
                        // the parent task's finish rate.
                        helper.setOnClickListener(R.id.re_2, v -> {
                            Intent intent = new Intent(InReviewFragment.this.getContext(), TaskInPastProgressDetailsActivity.class);
                            InProJsonBean.DataBean.ListBean inProItemBean = InReviewFragment.this.mCounselorOrderAdapter.getItem(parentPosition);
                            intent.putExtra("id", item.getId());
                            inProItemBean.getManagers();
                            intent.putExtra("token", InReviewFragment.this.mName);
                            intent.putExtra("Finish", "" + inProItemBean.getFinishRate());
                            InReviewFragment.this.startActivity(intent);
                        });
                        // Opens the in-progress details for the parent task. It sends the task id
                        // under both "id" and "bb", its creator under both "aa" and "mCreateUser",
                        // and type 1.
                        helper.setOnClickListener(R.id.tv_jind2, v -> {
                            Intent intent = new Intent(InReviewFragment.this.getContext(), TaskInProgressDetailsActivity.class);
                            InProJsonBean.DataBean.ListBean inProItemBean = InReviewFragment.this.mCounselorOrderAdapter.getItem(parentPosition);
                            intent.putExtra("id", inProItemBean.getId());
                            inProItemBean.getManagers();
                            intent.putExtra("token", InReviewFragment.this.mName);
                            intent.putExtra("type", 1);
                            intent.putExtra("mUserId", InReviewFragment.this.mUserId);
                            intent.putExtra("bb", inProItemBean.getId());
                            intent.putExtra("aa", inProItemBean.getCreateUser());
                            intent.putExtra("mCreateUser", inProItemBean.getCreateUser());
                            intent.putExtra("finishRate", inProItemBean.getFinishRate());
                            InReviewFragment.this.startActivity(intent);
                        });
                        // Visibility 8 is View.GONE, so this button is hidden and takes no space
                        // in the child row.
                        helper.setVisible(R.id.tv_jind2, 8);
                    }
                };
                adapter.addAll(detailList);
                recyclerView.setAdapter(adapter);
                // Sends the same extras as the child's tv_jind2 button, taken from the outer row
                // at position; here "aa" holds the creator turned into a string.
                helper.setOnClickListener(R.id.tv_jind, v -> {
                    Intent intent = new Intent(InReviewFragment.this.getContext(), TaskInProgressDetailsActivity.class);
                    InProJsonBean.DataBean.ListBean inProItemBean = InReviewFragment.this.mCounselorOrderAdapter.getItem(position);
                    intent.putExtra("id", inProItemBean.getId());
                    inProItemBean.getManagers();
                    intent.putExtra("token", InReviewFragment.this.mName);
                    intent.putExtra("type", 1);
                    intent.putExtra("mUserId", InReviewFragment.this.mUserId);
                    intent.putExtra("mCreateUser", inProItemBean.getCreateUser());
                    intent.putExtra("bb", inProItemBean.getId());
                    intent.putExtra("aa", "" + inProItemBean.getCreateUser());
                    intent.putExtra("finishRate", inProItemBean.getFinishRate());
                    InReviewFragment.this.startActivity(intent);
                });
                // The title puts the company name in square brackets before the subject.
                helper.setText(R.id.progress_subject, "[ " + item.getCorpName() + " ] " + item.getSubject());
                helper.setText(R.id.progress_no, item.getCode());
                helper.setText(R.id.progress_name, item.getManagersName());
                helper.setText(R.id.progress_time, item.getCreateTime());
                // Hidden as View.GONE, like the child row's button.
                helper.setVisible(R.id.tv_jind, 8);
            }
        };
        // Tapping a whole task row opens the past-progress details for that task, with its finish
        // rate passed as a string under "Finish".
        this.mCounselorOrderAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Intent intent = new Intent(InReviewFragment.this.getContext(), TaskInPastProgressDetailsActivity.class);
                InProJsonBean.DataBean.ListBean inProItemBean = InReviewFragment.this.mCounselorOrderAdapter.getItem(position);
                intent.putExtra("id", inProItemBean.getId());
                inProItemBean.getManagers();
                intent.putExtra("token", InReviewFragment.this.mName);
                intent.putExtra("Finish", "" + inProItemBean.getFinishRate());
                InReviewFragment.this.startActivity(intent);
            }
        });
        this.popOrderRe.setAdapter(this.mCounselorOrderAdapter);
        // First request for page 1 with size 10, the same values a refresh sends, given here as
        // strings; its reply goes to the message-1 branch.
        this.app.getString(String.format(Global.mapUrl.get("getSupervise"), "6", this.mUserId, "10", "1", this.mName), this.mHandler, 1);
        return view;
    }
}
