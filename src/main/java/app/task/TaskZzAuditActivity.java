/*
 * Shows an audit screen for a task stop request and lets the reviewer pass it to a leader or
 * return it. onCreate reads ids, the token, the reason and comma-separated attachment names and
 * URLs from the intent, fills the attachment list and requests the task details. mHandler handles
 * the replies in a chain: what=1 fills the task fields and reply list and then requests the leader
 * list, what=2 stores the leaders, and what=3 follows a return request. Passing posts a finish
 * update on a worker thread and saves a reply only if that update got HTTP 200. Attachments are
 * downloaded into app storage after a path check and then opened.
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
import android.util.DisplayMetrics;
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
 * 中止审核
 */
public class TaskZzAuditActivity extends BarterActivity implements View.OnClickListener, CommonPopWindow.ViewClickListener {
    private LinearLayout litime, litime2, limanager, limanager2;
    private TextView TvLevel, TvSubjece, TvCode, TvManegerName, TvStarttime, TvEndtime, TvStarttime2, TvEndtime2, TvSuper, TvPar;
    private TextView TvManager, TvOldManager, TvRepottime, TvMemo, TvTagname;
    private EditText Edt_feedback;
    /**
     * Id, formId and member come from the intent, with defaults 0, 1 and 2. mId, mCreateUser and
     * mCode are filled by the task detail response, and mAuditUser by the leader picker.
     */
    private int Id, formId, member, mTaskId, mId, mAuditUser,mCreateUser;
    private String tok, mUserId, mChUserId, reason, attachments, attachmentsName, managers, mCode;
    private String[] name, url;
    private CommonRecyclerAdapter<FujianBean> mFuJianAdapter;
    private CommonRecyclerAdapter<TaskReplyBean> mCounselorOrderAdapter;
    RecyclerView fujianRe;
    RecyclerView popOrderRe;
    String title = "";
    /**
     * Sent as the flag field of the reply save. It starts at 0 and is set to 1 only on the return
     * path, just before that path saves its reply.
     */
    private int mFalg=0;
    /**
     * Written by LoginByPost on a worker thread and read right after on the same thread. Being
     * volatile also keeps the latest value visible to other threads.
     */
    private volatile boolean mUpdateOk;
    /**
     * Attachment URLs in the same order as the rows of the attachment list, so a tapped position
     * selects its URL.
     */
    String[] result2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_zz_audit_details);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        TextView medi = findViewById(R.id.medi);
        medi.setText("中止审核");

        // A fixed JSON string is parsed into the options that showDialog hands to the return
        // dialog. The id of the chosen item is later sent as the return type.
        String str = "{\"status\":1,\"msg\":\"\",\"data\":[{\"id\":\"backToSend\",\"text\":\"退回发起人\"},{\"id\":\"backToSend\",\"text\":\"回退上个节点\"}],\"code\":200}";
        TaskJaAuditActivity.TaskSysType bean = new Gson().fromJson(str, TaskJaAuditActivity.TaskSysType.class);
        mShowSpinnerData = bean.data;

        Id = getIntent().getIntExtra("Id", 0);
        formId = getIntent().getIntExtra("formId", 1);
        member = getIntent().getIntExtra("memberId", 2);
        // Missing string extras come back as null. For reason, the concatenation below then shows
        // the text "null".
        tok = getIntent().getStringExtra("token");
        mUserId = getIntent().getStringExtra("mUserId");
        mChUserId = getIntent().getStringExtra("mCreateUser");
        reason = getIntent().getStringExtra("reason");
        attachments = getIntent().getStringExtra("attachments");
        attachmentsName = getIntent().getStringExtra("attachmentsName");

        litime = findViewById(R.id.li_time);
        litime2 = findViewById(R.id.li_time2);
        limanager = findViewById(R.id.li_manager);
        limanager2 = findViewById(R.id.li_manager2);
        TvLevel = findViewById(R.id.tv_level);
        TvSubjece = findViewById(R.id.audit_subject);
        TvCode = findViewById(R.id.audit_code);
        TvManegerName = findViewById(R.id.audit_managers);
        TvStarttime = findViewById(R.id.start_time);
        TvEndtime = findViewById(R.id.end_time);
        TvStarttime2 = findViewById(R.id.start_time2);
        TvEndtime2 = findViewById(R.id.end_time2);
        TvManager = findViewById(R.id.new_manager);
        TvOldManager = findViewById(R.id.old_manager);
        TvRepottime = findViewById(R.id.reportTime);
        TvMemo = findViewById(R.id.memo);
        TvMemo.setText(reason + "");

        Edt_feedback = findViewById(R.id.persion_feedback_edt);

        Button left = findViewById(R.id.left);
        Button pass = findViewById(R.id.pass);
        Button back = findViewById(R.id.back);

        pass.setOnClickListener(this);
        back.setOnClickListener(this);

        // setCompoundDrawables draws with the bounds already set on the drawable, so setBounds
        // must run first. Here the bounds are 48 by 20 dp, converted to pixels.
        Drawable drawable = getResources().getDrawable(R.drawable.selector_back);
        drawable.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(drawable, null, null, null);

        popOrderRe = findViewById(R.id.pro_item_ls);
        popOrderRe.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Each reply row shows the reply's creation time, author name and content. Rows are added
        // only by the task detail response.
        mCounselorOrderAdapter = new CommonRecyclerAdapter<TaskReplyBean>(TaskZzAuditActivity.this, R.layout.task_reply_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, TaskReplyBean item, int position) {
                helper.setText(R.id.tv_time, item.getCreateTime());
                helper.setText(R.id.tv_name, item.getRealName());
                helper.setText(R.id.tv_content, item.getContent());
            }
        };
        mCounselorOrderAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View v, int position) {

            }
        });
        popOrderRe.setAdapter(mCounselorOrderAdapter);

        fujianRe = findViewById(R.id.list_fujian);
        fujianRe.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mFuJianAdapter = new CommonRecyclerAdapter<FujianBean>(this, R.layout.fujian_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, FujianBean item, int position) {
                helper.setText(R.id.tv_fujian, item.getName());
            }
        };
        // A tap passes result2[position] to pdf. This relies on result2 holding at least as many
        // entries as there are rows.
        mFuJianAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View v, int position) {
                try {
                    pdf(result2[position]);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        fujianRe.setAdapter(mFuJianAdapter);

        // StringTokenizer skips empty tokens, so "a,,b" yields two names, and countTokens sizes
        // the array exactly. A null extra makes the constructor throw.
        StringTokenizer token = new StringTokenizer(attachmentsName, ",");
        String[] result = new String[token.countTokens()];
        int index = 0;
        while (token.hasMoreElements()) {
            result[index] = token.nextToken();
            index++;
        }

        index = 0;
        StringTokenizer token2 = new StringTokenizer(attachments, ",");
        result2 = new String[token2.countTokens()];
        while (token2.hasMoreElements()) {
            result2[index] = token2.nextToken();
            index++;
        }

        // Names and URLs are paired by index, and the loop runs over the names. For example, names
        // "a,b" with URLs "u1,u2" give rows (a,u1) and (b,u2). If there are fewer URLs than names,
        // result2[i] throws.
        List<FujianBean> fujianItem = new ArrayList<FujianBean>();
        for (int i = 0; i < result.length; i++) {
            FujianBean fujianBean = new FujianBean();
            fujianBean.setUrl("" + result2[i]);
            fujianBean.setName("" + result[i]);
            fujianItem.add(fujianBean);
        }
        mFuJianAdapter.addAll(fujianItem);
        //获取任务详情
        app.getString(String.format(Global.mapUrl.get("getInfo"), formId, tok), mHandler, 1);
    }

    /**
     * Posts onto FNApplication.handler so the background POST methods can show a toast without
     * touching views from their own thread.
     */
    public void showToas(final String str) {
        FNApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TaskZzAuditActivity.this, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Created on the main thread, so every case runs there. Any message first closes app.mDialog.
     * The what codes match the request codes passed to app.getString.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            switch (msg.what) {
                case 1://任务详情
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        Gson gson = new Gson();
                        StopBean loginReq = gson.fromJson((String) msg.obj, StopBean.class);
                        // A code of "0" means success. For any other code this case does nothing
                        // and shows no message.
                        if ("0".equals("" + loginReq.getCode())) {
                            try {
                                mCode=loginReq.getData().getCode();
                                managers=loginReq.getData().getManagers();
                                mId=loginReq.getData().getId();
                                mCreateUser=loginReq.getData().getCreateUser();
                                //更改界面控件显示的数据
                                TvSubjece.setText(loginReq.getData().getSubject());
                                TvCode.setText(loginReq.getData().getCode());
                                TvManegerName.setText(loginReq.getData().getManagersName());
                                TvLevel.setText(loginReq.getData().getImportantLevel());
                                // Keeps the first 11 characters of the planned times. A shorter
                                // string throws, the inner catch logs it, and the leader list
                                // request below is then skipped.
                                TvStarttime.setText(loginReq.getData().getPlannedStartTime().substring(0, 11));
                                TvEndtime.setText(" - " + loginReq.getData().getPlannedEndTime().substring(0, 11));
                                TvManager.setText(loginReq.getData().getManagersName());
                                List<TaskReplyBean> problemItem = new ArrayList<>();
                                for (int i = 0; i < loginReq.getData().getTaskReplyBO().size(); i++) {
                                    TaskReplyBean problemItemBean = new TaskReplyBean();
                                    // Keeps only replies whose formApp is YR_STOP. A reply with a
                                    // null formApp throws here, which also skips the leader
                                    // request.
                                    if (loginReq.getData().getTaskReplyBO().get(i).getFormApp().equals("YR_STOP")) {
                                        problemItemBean.setCreateTime(loginReq.getData().getTaskReplyBO().get(i).getCreateTime());
                                        problemItemBean.setRealName(loginReq.getData().getTaskReplyBO().get(i).getRealName());
                                        problemItemBean.setContent(loginReq.getData().getTaskReplyBO().get(i).getContent());
                                        problemItem.add(problemItemBean);
                                    }
                                }
                                mCounselorOrderAdapter.addAll(problemItem);

                                // The leader list is requested only after the details load, so a
                                // failed detail load leaves datasBeanList null and Pass shows the
                                // "no leaders" toast.
                                app.getString(String.format(Global.mapUrl.get("getUserlist"),"10002",Id,mUserId,mChUserId,tok),mHandler,2);
                            } catch (Exception e) {
                                Log.e("Z", "加载异常：" + msg.obj);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Z", "加载异常：" + msg.obj);
                        Toast.makeText(TaskZzAuditActivity.this, "加载异常", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2: //领导列表
                    try {
                        Gson gson = new Gson();
                        GetConfigReq loginReq = gson.fromJson((String) msg.obj, GetConfigReq.class);
                        if ("0".equals("" + loginReq.getCode())) {
                            try {
                                // onClick checks that this list is not empty before opening the
                                // picker, and getChildView reads its first entry.
                                datasBeanList = loginReq.getData().getList();
                            } catch (Exception e) {
                                Log.e("Z", "登录失败：" + msg.obj);
                            }
                        } else {
                            Toast.makeText(TaskZzAuditActivity.this, loginReq.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }
                    break;
                case 3:
                    if (TaskJaAuditActivity.backRefused(TaskZzAuditActivity.this, msg.obj)) { // a refused return saves no reply
                        dismissProgress();
                        break;
                    }
                    // Fields are copied into final locals so the worker thread can capture them.
                    // title holds the keyword that was typed into the return dialog.
                    final int ID=mId,affairId=Id,userId=member;
                    final String  tt=managers,content=""+title;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is set before the save so that the reply is marked as
                            // coming from the return path. The network call must run off the main
                            // thread.
                            mFalg=1;
                            LoginByPost3(ID,content,tt,affairId,userId);
                        }
                    }).start();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.pass:
                //选择领导
                if (datasBeanList == null || datasBeanList.isEmpty()) {
                    Toast.makeText(TaskZzAuditActivity.this, "暂无可选领导，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                }
                setAddressSelectorPopup(v);
                break;
            case R.id.back:
                //退回
                showDialog();
                break;
        }
    }

    //加载中
    YDialog dialog;
    /**
     * Each call replaces the dialog field, so dismissProgress closes only the most recent progress
     * dialog.
     */
    public void showProgress(String msg, boolean isCloced) {
        dialog = new YDialog(this);
        dialog.setHint(msg);
        dialog.setCancel(isCloced, null);
        dialog.show();
    }

    /**
     * Runs through runOnUiThread so that the worker threads in LoginByPost and LoginByPost3 can
     * call it.
     */
    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    private List<TaskJaAuditActivity.TaskSysType.Item> mShowSpinnerData = new ArrayList<>();
    //退回弹窗
    private void showDialog() {
        // This local dialog is the return dialog, not the progress dialog field. On confirm, the
        // selected id goes to taskSysType and the keyword to title, then getBack is requested. Its
        // response arrives as what=3, which saves title as the reply content.
        DaibanDialog3 dialog = DaibanDialog3.newInstance(this, mShowSpinnerData)
                .setLeftOnClick((select,keyword) -> {
                    showProgress("数据加载中..",false);
                    taskSysType = select.getId();
                    title = keyword;
                    app.getString(String.format(Global.mapUrl.get("getBack"), taskSysType, Id, member, tok), mHandler,3);
                });
        dialog.show();
    }

    String taskSysType;
    /**
     * The picker is 30% of the screen height. For example, 1920 px gives Math.round(576.0) = 576
     * px.
     */
    private void setAddressSelectorPopup(View v) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        CommonPopWindow.newBuilder()
                .setView(R.layout.pop_picker_selector_bottom)
                .setAnimationStyle(R.style.AnimUp)
                .setBackgroundDrawable(new BitmapDrawable())
                .setSize(WindowManager.LayoutParams.MATCH_PARENT, Math.round(height * 0.3f))
                .setViewOnClickListener(this)
                .setBackgroundDarkEnable(true)
                .setBackgroundAlpha(0.7f)
                .setBackgroundDrawable(new ColorDrawable(999999))
                .build(this)

                .showAsBottom(v);
    }

    String categoryName;
    private List<GetConfigReq.DataBean.ListBean> datasBeanList;
    //获取view
    @Override
    public void getChildView(final PopupWindow mPopupWindow, View view, int mLayoutResId) {
        switch (mLayoutResId) {
            case R.layout.pop_picker_selector_bottom:
                TextView imageBtn = (TextView) view.findViewById(R.id.img_guanbi);
                PickerScrollView addressSelector = (PickerScrollView) view.findViewById(R.id.address);
                addressSelector.setData(datasBeanList);
                // Preselects the first leader, so confirming without scrolling submits that
                // leader. The list is non-empty because onClick checks it first.
                categoryName=datasBeanList.get(0).getREALNAME();
                mAuditUser=datasBeanList.get(0).getID();
                addressSelector.setSelected(0);
                addressSelector.setOnSelectListener(new PickerScrollView.onSelectListener() {
                    @Override
                    public void onSelect(GetConfigReq.DataBean.ListBean pickers) {
                        categoryName = pickers.getREALNAME();
                        mAuditUser = pickers.getID();
                    }
                });
                // img_guanbi acts as the confirm button. It closes the popup and starts the submit
                // on a worker thread.
                imageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgress("数据加载中..",false);
                        mPopupWindow.dismiss();
                        final int  ID=mId,status=2;
                        // The feedback text is read into a String on the UI thread before the
                        // worker thread starts.
                        final String  tt=""+mAuditUser,content=""+Edt_feedback.getText();
                        final int affairId=Id,userId=member;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The calls run in order on this thread. The reply is saved only
                                // when the finish update returned HTTP 200, and otherwise only the
                                // progress dialog is closed.
                                LoginByPost(ID,status,tt,affairId,userId);
                                if (mUpdateOk) {
                                    LoginByPost3(ID,content,tt,affairId,userId);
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
     * The request body uses the fields mId, mAuditUser, Id, mCode and tok plus the userId
     * argument, with status fixed at 11.
     */
    public void LoginByPost(int id,int status,String auditUser,int affairId,int userId) {
        // Reset first, so that any failure below leaves the flag false and the caller skips the
        // reply save.
        mUpdateOk = false;
        HttpURLConnection conn = null;
        try {
            String path = Global.RWIP + "/api/yrtaskinfo/update/finish?";
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String data = "id=" + mId + "&status=11" + "&auditUser="+mAuditUser+"&affairId="+Id+"&userId="+userId+"&code="+mCode+"&token=" + tok;
            // The connect and read timeouts are 5 seconds each. A timeout is caught below and
            // shows the generic failure toast.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(data.getBytes());
            } finally {
                os.close();
            }
            // Only HTTP 200 counts as success. The response body is read fully but not inspected.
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
                    String result = new String(bos.toByteArray());
                } finally {
                    is.close();
                }
                // Set only after the body has been read, so an I/O error while reading leaves the
                // flag false.
                mUpdateOk = true;
            } else {
                showToas("请求失败，失败原因: " + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToas("请求失败");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Saves a reply with formApp YR_STOP. Both taskId and feedbackId are mId, createTime is empty,
     * and flag is mFalg. On HTTP 200 it shows a success toast and finishes the activity, so the
     * screen closes only after the reply is saved.
     */
    public void LoginByPost3(int id,String content,String auditUser,int affairId,int userId) {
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
            // the reply text is user input, so it is form-encoded to keep it from adding parameters
            String data = "content=" + URLEncoder.encode(content, "UTF-8") + "&createUser="+mUserId+"&createTime=&taskId="+mId+"&formApp=YR_STOP&flag=" + mFalg + "&feedbackId="+mId+"&token=" + tok;
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.getOutputStream().write(data.getBytes());
            int code = conn.getResponseCode();
            // The progress dialog closes as soon as a status code arrives, whether the request
            // succeeded or failed.
            dismissProgress();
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
                if (app.mDialog != null && app.mDialog.isShowing()) {
                    app.mDialog.cancel();
                }
                finish();
            } else {
                showToas("请求失败，失败原因: " + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
        }
    }

    /**
     * Names the local file after the last URL path segment, URL-decoded. For example,
     * ".../a%20b.pdf" becomes "a b.pdf".
     */
    private void pdf(String url) throws UnsupportedEncodingException {
        final YDialog dialog = new YDialog(this);
        dialog.setCancel(false, null);
        dialog.show();
        String images = url.substring(url.lastIndexOf("/") + 1);
        images = new String(images.getBytes(), "UTF-8");
        images = URLDecoder.decode(images, "UTF-8");
        File cache;
        // Uses the app's external files directory when the external storage root exists, and
        // otherwise internal storage. getExternalFilesDir can return null, which the check below
        // allows for.
        if (Environment.getExternalStorageDirectory().exists()) {
            cache = getExternalFilesDir(null);
        } else cache = getFilesDir();
        File file = new File(cache, images);
        boolean inside;
        try {
            // When cache is null, the check uses the current working directory as the base,
            // matching how new File(null, name) resolves.
            inside = isInsideDir(cache != null ? cache : new File("").getAbsoluteFile(), file);
        } catch (IOException e) {
            inside = false;
        }
        // A decoded name such as "../x" resolves outside the cache directory. In that case the
        // download is refused with a failure toast.
        if (!inside) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            Toast.makeText(TaskZzAuditActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
            return;
        }

        Dd downloader = new Dd();
        // In the callback, code 77 shows a "downloading" toast, 404 shows a failure toast, and 200
        // opens the file. Each case closes the progress dialog first.
        downloader.doulod(dialog, this, file, url, new IRequestCallback() {
            @Override
            public void success(Object obj, int requestCode) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                switch (requestCode) {
                    case 77:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TaskZzAuditActivity.this, "文件正在下载中", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case 404:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TaskZzAuditActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case 200:
                        // The file is made readable with chmod 644 and opened only if
                        // app.runCommand reports success.
                        if (app.runCommand("chmod 644 " + ((File) obj).getAbsolutePath())) {
                            isNoBackground = false;

                            if (app.mDialog != null && app.mDialog.isShowing()) {
                                app.mDialog.cancel();
                            }
                            StringUtil.OpenFile((File) obj, TaskZzAuditActivity.this);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The trailing
     * separator stops "/base2/x" from matching the base "/base". The file itself is counted as
     * inside only if it lies below dir.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

}
