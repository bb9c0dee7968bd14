/*
 * Shows one task-change request for review and sends the reviewer's decision to the server.
 * onCreate reads the intent extras and requests the request details. mHandler then fills the
 * screen, lists the attachments and replies, and chains a request for candidate reviewers into
 * datasBeanList. The pass button opens a picker of those reviewers, and its confirm button runs
 * LoginByPost and then LoginByPost3 on a worker thread; LoginByPost3 runs only if mUpdateOk was
 * set. The back button chooses a return target, calls getBack, and then saves a reply through
 * LoginByPost3 with mFalg set to 1. Tapping an attachment downloads it into app storage and opens
 * it.
 */
package app.task;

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

import app.task.bean.AlterationBean;
import app.task.bean.FujianBean;
import app.task.bean.GetConfigReq;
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
 * Serves as its own click listener for the buttons and as the CommonPopWindow.ViewClickListener
 * that wires up the reviewer picker once the popup layout is inflated.
 */
public class TaskBgAuditActivity extends BarterActivity implements View.OnClickListener, CommonPopWindow.ViewClickListener {
    private LinearLayout litime, litime2, limanager, limanager2;
    private TextView TvSubjece, TvCode, TvManegerName, TvStarttime, TvEndtime, TvManager, TvOldManager, TvRepottime, TvMemo, TvTagname, TvPar, TvLevel, TvStarttime2, TvEndtime2, TvSuper;
    private EditText Edt_feedback;
    RecyclerView popOrderRe;
    private int Id;
    /**
     * mCode, managers, mStartTime, mEndTime, mManagers and mManagersName are filled by mHandler
     * case 1 and later read by LoginByPost, so a pass submitted before the details load sends
     * whatever these still hold.
     */
    private String mCode, managers, mManagers, mManagersName, mStartTime, mEndTime, mUserId, mChUserId, categoryName, mUserid;
    /**
     * mId and mTaskId come from the details response and mAuditUser from the picker; mAuditUser
     * starts at the first candidate when the popup opens.
     */
    private int mAuditUser, mTaskId, mCreateUser, mId;
    private int formId;
    private int member;
    private CommonRecyclerAdapter<TaskReplyBean> mCounselorOrderAdapter;
    RecyclerView fujianRe;
    /**
     * Attachment URLs, in the same order as the rows in mFuJianAdapter, so an adapter position
     * indexes straight into this array.
     */
    String[] result2;
    private CommonRecyclerAdapter<FujianBean> mFuJianAdapter;
    private String tok;
    /**
     * name and url hold a plain split of the attachment strings; the adapter rows and downloads
     * are driven by the tokenizer arrays instead.
     */
    private String[] url;
    private String[] name;
    /**
     * Candidate reviewers from the getUserlist response; stays null until mHandler case 2
     * succeeds, which is what the pass button checks.
     */
    private List<GetConfigReq.DataBean.ListBean> datasBeanList;
    /**
     * The most recent progress dialog from showProgress; the worker threads cancel whichever
     * instance this field holds when they finish.
     */
    YDialog dialog;
    /**
     * Holds the text of the chosen return option, which becomes the reply content sent after a
     * return.
     */
    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_bg_audit_details);
        // Adjust-pan mode pans the window so the focused feedback field stays visible when the
        // soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((TextView) findViewById(R.id.medi)).setText("变更审核");
        // The return options are built from a fixed JSON string rather than a request; both
        // entries carry the id backToSend, so the chosen text is the only thing that tells them
        // apart.
        String res="{\"status\":1,\"msg\":\"\",\"data\":[{\"id\":\"backToSend\",\"text\":\"退回发起人\"},{\"id\":\"backToSend\",\"text\":\"回退上个节点\"}],\"code\":200}";
        TaskJaAuditActivity.TaskSysType sysTypeBean = new Gson().fromJson(res, TaskJaAuditActivity.TaskSysType.class);
        mShowSpinnerData = sysTypeBean.data;
        // Default extras: Id falls back to 0, formId to 1 and memberId to 2 when the caller omits
        // them; formId is used in the details URL and Id and member in the getBack URL.
        Id = getIntent().getIntExtra("Id", 0);
        formId = getIntent().getIntExtra("formId", 1);

        member = getIntent().getIntExtra("memberId", 2);
        tok = getIntent().getStringExtra("token");
        mUserId = getIntent().getStringExtra("mUserId");
        // The creator id is read from the mCreateUser extra and only used as an argument to the
        // getUserlist request.
        mChUserId = getIntent().getStringExtra("mCreateUser");


        litime = findViewById(R.id.li_time);
        litime2 = findViewById(R.id.li_time2);
        limanager = findViewById(R.id.li_manager);
        limanager2 = findViewById(R.id.li_manager2);
        TvLevel = findViewById(R.id.tv_level);
        TvSubjece = findViewById(R.id.audit_subject);
        TvCode = findViewById(R.id.audit_code);
        TvManegerName = (TextView) findViewById(R.id.audit_managers);
        TvStarttime = (TextView) findViewById(R.id.start_time);
        TvEndtime = (TextView) findViewById(R.id.end_time);
        TvStarttime2 = (TextView) findViewById(R.id.start_time2);
        TvEndtime2 = (TextView) findViewById(R.id.end_time2);
        TvManager = (TextView) findViewById(R.id.new_manager);
        TvOldManager = (TextView) findViewById(R.id.old_manager);
        TvRepottime = (TextView) findViewById(R.id.reportTime);
        TvMemo = (TextView) findViewById(R.id.memo);
        Edt_feedback = (EditText) findViewById(R.id.persion_feedback_edt);

        Button left = (Button) findViewById(R.id.left);
        Button pass = (Button) findViewById(R.id.pass);
        Button back = (Button) findViewById(R.id.back);

        pass.setOnClickListener(this);
        back.setOnClickListener(this);

        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        // Sizes the back arrow to 48 by 20 dip, converted through app.dip2px, because
        // setCompoundDrawables draws nothing without explicit bounds.
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);

        popOrderRe = findViewById(R.id.pro_item_ls);
        popOrderRe.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Reply list: each row shows the time, author name and content of one TaskReplyBean.
        mCounselorOrderAdapter = new CommonRecyclerAdapter<TaskReplyBean>(this, R.layout.task_reply_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, TaskReplyBean item, int position) {
                helper.setText(R.id.tv_time, item.getCreateTime())
                        .setText(R.id.tv_name, item.getRealName())
                        .setText(R.id.tv_content, item.getContent());
            }
        };
        mCounselorOrderAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
            }
        });
        popOrderRe.setAdapter(mCounselorOrderAdapter);

        fujianRe = findViewById(R.id.list_fujian);
        fujianRe.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Attachment list: each row shows only the file name; the URL used on click comes from
        // result2, not from the bean.
        mFuJianAdapter = new CommonRecyclerAdapter<FujianBean>(this, R.layout.fujian_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, FujianBean item, int position) {
                helper.setText(R.id.tv_fujian, item.getName());
            }
        };
        mFuJianAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                //跳转进PDF
                try {
                    // The tapped position picks the matching URL in result2; pdf decodes the file
                    // name, hence the checked encoding exception.
                    pdf(result2[position]);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        fujianRe.setAdapter(mFuJianAdapter);

        /**
         * 发起入口获取数据接口
         */
        app.getString(String.format(Global.mapUrl.get("getAlteration"), formId, tok), mHandler, 1);
    }

    /**
     * Posts the toast through FNApplication.handler instead of showing it directly, which lets
     * LoginByPost and LoginByPost3 report errors from their worker threads.
     */
    public void showToas(final String msg) {
        FNApplication.handler.post(new Runnable() {
            public void run() {
                Toast.makeText(TaskBgAuditActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left://返回
                finish();
                break;
            case R.id.pass: //弹窗，点击通过时的按钮
                // The pass popup needs the reviewer list for its picker, so until mHandler case 2
                // has stored a non-empty list this only shows a loading toast.
                if (datasBeanList == null || datasBeanList.isEmpty()) {
                    showToas("数据加载中..");
                    break;
                }
                setAddressSelectorPopup(v);
                break;
            case R.id.back: // 打回给之前节点
                showDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Id of the chosen return option; it is the first format argument of the getBack URL.
     */
    String taskSysType;
    private List<TaskJaAuditActivity.TaskSysType.Item> mShowSpinnerData = new ArrayList<>();

    /**
     * Opens the return dialog with the fixed options; its left button records the choice and text
     * and then calls getBack, whose reply lands in mHandler case 3.
     */
    private void showDialog() {
        DaibanDialog3.newInstance(this, mShowSpinnerData).setLeftOnClick((select, keyword) -> {
            showProgress("数据加载中..", false);//阻塞显示进度条
            taskSysType = select.getId();
            title = keyword;
            app.getString(String.format(Global.mapUrl.get("getBack"), taskSysType, Id, member, tok), mHandler, 3);
        }).show();
    }

    /**
     * Creates a fresh YDialog each time and stores it in dialog, replacing the previous reference;
     * passing false keeps a touch outside the dialog from cancelling it.
     */
    public void showProgress(String prompt, boolean canceledOnTouchOutside) {
        dialog = new YDialog(this);
        dialog.setHint(prompt);
        dialog.setCancel(canceledOnTouchOutside, null);
        dialog.show();
    }

    /**
     * Bottom popup holding the reviewer picker, full width and 30% of the screen height, rounded;
     * on a 1920 px tall screen that is 576 px. The builder calls back into getChildView with the
     * inflated view.
     */
    private void setAddressSelectorPopup(View v) {
        int screenHeigh = getResources().getDisplayMetrics().heightPixels;
        CommonPopWindow.newBuilder()
                .setView(R.layout.pop_picker_selector_bottom)                         //设置PopupWindow布局
                .setAnimationStyle(R.style.AnimUp)                                  //设置动画
                .setBackgroundDrawable(new BitmapDrawable())
                .setSize(WindowManager.LayoutParams.MATCH_PARENT, Math.round(screenHeigh * 0.30f))       //设置宽高
                .setViewOnClickListener(this)                                       //设置加载布局事件监听
                .setBackgroundDarkEnable(true)                                      //设置阴影背景
                .setBackgroundAlpha(0.7f)                                           //设置阴影透明度
                .setBackgroundDrawable(new ColorDrawable(999999))
                .build(this)                                                        //开始构建
                .showAsBottom(v);                                                   //开始显示
    }

    @Override
    public void getChildView(final PopupWindow mPopupWindow, View view, int mLayoutResId) {
        switch (mLayoutResId) {
            case R.layout.pop_picker_selector_bottom:
                TextView imageBtn = view.findViewById(R.id.img_guanbi);
                PickerScrollView addressSelector = view.findViewById(R.id.address);
                addressSelector.setData(datasBeanList);
                // Preselects the first candidate so that confirming without scrolling still sends
                // a reviewer; onSelect overwrites both values as the user scrolls.
                categoryName = datasBeanList.get(0).getREALNAME();
                mAuditUser = datasBeanList.get(0).getID();
                addressSelector.setSelected(0);
                addressSelector.setOnSelectListener(new PickerScrollView.onSelectListener() {
                    @Override
                    public void onSelect(GetConfigReq.DataBean.ListBean pickers) {
                        categoryName = pickers.getREALNAME();
                        mAuditUser = pickers.getID();
                    }
                });
                imageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress dialog is shown before the popup is dismissed and stays up
                        // until the worker thread cancels it after both requests.
                        showProgress("数据加载中..", false);//阻塞显示进度条
                        mPopupWindow.dismiss();
                        // The values are copied into finals because the anonymous Runnable can
                        // only capture effectively final locals; status 2 is fixed for a pass.
                        final int id = mId;
                        final int status = 2;
                        final String auditUser = mAuditUser + "";
                        final int affairId = Id;
                        final int userId = member;
                        final String content = Edt_feedback.getText() + "";
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Order matters: the reply is saved only after the update returned
                                // HTTP 200 and set mUpdateOk; on any failure only the error toast
                                // from LoginByPost appears.
                                LoginByPost(id, status, auditUser, affairId, userId);
                                if (mUpdateOk) {
                                    LoginByPost3(id, content, auditUser, affairId, userId);
                                }
                                // Cancels the progress dialog from the worker thread once both
                                // calls return, whether or not they succeeded.
                                dialog.cancel();
                            }
                        }).start();
                    }
                });
                break;
        }
    }

    /**
     * Receives the responses of the app.getString calls: what 1 is the request details, 2 the
     * reviewer list and 3 the return result. msg.obj is treated as the response text.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Any response first closes the shared app.mDialog, so no case is left with a stale
            // global loading dialog.
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            switch (msg.what) {
                case 1: //入口
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        AlterationBean alterationBean = new Gson().fromJson((String) msg.obj, AlterationBean.class);
                        // The code is compared as text, so a numeric 0 or a string "0" both pass;
                        // any other code in this case is ignored without a message.
                        if (("0").equals(alterationBean.getCode() + "")) {
                            try {
                                mCode = alterationBean.getData().getCode();
                                managers = alterationBean.getData().getManagers();
                                mId = alterationBean.getData().getId();
                                mTaskId = alterationBean.getData().getTaskId();
                                mCreateUser = alterationBean.getData().getCreateUser();
                                TvSubjece.setText(alterationBean.getData().getSubject());
                                TvCode.setText(alterationBean.getData().getCode());
                                TvManegerName.setText(alterationBean.getData().getOldManagersName());
                                // Keeps the first 11 characters of each time string; a value
                                // shorter than that throws, and the inner catch only logs it,
                                // which stops the rest of the screen and the reviewer-list
                                // request.
                                TvStarttime.setText(alterationBean.getData().getPlannedStartTime().substring(0, 11));
                                TvEndtime.setText(" - " + alterationBean.getData().getPlannedEndTime().substring(0, 11));
                                // Type "1" is a delay request: it shows the actual times and sends
                                // those with the old managers. Any other type is a manager change:
                                // it shows the old and new managers and sends the planned times
                                // with the new managers.
                                if (alterationBean.getData().getAlterationType().equals("1")) {
                                    TvRepottime.setText("任务延期申请");
                                    litime.setVisibility(View.VISIBLE);
                                    litime2.setVisibility(View.VISIBLE);
                                    TvStarttime2.setText(alterationBean.getData().getActualStartTime().substring(0, 11));
                                    TvEndtime2.setText(" - " + alterationBean.getData().getActualEndTime().substring(0, 11));
                                    mStartTime = alterationBean.getData().getActualStartTime();
                                    mEndTime = alterationBean.getData().getActualEndTime();
                                    mManagers = alterationBean.getData().getOldManagers();
                                    mManagersName = alterationBean.getData().getOldManagersName();
                                } else {
                                    limanager.setVisibility(View.VISIBLE);
                                    limanager2.setVisibility(View.VISIBLE);
                                    TvRepottime.setText("承办人变更");
                                    TvOldManager.setText(alterationBean.getData().getOldManagersName());
                                    TvManager.setText(alterationBean.getData().getManagersName());
                                    mStartTime = alterationBean.getData().getPlannedStartTime();
                                    mEndTime = alterationBean.getData().getPlannedEndTime();
                                    mManagers = alterationBean.getData().getManagers();
                                    mManagersName = alterationBean.getData().getManagersName();
                                }
                                TvMemo.setText(alterationBean.getData().getReason());
                                //附件
                                name = alterationBean.getData().getAttachmentsName().split(",");
                                url = alterationBean.getData().getAttachments().split(",");

                                // StringTokenizer drops empty entries, unlike split: for names
                                // "a.pdf,,b.pdf" it yields 2 tokens where split yields 3. The rows
                                // and click positions rely on these tokenized arrays.
                                StringTokenizer tokener = new StringTokenizer(alterationBean.getData().getAttachmentsName(), ",");
                                String[] result = new String[tokener.countTokens()];
                                int i = 0;
                                while (tokener.hasMoreElements()) {
                                    result[i++] = tokener.nextToken();
                                }

                                StringTokenizer tokener2 = new StringTokenizer(alterationBean.getData().getAttachments(), ",");
                                result2 = new String[tokener2.countTokens()];
                                i = 0;
                                while (tokener2.hasMoreElements()) {
                                    result2[i++] = tokener2.nextToken();
                                }

                                List<FujianBean> fujianItem = new ArrayList<>();
                                // Pairs names and URLs by index and assumes both strings hold the
                                // same count; if there are fewer URL tokens than names, indexing
                                // result2 throws into the inner catch before the replies are
                                // loaded.
                                for (int j = 0; j < result.length; j++) {
                                    FujianBean fujianItemBean = new FujianBean();
                                    fujianItemBean.setUrl("" + result2[j]);
                                    fujianItemBean.setName("" + result[j]);
                                    fujianItem.add(fujianItemBean);
                                }
                                // addAll appends rows to the adapter's existing list.
                                mFuJianAdapter.addAll(fujianItem);
                                List<TaskReplyBean> problemItem = new ArrayList<>();
                                for (int k = 0; k < alterationBean.getData().getTaskReply().size(); k++) {
                                    TaskReplyBean problemItemBean = new TaskReplyBean();
                                    // Only replies whose formApp is YR_TASK_ALTERATION are listed,
                                    // the same formApp that LoginByPost3 uses when it saves a
                                    // reply.
                                    if (alterationBean.getData().getTaskReply().get(k).getFormApp().equals("YR_TASK_ALTERATION")) {
                                        problemItemBean.setCreateTime(alterationBean.getData().getTaskReply().get(k).getCreateTime());
                                        problemItemBean.setRealName(alterationBean.getData().getTaskReply().get(k).getRealName());
                                        problemItemBean.setContent(alterationBean.getData().getTaskReply().get(k).getContent());
                                        problemItem.add(problemItemBean);
                                    }
                                }
                                mCounselorOrderAdapter.addAll(problemItem);
                                // Requested only after the details have loaded, so the pass button
                                // stays blocked until both responses have arrived in order.
                                app.getString(String.format(Global.mapUrl.get("getUserlist"), "10002", Id, mUserId, mChUserId, tok), mHandler, 2);
                            } catch (Exception e) {
                                Log.e("Z", "加载异常：" + msg.obj);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Z", "加载异常：" + msg.obj);
                        Toast.makeText(TaskBgAuditActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2: //下拉列表数据
                    try {
                        GetConfigReq configBean = new Gson().fromJson((String) msg.obj, GetConfigReq.class);
                        if (("0").equals(configBean.getCode() + "")) {
                            try {
                                // A success code with a missing data or list throws here and is
                                // only logged, leaving datasBeanList null and the pass button
                                // showing the loading toast.
                                datasBeanList = configBean.getData().getList();

                            } catch (Exception e) {
                                Log.e("Z", "登录失败：" + msg.obj);
                            }
                        } else {
                            // A non-zero code shows the server's message; datasBeanList stays as
                            // it was.
                            Toast.makeText(TaskBgAuditActivity.this, configBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("Z", "加载异常：" + msg.obj);
                    }
                    break;
                case 3:
                    if (TaskJaAuditActivity.backRefused(TaskBgAuditActivity.this, msg.obj)) { // a refused return saves no reply
                        if (dialog != null && dialog.isShowing()) dialog.cancel();
                        break;
                    }
                    // The reply goes to the managers value from the details response and its
                    // content is the chosen option text kept in title.
                    final int id = mId;
                    final String auditUser = managers;
                    final int affairId = Id;
                    final int userId = member;
                    final String content = title + "";
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Set on the worker thread before the save; mFalg is never reset, so
                            // any later LoginByPost3 call from this activity also sends flag 1.
                            mFalg = 1;
                            LoginByPost3(id, content, auditUser, affairId, userId);
                        }
                    }).start();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 回复接口的 flag 参数，退回时置为 1
     */
    private int mFalg = 0;

    /**
     * Written by LoginByPost on a worker thread and read on the same thread right after; volatile
     * makes the latest write visible to any other thread that reads it.
     */
    private volatile boolean mUpdateOk = false;

    /**
     * String.valueOf turns null into the text "null" before encoding, so a null field is sent as
     * that word; for example "a b&c" becomes "a+b%26c".
     */
    private static String enc(Object v) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(v), "UTF-8");
    }

    /**
     * Posts the review decision to updateBg and sets mUpdateOk only on HTTP 200. The body takes id
     * from mTaskId, auditUser from mAuditUser and affairId from Id; from the arguments only status
     * and userId are used.
     */
    public void LoginByPost(final int id, final int status, final String auditUser, final int affairId, final int userId) {
        // Cleared first so a failed attempt never leaves the success flag set by an earlier call.
        mUpdateOk = false;
        HttpURLConnection conn = null;
        try {
            String path = Global.RWIP + "/api/yrtaskinfo/updateBg?";
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The text fields go through enc so characters such as & or spaces cannot split the
            // form; the token and numeric fields are appended as they are.
            String data = "id=" + mTaskId + "&status=" + status + "&auditUser=" + mAuditUser + "&affairId=" + Id + "&userId=" + userId + "&code=" + enc(mCode) + "&plannedStartTime=" + enc(mStartTime) + "&plannedEndTime=" + enc(mEndTime) + "&managers=" + enc(mManagers) + "&managersName=" + enc(mManagersName) + "&token=" + tok;
            // Both connecting and reading give up after 5 seconds, and the timeout exception falls
            // into the catch that shows a toast.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(data.getBytes());
            } finally {
                os.close();
            }
            // Success is decided only by the status code; the response body is read to the end and
            // then discarded.
            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream is = conn.getInputStream();
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    String html = new String(bos.toByteArray());
                } finally {
                    is.close();
                }
                mUpdateOk = true;
            } else {
                // 主线程中进行联网失败提示
                showToas("请求失败，失败原因: " + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Network and encoding failures also leave mUpdateOk false; the finally block
            // disconnects in every case.
            showToas("请求失败，失败原因: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Saves a reply to the alteration and finishes the activity on HTTP 200. Only content is taken
     * from the arguments; the creator, task id, feedback id and flag come from mUserId, mTaskId,
     * mId and mFalg.
     */
    public void LoginByPost3(final int id, String content, final String auditUser, final int affairId, final int userId) {
        if (app.mDialog != null && app.mDialog.isShowing()) {
            app.mDialog.cancel();
        }
        try {
            String path = Global.RWIP + "/api/yrtaskreply/save?";
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // 用户输入的内容需编码，避免 & 等字符破坏表单参数
            String data = "content=" + URLEncoder.encode(content, "UTF-8") + "&createUser=" + mUserId + "&createTime=" + "" + "&taskId=" + mTaskId + "&formApp=YR_TASK_ALTERATION" + "&flag=" + mFalg + "&feedbackId=" + mId + "&token=" + tok;
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(data.getBytes());
            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                String html = new String(bos.toByteArray());
                // Every HTTP 200 counts as success regardless of the body, so the toast appears
                // and the screen closes even if the server rejected the content.
                showToas("请求成功");
                is.close();
                if (app.mDialog != null && app.mDialog.isShowing()) {
                    app.mDialog.cancel();
                }
                // finish is called from the worker thread once the save succeeds, closing the
                // review screen after either a pass or a return.
                finish();
            } else {
                // 主线程中进行联网失败提示
                showToas("请求失败，失败原因: " + code);
            }
        } catch (Exception e) {
            // Exceptions here are only printed, with no toast, so a failed save after a successful
            // update leaves the screen open with no message; the caller still cancels its dialog.
            e.printStackTrace();
        }
    }

    /**
     * Downloads one attachment URL into app storage and opens it; the dialog created here is
     * passed to the download and closed by the callback or by the path check.
     */
    private void pdf(String fudong) throws UnsupportedEncodingException {
        final YDialog dialog = new YDialog(this);
        dialog.setCancel(false, null);
        dialog.show();

        // The local file name is the last path segment, URL-decoded; for example ".../a%20b.pdf"
        // becomes "a b.pdf".
        String substring = fudong.substring(fudong.lastIndexOf("/") + 1);
        String filename = URLDecoder.decode(new String(substring.getBytes(), "UTF-8"), "UTF-8");

        // Uses the app's external files directory when external storage exists and internal
        // storage otherwise.
        File dir = (Environment.getExternalStorageDirectory().exists()
                ? getExternalFilesDir(null) : getFilesDir());
        // getName keeps only the final component, so a decoded name such as "x/../y.pdf" is stored
        // as "y.pdf"; isInsideDir then confirms the resolved path is still under dir.
        File fl = new File(dir, new File(filename).getName());
        if (!isInsideDir(dir, fl)) {
            if (dialog.isShowing()) dialog.cancel();
            Toast.makeText(TaskBgAuditActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        new Dd().doulod(dialog, this, fl, fudong, new IRequestCallback() {
            @Override
            public void success(final Object result, int type) {
                if (dialog != null && dialog.isShowing()) dialog.cancel();
                switch (type) {
                    case 200:
                        final File f = (File) result;
                        // The file is opened only if the chmod command run through app.runCommand
                        // reports success; otherwise nothing happens after the dialog closes.
                        if (app.runCommand("chmod 644 " + f.getAbsolutePath())) {
                            // Clears the inherited isNoBackground flag and closes any shared
                            // loading dialog before handing the file to StringUtil.OpenFile.
                            isNoBackground = false;
                            if (app.mDialog != null && app.mDialog.isShowing())
                                app.mDialog.cancel();
                            StringUtil.OpenFile(f, TaskBgAuditActivity.this);
                        }
                        break;
                    case 404:
                        // The toasts go through runOnUiThread because the callback is not tied to
                        // the main thread; type 404 reports a failed download and 77 a download
                        // already in progress.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TaskBgAuditActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case 77:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TaskBgAuditActivity.this, "文件正在下载中", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
     * so that "/files2/x" is not counted as inside "/files". A null dir falls back to the
     * canonical working directory, and an IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = (dir == null ? new File("") : dir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
