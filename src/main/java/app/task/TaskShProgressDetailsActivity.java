/*
 * Shows one task feedback record for review and lets the user approve it, send it back, or open
 * the task's progress screen. onCreate reads the record ids from the Intent, wires three lists and
 * requests the record. mHandler then fills the views and sends two follow-up lookups whose results
 * (datasBeanList, leng, mStepFailed) decide what the pass button does. Approval runs LoginByPost
 * and then, only when that set mStatusOk, LoginByPost3 on a worker thread; a return goes through
 * request 2 before LoginByPost3. Attachment taps download into app storage through pdf.
 */
package app.task;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.task.bean.FJItemBean;
import app.task.bean.FujianBean;
import app.task.bean.GetConfigReq;
import app.task.bean.JDSHbean;
import app.task.bean.NextUserBean;
import app.task.bean.TaskFeedbackBean;
import app.task.bean.TaskReplyBean;
import app.task.pick.CommonPopWindow;
import app.task.pick.PickerScrollView;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.IRequestCallback;
import com.fn.YDialog;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import tools.StringUtil;

import web.Browser.Dd;

import widget.DaibanDialog3;

public class TaskShProgressDetailsActivity extends BarterActivity implements View.OnClickListener,CommonPopWindow.ViewClickListener{
    /**
     * Process code put into the user-list and next-step URLs; case 1 of mHandler replaces it,
     * using "10006" when tag is "305" and "10003" otherwise.
     */
    String processCode="10003";
    String tag ="";
    String tagname ="";
    private LinearLayout li3,li4;
    public  List<TaskReplyBean> data2 = new ArrayList<>();
    /**
     * mAuditUser is the approver ID taken from the picker and sent as auditUser. leng is the size
     * of the next-step user list from reply 5, where 0 makes the pass button submit as the last
     * user. mId is the task id from reply 1 and stays 0 until that reply arrives, while Id is the
     * record id from the Intent.
     */
    private int mAuditUser,FinishRate,leng,member,mId,projectId,Id,mCreateUser,formId;
    private String mToken,code,mUserId,mCode,currentUser,mUserid,parentTaskSubject,managers;
    /**
     * Sent as isLastUser by LoginByPost; only the leng == 0 branch of onClick sets it to 1, and
     * nothing sets it back, so later presses on the same screen keep sending 1.
     */
    private int isLastUser = 0,seq;
    String taskSysType;
    RecyclerView popOrderRe,feedbackOrderRe,fujianRe;
    /**
     * Approver choices from reply 3; null until that reply parses, and the pass button treats null
     * or empty as having no approver to pick.
     */
    private List<GetConfigReq.DataBean.ListBean> datasBeanList;
    /**
     * Attachment URLs from reply 1, kept so that a tap at position i in mFuJianAdapter opens
     * result2[i].
     */
    String [] result2;
    EditText edit,feedback;
    private EditText edt_mome;
    private CommonRecyclerAdapter<TaskReplyBean> mCounselorOrderAdapter;
    private CommonRecyclerAdapter<TaskFeedbackBean> mFeedBackAdapter;
    private CommonRecyclerAdapter<FujianBean> mFuJianAdapter;
    private TextView TvCode,TvSubjece,TvMemo,TvMemo2,TvLevel,TvManegerName,TvRepottime,TvStarttime,TvEndtime,TvtagsName,TvSuper;
    YDialog dialog;
    private String categoryName,mChUserId;
    /**
     * Sent as the flag field by LoginByPost3: 0 on the approval paths, set to 1 by the return path
     * just before its reply is posted.
     */
    private int mFalg=0;
    /**
     * Set only by LoginByPost and read right after it on the same worker thread to decide whether
     * LoginByPost3 runs; volatile makes each write visible to the next worker thread that a later
     * press starts.
     */
    private volatile boolean mStatusOk;
    /**
     * Set when reply 5 fails to parse, reports a nonzero code, or has no readable data; the pass
     * button then refuses, since leng would still be 0 and would be taken to mean last step.
     * Nothing clears it.
     */
    private boolean mStepFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_past_pro_details2);
        ((TextView)findViewById(R.id.medi)).setText("任务进度详情");
        // The return choices come from a fixed JSON string parsed with Gson, not from a request;
        // both entries share the id "backToSend", so whichever is picked sends the same type to
        // getBack and only the text differs.
        String str = "{\"status\":1,\"msg\":\"\",\"data\":[{\"id\":\"backToSend\",\"text\":\"退回发起人\"},{\"id\":\"backToSend\",\"text\":\"回退上个节点\"}],\"code\":200}";
        TaskJaAuditActivity.TaskSysType gsonBean = new Gson().fromJson(str,TaskJaAuditActivity.TaskSysType.class);
        mShowSpinnerData = gsonBean.data;

        // Missing int extras fall back to fixed defaults (id 0, formId 1, memberId 2, proid 3, seq
        // 4); a missing string extra stays null, and tag must be present for reply 1 to reach its
        // follow-up lookups.
        tag = getIntent().getStringExtra("tags");
        tagname = getIntent().getStringExtra("tagsname");
        mToken = getIntent().getStringExtra("token");
        code = getIntent().getStringExtra("code");
        Id = getIntent().getIntExtra("id",0);
        formId = getIntent().getIntExtra("formId",1);
        mUserId = getIntent().getStringExtra("mUserId");
        member = getIntent().getIntExtra("memberId",2);
        projectId = getIntent().getIntExtra("proid",3);
        seq = getIntent().getIntExtra("seq",4);
        // The member passed in is also used as the creator; this value is only forwarded in the
        // pass2 Intent.
        mCreateUser = member;
        currentUser = getIntent().getStringExtra("User");
        Button left = findViewById(R.id.left);
        ratioSeekBar = findViewById(R.id.ratioSeekBar);
        li3 = findViewById(R.id.linear3);
        li4 = findViewById(R.id.linear4);
        tv_pro = findViewById(R.id.tv_pro);
        // The extra section is shown only for step 0; with the default seq of 4 it stays as the
        // layout defines it.
        if (seq==0){li4.setVisibility(View.VISIBLE);}

        TvLevel = findViewById(R.id.tv_level);
        TvSubjece = findViewById(R.id.audit_subject);
        TvCode = findViewById(R.id.audit_code);
        // String concatenation turns a missing extra into the text "null" rather than throwing.
        TvCode.setText(""+code);
        TvtagsName = findViewById(R.id.tagsName);
        TvtagsName.setText(""+tagname);
        TvManegerName = findViewById(R.id.audit_managers);
        TvStarttime = findViewById(R.id.start_time);
        TvEndtime = findViewById(R.id.end_time);
        TvRepottime = findViewById(R.id.reportTime);
        TvMemo = findViewById(R.id.memo);
        TvMemo2 = findViewById(R.id.persion_feedback_edt2);
        feedback = findViewById(R.id.persion_feedback_edt);
        // The feedback text is display only; reply 1 fills it.
        feedback.setEnabled(false);

        Button pass = findViewById(R.id.pass);
        Button pass2 = findViewById(R.id.pass2);
        Button back = findViewById(R.id.back);
        pass.setOnClickListener(this);
        pass2.setOnClickListener(this);
        back.setOnClickListener(this);

        // setCompoundDrawables draws nothing unless bounds are set, so the back icon is sized here
        // to 48 by 20 dip converted to pixels.
        Drawable drawable = getResources().getDrawable(R.drawable.selector_back);
        drawable.setBounds(0,0,app.dip2px(48),app.dip2px(20));
        left.setCompoundDrawables(drawable,null,null,null);


        popOrderRe = findViewById(R.id.pro_item_ls);
        popOrderRe.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        // Flat list of replies to the record, filled once from taskReplyBO in reply 1.
        mCounselorOrderAdapter = new CommonRecyclerAdapter<TaskReplyBean>(this,R.layout.task_reply_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, TaskReplyBean item, int position) {
                helper.setText(R.id.tv_time,item.getCreateTime());
                helper.setText(R.id.tv_name,item.getRealName());
                helper.setText(R.id.tv_content,item.getContent());

            }
        };
        mCounselorOrderAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {

            }
        });

        popOrderRe.setAdapter(mCounselorOrderAdapter);

        feedbackOrderRe = findViewById(R.id.listView_history);
        feedbackOrderRe.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        // Feedback history; each row builds its own attachment list and reply list inside the
        // row's view.
        mFeedBackAdapter = new CommonRecyclerAdapter<TaskFeedbackBean>(this,R.layout.task_feedback_test_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, TaskFeedbackBean item, int position) {
                //附件
                if (item.getAttachmentsName()!=null){
                    // Attachment rows and nested replies are built only when the row has
                    // attachment names. Names and URLs are split on commas separately and paired
                    // by index, stopping at the shorter array: "a.pdf,b.doc" with "u1,u2" yields
                    // (a.pdf, u1) and (b.doc, u2). StringTokenizer drops empty pieces, so "a,,b"
                    // counts as two.
                    StringTokenizer tokener5 = new StringTokenizer(item.getAttachmentsName() , ",");
                    String[] result = new String[tokener5.countTokens()];
                    int index1 = 0;
                    while (tokener5.hasMoreElements()) {
                        result[index1++] = tokener5.nextToken();
                    }

                    // A null URL string becomes an empty one, giving zero tokens and so no
                    // attachment rows.
                    StringTokenizer tokener6 = new StringTokenizer(item.getAttachments() == null ? "" : item.getAttachments() , ",");
                    final String[] result3 = new String[tokener6.countTokens()];
                    int index3 = 0;
                    while (tokener6.hasMoreElements()) {
                        result3[index3++] = tokener6.nextToken();
                    }
                    List<FJItemBean> detailList = new ArrayList<>();
                    for (int i=0;i<result.length&&i<result3.length;i++){
                        FJItemBean detailBean = new FJItemBean();

                        detailBean.setName(""+result[i]);
                        detailBean.setUrl(""+result3[i]);
                        detailList.add(detailBean);
                    }
                    RecyclerView recyclerView = helper.getView(R.id.progress_fj);
                    recyclerView.setLayoutManager(new LinearLayoutManager(TaskShProgressDetailsActivity.this,LinearLayoutManager.VERTICAL,false));
                    CommonRecyclerAdapter<FJItemBean> detailAdapter= new CommonRecyclerAdapter<FJItemBean>(TaskShProgressDetailsActivity.this,R.layout.fujian_item2) {
                        @Override
                        public void onUpdate(BaseAdapterHelper helper, FJItemBean item, int position) {
                            helper.setText(R.id.tv_fujian,item.getName());
                            //附件
                            helper.setOnClickListener(R.id.tv_fujian, v -> {
                                try {
                                    // Each row's tap opens the URL at the same index from result3,
                                    // which the lambda captures for this feedback item.
                                    pdf(result3[position]);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    };
                    detailAdapter.addAll(detailList);
                    recyclerView.setAdapter(detailAdapter);

                    RecyclerView recyclerView2 = helper.getView(R.id.progress_spls);
                    recyclerView2.setLayoutManager(new LinearLayoutManager(TaskShProgressDetailsActivity.this,LinearLayoutManager.VERTICAL,false));
                    CommonRecyclerAdapter<JDSHbean.DataBean.TaskFeedbackBOBean.TaskReplyBean> detailAdapter2= new CommonRecyclerAdapter<JDSHbean.DataBean.TaskFeedbackBOBean.TaskReplyBean>(TaskShProgressDetailsActivity.this,R.layout.reply_item) {
                        @Override
                        public void onUpdate(BaseAdapterHelper helper, JDSHbean.DataBean.TaskFeedbackBOBean.TaskReplyBean item, int position) {
                            helper.setText(R.id.tv_time,item.getCreateTime());
                            helper.setText(R.id.tv_name,item.getRealName());
                            helper.setText(R.id.tv_content,""+item.getContent());

                        }
                    };


                    // The nested reply beans come straight from the feedback bean as it was filled
                    // in reply 1.
                    detailAdapter2.addAll(item.getTaskReply());
                    recyclerView2.setAdapter(detailAdapter2);
                }
                // Concatenating with an empty string shows "null" for a missing time or content
                // instead of failing.
                helper.setText(R.id.tv_hb_time2,""+item.getCreateTime());
                helper.setText(R.id.tv_hb_time,""+item.getContent());
                helper.setText(R.id.tv_hb_name,item.getRealName());

            }
        };
        mFeedBackAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {

            }
        });

        feedbackOrderRe.setAdapter(mFeedBackAdapter);

        fujianRe = findViewById(R.id.list_fujian);
        fujianRe.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        // Top-level attachments of the record; only names are shown, and the tap handler below
        // looks up the URL in result2 by the same position.
        mFuJianAdapter = new CommonRecyclerAdapter<FujianBean>(this,R.layout.fujian_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, FujianBean item, int position) {
                helper.setText(R.id.tv_fujian,item.getName());
            }
        };
        mFuJianAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
                try {
                    // Rows exist only after reply 1 has filled result2 in the same step, so the
                    // tapped position indexes the matching URL.
                    pdf(result2[position]);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        fujianRe.setAdapter(mFuJianAdapter);

        // Loads the record; the response arrives in mHandler as what 1, which then starts the
        // other lookups.
        app.getString(String.format(Global.mapUrl.get("getInfoBill"), Id, mToken), mHandler, 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.left:
                finish();
                break;
            case R.id.pass:
                // A failed next-step lookup leaves leng at 0, which would otherwise be taken as
                // the last step, so the press is refused.
                if (mStepFailed){
                    Toast.makeText(TaskShProgressDetailsActivity.this,"数据加载失败",Toast.LENGTH_SHORT).show();
                    break;
                }
                // No next-step users: submit as the last user, with auditUser taken from
                // mAuditUser as it currently stands.
                if (leng==0){
                    app.showProgress(this,"数据加载中..",false);
                    isLastUser = 1;

                    // Values are copied to locals so the worker lambda captures fixed values, and
                    // the memo text is read here on the UI thread before the thread starts.
                    int corpGroupId = mId;
                    int groupId = 8;
                    String mChUserId = mAuditUser+"";
                    int mUser = Id;
                    int mFaUser = member;
                    String mAdj = TvMemo2.getText()+"";

                    // Network calls run off the main thread; the reply is posted only after the
                    // status update returned 200, otherwise the progress dialog is closed.
                    // LoginByPost3 finishes the activity on success.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LoginByPost(corpGroupId,groupId,mChUserId,mUser,mFaUser);
                            if (mStatusOk) {
                                LoginByPost3(corpGroupId,mAdj,mChUserId,mUser,mFaUser);
                            } else {
                                dismissProgress();
                            }
                        }
                    }).start();

                }else if (parentTaskSubject!=null&&parentTaskSubject.length()!=0){
                    // With a parent task, the member passed in becomes auditUser, without the
                    // picker, without a progress dialog, and with isLastUser as it stands.
                    int corpGroupId = mId;
                    int groupId = 8;
                    String mChUserId = member+"";
                    int mUser = Id;
                    int mFaUser = member;
                    String mAdj = TvMemo2.getText()+"";
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LoginByPost(corpGroupId,groupId,mChUserId,mUser,mFaUser);
                            if (mStatusOk) {
                                LoginByPost3(corpGroupId,mAdj,mChUserId,mUser,mFaUser);
                            } else {
                                dismissProgress();
                            }
                        }
                    }).start();
                }else if (datasBeanList == null || datasBeanList.isEmpty()) {
                    // Reached when reply 3 has not arrived, failed, or listed nobody.
                    Toast.makeText(TaskShProgressDetailsActivity.this,"暂无可选审批人",Toast.LENGTH_SHORT).show();
                }else {
                    setAddressSelectorPopup(view);
                }
                break;
            case R.id.back:
                showDialog();
                break;
            case R.id.pass2:
                // Opens the task's progress screen with the task id from reply 1 (0 if it has not
                // arrived) and the loaded finish rate, then closes this screen.
                Intent intent = new Intent(this, TaskInProgressDetailsActivity.class);
                intent.putExtra("id",mId);
                intent.putExtra("token",mToken);
                intent.putExtra("type",0);
                intent.putExtra("mUserId",mUserId);
                intent.putExtra("bb",projectId);
                intent.putExtra("aa",currentUser);
                intent.putExtra("mCreateUser",mCreateUser);
                intent.putExtra("finishRate",FinishRate);
                startActivity(intent);
                finish();
                break;
        }
    }

    private SeekBar ratioSeekBar;
    private TextView tv_no;
    private TextView tv_pro;

    /**
     * The picker popup is 30% of the screen height, e.g. 576 px on a 1920 px display; passing this
     * as the click listener makes the builder call getChildView with the inflated view.
     */
    private void setAddressSelectorPopup(View view) {
        //设置contentView
        int  heigh = getResources().getDisplayMetrics().heightPixels;

        CommonPopWindow.newBuilder()
                .setView(R.layout.pop_picker_selector_bottom)
                .setAnimationStyle(R.style.AnimUp)
                .setBackgroundDrawable(new BitmapDrawable())
                .setSize(WindowManager.LayoutParams.MATCH_PARENT, Math.round(heigh * 0.3f))
                .setViewOnClickListener(this)
                .setBackgroundDarkEnable(true)
                .setBackgroundAlpha(0.7f)
                .setBackgroundDrawable(new ColorDrawable(999999))
                .build(TaskShProgressDetailsActivity.this)
                .showAsBottom(view);
    }

    @Override
    public void getChildView(PopupWindow mPopupWindow, View view, int mLayoutResId) {
        switch (mLayoutResId){
            // onClick shows this popup only when datasBeanList is non-empty, so index 0 exists; it
            // is preselected so that confirming without scrolling submits the first approver.
            case R.layout.pop_picker_selector_bottom:
                TextView imageBtn = (TextView) view.findViewById(R.id.img_guanbi);
                PickerScrollView addressSelector = (PickerScrollView) view.findViewById(R.id.address);
                addressSelector.setData(datasBeanList);
                categoryName=datasBeanList.get(0).getREALNAME();
                mAuditUser=datasBeanList.get(0).getID();
                addressSelector.setSelected(0);
                // Scrolling updates the name and ID that the confirm button will submit.
                addressSelector.setOnSelectListener(new PickerScrollView.onSelectListener() {
                    @Override
                    public void onSelect(GetConfigReq.DataBean.ListBean pickers) {
                        categoryName=pickers.getREALNAME();
                        mAuditUser=pickers.getID();
                    }
                });

                imageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirm closes the popup and runs the same two-step submission as the
                        // pass button, with the chosen ID as auditUser.
                        showProgress("数据加载中..",false);
                        mPopupWindow.dismiss();
                        int corpGroupId = mId;
                        int groupId = 8;
                        String mChUserId = mAuditUser+"";
                        int mUser = Id;
                        int mFaUser = member;
                        String mAdj = TvMemo2.getText()+"";

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LoginByPost(corpGroupId,groupId,mChUserId,mUser,mFaUser);
                                if (mStatusOk) {
                                    LoginByPost3(corpGroupId,mAdj,mChUserId,mUser,mFaUser);
                                } else {
                                    dismissProgress();
                                }
                            }
                        }).start();

                    }
                });
                break;
        }
    }

    /**
     * Each call creates a new dialog and keeps only the latest in the field, so dismissProgress
     * closes only that one.
     */
    public void showProgress(String title, boolean isCloce){
        dialog = new YDialog(this);
        dialog.setHint(title);
        dialog.setCancel(isCloce,null);
        dialog.show();
    }

    /**
     * Called from worker threads, so the dialogs are closed on the UI thread; both this screen's
     * dialog and app.mDialog are checked because the submission paths may show either.
     */
    private void dismissProgress() {
        runOnUiThread(() -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
        });
    }


    /**
     * Keyword passed back by the return dialog, sent as the reply content when request 2 is not
     * refused.
     */
    String title ="";

    /**
     * Choosing an option stores its id and keyword, shows progress and requests getBack; the
     * answer comes back to mHandler as what 2.
     */
    private void showDialog() {
        DaibanDialog3.newInstance(this,mShowSpinnerData).setLeftOnClick((select1, keyword) -> {
            showProgress("数据加载中..",false);
            taskSysType=select1.getId();
            title = keyword;

            app.getString(String.format(Global.mapUrl.get("getBack"),taskSysType, projectId, member,mToken), mHandler, 2);
        }).show();
    }
    private List<TaskJaAuditActivity.TaskSysType.Item> mShowSpinnerData = new ArrayList<>();
    /**
     * Created during construction on the main thread, so it handles the app.getString results
     * there; each message first closes app.mDialog and is then routed by what: 1 record, 2 return,
     * 3 approvers, 5 next step.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (app.mDialog!=null&&app.mDialog.isShowing()){
                app.mDialog.cancel();
            }
            switch (msg.what){
                case 1:
                    if (app.mDialog!=null&&app.mDialog.isShowing()){
                        app.mDialog.cancel();
                    }
                    JDSHbean gsonBean=null;
                    try {
                        // An unparsable body goes to the outer catch and a toast; a nonzero code
                        // is passed over silently; a failure while reading the data is only
                        // logged.
                        gsonBean = new Gson().fromJson((String) msg.obj,JDSHbean.class);
                        if (("0").equals(gsonBean.getCode()+"")){
                            try {
                                List<TaskReplyBean> problemItem = new ArrayList<>();
                                // Response beans are copied into the adapters' own bean types
                                // field by field; a null list throws and skips everything after
                                // it, including the follow-up lookups.
                                for (int i = 0;i< gsonBean.getData().getTaskReplyBO().size() ;i++){
                                    TaskReplyBean detailBean2 = new TaskReplyBean();
                                    detailBean2.setCreateTime(gsonBean.getData().getTaskReplyBO().get(i).getCreateTime());
                                    detailBean2.setRealName(gsonBean.getData().getTaskReplyBO().get(i).getRealName());
                                    detailBean2.setContent(gsonBean.getData().getTaskReplyBO().get(i).getContent());

                                    problemItem.add(detailBean2);
                                }
                                mCounselorOrderAdapter.addAll(problemItem);

                                List<TaskFeedbackBean> progressItem = new ArrayList<>();
                                for (int i = 0;i<gsonBean.getData().getTaskFeedbackBO().size();i++){
                                    TaskFeedbackBean detailBean2 = new TaskFeedbackBean();
                                    detailBean2.setAttachments(gsonBean.getData().getTaskFeedbackBO().get(i).getAttachments());
                                    detailBean2.setAttachmentsName(gsonBean.getData().getTaskFeedbackBO().get(i).getAttachmentsName());
                                    detailBean2.setCreateTime(gsonBean.getData().getTaskFeedbackBO().get(i).getCreateTime());
                                    detailBean2.setRealName(gsonBean.getData().getTaskFeedbackBO().get(i).getRealName());
                                    detailBean2.setContent(gsonBean.getData().getTaskFeedbackBO().get(i).getContent());
                                    detailBean2.setTaskReply(gsonBean.getData().getTaskFeedbackBO().get(i).getTaskReply());

                                    progressItem.add(detailBean2);
                                }
                                mFeedBackAdapter.addAll(progressItem);

                                //附件
                                if (gsonBean.getData().getAttachmentsName()!=null&&gsonBean.getData().getAttachments()!=null){
                                // The top-level attachment list is built only when both names and
                                // URLs exist; if there are fewer URLs than names, the index below
                                // throws and the remaining steps are skipped.
                                StringTokenizer tokener5 = new StringTokenizer(gsonBean.getData().getAttachmentsName() , ",");
                                String[] result = new String[tokener5.countTokens()];
                                int index1 = 0;
                                while (tokener5.hasMoreElements()) {
                                    result[index1++] = tokener5.nextToken();
                                }

                                StringTokenizer tokener6 = new StringTokenizer(gsonBean.getData().getAttachments() , ",");
                                result2 = new String[tokener6.countTokens()];
                                int index3 = 0;
                                while (tokener6.hasMoreElements()) {
                                    result2[index3++] = tokener6.nextToken();
                                }
                                List<FujianBean> fujianItem = new ArrayList<>();
                                for (int i=0;i<result.length;i++){
                                    FujianBean detailBean1 = new FujianBean();

                                    detailBean1.setUrl(""+result2[i]);
                                    detailBean1.setName(""+result[i]);
                                    fujianItem.add(detailBean1);
                                }
                                mFuJianAdapter.addAll(fujianItem);
                                }
                                //反馈内容

                                feedback.setText(""+gsonBean.getData().getContent());
                                //管理人id
                                managers= gsonBean.getData().getManagers();
                                //上级任务主题
                                parentTaskSubject=gsonBean.getData().getParentTaskSubject();
                                //任务id
                                mId=gsonBean.getData().getTaskId();
                                //任务主题
                                TvSubjece.setText(gsonBean.getData().getSubject());
                                //管理员
                                TvManegerName.setText(gsonBean.getData().getManagersName());
                                //开始时间
                                TvStarttime.setText(gsonBean.getData().getPlannedStartTime().substring(0,11));
                                //结束时间
                                TvEndtime.setText(" 至  "+gsonBean.getData().getPlannedEndTime().substring(0,11));
                                //备注
                                TvMemo.setText(""+gsonBean.getData().getMemo());
                                // Reached only if both planned times had at least 11 characters
                                // for the substrings above; the loaded rate is kept for
                                // LoginByPost and the pass2 Intent.
                                FinishRate = gsonBean.getData().getFinishRate();

                                // A rate of 0 shows "0 %"; any other value is shown and set on the
                                // seek bar, e.g. 45 gives "已完成：45%" and progress 45.
                                if (gsonBean.getData().getFinishRate()+""==null||gsonBean.getData().getFinishRate()==0){
                                    tv_pro.setText("已完成："+0+" %");
                                    ratioSeekBar.setProgress(0);
                                }else {
                                    tv_pro.setText("已完成："+gsonBean.getData().getFinishRate()+"%");
                                    ratioSeekBar.setProgress(Integer.parseInt(gsonBean.getData().getFinishRate()+""));
                                }
                                // tag comes from the Intent; if it is missing this throws into the
                                // inner catch and neither lookup below is sent.
                                if (tag.equals("305")){
                                    processCode = "10006";
                                }else {
                                    processCode = "10003";
                                }
                                // Approver candidates come back as what 3; the users of step seq +
                                // 1 come back as what 5, e.g. seq 0 asks for step 1.
                                app.getString(String.format(Global.mapUrl.get("getUserlist"),processCode,projectId,mUserId,currentUser,mToken), mHandler, 3);
                                app.getString(String.format(Global.mapUrl.get("getNextStepUser"),processCode,seq+1,mToken), mHandler, 5);

                            }catch (Exception e){
                                Log.e("Z", "加载异常：" + msg.obj);
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(TaskShProgressDetailsActivity.this,"数据加载失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // When backRefused reports a refusal no reply is saved and the progress dialog
                    // is closed.
                    if (TaskJaAuditActivity.backRefused(TaskShProgressDetailsActivity.this, msg.obj)) { // a refused return saves no reply
                        dismissProgress();
                        break;
                    }
                    // Otherwise a reply is posted with the chosen keyword as content, and managers
                    // from reply 1 is passed as the mChUserId argument.
                    int corpGroupId = mId;
                    String mChUserId = managers;
                    int mUser = Id;
                    int mFaUser = member;
                    String mAdj = title;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // mFalg is set inside the worker before the post and stays 1
                            // afterwards.
                            mFalg=1;
                            LoginByPost3(corpGroupId,mAdj,mChUserId,mUser,mFaUser);

                        }
                    }).start();
                    break;
                case 3:
                    GetConfigReq gsonBean1 = null;
                    try {
                        gsonBean1 = new Gson().fromJson((String) msg.obj, GetConfigReq.class);
                        if (("0").equals(gsonBean1.getCode()+"")) {
                            try {
                                // Only a parsed list replaces datasBeanList; a nonzero code shows
                                // the server's message instead.
                                datasBeanList = gsonBean1.getData().getList();

                            } catch (Exception e) {
                                Log.e("Z", "登录失败：" + msg.obj);
                            }
                        }else {
                            Toast.makeText(TaskShProgressDetailsActivity.this,gsonBean1.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(TaskShProgressDetailsActivity.this,"数据加载失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 5:
                    NextUserBean gsonBean5 = null;
                    try {
                        gsonBean5 = new Gson().fromJson((String) msg.obj, NextUserBean.class);
                        if (("0").equals(gsonBean5.getCode()+"")) {
                            try {
                                // Only the count is kept; 0 makes the pass button submit as the
                                // last user.
                                leng=gsonBean5.getData().size();

                            } catch (Exception e) {
                                mStepFailed = true;
                                Log.e("Z", "登录失败：" + msg.obj);
                            }
                        }else {
                            mStepFailed = true;
                            Toast.makeText(TaskShProgressDetailsActivity.this,gsonBean5.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        mStepFailed = true;
                        Toast.makeText(TaskShProgressDetailsActivity.this,"数据加载失败",Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    };

    /**
     * Posts through FNApplication.handler so that worker threads can show toasts.
     */
    public void showToas(final String img){
        FNApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TaskShProgressDetailsActivity.this, img, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the reply form; content is URL-encoded from mAdj, while createUser, taskId, flag,
     * feedbackId and token come from mUserId, mId, mFalg, Id and mToken.
     */
    public void LoginByPost3(int corpGroupId,String mAdj,String mChUserId,int mUser,int mFaUser){
        try {
            String path = Global.RWIP + "/api/yrtaskreply/save?";
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String data = "content=" + URLEncoder.encode(String.valueOf(mAdj), "UTF-8") + "&" + "createUser=" + mUserId + "&"
                    + "createTime=&taskId=" + mId + "&formApp=YR_TASK_FEEDBACK&flag="+mFalg+"&feedbackId="+Id+"&token="+mToken;
            // Five-second limits; a timeout raises an exception, which the outer catch turns into
            // closing the progress dialog.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            try {
                // Streams are closed in finally blocks, and the connection is released even when
                // writing or reading fails.
                OutputStream os = conn.getOutputStream();
                try {
                    os.write(data.getBytes());
                } finally {
                    os.close();
                }
                int code = conn.getResponseCode();
                // Only 200 counts as success: the body is drained but not parsed, a success toast
                // is shown and the screen finishes; other codes toast the code and close the
                // progress dialog.
                if (code == 200){
                    InputStream is = conn.getInputStream();
                    try {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                        }

                        String result = new String(bos.toByteArray());
                        showToas("审批成功");
                    } finally {
                        is.close();
                    }

                    finish();
                }else{
                    showToas("请求失败，失败原因: " + code);
                    dismissProgress();
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
        }
    }

    /**
     * Posts the status update with status 2; the auditUser field comes from the third parameter,
     * which callers pass as the chosen user, and the rest from fields.
     */
    public void LoginByPost(int corpGroupId,int groupId,String mAdj,int mUser,int mFaUser){
        // Cleared first so a true left by an earlier press cannot let the reply go out after this
        // call fails.
        mStatusOk = false;
        try {
            String path = Global.RWIP + "/api/yrtaskinfo/updateBiangeng?";
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String data = "id=" + mId + "&" + "finishRate=" + FinishRate + "&"
                    + "status=2&auditUser=" + mAdj + "&affairId=" + projectId + "&userId=" + mUserId
                    +"&isLastUser="+isLastUser+"&token="+mToken;
            conn.setRequestProperty("Content-Length", "" + data.length());
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.getOutputStream().write(data.getBytes());
            int code = conn.getResponseCode();
            // mStatusOk becomes true only after a 200 and a fully read body; other codes show a
            // toast, and exceptions leave it false.
            if (code == 200){
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }

                String result = new String(bos.toByteArray());
                is.close();
                mStatusOk = true;

            }else{
                showToas("请求失败，失败原因: " + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the same reply form as LoginByPost3 but with flag fixed at 0, closing app.mDialog
     * before the post and again before finishing on a 200.
     */
    public void LoginByPost2(int corpGroupId,String mAdj,String mChUserId,int mUser,int mFaUser){
        if (app.mDialog!=null&&app.mDialog.isShowing()){app.mDialog.cancel();}
        try {
            String path = Global.RWIP + "/api/yrtaskreply/save?";
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String data = "content=" + URLEncoder.encode(String.valueOf(mAdj), "UTF-8") + "&" + "createUser=" + mUserId + "&"
                    + "createTime=&taskId=" + mId + "&formApp=YR_TASK_FEEDBACK&flag=0&feedbackId="+Id+"&token="+mToken;
            conn.setRequestProperty("Content-Length", "" + data.length());
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.getOutputStream().write(data.getBytes());
            int code = conn.getResponseCode();
            if (code == 200){
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }

                String result = new String(bos.toByteArray());
                showToas("审批成功");
                is.close();
                if (app.mDialog!=null&&app.mDialog.isShowing()){app.mDialog.cancel();}
                finish();
            }else{
                showToas("请求失败，失败原因: " + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }






    /**
     * Shows a non-cancelable dialog, works out a local file name from the URL, and passes the
     * dialog, file, URL and callback to doulod.
     */
    private void pdf(String murl) throws UnsupportedEncodingException {
        YDialog dialog = new YDialog(TaskShProgressDetailsActivity.this);
        dialog.setCancel(false,null);
        dialog.show();

        // The name is the last path segment, percent-decoded: ".../a%20b.pdf" becomes "a b.pdf".
        String filename = murl.substring(murl.lastIndexOf("/") + 1);
        String filename1 = URLDecoder.decode(new String(filename.getBytes(),"UTF-8"), "UTF-8");

        // App-specific external storage is used when the external storage directory exists,
        // otherwise the internal files directory.
        File baseDir = Environment.getExternalStorageDirectory().exists() ? this.getExternalFilesDir(null) : getFilesDir();
        File fl = new File(baseDir, filename1);
        // A decoded name can contain path parts, e.g. "..%2Fx" becomes "../x", which resolves
        // outside baseDir; such names are refused and the dialog is closed without downloading.
        if (!isInsideDir(baseDir, fl)) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            return;
        }

        new Dd().doulod(dialog, TaskShProgressDetailsActivity.this, fl, murl, new IRequestCallback() {
            @Override
            public void success(final Object o, int statusCode) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }

                // Code 200 carries the saved File, which is made readable with chmod 644 and
                // opened only if that command reports success; the other two codes only show
                // toasts, posted to the UI thread.
                switch (statusCode) {
                    case 200:
                        if (!app.runCommand("chmod 644 "
                                + ((File) o).getAbsolutePath())) {

                        } else {
                            isNoBackground = false;
                            if (app.mDialog != null && app.mDialog.isShowing()) {
                                app.mDialog.cancel();
                            }
                            StringUtil.OpenFile((File) o, TaskShProgressDetailsActivity.this);
                        }
                        break;

                    case 404:
                        TaskShProgressDetailsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TaskShProgressDetailsActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                            }
                        });

                        break;
                    case 77:
                        TaskShProgressDetailsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TaskShProgressDetailsActivity.this, "文件正在下载中", Toast.LENGTH_SHORT).show();
                            }
                        });

                        break;
                }
            }
        });
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the trailing separator
     * keeps "/a/files" from accepting "/a/files2/x". A null dir falls back to the current
     * directory, and any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = (dir != null ? dir : new File("")).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }







}
