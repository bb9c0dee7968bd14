/*
 * Shows a paged, selectable list of feedback tasks and lets the user approve a selection in bulk.
 * List pages are requested through the application object's getString with the getAffairList2 URL
 * pattern, and each JSON reply comes back to mHandler as message 1. The handler turns each reply
 * into MyLiveList rows and passes them to the MineRadioAdapter. In edit mode, taps toggle row
 * selection, with the count kept in index. Otherwise a tap opens the detail screen. Deleting joins
 * the selected rows' fields into comma-separated strings and posts them from a worker thread in
 * LoginByPost.
 */
package app.task.checkfragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.task.TaskShProgressDetailsActivity;
import app.task.adapter.DividerItemDecoration;
import app.task.adapter.MineRadioAdapter;
import app.task.adapter.MyLiveList;
import app.task.bean.AppJsonBean;
import app.task.bean.DSHbean;

import com.fn.FNApplication;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.BaseRecyclerAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yr.R;

import constant.Global;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ProFragment extends Fragment implements View.OnClickListener ,MineRadioAdapter.OnItemClickListener{
    /**
     * Values for mEditMode: CHECK means taps open details, EDIT means taps toggle selection.
     * updataEditMode flips between them and passes the new mode to the adapter.
     */
    private static final int MYLIVE_MODE_CHECK = 0;
    private static final int MYLIVE_MODE_EDIT = 1;
    private int mEditMode;
    private boolean isSelectAll = false;//是否点击了全选
    private boolean  editorStatus = false;//是否处于编辑状态
    /**
     * Must match the number of rows whose isSelect() is true. The delete button, the counter text
     * and the select-all label are all driven from it.
     */
    private int index = 0;//用来记录选中视频的个数
    private int startno = 1;
    private int endno = 10;
    private BaseRecyclerAdapter Adapter;
    public   List<AppJsonBean.DataBean.ListBean> data =new ArrayList<>();
    Button right;

    private int seq;

    private String userId;
    RecyclerView mRecyclerview;
    TextView mTvSelectNum;
    Button mBtnDelete;
    TextView mSelectAll;
    LinearLayout mLlMycollectionBottomDialog;
    private LinearLayoutManager mLinearLayoutManager;
    private String mName;
    private String spCode=null;
    private String mToken;
    private int sele=0;
    private MineRadioAdapter mRadioAdapter=null;
    /**
     * Holds every row built from the server replies. Each page's rows are appended here, and the
     * whole list is handed to the adapter.
     */
    private List<MyLiveList> mList=new ArrayList<>();
    private String mUserId;
    private XRecyclerView Listview;
    /**
     * Comma-joined builders filled in deleteVideo, one entry per selected row. They are taken in
     * reverse list order.
     */
    String selectedProcessCodes;
    String selectedFinishRates;
    String selectedFormIds;
    String selectedIds;
    String selectedCreateUsers;
    String selectedSeqs;
    String selectedUserIds;
    String tok;
    SmartRefreshLayout untreatedListSrl;
    String flag = "示例园区";
    String user = "100001";


    /**
     * Final comma-joined values with the trailing comma removed. deleteVideo writes them before
     * starting the worker thread, so LoginByPost reads them after Thread.start and sees the
     * written values.
     */
    private String spId;
    private String spFormId;
    private String spUserId;
    private String spCreateUser;
    private String spFinishRat;
    private String spSeq;
    /**
     * Stores both values in the arguments Bundle and also straight into the fields. This way
     * onAttach can restore them when the system recreates the fragment from its arguments.
     */
    public static ProFragment newInstance(String name,String type) {
        ProFragment fragment = new ProFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("type", type);
        fragment.setArguments(args);
        fragment.mToken=name;
        fragment.userId=type;
        return fragment;
    }

    public FNApplication app = FNApplication.getContext();
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            mToken = getArguments().getString("name");
            userId = getArguments().getString("type");
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied from
        // a container.
        View view = inflater.inflate(R.layout.task_progress_main, null);
        app = FNApplication.getContext();


        // permitAll turns off StrictMode checks for the calling thread, which here is the main
        // thread that runs onCreateView.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        TabLayout layout = (TabLayout) view.findViewById(R.id.main_tab);
        ViewPager pager = (ViewPager) view.findViewById(R.id.main_viewpager);

        mRecyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        mTvSelectNum = (TextView) view.findViewById(R.id.tv_select_num);
        mBtnDelete = (Button) view.findViewById(R.id.btn_delete);
        mSelectAll = (TextView) view.findViewById(R.id.select_all);
        mLlMycollectionBottomDialog = (LinearLayout) view.findViewById(R.id.ll_mycollection_bottom_dialog);

        mLlMycollectionBottomDialog.setOnClickListener(this);
        mSelectAll.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);

        mRadioAdapter = new MineRadioAdapter(getActivity());
        mLinearLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerview.setLayoutManager(mLinearLayoutManager);
        DividerItemDecoration itemDecorationHeader = new DividerItemDecoration(getActivity(), 1);
        // setDrawable
        itemDecorationHeader.setDividerDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider_main_bg_height_1));
        mRecyclerview.addItemDecoration(itemDecorationHeader);
        mRecyclerview.setAdapter(mRadioAdapter);
        mRadioAdapter.setOnItemClickListener(this);
        untreatedListSrl = (SmartRefreshLayout) view.findViewById(R.id.untreated_list_srl);
        // Pull-to-refresh resets to page 1. The handler treats page 1 as a fresh list and clears
        // the adapter's rows before adding the reply.
        untreatedListSrl.setOnRefreshListener((refreshLayout) -> {
            page = 1;
            limit = 10;
            app.getString(
                    String.format(
                            Global.mapUrl.get("getAffairList2"),
                            "0" ,
                            userId,
                            "YR_TASK_FEEDBACK",
                            limit ,
                            page,
                            mToken
                    ),
                    mHandler, 1);
        });
        // Load-more asks for the next page. For example, after the first load page becomes 2 and
        // the URL is formatted with limit 10 and page 2.
        untreatedListSrl.setOnLoadMoreListener(refreshLayout -> {
            page ++;
            limit = 10;
            app.getString(
                    String.format(
                            Global.mapUrl.get("getAffairList2") ,
                            "0" ,
                            userId,
                            "YR_TASK_FEEDBACK",
                            limit ,
                            page,
                            mToken
                    ) ,
                    mHandler, 1);
        });




        // First load, using the field defaults page 1 and limit 10. The format arguments must stay
        // in the order "0", userId, the feedback type, limit, page, token to fit the URL pattern.
        app.getString(
                String.format(
                        Global.mapUrl.get("getAffairList2"),
                        "0" ,
                        userId,
                        "YR_TASK_FEEDBACK",
                        limit ,
                        page,
                        mToken
                ),
                mHandler, 1);


        return view;
    }

    /**
     * Paging state shared by the refresh, load-more and reload paths and read by mHandler to
     * decide whether to clear the list.
     */
    int page =1, limit =10;
    int i=0;
    /**
     * Runs on the thread whose Looper it was created on, here the main thread during fragment
     * construction. Only what == 1 is handled; any other value just closes the progress dialog.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            switch (msg.what) {
                case 1:
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        try {

                            // A reply that is not valid JSON, or a null result, throws here. The
                            // outer catch then shows the load-failure toast.
                            DSHbean result = new Gson().fromJson((String) msg.obj, DSHbean.class);
                            // The code is compared as text, so a numeric 0 and a string "0" both
                            // count as success.
                            if ("0".equals("" + result.getCode())) {
                                try {
                                    // An empty page tells the refresh layout there is no more
                                    // data. If the list is null, the size call in the loop below
                                    // throws, and the inner catch logs the raw reply.
                                    if (result.getData().getList() == null || result.getData().getList().size() <= 0) {
                                        untreatedListSrl.finishLoadMoreWithNoMoreData();
                                    }
                                    // The first page replaces what the adapter shows. The
                                    // selection count and the select-all controls are reset so
                                    // that no stale selection outlives the cleared rows.
                                    if (page == 1) {
                                        mRadioAdapter.getMyLiveList().clear();
                                        index = 0;
                                        clearAll();
                                        mRadioAdapter.notifyDataSetChanged();
                                    }


                                    // Copies each server item field by field into a MyLiveList,
                                    // the row type the adapter and the delete and detail paths
                                    // use.
                                    for(int i=0;i<result.getData().getList().size();i++){

                                        MyLiveList mContent = new MyLiveList();

                                        mContent.setProcessCode(result.getData().getList().get(i).getProcessCode());
                                        mContent.setTags(result.getData().getList().get(i).getTags());
                                        mContent.setTagsname(result.getData().getList().get(i).getTagsName());
                                        mContent.setCorpName(result.getData().getList().get(i).getCorpName());
                                        mContent.setSeq(result.getData().getList().get(i).getSeq());
                                        mContent.setFinishRat(result.getData().getList().get(i).getFinishRate());
                                        mContent.setCreateUser(result.getData().getList().get(i).getCreateUser());
                                        mContent.setCode(result.getData().getList().get(i).getCode());
                                        mContent.setCreateTime(result.getData().getList().get(i).getCreateTime());
                                        mContent.setSenderName(result.getData().getList().get(i).getSenderName());
                                        mContent.setSubject(result.getData().getList().get(i).getSubject());
                                        mContent.setId(result.getData().getList().get(i).getId());
                                        mContent.setFormId(result.getData().getList().get(i).getFormId());
                                        mContent.setMemberId(result.getData().getList().get(i).getMemberId());


                                        mList.add(mContent);




                                    }

                                    // Passes the whole accumulated list to the adapter, with false
                                    // as the second argument.
                                    mRadioAdapter.notifyAdapter(mList, false);
                                    if (untreatedListSrl != null) {
                                        untreatedListSrl.finishLoadMore();
                                        untreatedListSrl.finishRefresh();
                                    }

                                } catch (Exception e) {

                                    // Only the raw reply is logged. The indicators are still
                                    // finished by the code after the outer catch.
                                    Log.e("Z", "刷新异常：" + msg.obj);
                                }
                            } else
                                Toast.makeText(getActivity(), result.getMessage() , Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
                        }

                        // Reached after success, a non-zero code or a caught parse error. This
                        // means the refresh and load-more spinners are stopped in each of those
                        // cases.
                        if (untreatedListSrl != null) {
                            untreatedListSrl.finishLoadMore();
                            untreatedListSrl.finishRefresh();
                        }
                        break;
                    } finally {

                    }


            }
        }


    };

    /**
     * The delete button is greyed out and disabled at zero selected rows, and white and enabled
     * for any other count.
     */
    private void setBtnBackground(int index) {
        if (index == 0) {
            mBtnDelete.setBackgroundResource(R.drawable.button_noclickable_shape);
            mBtnDelete.setEnabled(false);
            mBtnDelete.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_b7b8bd));
        } else {
            mBtnDelete.setBackgroundResource(R.drawable.button_shape);
            mBtnDelete.setEnabled(true);
            mBtnDelete.setTextColor(Color.WHITE);
        }
    }


    @Override
    public void onClick(View v) {
        // Only the select-all and delete views are covered here among the listeners set in
        // onCreateView. The bottom panel's own id matches no case, so a click on it does nothing.
        switch (v.getId()) {
            case R.id.right2://编辑按钮 显示删除界面
                updataEditMode();
                break;
            case R.id.btn_delete:
                deleteVideo();
                break;
            case R.id.select_all:
                selectAllMain();
                break;
        }
    }



    /**
     * 全选和反选
     */
    private void selectAllMain() {
        // Toggles between selecting and clearing every row. When selecting, index is set to the
        // full row count, so a later delete covers all rows.
        if (mRadioAdapter != null) {
            if (!isSelectAll) {
                int j=mRadioAdapter.getMyLiveList().size();

                for (int i = 0; i < j; i++) {
                    mRadioAdapter.getMyLiveList().get(i).setSelect(true);
                }
                index = mRadioAdapter.getMyLiveList().size();
                mBtnDelete.setEnabled(true);
                mSelectAll.setText("取消全选");
                isSelectAll = true;
            }else{
                int j=mRadioAdapter.getMyLiveList().size();
                for (int i = 0; i < j; i++) {
                    mRadioAdapter.getMyLiveList().get(i).setSelect(false);
                }
                index = 0;
                mBtnDelete.setEnabled(false);
                mSelectAll.setText("全选");
                isSelectAll = false;
            }
            mRadioAdapter.notifyDataSetChanged();
            setBtnBackground(index);
            mTvSelectNum.setText(String.valueOf(index));
        }
    }

    /**
     * With nothing selected, the button is only disabled. Otherwise the selected rows are removed
     * locally and their fields are sent to the server.
     */
    private void deleteVideo() {

        if (index == 0){
            mBtnDelete.setEnabled(false);
        }else {
            selectedProcessCodes = "";
            selectedFinishRates = "";
            selectedIds = "";
            selectedFormIds = "";
            selectedCreateUsers = "";
            selectedUserIds = "";
            selectedSeqs = "";
            int j=mRadioAdapter.getMyLiveList().size();

            // Walks from the last row to the first, so removing a row never shifts the positions
            // that are still to be visited.
            for(int i = j;i > 0;i--){

                MyLiveList myLiveList = mRadioAdapter.getMyLiveList().get(i-1);
                if(myLiveList.isSelect()){
                    // For example, if rows at positions 0 and 2 with ids 5 and 9 are selected,
                    // spId ends up as "9,5".
                    selectedProcessCodes += mRadioAdapter.getMyLiveList().get(i-1).getProcessCode() + ",";
                    selectedFinishRates += mRadioAdapter.getMyLiveList().get(i-1).getFinishRat() + ",";
                    selectedIds += mRadioAdapter.getMyLiveList().get(i-1).getId()+ ",";
                    selectedFormIds += mRadioAdapter.getMyLiveList().get(i-1).getFormId()+ ",";
                    selectedCreateUsers += mRadioAdapter.getMyLiveList().get(i-1).getCreateUser()+ ",";
                    // The same userId is repeated once per selected row, so every list has the
                    // same number of entries.
                    selectedUserIds += userId + ",";
                    selectedSeqs += mRadioAdapter.getMyLiveList().get(i-1).getSeq()+ ",";


                    // Each removal lowers index. Once all selected rows are gone, index returns to
                    // zero before it is reset below.
                    mRadioAdapter.getMyLiveList().remove(myLiveList);
                    index--;
                }
            }
            // Drops the trailing comma. This relies on at least one selected row, otherwise the
            // builders stay empty and substring(0, -1) throws.
            spCode = selectedProcessCodes.substring(0, selectedProcessCodes.length() - 1);
            spFinishRat = selectedFinishRates.substring(0, selectedFinishRates.length() - 1);
            spId = selectedIds.substring(0, selectedIds.length() - 1);
            spFormId = selectedFormIds.substring(0, selectedFormIds.length() - 1);
            spCreateUser = selectedCreateUsers.substring(0, selectedCreateUsers.length() - 1);
            spUserId = selectedUserIds.substring(0, selectedUserIds.length() - 1);
            spSeq = selectedSeqs.substring(0, selectedSeqs.length() - 1);


            index = 0;

            mTvSelectNum.setText(String.valueOf(0));
            setBtnBackground(index);
            // Hides the action panel once every row has been removed.
            if(mRadioAdapter.getMyLiveList().size()==0){
                mLlMycollectionBottomDialog.setVisibility(View.GONE);

            }

            // The POST runs off the main thread, and its result is reported back through showToas.
            new Thread(() -> LoginByPost()).start();
            mRadioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 编辑状态和完成状态的切换
     */
    public void updataEditMode() {
        // Switches to the other mode. The mode starts at 0, so the first call enters edit mode.
        mEditMode = mEditMode == MYLIVE_MODE_CHECK?MYLIVE_MODE_EDIT:MYLIVE_MODE_CHECK;

        if (mEditMode == MYLIVE_MODE_EDIT) {

            mLlMycollectionBottomDialog.setVisibility(View.VISIBLE);
            editorStatus = true;
        } else {
            // Leaving edit mode reloads page 1 with up to 500 rows in one request. Because page is
            // set to 1, the handler clears the adapter before filling it. The limit field itself
            // stays unchanged.
            page = 1;
            app.getString(
                    String.format(
                            Global.mapUrl.get("getAffairList2"),
                            "0" ,
                            userId,
                            "YR_TASK_FEEDBACK",
                            500 ,
                            1,
                            mToken
                    ),
                    mHandler, 1);
            mLlMycollectionBottomDialog.setVisibility(View.GONE);
            editorStatus = false;
            clearAll();
        }
        // The adapter gets the new mode in both branches.
        mRadioAdapter.setEditMode(mEditMode);
    }

    /**
     * 数据清空归零
     */
    private void clearAll() {
        mTvSelectNum.setText(String.valueOf(0));
        isSelectAll = false;
        mSelectAll.setText("全选");
        setBtnBackground(0);
    }
    @Override
    public void onItemClickListener(int position,List<MyLiveList> mlist) {
        // In edit mode a tap toggles the row. When the count reaches the list size, for example
        // the 3rd pick of 3 rows, the label switches to cancel-all.
        if(editorStatus){
            MyLiveList myLiveList = mlist.get(position);
            boolean isSelect = myLiveList.isSelect();
            if(!isSelect){
                index++;
                myLiveList.setSelect(true);
                if(index == mlist.size()){
                    isSelectAll = true;
                    mSelectAll.setText("取消全选");
                }
            }else {
                myLiveList.setSelect(false);
                // Unselecting any row means that not all rows are selected any more, so the
                // select-all state is cleared at once.
                index--;
                isSelectAll = false;
                mSelectAll.setText("全选");
            }
            setBtnBackground(index);
            mTvSelectNum.setText(String.valueOf(index));
            mRadioAdapter.notifyDataSetChanged();
        }else {
            MyLiveList myLiveList = mlist.get(position);
            // Outside edit mode, the tapped row's fields and the session token and user id are
            // passed to the detail screen. Both "id" and "formId" carry the form id, and "proid"
            // carries the row id.
            Intent intent = new Intent(getActivity(), TaskShProgressDetailsActivity.class);
            myLiveList.getId();
            int mId =  myLiveList.getFormId();
            int pId =  myLiveList.getMemberId();
            String senderName = myLiveList.getCreateUser();
            intent.putExtra("id", mId);
            intent.putExtra("formId", mId);
            intent.putExtra("token", mToken);
            intent.putExtra("memberId", pId);
            intent.putExtra("mUserId", userId);
            intent.putExtra("User",senderName);
            intent.putExtra("proid",myLiveList.getId());
            intent.putExtra("seq",myLiveList.getSeq());
            intent.putExtra("code",myLiveList.getCode());
            intent.putExtra("tags",myLiveList.getTags());
            intent.putExtra("tagsname",myLiveList.getTagsname());



            startActivity(intent);

        }
    }
    /**
     * Sends the joined selection as a URL-encoded form POST with 5-second connect and read
     * timeouts. It runs on a worker thread, so every message goes through showToas.
     */
    public void LoginByPost() {


        if (app.mDialog != null && app.mDialog.isShowing()) {
            app.mDialog.cancel();
        }
        try {
            String path = Global.RWIP + "/api/yrtaskinfo/updateYJ?";//提交地址
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Each value is passed through enc, so commas inside the joined lists are
            // percent-encoded and the token is included as its own field.
            String data = "spId=" + enc(spId) + "&spFormId=" + enc(spFormId) + "&spUserId=" + enc(spUserId) + "&spCreateUser=" + enc(spCreateUser) + "&spFinishRat=" + enc(spFinishRat) + "&spCode=" + enc(spCode) + "&spSeq=" + enc(spSeq) + "&token=" + enc(mToken);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);//允许写出
            OutputStream os = conn.getOutputStream();
            // Writing to the output stream sends the request body. getResponseCode then waits for
            // the server's status.
            os.write(data.getBytes("UTF-8"));

            // Only HTTP 200 counts as success. The body is read to the end and then not used
            // further, and any other status is shown with its code.
            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                String state = new String(bos.toByteArray());
                showToas("审核成功");
                is.close();

            } else {
                showToas("请求失败，失败原因: " + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToas("请求失败，失败原因: " + e.getMessage());
        }

    }

    /**
     * String.valueOf turns a null field into the text "null", so unset values are sent as that
     * word rather than throwing.
     */
    private static String enc(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(s), "UTF-8");
    }

    /**
     * Posts the toast to the application's handler, so it can be called from the worker thread
     * that runs LoginByPost.
     */
    public void showToas(final String img) {
        FNApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                    Toast.makeText(getActivity(), img, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Reloads the first page of ten for the given user and token through the given application
     * object. These arguments are not stored in the fields, but page is reset to 1 so the handler
     * replaces the current list.
     */
    public void setData(String mToken, String userId, FNApplication app) {
        page = 1;
        limit = 10;
        app.getString(
                String.format(
                        Global.mapUrl.get("getAffairList2"),
                        "0" ,
                        userId,
                        "YR_TASK_FEEDBACK",
                        limit ,
                        page,
                        mToken
                ),
                mHandler, 1);
    }

}
