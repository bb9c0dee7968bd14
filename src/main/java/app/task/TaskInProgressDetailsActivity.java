/*
 * Shows one in-progress task's details and lets the user file a progress report on it. On create
 * it fetches the task details. The reply, handled on mHandler, fills the screen, stores the fields
 * the report sends back, picks a process code and then fetches the reviewer list. The user sets a
 * completion percentage on the seek bar and writes up to 500 characters. Files may be attached;
 * each is uploaded at once and appended to the comma-joined attachment fields. The user then picks
 * a reviewer in a bottom popup, whose confirm button submits the report on a worker thread; when
 * type is 0 a second request marks the affair finished.
 */
package app.task;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.task.Api.FileUtils;
import app.task.bean.FujianBean;
import app.task.bean.FujianJsonBean;
import app.task.bean.GetConfigReq;
import app.task.bean.InProDepJsonBean;
import app.task.pick.CommonPopWindow;
import app.task.pick.PickerScrollView;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.fn.BarterActivity;
import com.fn.FNApplication;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements CommonPopWindow.ViewClickListener so the popup calls back getChildView to fill the
 * reviewer picker. Its fields are shared between the UI thread, the OkHttp upload callback and the
 * submit threads.
 */
public class TaskInProgressDetailsActivity extends BarterActivity implements View.OnClickListener, CommonPopWindow.ViewClickListener {
    private TextView tv_pro, tv_fujian, tv_no;

    private TextView TvLevel;//重要等级
    private TextView TvSubjece;//项目名称
    private TextView TvCode;//任务编号
    private TextView TvManegerName;//负责人
    private TextView TvStarttime;//开始时间
    private TextView TvEndtime;//结束时间
    private TextView TvMemoFor;//前置任务
    private TextView TvMemo;//标记
    private TextView TvRepottime;//任务汇报周期
    private TextView TvSuper;//上级审核人

    private String categoryName;
    private SeekBar ratioSeekBar;
    private String mToken;//提交汇报传值
    private String mUserId;//提交汇报传值
    private String mChUserId;
    private String mCode;//提交汇报传值
    private String mAttachmentsName;//提交汇报传值
    private String mAttachments;//提交汇报传值
    private String mContent;//提交汇报传值
    private String mSubject;//提交汇报传值
    private String mTags;//提交汇报传值
    private String mTagsName;//提交汇报传值
    private String aa;
    /**
     * Percentage sent in the report. It starts at the intent's finishRate and changes only when a
     * seek-bar drag ends, not on every progress step.
     */
    private int mFinishRate;//提交汇报传值
    /**
     * Id is the task id from the intent, used only to fetch details. mId comes from the details
     * reply and is the id the report sends.
     */
    private int Id, mId;//提交汇报传值
    EditText edit;
    /**
     * From the intent, default 1. With 1 the reviewer query sends an empty affair id and the
     * screen closes on message 21. With 0 the query sends affairId and the update-finish request
     * runs after submitting.
     */
    private int type;
    private EditText edt_mome;
    private int finishRate;
    /**
     * ID of the reviewer chosen in the popup; it is reset to the first list entry each time the
     * popup is filled.
     */
    private int mAuditUser;//提交汇报传值
    private int mCreateUser;
    /**
     * Read from extra "bb" with default 3. It is used in the reviewer query and in the
     * update-finish body when type is 0.
     */
    private int affairId;
    /**
     * Default value. The details reply replaces it with 10006 when tags is 305, else 10003, before
     * the reviewer list is requested with it.
     */
    String processCode = "10003";//提交汇报传值

    TextView tvNum;
    /**
     * Text reference captured in beforeTextChanged. afterTextChanged reads its length for the
     * counter and the limit check.
     */
    private CharSequence temp;
    private int editStart;
    private int editEnd;
    private String TAG = "qqwwee";
    /**
     * Reviewer list from message 2. It stays null until that reply succeeds, which is why the
     * submit button checks it before opening the picker.
     */
    private List<GetConfigReq.DataBean.ListBean> datasBeanList;
    /**
     * Passed to startActivityForResult by pickFile.
     */
    private static final int REQUEST_CODE = 10001;
    private String path;
    private File file;
    private String uploadfile;
    /**
     * Lists the files uploaded on this screen; each successful upload adds one row.
     */
    private CommonRecyclerAdapter<FujianBean> mFujianAdapter;
    RecyclerView popFujianRe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_inprogress_details);
        ((TextView) findViewById(R.id.medi)).setText("进度汇报");
        // Missing extras fall back to defaults: id 0, type 1, finishRate 2, mCreateUser 3 and bb
        // 3.
        mToken = getIntent().getStringExtra("token");
        Id = getIntent().getIntExtra("id", 0);
        type = getIntent().getIntExtra("type", 1);
        finishRate = getIntent().getIntExtra("finishRate", 2);
        mUserId = getIntent().getStringExtra("mUserId");
        mChUserId = getIntent().getIntExtra("mCreateUser", 3)+"";

        affairId = getIntent().getIntExtra("bb", 3);
        aa = getIntent().getStringExtra("aa");

        popFujianRe = (RecyclerView) findViewById(R.id.list_fujian);

        Button left = (Button) findViewById(R.id.left);
        ratioSeekBar = (SeekBar) findViewById(R.id.ratioSeekBar);
        tv_pro = (TextView) findViewById(R.id.tv_pro);

        TvLevel = (TextView) findViewById(R.id.tv_level);
        TvSubjece = (TextView) findViewById(R.id.audit_subject);
        TvCode = (TextView) findViewById(R.id.audit_code);
        TvManegerName = (TextView) findViewById(R.id.audit_managers);
        TvStarttime = (TextView) findViewById(R.id.start_time);
        TvEndtime = (TextView) findViewById(R.id.end_time);
        TvRepottime = (TextView) findViewById(R.id.reportTime);
        tv_fujian = (TextView) findViewById(R.id.tv_fujian);

        TvMemo = (TextView) findViewById(R.id.memo);
        TvMemoFor = (TextView) findViewById(R.id.memoFor);

        edt_mome = (EditText) findViewById(R.id.persion_feedback_edt);

        tv_no= (TextView) findViewById(R.id.tv_no);

        // Both branches put the bar at the incoming rate; only the label spacing differs for zero.
        if (finishRate == 0) {
            tv_pro.setText("已完成：" + 0 + " %");
            ratioSeekBar.setProgress(0);
        } else {
            tv_pro.setText("已完成：" + finishRate + "%");
            ratioSeekBar.setProgress(finishRate);
        }

        mFinishRate = finishRate;

        edit = (EditText) findViewById(R.id.persion_feedback_edt);
        String s = edit.getText() + "";

        tvNum = (TextView) findViewById(R.id.feedback_edt);
        Button pass = (Button) findViewById(R.id.pass);
        tv_fujian.setOnClickListener(this);
        pass.setOnClickListener(this);


        // Sizes the back icon to 48 by 20 dp via app.dip2px. setCompoundDrawables draws with the
        // bounds as set, so without this the icon would have empty bounds.
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);

        // Only onStopTrackingTouch writes mFinishRate, so the rate sent is where the last drag
        // ended. The label is refreshed at drag start and stop, not while dragging.
        ratioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            //触发操作，拖动
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //progress  当前进度
                Log.e("now:", String.valueOf(progress));
            }

            @Override
            //表示进度条刚开始拖动，开始拖动时候触发的操作
            public void onStartTrackingTouch(SeekBar seekBar) {
                tv_pro.setText("已完成：" + seekBar.getProgress() + "%");
            }

            @Override
            //停止拖动时候
            public void onStopTrackingTouch(SeekBar seekBar) {
                int mRatio = seekBar.getProgress();
                tv_pro.setText("已完成：" + mRatio + "%");
                mFinishRate = mRatio;

            }
        });
        popFujianRe.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Each row shows an uploaded file's name underlined; the click listener below does
        // nothing.
        mFujianAdapter = new CommonRecyclerAdapter<FujianBean>(this, R.layout.fujian_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, FujianBean bean, int position) {
                TextView tv = (TextView) helper.getView(R.id.tv_fujian);
                tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
                helper.setText(R.id.tv_fujian, bean.getName());
            }
        };
        mFujianAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
            }
        });
        popFujianRe.setAdapter(mFujianAdapter);


        // Keeps the feedback text at 500 characters or fewer and mirrors it into mContent on every
        // change.
        edt_mome.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = edt_mome.getSelectionStart();
                editEnd = edt_mome.getSelectionEnd();
                // Counter shows the length of temp over the 500 limit.
                tvNum.setText(temp.length() + "/500");
                // mContent takes the latest text on each edit. The details reply also sets it from
                // the server, so whichever happened last is what gets submitted.
                mContent = edt_mome.getText() + "";
                if (temp.length() > 500) {
                    Toast.makeText(TaskInProgressDetailsActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
                    // Removes the excess just before the cursor. Example: 503 characters with the
                    // cursor at 100 gives excess 3, from 97, deletes 97..100 and puts the cursor
                    // at 97. With the cursor at 2, from is clamped to 0 and the first 3 characters
                    // go.
                    int excess = s.length() - 500;
                    int from = Math.max(0, editStart - excess);
                    s.delete(from, from + excess);
                    // setText re-enters this watcher; the text is then within 500, so the second
                    // pass only refreshes the counter and mContent.
                    edt_mome.setText(s);
                    edt_mome.setSelection(from);
                }
            }
        });


        // Starts the chain: the reply comes to mHandler as what 1, whose success handling requests
        // the reviewer list as what 2.
        app.getString(String.format(Global.mapUrl.get("getDetails"), Id, mToken), mHandler, 1);
        //获取任务进度详情

    }


    /**
     * Created with the no-argument constructor during activity construction, so it runs on the UI
     * thread and replies can touch views directly. Every message first closes any showing progress
     * dialog.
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
                        // A parse failure or a null data object falls to the outer catch, which
                        // logs and shows a load-failure toast.
                        InProDepJsonBean wni = new Gson().fromJson((String) msg.obj, InProDepJsonBean.class);
                        if ("0".equals("" + wni.getCode())) {
                            try {
                                // These fields are sent back unchanged in the report, except the
                                // two attachment fields, which uploads extend.
                                mId = wni.getData().getId();
                                mCode = wni.getData().getCode();
                                mSubject = wni.getData().getSubject();
                                mAttachments = wni.getData().getAttachments();
                                mAttachmentsName = wni.getData().getAttachmentsName();
                                mContent = wni.getData().getContent();
                                mTags = wni.getData().getTags();
                                mTagsName = wni.getData().getTagsName();
                                mCreateUser = wni.getData().getCreateUser();

                                if ("305".equals(mTags)) {
                                    processCode = "10006";
                                } else {
                                    processCode = "10003";
                                }

                                // The reviewer query goes out before the views are filled, so a
                                // later display error does not stop the reviewer list from
                                // loading.
                                if (type == 1) {
                                    app.getString(String.format(Global.mapUrl.get("getUserlist"), processCode, "", mUserId,aa, mToken), mHandler, 2);
                                } else {
                                    app.getString(String.format(Global.mapUrl.get("getUserlist"), processCode, affairId, mUserId,aa, mToken), mHandler, 2);
                                }

                                TvLevel.setText(wni.getData().getImportantLevel());
                                TvSubjece.setText(wni.getData().getSubject());
                                TvCode.setText(wni.getData().getCode());
                                TvManegerName.setText(wni.getData().getManagersName());
                                // substring(0, 11) keeps the first 11 characters of each planned
                                // time. A shorter or null value throws into the inner catch, which
                                // only logs, leaving the later views unfilled.
                                TvStarttime.setText(wni.getData().getPlannedStartTime().substring(0, 11));
                                TvEndtime.setText(" 至  " + wni.getData().getPlannedEndTime().substring(0, 11));

                                TvMemoFor.setText(wni.getData().getMemo() + "");
                                TvMemo.setText(wni.getData().getTagRearmk() + "");

                                // Cycle "2" gives a monthly sentence, anything else a weekly one;
                                // the return only ends handleMessage early. A null cycle throws
                                // into the inner catch.
                                if(wni.getData().getUpdateCycle().equals("2")){
                                    TvRepottime.setText("每月"+wni.getData().getUpdateCycleData()+"   "+wni.getData().getUpdateCycleTime()+"  前更新");
                                    return;
                                }
                                TvRepottime.setText("每周"+wni.getData().getUpdateCycleData()+"   "+wni.getData().getUpdateCycleTime()+"  前更新");

                            } catch (Exception e) {
                                Log.e("Z", "加载异常：" + msg.obj);
                            }
                        } else {
                            Toast.makeText(TaskInProgressDetailsActivity.this, wni.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("Z", "加载异常：" + msg.obj);
                        Toast.makeText(TaskInProgressDetailsActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                    } finally {

                    }
                    break;
                case 2:
                    try {
                        try {
                            // Reviewer list reply. A non-zero code toasts the server message; a
                            // parse error toasts that the reviewer list failed to load.
                            GetConfigReq wni = new Gson().fromJson((String) msg.obj, GetConfigReq.class);
                            if ("0".equals("" + wni.getCode())) {
                                try {
                                    datasBeanList = wni.getData().getList();

                                } catch (Exception e) {
                                    Log.e("Z", "登录失败：" + msg.obj);
                                }
                            } else {
                                Toast.makeText(TaskInProgressDetailsActivity.this, wni.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.e("Z", "加载异常：" + msg.obj);
                            Toast.makeText(TaskInProgressDetailsActivity.this, "审核人列表加载失败", Toast.LENGTH_SHORT).show();
                        }
                    } finally {
                    }
                    break;

                // Reply to the report submission. For type 0 nothing happens here; closing waits
                // on LoginByPost2.
                case 21:
                    //自己发起的任务
                    if (type == 1) {
                        if (app.mDialog != null && app.mDialog.isShowing()) {
                            app.mDialog.cancel();
                        }
                        finish();

                    }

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
            case R.id.tv_fujian:
                pickFile();
                break;
            case R.id.pass:
                // Submission needs non-empty feedback text and a loaded reviewer list; otherwise
                // only a toast is shown.
                int num = edt_mome.getText().length();
                if (num == 0) {
                    showToas("进度内容不能为空");
                    return;
                }
                if (datasBeanList == null || datasBeanList.isEmpty()) {
                    showToas("审核人列表为空，请稍后重试");
                    return;
                }
                setAddressSelectorPopup(v);
                break;
        }
    }

    /**
     * 调用审核人选择弹窗
     *
     * @param v
     */
    private void setAddressSelectorPopup(View v) {
        // Popup height is 30 percent of the screen height, rounded. For example, 1920 pixels gives
        // 576.
        int screenHeigh = getResources().getDisplayMetrics().heightPixels;//获取屏幕高度
        CommonPopWindow.newBuilder()
                .setView(R.layout.pop_picker_selector_bottom)
                .setAnimationStyle(R.style.AnimUp)
                .setBackgroundDrawable(new BitmapDrawable())
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(screenHeigh * 0.3f))
                .setViewOnClickListener(this)
                .setBackgroundDarkEnable(true)
                .setBackgroundAlpha( 0.7f)
                .setBackgroundDrawable( new ColorDrawable(999999) )
                .build(this)
                .showAsBottom(v);
    }

    /**
     * 填充底部弹窗中的审核人列表，确认后提交进度汇报
     *
     * @param mPopupWindow
     * @param view
     * @param mLayoutResId
     */
    @Override
    public void getChildView(PopupWindow mPopupWindow, View view, int mLayoutResId) {
        // Called by CommonPopWindow when it inflates the layout. It fills the picker and wires the
        // confirm button that submits the report.
        switch (mLayoutResId) {
            case R.layout.pop_picker_selector_bottom:
                TextView imageBtn = (TextView) view.findViewById(R.id.img_guanbi);
                PickerScrollView addressSelector = (PickerScrollView) view.findViewById(R.id.address);

                addressSelector.setData(datasBeanList);
                // Index 0 exists here because onClick opens the popup only when the list is
                // non-empty. The first reviewer is preselected so confirming without scrolling
                // still sends a reviewer.
                categoryName = datasBeanList.get(0).getREALNAME();
                mAuditUser = datasBeanList.get(0).getID();
                addressSelector.setSelected(0);//默认选中第一项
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
                        // Shows a blocking progress dialog and closes the popup. The dialog is
                        // closed later by message 21 for type 1, or by LoginByPost2 for type 0.
                        app.showProgress(TaskInProgressDetailsActivity.this, "数据加载中..", false);
                        mPopupWindow.dismiss();


                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The map is built on the worker thread, so it carries the current
                                // reviewer, rate, content and attachment values at confirm time.
                                // The time fields are sent empty, and the reply reaches mHandler
                                // as what 21.
                                app.NetRequest2(Global.mapUrl.get("tests"),
                                        21,
                                        mHandler,
                                        new HashMap<String, Object>() {{
                                            put("id", mId);
                                            put("code", mCode);
                                            put("updateUser", mUserId);
                                            put("updateTime", "");

                                            put("finishRate", mFinishRate);
                                            put("createTime", "");
                                            put("auditUser", mAuditUser);

                                            put("processCode", processCode);
                                            put("senderId", mUserId);

                                            put("subject", mSubject);
                                            put("attachments", mAttachments);
                                            put("attachmentsName", mAttachmentsName);
                                            put("content", mContent);

                                            put("tags", mTags);
                                            put("tagsName", mTagsName);

                                            put("token", mToken);

                                        }});
                            }
                        }).start();
                        // For type 0 the update-finish request starts about one second later on
                        // its own thread. Nothing waits for the submit reply, so the two requests
                        // may complete in either order.
                        if (type == 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                        LoginByPost2();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();

                        }


                    }
                });
                break;
        }
    }

    /**
     * Opens the system chooser for any openable file; the pick returns to onActivityResult.
     */
    public void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_CODE);
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w(TAG, "返回的数据：" + data);
        // Only an OK result is handled; a cancelled pick changes nothing.
        if (resultCode == RESULT_OK) {
            //通过onActivityResult()方法监听请求结果并加载文件
            Uri uri = data.getData();
            // A file: URI already carries a filesystem path, so it is used directly.
            if ("file".equalsIgnoreCase(uri.getScheme())) { //使用第三方应用打开
                path = uri.getPath();
                file = new File(path);
                uploadfile = file.getName();
                Log.w(TAG, "getName===" + uploadfile);
                Toast.makeText(this, path + "11111", Toast.LENGTH_SHORT).show();
                uploadFile(file);
                return;
            }
            // Above KitKat the path is resolved through FileUtils.getPath. A null result stops
            // with a toast before any upload.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                path = FileUtils.getPath(this, uri);
                if (path == null) {
                    Toast.makeText(this, "无法获取文件路径", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.w(TAG, path);
                file = new File(path);
                uploadfile = file.getName();
                Log.w(TAG, "getName===" + uploadfile);
                Toast.makeText(this, path, Toast.LENGTH_SHORT).show();

                uploadFile(file);

            } else { //4.4及以下系统调用方法
                // KitKat and below resolve the path through FileUtils.getRealPathFromURI; unlike
                // the branch above, this path is not checked for null.
                path = FileUtils.getRealPathFromURI(this, uri);
                Log.w(TAG, path);
                file = new File(path);
                uploadfile = file.getName();
                uploadFile(file);

            }
        }
    }

    /**
     * Shows a progress dialog and posts the file as multipart form data together with middlePath
     * and token. The callback runs on an OkHttp thread, not the UI thread.
     */
    public  void uploadFile(File file) {
        app.showProgress(this, "数据加载中..", false);
        OkHttpClient client = new OkHttpClient();
        MediaType MEDIA_TYPE_MARKDOWN
                = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBodyBin = RequestBody.create(MEDIA_TYPE_MARKDOWN, file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("middlePath", "duban")
                .addFormDataPart("token", mToken)
                .addFormDataPart("file",
                        file.getName(),
                        RequestBody.create(MEDIA_TYPE_MARKDOWN, file))
                .build();

        Request request = new Request.Builder()
                .url(Global.RWIP + "/api/local/ajxUploadFile")
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    Gson gson = new Gson();
                    // A reply whose data is null throws out of onResponse, leaving the attachment
                    // fields unchanged.
                    FujianJsonBean contentJsonBean = gson.fromJson(response.body().string(), FujianJsonBean.class);
                    List<FujianBean> problemItem = new ArrayList<>();
                    FujianBean problemItemBean = new FujianBean();
                    problemItemBean.setName(contentJsonBean.getData().getFilename());
                    problemItemBean.setUrl(contentJsonBean.getData().getPath());
                    problemItem.add(problemItemBean);


                    // Both fields grow as comma-joined lists in the same order. For example,
                    // "a.doc" plus a new "b.pdf" becomes "a.doc,b.pdf", and the stored paths line
                    // up with the names.
                    if (mAttachmentsName == null || mAttachmentsName.length() == 0) {
                        mAttachmentsName = contentJsonBean.getData().getFilename();
                    } else {
                        mAttachmentsName = mAttachmentsName + "," + contentJsonBean.getData().getFilename();

                    }

                    if (mAttachments == null || mAttachments.length() == 0) {
                        mAttachments = contentJsonBean.getData().getPath();
                    } else {
                        mAttachments = mAttachments + "," + contentJsonBean.getData().getPath();
                    }


                    // The adapter drives a view, so the new row is added on the UI thread.
                    TaskInProgressDetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //加载主要数据
                            mFujianAdapter.addAll(problemItem);
                        }
                    });

                } else {
                    // A non-success status closes the response and the dialog, then toasts an
                    // upload failure; the attachment fields keep their old values.
                    Log.i("UploadTask", "onResponse222: " + response.message());
                    response.close();
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    showToas("上传失败");
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("UploadTask", "onFailure: " + e.getMessage());
                if (app.mDialog != null && app.mDialog.isShowing()) {
                    app.mDialog.cancel();
                }
                showToas("上传失败");
            }
        });
    }
    /**
     * Blocking form POST of the same report fields that NetRequest2 sends, so it must run off the
     * UI thread. A 200 reply is read in full and, for type 1, closes the dialog and the screen.
     * Any other status toasts the code, and exceptions are only printed.
     */
    public void LoginByPost() {

        try {
            String path = Global.RWIP + "/api/yrtaskfeedback/save?";
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Text values go through encodeParam; the id, rate and reviewer numbers are appended
            // as they are. updateTime and createTime are sent empty.
            String data = "id=" + mId + "&code=" + encodeParam(mCode) + "&updateUser=" + encodeParam(mUserId) + "&updateTime=&"
                    + "finishRate=" + mFinishRate + "&createTime=&auditUser=" + mAuditUser + "&processCode=" + encodeParam(processCode)
                    + "&senderId=" + encodeParam(mUserId) + "&subject=" + encodeParam(mSubject)
                    + "&attachments=" + encodeParam(mAttachments) + "&attachmentsName=" + encodeParam(mAttachmentsName)+ "&content="
                    + encodeParam(mContent)
                    + "&tags="+ encodeParam(mTags)
                    + "&tagsName="+ encodeParam(mTagsName)
                    + "&token=" + encodeParam(mToken);

            // Connect and read each give up after 5 seconds; a timeout lands in the catch and is
            // only printed.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);//使用 URL 连接进行输出
            conn.getOutputStream().write(data.getBytes());// 输出缓冲区的内容到对象
            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                String json = new String(bos.toByteArray());
                is.close();
                if (type == 1) {
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    finish();
                }

            } else {
                showToas("请求失败，失败原因: " + code);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Marks the affair finished by posting affairId with the token, and is called from the delayed
     * worker thread after submission. On 200 it toasts success, closes the dialog and finishes the
     * screen; other statuses toast the code. Streams are closed and the connection is disconnected
     * in finally blocks, whether or not an error occurs.
     */
    public void LoginByPost2() {

        HttpURLConnection conn = null;
        try {
            String path = Global.RWIP + "/api/affair/updateFinish";
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String data = "id=" + affairId + "&token=" + encodeParam(mToken);

            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);//使用 URL 连接进行输出
            OutputStream os = conn.getOutputStream();
            try {
                os.write(data.getBytes());// 输出缓冲区的内容到对象
            } finally {
                os.close();
            }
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
                    String json = new String(bos.toByteArray());
                    showToas("请求成功");
                } finally {
                    is.close();
                }


                if (app.mDialog != null && app.mDialog.isShowing()) {
                    app.mDialog.cancel();
                }
                finish();

            } else {
                showToas("请求失败，失败原因: " + code);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    //表单参数编码
    private static String encodeParam(Object value) throws UnsupportedEncodingException {
        // String.valueOf turns null into the text "null" before encoding. The value is then
        // form-encoded as UTF-8, so "a b&c" becomes "a+b%26c".
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    //更新UI
    public void showToas(final String img) {
        // Wraps the toast in a Runnable posted to FNApplication.handler. The OkHttp callbacks and
        // both HTTP methods call this from worker threads.
        FNApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TaskInProgressDetailsActivity.this, img, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
