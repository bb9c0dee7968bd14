/*
 * Shows a paged list of task feedback entries waiting for review and lets the user select and
 * submit several of them at once. Pages are requested through app.getString with the
 * "getAffairList2" URL template. Each reply comes back to mHandler as message 1, where Gson parses
 * it into DSHbean and its rows are copied into MyLiveList items for MineRadioAdapter.
 * Pull-to-refresh resets page to 1 and load-more increments it. In edit mode, taps toggle
 * selection counted in index; deleteVideo then drops the selected rows, joins their fields into
 * comma-separated sp* strings and hands them to LoginByPost on a worker thread.
 */
package app.task;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.task.adapter.DividerItemDecoration;
import app.task.adapter.MineRadioAdapter;
import app.task.adapter.MyLiveList;
import app.task.bean.AppJsonBean;
import app.task.bean.DSHbean;

import com.fn.BarterActivity;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TaskProgressActivity extends BarterActivity implements View.OnClickListener ,MineRadioAdapter.OnItemClickListener{
    private String mToken;
    private String mName;
    private String mUserId;
    private BaseRecyclerAdapter Adapter;
    private XRecyclerView Listview;
    private int seq;

    TextView mTvSelectNum;
    TextView mSelectAll;
    Button mBtnDelete;
    Button right;

    LinearLayout mLlMycollectionBottomDialog;
    RecyclerView mRecyclerview;
    private static final int MYLIVE_MODE_CHECK = 0;//选择模式
    private static final int MYLIVE_MODE_EDIT = 1;//编辑模式
    private String spCode = null;
    private int sele = 0;
    private MineRadioAdapter mRadioAdapter = null;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Accumulates every row converted in mHandler; the whole list is passed to the adapter after
     * each page arrives.
     */
    private List<MyLiveList> mList = new ArrayList<>();


    private int mEditMode=MYLIVE_MODE_CHECK;//编辑模式
    private boolean isSelectAll=false;//是否全选
    private boolean editorStatus = false;//是否处于编辑状态
    private int index = 0;//删除视频数量
    private int startno = 1;//分页下标
    private int endno = 10;//分页数量
    String codes;
    String finishRates;
    String ids;
    String formIds;
    String createUsers;
    String userIds;
    String seqs;
    /**
     * Comma-separated values built by deleteVideo from the selected rows. LoginByPost reads them
     * as POST parameters, so they must be set before its thread starts.
     */
    private String spSeq;
    private String spFinishRat;
    private String spId;
    private String spFormId;
    private String spCreateUser;
    private String spUserId;

    SmartRefreshLayout untreatedListSrl;


    public List<AppJsonBean.DataBean.ListBean> data = new ArrayList<>();
    String token;
    private String userId;
    String flag = "示例中心";
    String user = "123456";

    /**
     * 当前页
     */
    int page = 1;

    /**
     * 页容量
     */
    int limit = 10;

    int i = 0;


    /**
     * Receives the list replies that app.getString delivers with what set to 1, with msg.obj
     * holding the raw JSON text.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Closes the loading dialog opened in onResume before any parsing, so it is dismissed
            // whatever the reply contains.
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            switch (msg.what) {
                case 1:
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        // A Gson parse failure, or a null bean from getCode or getData, is caught
                        // by the outer catch, which also shows the load-failure toast.
                        DSHbean wni = new Gson().fromJson((String) msg.obj, DSHbean.class);
                        // Comparing "" + code against "0" works whatever numeric or string type
                        // getCode returns; any other code is ignored.
                        if ("0".equals("" + wni.getCode())) {
                        try {

                            // An empty or absent page tells the refresh layout there is nothing
                            // more to load. A null list then throws in the loop below, and the
                            // inner catch only stops the indicators.
                            if (wni.getData().getList() == null || wni.getData().getList().size() <= 0) {

                                untreatedListSrl.finishLoadMoreWithNoMoreData();
                            }
                            // On page 1, from a pull-to-refresh or the first load, the adapter's
                            // current rows are cleared before the new ones are added.
                            if (page == 1) {
                                mRadioAdapter.getMyLiveList().clear();
                                mRadioAdapter.notifyDataSetChanged();
                            }

                            // Copies each field the list and the detail screen need from the
                            // parsed row into a new MyLiveList.
                            for (int i = 0; i < wni.getData().getList().size(); i++) {
                                MyLiveList myLiveList = new MyLiveList();
                                myLiveList.setSeq(wni.getData().getList().get(i).getSeq());
                                myLiveList.setFinishRat(wni.getData().getList().get(i).getFinishRate());
                                myLiveList.setCreateUser(wni.getData().getList().get(i).getCreateUser());
                                myLiveList.setCode(wni.getData().getList().get(i).getCode());
                                myLiveList.setCreateTime(wni.getData().getList().get(i).getCreateTime());
                                myLiveList.setSenderName(wni.getData().getList().get(i).getSenderName());
                                myLiveList.setSubject(wni.getData().getList().get(i).getSubject());
                                myLiveList.setId(wni.getData().getList().get(i).getId());
                                myLiveList.setFormId(wni.getData().getList().get(i).getFormId());
                                myLiveList.setMemberId(wni.getData().getList().get(i).getMemberId());
                                myLiveList.setTags(wni.getData().getList().get(i).getTags());
                                myLiveList.setTagsname(wni.getData().getList().get(i).getTagsName());
                                mList.add(myLiveList);
                            }


                            // The false argument is passed through to
                            // MineRadioAdapter.notifyAdapter along with the full accumulated list.
                            mRadioAdapter.notifyAdapter(mList,false);
                            if (untreatedListSrl != null) {
                                untreatedListSrl.finishLoadMore();
                                untreatedListSrl.finishRefresh();
                            }

                        } catch (Exception e) {
                            // Failures while building rows are only logged, and the refresh and
                            // load-more indicators are stopped so the list stays usable.
                            Log.e("Z", "刷新异常：" + msg.obj);
                            if (untreatedListSrl != null) {
                                untreatedListSrl.finishLoadMore();
                                untreatedListSrl.finishRefresh();
                            }
                        }
                        }

                    } catch (Exception e) {
                        Log.e("Z", "刷新异常：" + msg.obj);
                        if (untreatedListSrl != null) {
                            untreatedListSrl.finishLoadMore();
                            untreatedListSrl.finishRefresh();
                        }
                        Toast.makeText(TaskProgressActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_progress_main2);
        // permitAll relaxes the thread policy so StrictMode does not flag disk or network work on
        // the main thread for this activity.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        TextView medi = findViewById(R.id.medi);
        medi.setText("待审核进度");

        TabLayout tabLayout = (TabLayout) findViewById(R.id.main_tab);
        ViewPager viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        // The token and user id from the launching intent go into every list request, the detail
        // intent and the POST body.
        mToken = getIntent().getStringExtra("token");
        userId = getIntent().getStringExtra("userId");
        Button left = findViewById(R.id.left);
        right = findViewById(R.id.right2);
        right.setText("编辑");
        mRecyclerview = findViewById(R.id.recyclerview);
        mTvSelectNum = findViewById(R.id.tv_select_num);
        mBtnDelete = findViewById(R.id.btn_delete);
        mSelectAll = findViewById(R.id.select_all);
        mLlMycollectionBottomDialog = findViewById(R.id.ll_mycollection_bottom_dialog);

        // Listeners are attached to the bottom bar, select-all and delete views here; onClick
        // tells them apart by view id.
        mLlMycollectionBottomDialog.setOnClickListener(this);
        mSelectAll.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);

        Drawable drawable = getResources().getDrawable(R.drawable.selector_back);
        //必须设置图片大小，否则不显示
        drawable.setBounds(0, 0, app.dip2px(48.0F), app.dip2px(20.0F));
//第一个 0 是距左边距离，第二个0是距上边距离，第三个长度是图片长度 ，第四个是图片高度
        left.setCompoundDrawables(drawable, null, null, null);

        mRadioAdapter = new MineRadioAdapter(this);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerview.setLayoutManager(mLinearLayoutManager);
        DividerItemDecoration itemDecorationHeader = new DividerItemDecoration(this, 1);
        itemDecorationHeader.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.divider_main_bg_height_1));
        mRecyclerview.addItemDecoration(itemDecorationHeader);
        mRecyclerview.setAdapter(mRadioAdapter);
        mRadioAdapter.setOnItemClickListener(this);
        untreatedListSrl = findViewById(R.id.untreated_list_srl);
        // Pull-to-refresh restarts at page 1 with 10 rows. The handler then clears the adapter
        // because page equals 1.
        untreatedListSrl.setOnRefreshListener(refreshLayout -> {//下拉刷新
            page = 1;
            limit = 10;
            app.getString(String.format(Global.mapUrl.get("getAffairList2"), "0", userId, "YR_TASK_FEEDBACK", limit, page, mToken), mHandler, 1);
        });
        // Load-more asks for the next page of 10. For example, after two loads page is 3, so rows
        // 21 to 30 are requested.
        untreatedListSrl.setOnLoadMoreListener(refreshLayout -> {//加载更多
            page += 1;
            limit = 10;
            app.getString(String.format(Global.mapUrl.get("getAffairList2"), "0", userId, "YR_TASK_FEEDBACK", limit, page, mToken), mHandler, 1);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        startno = 1;
        endno = 10;

        // Every return to the screen shows a non-cancelable progress dialog and reloads using the
        // current page and limit values.
        app.showProgress(this, "数据加载中..", false);
        app.getString(String.format(Global.mapUrl.get("getAffairList2"), "0", userId, "YR_TASK_FEEDBACK", limit, page, mToken), mHandler, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending work on the shared application handler that was posted with this
        // activity as its token.
        FNApplication.handler.removeCallbacksAndMessages(this);
        // The null token removes every pending message, so handleMessage does not run after the
        // views are gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Enables the delete button with white text when num is non-zero. Otherwise it disables the
     * button and greys its text.
     */
    private void setBtnBackground(int num) {
        if (num != 0) {
            mBtnDelete.setBackgroundResource(R.drawable.button_shape);
            mBtnDelete.setEnabled(true);
            mBtnDelete.setTextColor(Color.WHITE);
        } else {
            mBtnDelete.setBackgroundResource(R.drawable.button_noclickable_shape);
            mBtnDelete.setEnabled(false);
            mBtnDelete.setTextColor(ContextCompat.getColor(this, R.color.color_b7b8bd));
        }
    }


    private void initListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.right2:
                updataEditMode();
                break;
            case R.id.btn_delete:
                deleteVideo();
                break;
            case R.id.select_all:
                selectAllMain();
                break;
            default:
        }
    }


    /**
     * Toggles between selecting and clearing every row. index becomes either the list size or 0,
     * and the counter and delete button follow it.
     */
    private void selectAllMain() {
        if (mRadioAdapter != null) {
            int j;
            if(!isSelectAll){
                j = mRadioAdapter.getMyLiveList().size();
                for (int i = 0; i < j; i++) {
                    mRadioAdapter.getMyLiveList().get(i).setSelect(true);
                }
                // With 7 rows loaded, index becomes 7, the counter shows 7 and the delete button
                // is enabled.
                index = mRadioAdapter.getMyLiveList().size();
                mBtnDelete.setEnabled(true);
                mSelectAll.setText("取消全选");
                isSelectAll=true;
            }else{
                j = mRadioAdapter.getMyLiveList().size();
                for (int i = 0; i < j; i++) {
                    mRadioAdapter.getMyLiveList().get(i).setSelect(false);
                }
                index = 0;
                mBtnDelete.setEnabled(false);
                mSelectAll.setText("全选");
                isSelectAll=false;
            }
            mRadioAdapter.notifyDataSetChanged();

            setBtnBackground(index);
            mTvSelectNum.setText(String.valueOf(index));
        }
    }

    /**
     * Removes the selected rows from the adapter's list and collects their fields for the server
     * update. It does nothing but disable the button when index is 0.
     */
    private void deleteVideo() {
        if (index == 0) {
            mBtnDelete.setEnabled(false);
        } else {
            int i;
            codes = "";
            finishRates = "";
            ids = "";
            formIds = "";
            createUsers = "";
            userIds = "";
            seqs = "";
            // Walks from the last position down so that removing a row does not shift rows not yet
            // visited. For example, with rows 0 and 2 selected in a list of 3, row 2 goes first
            // and row 0 last.
            for (i = mRadioAdapter.getMyLiveList().size(); i > 0; i--) {
                MyLiveList myLive = mRadioAdapter.getMyLiveList().get(i - 1);
                if (myLive.isSelect()) {
                    codes = codes + mRadioAdapter.getMyLiveList().get(i - 1).getCode() + ",";
                    finishRates = finishRates + mRadioAdapter.getMyLiveList().get(i - 1).getFinishRat() + ",";
                    ids = ids + mRadioAdapter.getMyLiveList().get(i - 1).getId() + ",";
                    formIds = formIds + mRadioAdapter.getMyLiveList().get(i - 1).getFormId() + ",";
                    createUsers = createUsers + mRadioAdapter.getMyLiveList().get(i - 1).getCreateUser() + ",";
                    // The signed-in user id is repeated once per selected row, so every joined
                    // string has one entry per row.
                    userIds = userIds + userId + ",";
                    seqs = seqs + mRadioAdapter.getMyLiveList().get(i - 1).getSeq() + ",";

                    // Each removal lowers index, keeping the selection count equal to the selected
                    // rows that remain.
                    mRadioAdapter.getMyLiveList().remove(myLive);
                    index--;
                }
            }
            // Strips the trailing comma. With rows coded C1 and C3 selected, codes is "C3,C1," and
            // spCode becomes "C3,C1", in reverse list order.
            spCode = codes.substring(0, codes.length() - 1);
            spFinishRat = finishRates.substring(0, finishRates.length() - 1);
            spId = ids.substring(0, ids.length() - 1);
            spFormId = formIds.substring(0, formIds.length() - 1);
            spCreateUser = createUsers.substring(0, createUsers.length() - 1);
            spUserId = userIds.substring(0, userIds.length() - 1);
            spSeq = seqs.substring(0, seqs.length() - 1);
            // After submission the selection count and delete button reset to the empty state.
            index = 0;
            mTvSelectNum.setText(String.valueOf(index));
            setBtnBackground(index);
            // Hides the bottom edit bar when no rows are left to select.
            if (mRadioAdapter.getMyLiveList().size() == 0) {
                mLlMycollectionBottomDialog.setVisibility(View.GONE);
            }

            // The POST runs off the main thread, reading the sp* fields just set. The list refresh
            // below does not wait for it.
            new Thread(this::LoginByPost).start();
            mRadioAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Flips between check and edit mode. Edit mode shows the bottom bar and makes taps toggle
     * selection instead of opening details.
     */
    private void updataEditMode() {
        mEditMode= mEditMode ==MYLIVE_MODE_CHECK?MYLIVE_MODE_EDIT:MYLIVE_MODE_CHECK;
        if ((mEditMode == MYLIVE_MODE_EDIT)) {
            right.setText("取消");
            mLlMycollectionBottomDialog.setVisibility(View.VISIBLE);
            editorStatus = true;
        } else {
            right.setText("编辑");
            mLlMycollectionBottomDialog.setVisibility(View.GONE);
            editorStatus = false;
            // Leaving edit mode drops every selection so a later edit session starts from zero.
            clearAll();

        }

        mRadioAdapter.setEditMode(mEditMode);
    }
    /**
     * Unselects every row and resets index, the counter, the select-all label and the delete
     * button together, keeping them consistent.
     */
    private void clearAll() {
        index = 0;
        for (MyLiveList myLive : mRadioAdapter.getMyLiveList()) {
            myLive.setSelect(false);
        }
        mRadioAdapter.notifyDataSetChanged();
        mTvSelectNum.setText(String.valueOf(0));
        isSelectAll=false;
        mSelectAll.setText("全选");
        setBtnBackground(0);
    }

    @Override
    public void onItemClickListener(int position, List<MyLiveList> data) {

        // editorStatus decides whether a tap selects the row or opens the detail screen.
        if (editorStatus) {
            MyLiveList myLive = data.get(position);
            boolean isSelect = myLive.isSelect();
            if (!isSelect) {
                index++;
                myLive.setSelect(true);
                // When the count reaches the number of rows, for example 5 of 5, the label
                // switches to the cancel-all wording.
                if (index == data.size()) {
                    isSelectAll = true;
                    mSelectAll.setText("取消全选");
                }
            } else {
                myLive.setSelect(false);
                index--;
                // Unselecting any single row means not all rows are selected, so the select-all
                // state is cleared.
                isSelectAll = false;
                mSelectAll.setText("全选");
            }
            setBtnBackground(index);
            mTvSelectNum.setText(String.valueOf(index));
            mRadioAdapter.notifyDataSetChanged();
        } else {
            // Outside edit mode the tapped row's identifiers are sent to
            // TaskShProgressDetailsActivity.
            MyLiveList myLive = data.get(position);
            Intent intent = new Intent(this, TaskShProgressDetailsActivity.class);
            int id = myLive.getId();
            int formId = myLive.getFormId();
            int memberId = myLive.getMemberId();
            String creatuser = myLive.getCreateUser();
            // The "id" extra carries the form id, while the row's own id is sent under "proid".
            intent.putExtra("id", formId);
            intent.putExtra("formId", formId);
            intent.putExtra("token", mToken);
            intent.putExtra("memberId", memberId);
            intent.putExtra("mUserId", userId);
            intent.putExtra("User", creatuser);
            intent.putExtra("proid", myLive.getId());
            intent.putExtra("seq", myLive.getSeq());
            intent.putExtra("code", myLive.getCode());
            intent.putExtra("tags", myLive.getTags());
            intent.putExtra("tagsname", myLive.getTagsname());
            startActivity(intent);
            //点跳转

        }

    }



    /**
     * Sends the joined sp* values and the token as a form-encoded POST to the updateYJ endpoint
     * and reports the outcome with a toast. It is meant to run on a worker thread started by
     * deleteVideo.
     */
    public void LoginByPost() {
        // Closes the shared loading dialog if one is still showing before the request starts.
        if (app.mDialog != null && app.mDialog.isShowing()) {
            app.mDialog.cancel();
        }
        //1.确定网络地址
        HttpURLConnection conn = null;
        try {

            String path = Global.RWIP + "/api/yrtaskinfo/updateYJ?";

            URL url = new URL(path);
            //2.根据URL开启一个Http联接
            conn = (HttpURLConnection) url.openConnection();
            //3.设置请求方法
            conn.setRequestMethod("POST");
            //4.设置User-Agent
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            //5.设置url编码类型
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            //6.设置数据
            String data = "spId=" + URLEncoder.encode(String.valueOf(spId), "UTF-8")
                    + "&spFormId=" + URLEncoder.encode(String.valueOf(spFormId), "UTF-8")
                    + "&spUserId=" + URLEncoder.encode(String.valueOf(spUserId), "UTF-8")
                    + "&spCreateUser=" + URLEncoder.encode(String.valueOf(spCreateUser), "UTF-8")
                    + "&spFinishRat=" + URLEncoder.encode(String.valueOf(spFinishRat), "UTF-8")
                    + "&spCode=" + URLEncoder.encode(String.valueOf(spCode), "UTF-8")
                    + "&spSeq=" + URLEncoder.encode(String.valueOf(spSeq), "UTF-8")
                    + "&token=" + URLEncoder.encode(String.valueOf(mToken), "UTF-8");

            // Connecting and reading each time out after 5 seconds. The resulting exception falls
            // to the catch below.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // setDoOutput must be set before getOutputStream so the body can be written.
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(data.getBytes());
            } finally {
                os.close();
            }
            //7.获取结果码
            int code = conn.getResponseCode();

            // Only status 200 counts as success. The body is read fully, but the toast depends
            // only on the status.
            if (code == 200) {
                //8.请求成功
                InputStream is = conn.getInputStream();
                //将流转换为字符串
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Reads the reply 1024 bytes at a time until read returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                String result = new String(bos.toByteArray());

                showToas("请求成功");
                is.close();

            } else {
                showToas("请求失败，失败原因: " + code);
                //8.请求失败
            }

        } catch (Exception e) {
            // Exceptions such as timeouts or a malformed URL are printed and produce no toast.
            e.printStackTrace();
        } finally {
            // The connection is released whether the request succeeded, failed or threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Shows a short toast from a background caller by posting it to FNApplication.handler, so the
     * Toast is made on that handler's thread rather than the worker's.
     */
    public void showToas(String str) {
        FNApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TaskProgressActivity.this, str, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
