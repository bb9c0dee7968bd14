/*
 * Shows the details of one task for its closing audit and lets the user either pass it to a chosen
 * auditor or return it, and in both cases posts a reply. onCreate reads the intent extras, builds
 * two lists (audit replies and attachments) and requests the task info. mHandler then acts on each
 * answer by its what code: 1 fills the views and lists and requests the auditor list, 2 stores
 * that list, and 3 checks a return answer and posts a reply. Passing goes through a bottom picker
 * popup whose confirm view runs LoginByPost and then LoginByPost3 on a worker thread. Fields such
 * as mId, managers, mCode and mAuditUser are written by the handler or the picker and read by the
 * posting methods, so the info answer must arrive before either action is useful.
 */
package app.task;

import android.app.ActionBar;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import app.task.bean.FujianBean;
import app.task.bean.GetConfigReq;
import app.task.bean.StopBean;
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

/**
 * The activity is its own click listener for the pass and back buttons, and its own
 * CommonPopWindow child-view listener, which wires up the auditor picker.
 */
public class TaskJaAuditActivity extends BarterActivity implements View.OnClickListener, CommonPopWindow.ViewClickListener {
    /**
     * Id comes from the "Id" extra. It is sent as the affair id in the finish post and in the
     * return request.
     */
    private int Id, mTaskId;
    /**
     * tok comes from the "token" extra and is added to every request. managers is filled from the
     * info answer and used as the audit user on the return path. attachments and attachmentsName
     * come from extras and are split to build the attachment list.
     */
    private String tok,managers, attachments, attachmentsName;
    private String[] name, url;
    /**
     * Holds the attachment URLs in list order. An attachment click reads result2[position], so it
     * must line up with the rows in mFuJianAdapter.
     */
    String[] result2;
    private TextView TvSubjece, TvCode, TvManegerName, TvStarttime, TvEndtime, TvManager,TvStarttime2, TvEndtime2,TvOldManager, TvMemo,TvtagsName,TvRepottime,TvDuname,TvSjTime,TvLevel,TvReasom,TvSuper,TvPar,TvTagname;
    /**
     * mCode comes from the info answer and is sent as code in the finish post. mUserId is sent as
     * createUser in the reply. mChUserId is read from the "mCreateUser" extra and passed to the
     * auditor-list request.
     */
    private String mStartTime, mEndTime, mManagers, mManagersName, mUserId,mChUserId, mCode;
    private LinearLayout limanager,limanager2,litime,litime2;
    private EditText Edt_feedback;
    /**
     * mId is the task id from the info answer; the posts send it as id, taskId and feedbackId.
     * member comes from the "memberId" extra, with 2 as the default. mAuditUser is the ID of the
     * auditor picked in the popup.
     */
    private int mId, mCreateUser, formId, member, mAuditUser;
    private String categoryName, reason,mUserid;
    private List<TaskSysType.Item> list;
    private CommonRecyclerAdapter<TaskReplyBean> mCounselorOrderAdapter;
    RecyclerView popOrderRe,fujianRe;
    private CommonRecyclerAdapter<FujianBean> mFuJianAdapter;
    String taskSysType;
    String title = "";
    /**
     * Auditor candidates, set by handler case 2. The field stays null until that answer arrives,
     * and the pass button refuses to open the picker while it is null or empty.
     */
    private List<GetConfigReq.DataBean.ListBean> datasBeanList;
    /**
     * Sent as flag in the reply post. It stays 0 until the return path sets it to 1, so a reply
     * that follows a return carries flag=1.
     */
    private int mFalg = 0;
    /**
     * LoginByPost resets this flag at its start and sets it only on HTTP 200; the confirm thread
     * reads it to decide whether to post the reply. It is volatile because worker threads write
     * it.
     */
    private volatile boolean mFinishOk;
    /**
     * The handler is created while the activity is being built and bound to that thread's looper,
     * so its cases may touch views. msg.obj is expected to hold the raw answer string, and each
     * message first dismisses any showing app.mDialog.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (app.mDialog != null && app.mDialog.isShowing())
                app.mDialog.cancel();
            switch (msg.what) {
                case 1:
                    if (app.mDialog != null && app.mDialog.isShowing())
                        app.mDialog.cancel();
                    //以对象方式数据
                    try{
                        // A failed parse or cast lands in the outer catch, which logs the raw
                        // answer and shows a load-failure toast.
                        StopBean stopBean = new Gson().fromJson((String) msg.obj, StopBean.class);
                        // getCode() + "" turns the code into text, so a numeric 0 and a string "0"
                        // both count as success.
                        if ("0".equals(stopBean.getCode() + "")) {
                            try {
                                mCode   = stopBean.getData().getCode();
                                managers   = stopBean.getData().getManagers();
                                mId   = stopBean.getData().getId();
                                mCreateUser   = stopBean.getData().getCreateUser();
                                // The auditor-list request is sent before the views are filled, so
                                // a later exception in this block cannot stop it. Its answer comes
                                // back as what 2.
                                app.getString(String.format(Global.mapUrl.get("getUserlist"), "10002",Id,mUserId,mChUserId,tok), mHandler, 2);

                                TvSubjece.setText(stopBean.getData().getSubject());
                                TvCode.setText(stopBean.getData().getCode());
                                TvtagsName.setText(stopBean.getData().getTagsName());
                                TvDuname.setText(stopBean.getData().getSuperviceName());
                                TvManegerName.setText(stopBean.getData().getManagersName());
                                TvLevel.setText(stopBean.getData().getImportantLevel());
                                // substring(0,11) keeps the first 11 characters of each timestamp.
                                // A shorter value throws, and the inner catch logs it, leaving the
                                // following views and both lists unfilled.
                                TvSjTime.setText(stopBean.getData().getCreateTime().substring(0,11));
                                TvStarttime.setText(stopBean.getData().getPlannedStartTime().substring(0,11));
                                TvEndtime.setText(" - "+stopBean.getData().getPlannedEndTime().substring(0,11));
                                TvManager.setText(stopBean.getData().getManagersName());
                                                            TvMemo.setText(stopBean.getData().getMemo());
                                name = stopBean.getData().getAttachmentsName().split(",");
                                url = stopBean.getData().getAttachments().split(",");
                                // The names and URLs are tokenized from the intent extras, not
                                // from the answer. StringTokenizer drops empty tokens, so "a,,b"
                                // gives 2 tokens, and a null extra throws into the inner catch.
                                StringTokenizer tokener = new StringTokenizer(attachmentsName, ",");
                                String[] result = new String[tokener.countTokens()];
                                int i = 0;
                                while (tokener.hasMoreElements()) {
                                    result[i++] = tokener.nextToken();
                                }
                                StringTokenizer tokener2 = new StringTokenizer(attachments, ",");
                                result2 = new String[tokener2.countTokens()];
                                int j = 0;
                                while (tokener2.hasMoreElements()) {
                                    result2[j++] = tokener2.nextToken();
                                }

                                // Pairs name i with URL i, one row per name. For example, names
                                // "a.pdf,b.doc" with URLs "u1,u2" give two rows; if there are more
                                // names than URLs, the index throws into the inner catch.
                                List<FujianBean> fujianItem = new ArrayList<>();
                                for (int i2 = 0; i2 < result.length; i2++) {
                                    FujianBean fujianItemBean = new FujianBean();
                                    fujianItemBean.setUrl(""+result2[i2]);
                                    fujianItemBean.setName(""+result[i2]);
                                    fujianItem.add(fujianItemBean);
                                }
                                mFuJianAdapter.addAll( fujianItem );
                                List<TaskReplyBean> problemItem = new ArrayList<>();
                                // Keeps only replies whose formApp is "YR_", the same value
                                // LoginByPost3 sends; all other replies are skipped.
                                for (int i2 = 0; i2 < stopBean.getData().getTaskReplyBO().size(); i2++){
                                    TaskReplyBean problemItemBean = new TaskReplyBean();
                                    if (stopBean.getData().getTaskReplyBO().get(i2).getFormApp().equals("YR_")){
                                        problemItemBean.setCreateTime(stopBean.getData().getTaskReplyBO().get(i2).getCreateTime());
                                        problemItemBean.setRealName(stopBean.getData().getTaskReplyBO().get(i2).getRealName());
                                        problemItemBean.setContent(stopBean.getData().getTaskReplyBO().get(i2).getContent());

                                        problemItem.add(problemItemBean);
                                    }
                                }

                                // addAll appends, so each successful info answer adds rows on top
                                // of those already shown.
                                mCounselorOrderAdapter.addAll( problemItem );
                            } catch (Exception e) {
                                Log.e("Z", "加载异常：" + msg.obj);
                            }
                        } else {
                            Toast.makeText(TaskJaAuditActivity.this, stopBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("Z", "加载异常：" + msg.obj);
                        Toast.makeText(TaskJaAuditActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    //以对象方式数据
                    try{
                        // A parse error here is swallowed, which leaves datasBeanList unchanged,
                        // so the pass button keeps refusing if it was still null.
                        GetConfigReq configReq = new Gson().fromJson((String) msg.obj, GetConfigReq.class);
                        if ("0".equals(configReq.getCode() + "")) {
                            try {
                                datasBeanList = configReq.getData().getList();
                            } catch (Exception e) {
                                Log.e("Z", "登录失败：" + msg.obj);
                            }
                        } else {
                            Toast.makeText(TaskJaAuditActivity.this, configReq.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 3:
                    // What 3 is the answer to the return request sent from showDialog.
                    if (backRefused(TaskJaAuditActivity.this, msg.obj)) { // a refused return saves no reply
                        hideProgress();
                        break;
                    }
                    // These values are copied into finals for the worker thread. The content is
                    // title, the keyword entered in the return dialog.
                    final int id = mId;
                    final String auditUser = managers;
                    final int affairId = Id;
                    final int userId = member;
                    final String content = title+"";
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // mFalg is set before the post so that this reply, and any later one
                            // from this activity, is sent with flag=1.
                            mFalg = 1;
                            LoginByPost3(id,content,auditUser,affairId,userId);
                        }
                    } ).start();
            }
        }
    };
    /**
     * The options offered by the return dialog. onCreate replaces this list with the fixed set it
     * parses.
     */
    private List <TaskSysType.Item > mShowSpinnerData  = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_ja_audit_details);
        // ADJUST_PAN pans the window when the keyboard opens, so the feedback field stays in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((TextView)findViewById(R.id.medi)).setText("结案审核");

        // A fixed JSON text is parsed into TaskSysType to give two return options, both with the
        // id backToSend. The id of the selected option becomes taskSysType in the return request.
        String response =  "{\"status\":1,\"msg\":\"\",\"data\":[{\"id\":\"backToSend\",\"text\":\"退回发起人\"},{\"id\":\"backToSend\",\"text\":\"回退上个节点\"}],\"code\":200}";
        TaskSysType sysType = new Gson().fromJson(response, TaskSysType.class);
        mShowSpinnerData = sysType.data;

        // Missing extras fall back to 0, 1 and 2 for the int values; the string extras become
        // null.
        Id = getIntent().getIntExtra("Id", 0);
        formId = getIntent().getIntExtra("formId", 1);
        member = getIntent().getIntExtra("memberId", 2);
        tok = getIntent().getStringExtra("token");
        reason = getIntent().getStringExtra("reason");
        attachments = getIntent().getStringExtra("attachments");
        attachmentsName = getIntent().getStringExtra("attachmentsName");
        mUserId = getIntent().getStringExtra("mUserId");
        mChUserId = getIntent().getStringExtra("mCreateUser");

        /**基本信息控件*/
        TvSjTime = (TextView)findViewById(R.id.sj_time);
        TvtagsName = findViewById(R.id.tagsName);
        TvDuname = findViewById(R.id.du_name);
        litime = (LinearLayout) findViewById(R.id.li_time);
        litime2 = (LinearLayout) findViewById(R.id.li_time2);
        limanager = (LinearLayout) findViewById(R.id.li_manager);
        limanager2 = (LinearLayout) findViewById(R.id.li_manager2);
        TvLevel = (TextView)findViewById(R.id.tv_level);
        TvSubjece = (TextView) findViewById(R.id.audit_subject);
        TvCode = (TextView) findViewById(R.id.audit_code);
        TvManegerName = (TextView)findViewById(R.id.audit_managers);
        TvStarttime = (TextView)findViewById(R.id.start_time);
        TvEndtime = (TextView)findViewById(R.id.end_time);
        TvStarttime2 = (TextView)findViewById(R.id.start_time2);
        TvEndtime2 = (TextView)findViewById(R.id.end_time2);
        TvManager = (TextView)findViewById(R.id.new_manager);
        TvOldManager = (TextView)findViewById(R.id.old_manager);
        TvRepottime = (TextView)findViewById(R.id.reportTime);
        TvMemo = (TextView)findViewById(R.id.memo);
        /**基本信息控件end*/

        /**反馈信息控件*/
        TvReasom = findViewById(R.id.reason);
        // Appending "" makes a missing reason show as the text "null" rather than throwing.
        TvReasom.setText(reason+"");
        Edt_feedback = (EditText) findViewById(R.id.persion_feedback_edt);
        /**反馈信息控件end*/

        Button left = (Button) findViewById(R.id.left);
        Button pass = (Button) findViewById(R.id.pass);
        Button back = (Button) findViewById(R.id.back);
        pass.setOnClickListener(this);
        back.setOnClickListener(this);

        // The back icon's bounds are set in dp through app.dip2px (48 by 20), because
        // setCompoundDrawables uses the bounds as given.
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        //初始化审核记录RecyclerView
        /*init*/
        popOrderRe = (RecyclerView) findViewById(R.id.pro_item_ls);
        popOrderRe.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Renders each audit reply as time, name and content. Item clicks do nothing.
        mCounselorOrderAdapter = new CommonRecyclerAdapter<TaskReplyBean>(this, R.layout.task_reply_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper,  TaskReplyBean item, int position) {
                helper.setText(R.id.tv_time, item.getCreateTime());
                helper.setText(R.id.tv_name, item.getRealName());
                helper.setText(R.id.tv_content, item.getContent());
            }
        };
        mCounselorOrderAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, final int position) {
            }
        });
        popOrderRe.setAdapter(mCounselorOrderAdapter);

        /*fujian*/
        fujianRe = (RecyclerView) findViewById(R.id.list_fujian);
        fujianRe.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mFuJianAdapter = new CommonRecyclerAdapter<FujianBean>(this, R.layout.fujian_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, FujianBean item, int position) {
                helper.setText(R.id.tv_fujian, item.getName());
            }
        };
        // A click downloads and opens result2[position]. The index matches because the rows were
        // built in the same order as result2.
        mFuJianAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                try {
                    pdf(result2[position]);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        fujianRe.setAdapter(mFuJianAdapter);

        // Starts the flow: the task info is requested with formId and tok, and the answer is
        // handled as what 1.
        app.getString(String.format(Global.mapUrl.get("getInfo"),formId,tok), mHandler, 1);
    }
    /**
     * Posts the toast to FNApplication.handler so that the worker threads running the posts can
     * call it.
     */
    public void showToas(final String s) {
        FNApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TaskJaAuditActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.pass:
                // The picker reads index 0 as soon as it opens, so it is only opened when at least
                // one candidate exists.
                if (datasBeanList == null || datasBeanList.isEmpty()) {
                    Toast.makeText(TaskJaAuditActivity.this, "暂无可选审核人", Toast.LENGTH_SHORT).show();
                    break;
                }
                 setAddressSelectorPopup(v);
                break;
            case R.id.back:
                showDialog();
                break;
        }
    }

    private void setAddressSelectorPopup(View v){
        // The popup is 30% of the screen height, rounded; for example, 2000 px gives a height of
        // 600.
        final int screenHeigh = getResources().getDisplayMetrics().heightPixels;
        CommonPopWindow.newBuilder()
                .setView(R.layout.pop_picker_selector_bottom)
                .setAnimationStyle(R.style.AnimUp)
                .setBackgroundDrawable(new BitmapDrawable())
                .setSize(ActionBar.LayoutParams.MATCH_PARENT, Math.round(screenHeigh * 0.3f))
                .setViewOnClickListener( this)
                .setBackgroundDarkEnable(true)
                .setBackgroundAlpha(0.7f)
                .setBackgroundDrawable(new ColorDrawable((999999)))
                .build(this)
                .showAsBottom(v);
    }

    /**
     * CommonPopWindow calls this with the inflated popup view. The picker preselects index 0, so
     * confirming without scrolling sends the first candidate's ID.
     */
    @Override
    public void getChildView(final PopupWindow mPopupWindow, View view, int mLayoutResId) {
        //mLayoutResId:view的id
        switch (mLayoutResId) {
            case R.layout.pop_picker_selector_bottom:
                TextView imageBtn = (TextView) view.findViewById(R.id.img_guanbi);
                PickerScrollView addressSelector = (PickerScrollView) view.findViewById(R.id.address);
                addressSelector.setData(datasBeanList);
                categoryName = datasBeanList.get(0).getREALNAME();
                mAuditUser =  datasBeanList.get(0).getID();
                addressSelector.setSelected(0);
                addressSelector.setOnSelectListener(new PickerScrollView.onSelectListener() {
                    @Override
                    public void onSelect(GetConfigReq.DataBean.ListBean pickers) {
                        categoryName = pickers.getREALNAME();
                        mAuditUser =  pickers.getID();
                    }
                });

                imageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The img_guanbi view acts as the confirm button. The progress dialog
                        // opens before the popup closes and stays until a post ends.
                        showProgress("数据加载中..",false);
                        mPopupWindow.dismiss();
                        final int id = mId;
                        final int status = 2;
                        final String auditUser = mAuditUser+"";
                        final int affairId = Id;
                        final int userId = member;
                        final String content = Edt_feedback.getText()+"";
                        // Network work runs off the main thread. The reply is posted only when the
                        // finish post succeeded; otherwise LoginByPost has already shown its toast
                        // and only the progress dialog is closed.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LoginByPost(id,status,auditUser,affairId,userId);
                                if (mFinishOk) {
                                    LoginByPost3(id,content,auditUser,affairId,userId);
                                } else {
                                    hideProgress();
                                }
                            }
                        } ).start();
                    }
                });
                break;
        }
    }

    /**
     * Sends a blocking form POST to the finish endpoint and reports the outcome only through
     * mFinishOk. It must run off the main thread.
     */
    public void LoginByPost(final int id, final int status, final String auditUser, final int affairId, final int userId) {
        mFinishOk = false;
        HttpURLConnection conn = null;
        try {
            String path = Global.RWIP + "/api/yrtaskinfo/update/finish?";
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is built from the fields mId, mAuditUser, Id, mCode and tok, a fixed status
            // of 3, and the userId argument.
            String data = "id="+mId+"&status="+3+"&auditUser="+mAuditUser+"&affairId="+Id+"&userId="+userId+"&code="+mCode+"&token="+tok;
            // Connect and read each time out after 5 seconds. A timeout throws into the catch,
            // which shows a failure toast.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(data.getBytes());
            outputStream.close();
            int code = conn.getResponseCode();
            // The body is read and closed, but success depends on the status code alone: any 200
            // sets mFinishOk.
            if (code == 200) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                String result = new String(bos.toByteArray());
                is.close();
                mFinishOk = true;

            } else {
                showToas("请求失败，失败原因: "+code);
            }

        } catch (Exception e) {
            e.printStackTrace();
            showToas("请求失败");
        } finally {
            // disconnect runs on every path, including exceptions, and releases the connection.
            if (conn != null) conn.disconnect();
        }
    }
    /**
     * Posts the reply as a blocking form POST. On HTTP 200 it shows a success toast, closes both
     * dialogs and finishes the activity. On any other code or an exception it toasts and only
     * closes the progress dialog.
     */
    public void LoginByPost3(final int id, final String content, final String auditUser, final int affairId, final int userId) {
        HttpURLConnection conn = null;
        try {
            String path = Global.RWIP + "/api/yrtaskreply/save?";
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // the free-text reply is form-encoded so characters like '&' or '=' cannot break the body
            String data = "content="+URLEncoder.encode(content, "UTF-8")
                    +"&createUser="+mUserId
                    +"&createTime="
                    +"&taskId="+mId
                    +"&formApp="+"YR_"
                    +"&flag="+mFalg
                    +"&feedbackId="+mId
                    +"&token="+ tok;
            // The timeouts and the drain-then-close handling of the answer match LoginByPost.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(data.getBytes());
            outputStream.close();
            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                String result = new String(bos.toByteArray());
                showToas("请求成功");
                is.close();
                if (app.mDialog != null && app.mDialog.isShowing())
                    app.mDialog.cancel();
                hideProgress();
                // finish() returns the user to the previous screen once the reply has been saved.
                finish();
            } else {
                showToas("请求失败，失败原因: "+code);
                hideProgress();
            }

        } catch (Exception e) {
            e.printStackTrace();
            showToas("请求失败");
            hideProgress();
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Takes the last path segment of the URL and URL-decodes it; for example, ".../a%20b.pdf"
     * becomes "a b.pdf". The file is stored in the app's external files dir when external storage
     * exists, otherwise in internal files.
     */
    private void pdf(String murl) throws UnsupportedEncodingException {

        String filename = murl.substring(murl.lastIndexOf("/")+1);
        String filename1 = URLDecoder.decode(new String(filename.getBytes(), "UTF-8"), "UTF-8");
        File dir = Environment.getExternalStorageDirectory().exists() ? getExternalFilesDir(null) : getFilesDir();
        // getName() keeps only the last segment of the decoded name. For example, "x%2F..%2Fy"
        // decodes to "x/../y", which becomes "y".
        File file = new File(dir, new File(filename1).getName());
        // A name that still resolves outside dir, such as "..", whose canonical path is dir's
        // parent, stops the download with a failure toast.
        if (!isInsideDir(dir, file)) {
            Toast.makeText(TaskJaAuditActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog cannot be cancelled, so it blocks input until the callback closes it.
        YDialog dialog = new YDialog(TaskJaAuditActivity.this);
        dialog.setCancel(false, null);
        dialog.show();

        // Dd downloads murl into file and reports back through the callback, where type picks the
        // outcome.
        new Dd().doulod(dialog, this, file, murl, new IRequestCallback() {
            @Override
            public void success(Object result, int type) {
                if (dialog != null && dialog.isShowing()) dialog.cancel();

                switch (type) {
                    case 200:// 成功
                        File downloaded = (File) result;
                        // The non-short-circuit & runs all three permission calls, making the file
                        // readable by all, writable by the owner only and not executable. The file
                        // is opened only when all three succeed.
                        if (downloaded.setReadable(true, false)
                                & downloaded.setWritable(true, true)
                                & downloaded.setExecutable(false, false)) {
                            isNoBackground = false;
                            if (app.mDialog != null && app.mDialog.isShowing())
                                app.mDialog.cancel();
                            StringUtil.OpenFile((File) result, TaskJaAuditActivity.this);
                        }
                        break;
                    case 77:
                        // runOnUiThread lets the toast show whichever thread delivers the
                        // callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TaskJaAuditActivity.this, "文件正在下载中", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case 404:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TaskJaAuditActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                }
            }
        });
    }



    /**
     * Canonical paths resolve ".." and symlinks before the prefix check. The separator is appended
     * so that a sibling such as ".../files2" does not match ".../files". A null dir falls back to
     * the current directory, and an IOException gives false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = (dir != null ? dir : new File("")).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Holds the latest dialog from showProgress, which is the one hideProgress cancels.
     */
    YDialog dialog;

    /**
     * isCloce is passed straight to setCancel; both callers pass false, so the dialog stays until
     * hideProgress runs.
     */
    public void showProgress(String hint, boolean isCloce) {
        dialog = new YDialog(this);
        dialog.setHint(hint);
        dialog.setCancel(isCloce, null);
        dialog.show();
    }

    /**
     * The cancel is posted to the UI thread so the worker threads running the posts can call this
     * method.
     */
    private void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) dialog.cancel();
            }
        });
    }


    /** Reads the answer to a return (affair/back): one refused or unreadable is shown, and true is returned. */
    static boolean backRefused(Context context, Object reply) {
        // A failed parse or a non-string reply leaves back null, which gives the generic failure
        // toast. For example, code 0 returns false, while code 1 shows the server message and
        // returns true.
        GetConfigReq back;
        try {
            back = new Gson().fromJson((String) reply, GetConfigReq.class);
        } catch (Exception e) {
            back = null;
        }
        if (back != null && "0".equals(back.getCode() + "")) {
            return false;
        }
        Toast.makeText(context, back == null ? "数据加载失败" : back.getMessage(), Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * The dialog hands back the chosen option and a keyword. The keyword is kept in title and
     * becomes the reply content once the return succeeds. The request is built from the option id,
     * Id, member and tok, and its answer arrives as what 3.
     */
    private void showDialog() {
        DaibanDialog3.newInstance(this,mShowSpinnerData).setLeftOnClick((select, keyword) -> {
            showProgress("数据加载中..",false);
            taskSysType =  select.getId();
            title = keyword;
            app.getString(String.format(Global.mapUrl.get("getBack"), taskSysType,Id,member,tok), mHandler, 3);
        }).show();

    }


    /**
     * Gson fills this class from the fixed JSON text in onCreate by field name, so code, msg,
     * status and data must match the JSON keys.
     */
    public class TaskSysType {
        int code;
        String msg;
        int status;
        List<Item> data;

        /**
         * One return option: id is sent in the return request, and text is the label the dialog
         * can show.
         */
        public class Item {
            String id;
            String text;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }
        }
    }
}
