/*
 * Shows the detail page for one project-progress item. onCreate reads the token, id and completion
 * percentage from the launching intent, sets up three RecyclerView adapters (replies, feedback
 * entries and attachments), then requests the details URL through app.getString, which hands the
 * response text to mHandler with what = 1. The handler parses that JSON with Gson into
 * InProDepJsonBean and fills the three adapters and the header text views. Attachment names and
 * URLs arrive as two parallel comma-separated strings, and the top-level URLs are kept in result2
 * so a row position can be mapped back to its URL. Tapping an attachment calls pdf, which
 * downloads the file through Dd and opens it.
 */
package app.task;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.task.bean.FJItemBean;
import app.task.bean.FujianBean;
import app.task.bean.InProDepJsonBean;
import app.task.bean.TaskFeedbackBean;
import app.task.bean.TaskReplyBean;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.fn.BarterActivity;
import com.fn.IRequestCallback;
import com.fn.YDialog;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import tools.StringUtil;

import web.Browser.Dd;

/**
 * 项目进度反馈界面
 */
public class TestActivity extends BarterActivity implements View.OnClickListener {
    /**
     * Record id from the intent's "id" extra, 0 when the extra is absent; it is formatted into the
     * details URL together with mToken.
     */
    private int Id;
    private String mToken;
    private TextView TvLevel, TvSubjece, TvCode, TvManegerName, TvStarttime, TvEndtime, TvRepottime, TvMemo, TvSuper;
    EditText edit;
    private EditText edt_mome;
    private TextView tv_pro, tv_no;
    TextView tvNum;
    private SeekBar ratioSeekBar;
    /**
     * Completion percentage as text from the "Finish" extra; onCreate shows it and parses it into
     * the seek bar position.
     */
    private String Finish;
    private CommonRecyclerAdapter<FujianBean> mFuJianAdapter;
    private CommonRecyclerAdapter<TaskFeedbackBean> mFeedBackAdapter;
    private CommonRecyclerAdapter<TaskReplyBean> mCounselorOrderAdapter;
    RecyclerView popOrderRe, feedbackOrderRe, fujianRe;
    public List<TaskReplyBean> data2 = new ArrayList<>();

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the activity, the main thread, and handleMessage may touch views directly.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The shared progress dialog is dismissed for every message, before the switch looks
            // at what.
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            switch (msg.what) {
                case 1:
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        Gson gson = new Gson();
                        InProDepJsonBean wni = gson.fromJson((String) msg.obj, InProDepJsonBean.class);
                        // The code is turned into a string with "" + so the comparison works
                        // whatever type getCode returns; only "0" fills the screen, and any other
                        // code leaves it unchanged.
                        if (("0").equals("" + wni.getCode())) {
                            try {
                                // Only createTime, realName and content are copied from each reply
                                // into fresh beans for the adapter.
                                List<TaskReplyBean> problemItem = new ArrayList<>();
                                for (int i = 0; i < wni.getData().getTaskReplyBO().size(); i++) {
                                    TaskReplyBean ProblemItemBean = new TaskReplyBean();
                                    ProblemItemBean.setCreateTime(wni.getData().getTaskReplyBO().get(i).getCreateTime());
                                    ProblemItemBean.setRealName(wni.getData().getTaskReplyBO().get(i).getRealName());
                                    ProblemItemBean.setContent(wni.getData().getTaskReplyBO().get(i).getContent());
                                    problemItem.add(ProblemItemBean);
                                }
                                // addAll is called without clearing the adapter first, so these
                                // rows are added to whatever it already holds.
                                mCounselorOrderAdapter.addAll(problemItem);
                                List<TaskFeedbackBean> feedbackItem = new ArrayList<>();
                                // Feedback beans also keep their attachment strings and reply
                                // list, which the feedback row binder splits and reads.
                                for (int i = 0; i < wni.getData().getTaskFeedbackBO().size(); i++) {
                                    TaskFeedbackBean feedbackItemBean = new TaskFeedbackBean();
                                    feedbackItemBean.setAttachments(wni.getData().getTaskFeedbackBO().get(i).getAttachments());
                                    feedbackItemBean.setAttachmentsName(wni.getData().getTaskFeedbackBO().get(i).getAttachmentsName());
                                    feedbackItemBean.setCreateTime(wni.getData().getTaskFeedbackBO().get(i).getCreateTime());
                                    feedbackItemBean.setRealName(wni.getData().getTaskFeedbackBO().get(i).getRealName());
                                    feedbackItemBean.setContent(wni.getData().getTaskFeedbackBO().get(i).getContent());
                                    feedbackItemBean.setTaskReply(wni.getData().getTaskFeedbackBO().get(i).getTaskReply());
                                    feedbackItem.add(feedbackItemBean);
                                }
                                mFeedBackAdapter.addAll(feedbackItem);
                                // StringTokenizer skips empty tokens, and a null string is
                                // replaced by "", which yields zero tokens; for example
                                // "a.pdf,,b.doc" gives two names.
                                StringTokenizer tokener = new StringTokenizer(wni.getData().getAttachmentsName() == null ? "" : wni.getData().getAttachmentsName(), ",");
                                String[] result = new String[tokener.countTokens()];
                                int i = 0;
                                while (tokener.hasMoreElements()) {
                                    result[i++] = tokener.nextToken();
                                }
                                StringTokenizer tokener2 = new StringTokenizer(wni.getData().getAttachments() == null ? "" : wni.getData().getAttachments(), ",");
                                // Stored in a field rather than a local, because mFuJianAdapter's
                                // click listener reads it by position later.
                                result2 = new String[tokener2.countTokens()];
                                int b = 0;
                                while (tokener2.hasMoreElements()) {
                                    result2[b++] = tokener2.nextToken();
                                }
                                List<FujianBean> fujianItem = new ArrayList<>();
                                // Names and URLs are paired by index: names "a.pdf,b.doc" with
                                // URLs "u1,u2" give rows (a.pdf, u1) and (b.doc, u2).
                                for (int c = 0; c < result.length; c++) {
                                    FujianBean fujianItemBean = new FujianBean();
                                    fujianItemBean.setUrl("" + result2[c]);
                                    fujianItemBean.setName("" + result[c]);
                                    fujianItem.add(fujianItemBean);
                                }
                                mFuJianAdapter.addAll(fujianItem);
                                TvLevel.setText(wni.getData().getImportantLevel());
                                TvSubjece.setText(wni.getData().getSubject());
                                TvCode.setText(wni.getData().getCode());
                                TvManegerName.setText(wni.getData().getManagersName());
                                // substring(0, 11) keeps the first 11 characters, which for a
                                // "yyyy-MM-dd HH:mm:ss" value is the date plus the following
                                // space.
                                TvStarttime.setText(wni.getData().getPlannedStartTime().substring(0, 11));
                                TvEndtime.setText(" 至  " + wni.getData().getPlannedEndTime().substring(0, 11));
                                TvMemo.setText("" + wni.getData().getMemo());
                            } catch (Exception e) {
                                // Any exception while filling is logged with the raw response
                                // under tag "Z"; views and adapters already filled keep their
                                // content.
                                Log.e("Z", "加载异常：" + msg.obj);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up below, or findViewById returns null and the
        // following calls fail.
        setContentView(R.layout.task_past_pro_details);
        TextView tvTitle2 = (TextView) findViewById(R.id.medi);
        tvTitle2.setText("项目进度详情");
        mToken = getIntent().getStringExtra("token");
        Id = getIntent().getIntExtra("id", 0);
        Finish = getIntent().getStringExtra("Finish");
        final Button left = (Button) findViewById(R.id.left);
        ratioSeekBar = (SeekBar) findViewById(R.id.ratioSeekBar);
        tv_pro = (TextView) findViewById(R.id.tv_pro);

        TvLevel = (TextView) findViewById(R.id.tv_level);
        TvSubjece = (TextView) findViewById(R.id.audit_subject);
        TvCode = (TextView) findViewById(R.id.audit_code);
        TvManegerName = (TextView) findViewById(R.id.audit_managers);
        TvStarttime = (TextView) findViewById(R.id.start_time);
        TvEndtime = (TextView) findViewById(R.id.end_time);
        TvRepottime = (TextView) findViewById(R.id.reportTime);
        TvMemo = (TextView) findViewById(R.id.memo);


        // A missing or empty extra shows 0%. Otherwise Finish must be a plain integer string: "45"
        // shows 已完成：45% and moves the bar to 45.
        if ((Finish == null)||(Finish.equals(""))){
            tv_pro.setText("已完成："+"0" +" %");
            ratioSeekBar.setProgress(0);
        }else {
            tv_pro.setText("已完成："+Finish+"%");
            ratioSeekBar.setProgress(Integer.parseInt(Finish));
        }

        // setCompoundDrawables uses the drawable's bounds as given, so setBounds must run first;
        // here they are 48 by 20 dp, converted to pixels by app.dip2px.
        Drawable img = getResources().getDrawable(
                R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);

        popOrderRe = (RecyclerView) findViewById(R.id.pro_item_ls);
        popOrderRe.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Reply rows show time, name and content straight from each bean.
        mCounselorOrderAdapter = new CommonRecyclerAdapter<TaskReplyBean>(this, R.layout.task_reply_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, TaskReplyBean item, int position) {
                helper.setText(R.id.tv_time, item.getCreateTime());
                helper.setText(R.id.tv_name, item.getRealName());
                helper.setText(R.id.tv_content, item.getContent());
            }
        };
        // Tapping a reply row does nothing.
        mCounselorOrderAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
            }
        });
        popOrderRe.setAdapter(mCounselorOrderAdapter);
        feedbackOrderRe = (RecyclerView) findViewById(R.id.listView_history);
        feedbackOrderRe.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Each feedback row also builds its own nested attachment list from the entry's two
        // comma-separated strings.
        mFeedBackAdapter = new CommonRecyclerAdapter<TaskFeedbackBean>(this, R.layout.task_feedback_test_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, TaskFeedbackBean item, int position) {
                // The nested list is built only when attachment names are present; the URL string
                // may be null and then counts as empty.
                if (item.getAttachmentsName() != null) {
                    StringTokenizer tokener = new StringTokenizer(item.getAttachmentsName(), ",");
                    String[] result = new String[tokener.countTokens()];
                    int i = 0;
                    while (tokener.hasMoreElements()) {
                        result[i++] = tokener.nextToken();
                    }
                    StringTokenizer tokener2 = new StringTokenizer(item.getAttachments() == null ? "" : item.getAttachments(), ",");
                    String[] result3 = new String[tokener2.countTokens()];
                    int b = 0;
                    while (tokener2.hasMoreElements()) {
                        result3[b++] = tokener2.nextToken();
                    }
                    List<FJItemBean> detailList = new ArrayList<FJItemBean>();
                    // The loop stops at the shorter array, so unmatched entries are dropped: three
                    // names with two URLs give two rows.
                    for (int c = 0; c < result.length && c < result3.length; c++) {
                        FJItemBean FJItemBean = new FJItemBean();
                        FJItemBean.setName("" + result[c]);
                        FJItemBean.setUrl("" + result3[c]);
                        detailList.add(FJItemBean);
                    }
                    // Copied into a final local so the click lambda can capture it; a click opens
                    // the URL at the same position as the tapped name.
                    final String[] finalResult = result3;
                    RecyclerView font_ls = (RecyclerView) helper.getView(R.id.progress_fj);
                    font_ls.setLayoutManager(new LinearLayoutManager(TestActivity.this, LinearLayoutManager.VERTICAL, false));
                    // A new nested adapter is created on every bind of the feedback row.
                    CommonRecyclerAdapter<FJItemBean> ls_adapter = new CommonRecyclerAdapter<FJItemBean>(TestActivity.this, R.layout.fujian_item2) {
                        @Override
                        public void onUpdate(BaseAdapterHelper helper, FJItemBean item, int position) {
                            helper.setText(R.id.tv_fujian, item.getName());
                            helper.setOnClickListener(R.id.tv_fujian, view1 -> {
                                pdf(finalResult[position]);
                            });
                        }
                    };
                    ls_adapter.addAll(detailList);
                    font_ls.setAdapter(ls_adapter);
                }

                helper.setText(R.id.tv_hb_time, "" + item.getContent());
                helper.setText(R.id.tv_hb_name, item.getRealName());
                // Only the first reply of an entry is shown; getTaskReply must be non-null for the
                // size check.
                if (item.getTaskReply().size() != 0) {
                    helper.setText(R.id.tv_time, item.getTaskReply().get(0).getCreateTime());
                    helper.setText(R.id.tv_name, item.getTaskReply().get(0).getRealName());
                    helper.setText(R.id.tv_content, "" + item.getTaskReply().get(0).getContent());
                }
            }
        };
        mFeedBackAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
            }
        });
        feedbackOrderRe.setAdapter(mFeedBackAdapter);


        fujianRe = (RecyclerView) findViewById(R.id.list_fujian);
        fujianRe.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Top-level attachment rows show only the name; the URL stays in result2.
        mFuJianAdapter = new CommonRecyclerAdapter<FujianBean>(this, R.layout.fujian_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, FujianBean item, int position) {
                helper.setText(R.id.tv_fujian, item.getName());
            }
        };
        mFuJianAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // Position indexes into result2, which the handler fills from the same response as
                // this adapter's rows.
                pdf(result2[position]);
            }
        });
        fujianRe.setAdapter(mFuJianAdapter);


        // The "getDetails" template receives Id and then mToken, so its placeholders must be in
        // that order.
        String url = String.format(Global.mapUrl.get("getDetails"), Id, mToken);
        // The request returns at once; the response arrives later in mHandler with what = 1.
        app.getString(url, mHandler, 1);
    }

    @Override
    public void onClick(View v) {
        // Only the back button id is handled; it closes the activity.
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
        }
    }

    /**
     * Downloads the file at murl into local storage behind a blocking dialog, then opens it or
     * shows a toast, depending on the result code the callback receives.
     */
    private void pdf(String murl) {
        YDialog dialog = new YDialog(this);
        dialog.setCancel(false, null);
        dialog.show();
        // The file name is the last path segment of the URL: ".../files/report.pdf" becomes
        // "report.pdf", so two URLs ending in the same name share one local file.
        String filename = murl.substring(murl.lastIndexOf("/") + 1);
        File fl = null;
        // When the external storage directory exists, the file goes to the app's external files
        // directory. Otherwise it goes to app-internal storage.
        boolean sdCardExist = Environment.getExternalStorageDirectory().exists();
        if (sdCardExist)
            fl = new File(getExternalFilesDir(null), filename);
        else {
            fl = new File(getFilesDir(), filename);
        }
        // Dd receives the dialog, the target file, the URL and a callback; the callback's type
        // value picks the outcome below.
        new Dd().doulod(dialog, TestActivity.this, fl, murl,
                new IRequestCallback() {
                    @Override
                    public void success(Object str, int type) {
                        // The download dialog is dismissed for every outcome before the type is
                        // checked.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                        }
                        switch (type) {
                            case 200:
                                // setReadable(true, false) makes the file readable by everyone, so
                                // another app can read it when opened; the file is opened only if
                                // this call succeeds.
                                if (((File) str).setReadable(true, false)) {
                                    isNoBackground = false;
                                    if (app.mDialog != null && app.mDialog.isShowing()) {
                                        app.mDialog.cancel();
                                    }
                                    StringUtil.OpenFile((File) str, TestActivity.this);
                                }
                                break;
                            case 77:
                                // The toast is posted through runOnUiThread so it shows whichever
                                // thread the callback runs on.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(TestActivity.this, "文件正在下载中", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });
                                break;
                            // Type 404 shows a download-failed toast; the file is not opened.
                            case 404:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(TestActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                        }
                    }
                });
    }

    /**
     * Attachment URLs in the same order as mFuJianAdapter's rows; null until the handler parses a
     * successful response.
     */
    String[] result2;
}
