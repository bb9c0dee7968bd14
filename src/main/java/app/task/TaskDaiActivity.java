/*
 * Hosts a five-tab pager of review lists, each tab a fragment built from the token and user id
 * passed in the Intent, plus batch-selection and submit logic over MyLiveList rows. onCreate
 * builds the title, tabs and CommonPagerAdapter; onResume makes each fragment reload through
 * setData; the right button toggles edit mode on the progress fragment. The selection methods keep
 * index equal to the number of selected rows and drive the select-all label and the delete button.
 * deleteVideo gathers the selected rows into comma-joined fields, removes them from the list, and
 * LoginByPost sends those fields to the server.
 */
package app.task;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.task.adapter.MineRadioAdapter;
import app.task.adapter.MyLiveList;
import app.task.checkfragment.ApprovalFragment;
import app.task.checkfragment.BreakFragment;
import app.task.checkfragment.ChangeFragment;
import app.task.checkfragment.CloseFragment;
import app.task.checkfragment.ProFragment;

import com.fn.FNApplication;
import com.yr.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import constant.Global;

public class TaskDaiActivity extends AppCompatActivity implements View.OnClickListener,MineRadioAdapter.OnItemClickListener{

    /**
     * The two values updataEditMode toggles mEditMode between.
     */
    private static final int MYLIVE_MODE_CHECK = 0;   //普通模式
    private static final int MYLIVE_MODE_EDIT = 1;   //编辑模式
    private String mToken;//token
    /**
     * Comma-joined values built by deleteVideo and sent by LoginByPost; they are null until the
     * first submit.
     */
    private String spCode = null;
    private String spFinishRat;
    private String spId;
    private String spFormId;
    private String spUserId;
    private String spCreateUser;
    private String spSeq;
    public FNApplication app;
    private int sele = 0;
    private MineRadioAdapter mRadioAdapter = null;
    private List<MyLiveList> mList = new ArrayList<MyLiveList>();
    private int mEditMode = MYLIVE_MODE_CHECK;

    private String userId;
    /**
     * True while every row is selected; selectAllMain and onItemClickListener keep it and the
     * select-all label in step.
     */
    private boolean isSelectAll = false;
    /**
     * Chooses how a row click is handled in onItemClickListener: true toggles selection, false
     * opens the details screen.
     */
    private boolean editorStatus = false;
    /**
     * Count of selected rows; it has to match the select flags on the adapter's list, because
     * deleteVideo checks it first.
     */
    private int index = 0;
    private LinearLayoutManager mLinearLayoutManager;

    RecyclerView mRecyclerview;
    LinearLayout mLlMycollectionBottomDialog;
    TextView mTvSelectNum,mSelectAll;
    Button mBtnDelete,right;
    private AppCompatActivity context;
    //tab
    private ProFragment proFragment;
    private ApprovalFragment approvalFragment;
    private BreakFragment breakFragment;
    private ChangeFragment changeFragment;
    private CloseFragment closeFragment;
    CommonPagerAdapter pagerAdapter;
    /**
     * Accumulators that deleteVideo rebuilds on each submit, each entry followed by a comma.
     */
    String codes;
    String finishRats;
    String ids;
    String formIds;
    String createUsers;
    String userIds;
    String seqs;

    /**
     * Fragment order must match mTabName order, because the adapter pairs them by position.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private List<String> mTabName = new ArrayList<String>();
    /**
     * Only closes the shared dialog; no message codes are handled.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            switch (msg.what) {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.task_dai_main);
        mToken = getIntent().getStringExtra("token");
        userId = getIntent().getStringExtra("userId");
        // app must be set before dip2px is used below.
        app = FNApplication.getContext();

        //标题
        TextView mtitle = (TextView)findViewById(R.id.medi);
        mtitle.setText("待审核项目");
        right = (Button) findViewById(R.id.right);
        right.setText("编辑");

        TabLayout tabs;// 标签
        tabs = (TabLayout) findViewById(R.id.main_tab);
        ViewPager viewPager = (ViewPager) findViewById(R.id.main_viewpager);

        Button mLeft = (Button) findViewById(R.id.left);

        // 使用selector方法设置图片
        Drawable drawableRight = getResources().getDrawable(R.drawable.selector_back);
        drawableRight.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        mLeft.setCompoundDrawables(drawableRight, null, null, null);


        // Five tab labels, in the same order as the fragments added in onRefreshFragmentData.
        mTabName = Arrays.asList("进度审核","立项审核","中止审核","变更审核","结案审核");
        pagerAdapter = new CommonPagerAdapter(getSupportFragmentManager());
        // Must run after pagerAdapter exists, because it hands the fragment and title lists to it.
        onRefreshFragmentData(mToken,userId);
        // A limit of 4 with five pages keeps every fragment alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(viewPager);

    }


    /**
     * 初始化内容
     *
     */
    private void onRefreshFragmentData(String token, String userId) {

        // Clearing first keeps repeated calls from stacking duplicate tabs; every fragment gets
        // mToken and the userId argument.
        mFragments.clear();
        proFragment = ProFragment.newInstance(mToken,userId);
        approvalFragment = ApprovalFragment.newInstance(mToken,userId);
        breakFragment = BreakFragment.newInstance(mToken,userId);
        changeFragment = ChangeFragment.newInstance(mToken,userId);
        closeFragment = CloseFragment.newInstance(mToken,userId);
        mFragments.add(proFragment);
        mFragments.add(approvalFragment);
        mFragments.add(breakFragment);
        mFragments.add(changeFragment);
        mFragments.add(closeFragment);
        pagerAdapter.setmFragments(mFragments,mTabName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relies on the fragments created in onCreate; only proFragment receives the token, user
        // id and application, while the others reload with no arguments.
        proFragment.setData(mToken,userId,app);
        approvalFragment.setData();
        breakFragment.setData();
        changeFragment.setData();
        closeFragment.setData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes only callbacks and messages posted with this activity as their token.
        FNApplication.handler.removeCallbacksAndMessages(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.right:
                updataEditMode();
                break;
            case R.id.btn_delete:
                deleteVideo();
                break;
            case R.id.select_all:
                selectAllMain();
                break;
            default:
                break;
        }
    }

    /**
     * 设置删除按钮背景
     *
     * @param num
     */
    private void setBtnBackground(int num) {
        // Any nonzero count enables the button with the active shape and white text; zero disables
        // it and greys it out.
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

    /**
     * 全选
     */
    private void selectAllMain() {
        // Does nothing when no adapter is attached.
        if (mRadioAdapter != null){
            if (!isSelectAll) {
                int count = mRadioAdapter.getMyLiveList().size();
                for (int i = 0; i < count; i++) {
                    MyLiveList mLive = mRadioAdapter.getMyLiveList().get(i);
                    mLive.setSelect(true);
                }
                //计算选择的数量
                index = mRadioAdapter.getMyLiveList().size();
                mBtnDelete.setEnabled(true);
                mSelectAll.setText("取消全选");
                isSelectAll = true;
            } else {
                int count = mRadioAdapter.getMyLiveList().size();
                for (int i = 0; i < count; i++) {
                    MyLiveList mLive = mRadioAdapter.getMyLiveList().get(i);
                    mLive.setSelect(false);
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
     * 删除
     */
    private void deleteVideo() {
        // Nothing is selected, so there is nothing to collect or send.
        if (index == 0) {
            mBtnDelete.setEnabled(false);
            return;
        }else {
            codes = "";
            finishRats = "";
            ids = "";
            formIds = "";
            createUsers = "";
            userIds = "";
            seqs = "";
        }
        int count = mRadioAdapter.getMyLiveList().size();
        // Walks from the end so removing a row does not shift rows not yet visited. With rows A,
        // B, C and A and C selected: i = 3 removes C, i = 2 skips B, i = 1 removes A, so codes
        // becomes "C's code,A's code,".
        for (int i = count; i > 0; i--) {
            MyLiveList mLive = mRadioAdapter.getMyLiveList().get(i - 1);
            if (mLive.isSelect()) {
                codes = codes + mRadioAdapter.getMyLiveList().get(i - 1).getCode() + ",";
                finishRats = finishRats + mRadioAdapter.getMyLiveList().get(i - 1).getFinishRat() + ",";
                ids = ids + mRadioAdapter.getMyLiveList().get(i - 1).getId() + ",";
                formIds = formIds + mRadioAdapter.getMyLiveList().get(i - 1).getFormId() + ",";
                createUsers = createUsers + mRadioAdapter.getMyLiveList().get(i - 1).getCreateUser() + ",";
                // Repeats the activity's userId once per selected row, so every joined list has
                // the same number of entries.
                userIds = userIds + userId + ",";
                seqs = seqs + mRadioAdapter.getMyLiveList().get(i - 1).getSeq() + ",";
                mRadioAdapter.getMyLiveList().remove(mLive);
                index--;
            }
        }
        // Drops the trailing comma, e.g. "c3,c1," becomes "c3,c1"; this relies on index > 0
        // meaning at least one row was flagged.
        spCode = codes.substring(0, codes.length() - 1);
        spFinishRat = finishRats.substring(0, finishRats.length() - 1);
        spId = ids.substring(0, ids.length() - 1);
        spFormId = formIds.substring(0, formIds.length() - 1);
        spCreateUser = createUsers.substring(0, createUsers.length() - 1);
        spUserId = userIds.substring(0, userIds.length() - 1);
        spSeq = seqs.substring(0, seqs.length() - 1);
        index = 0;
        mTvSelectNum.setText(String.valueOf(0));
        setBtnBackground(index);

        // Hides the bottom action bar once the list is empty.
        if (mRadioAdapter.getMyLiveList().size() == 0) {
            mLlMycollectionBottomDialog.setVisibility(View.GONE);
        }
        LoginByPost();
        mRadioAdapter.notifyDataSetChanged();
    }


    /**
     * 点击开始编辑
     */
    private void updataEditMode() {
        // Flips between check and edit mode, passes each toggle on to proFragment and relabels the
        // button to match.
        mEditMode = (mEditMode == MYLIVE_MODE_CHECK) ? MYLIVE_MODE_EDIT : MYLIVE_MODE_CHECK;
        proFragment.updataEditMode();
        if (mEditMode == 1){
            right.setText("取消");
        }else {
            right.setText("编辑");
        }
    }

    /**
     * 清空数据
     */
    private void clearAll() {
        // Resets only the footer controls; it does not clear the rows' select flags or index.
        mTvSelectNum.setText(String.valueOf(0));
        isSelectAll = false;
        mSelectAll.setText("全选");
        setBtnBackground(0);
    }

    /**
     * 点击事件
     *
     * @param position
     * @param lists
     */
    @Override
    public void onItemClickListener(int position, List<MyLiveList> lists) {
        // In edit mode a click toggles the row's selection; otherwise it opens that row's details
        // screen.
        if (editorStatus) {
            MyLiveList mLive = lists.get(position);
            boolean selected = mLive.isSelect();
            if (!selected) {
                index++;
                mLive.setSelect(true);
                // Selecting the last unselected row flips the label to its select-all state.
                if (index == lists.size()) {
                    isSelectAll = true;
                    mSelectAll.setText("取消全选");
                }
            } else {
                mLive.setSelect(false);
                index--;
                // Deselecting any row means not all rows are selected any more.
                isSelectAll = false;
                mSelectAll.setText("全选");
            }
            setBtnBackground(index);
            mTvSelectNum.setText(String.valueOf(index));
            mRadioAdapter.notifyDataSetChanged();
        } else {
            MyLiveList mLiveList = lists.get(position);
            Intent intent =new Intent(TaskDaiActivity.this,TaskShProgressDetailsActivity.class);
            int id = mLiveList.getId();
            int formId = mLiveList.getFormId()  ;
            int memberId = mLiveList.getMemberId()  ;
            String creatuser = mLiveList.getCreateUser()  ;
            // Both "id" and "formId" carry the row's form id; the row's own id goes under "proid".
            intent.putExtra("id",formId);
            intent.putExtra("formId",formId);
            intent.putExtra("token",mToken);
            intent.putExtra("memberId",memberId);
            intent.putExtra("mUserId",userId);
            intent.putExtra("User",creatuser);
            intent.putExtra("proid",mLiveList.getId());
            intent.putExtra("seq",mLiveList.getSeq());
            intent.putExtra("code",mLiveList.getCode());
            intent.putExtra("tags",mLiveList.getTags());
            intent.putExtra("tagsname",mLiveList.getTagsname());
            startActivity(intent);
        }
    }

    /**
     * 提交数据
     */
    public void LoginByPost() {
        // Closes any open progress dialog before the request starts.
        if ( app.mDialog != null && app.mDialog.isShowing()) {
            app.mDialog.cancel();
        }
        try {
            // The URL carries no query parameters; all values travel in the form-encoded body.
            String path = Global.RWIP3 + "/api/yrtaskinfo/updateYJ?";
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The sp* fields hold parallel comma-joined lists, one entry per submitted row, in the
            // order deleteVideo gathered them.
            String data = "spId="+spId
                    +"&spFormId="+spFormId
                    +"&spUserId="+spUserId
                    +"&spCreateUser="+spCreateUser
                    +"&spFinishRat="+spFinishRat
                    +"&spCode="+spCode
                    +"&spSeq="+spSeq
                    +"&token="+mToken;
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            conn.setDoOutput(true);

            // Writes the body; getResponseCode below then sends the request and reads the status.
            conn.getOutputStream().write(data.getBytes());

            int code = conn.getResponseCode();

            if (code == 200) {

                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024];
                int len = 0;
                // Reads the reply in 1024-byte chunks until end of stream; the text is built but
                // only a success toast is shown.
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                String result = new String(bos.toByteArray());
                showToas("请求成功");

                is.close();
            } else {
                showToas("请求失败，失败原因: " + code);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示消息
     * @param text
     */
    public void showToas(final String text) {
        // Posting through the application handler shows the toast on that handler's thread,
        // whichever thread calls this.
        FNApplication.handler.post(new Runnable() {
            public void run() {
                Toast.makeText(TaskDaiActivity.this, text,Toast.LENGTH_SHORT).show();
            }
        });
    }

}
