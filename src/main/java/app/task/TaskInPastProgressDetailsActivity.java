/*
 * Shows the progress details of one task. onCreate reads the token, task id and completion
 * percentage from the intent and sets up three lists: problem reports, feedback entries (each with
 * its own attachment and reply lists) and task attachments. It then requests the details URL
 * through app with mHandler and code 1. The handler parses the JSON with Gson, fills the three
 * adapters and the header text, and keeps the attachment URLs in result2 so that a click on a list
 * row can find its URL. pdf downloads a chosen URL into the app's storage and opens the file once
 * its permissions are set.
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
import app.task.bean.JDSHbean;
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

public class TaskInPastProgressDetailsActivity extends BarterActivity implements View.OnClickListener {
    private CommonRecyclerAdapter<TaskReplyBean> mCounselorOrderAdapter;
    private CommonRecyclerAdapter<TaskFeedbackBean> mFeedBackAdapter;
    private CommonRecyclerAdapter<FujianBean> mFuJianAdapter;//附件适配器
    private String mToken;
    RecyclerView popOrderRe;
    TextView tvNum;
    /**
     * Task id taken from the intent. It defaults to 0 and is formatted into the details URL.
     */
    private int Id;
    /**
     * Completion percentage as text. A null value is shown as 0 %.
     */
    private String Finish;
    private TextView tv_no, tv_pro;
    private SeekBar ratioSeekBar;

    RecyclerView feedbackOrderRe;
    public List<TaskReplyBean> data2 = new ArrayList<>();
    RecyclerView fujianRe;
    private TextView TvLevel;
    private TextView TvSubjece;
    private TextView TvCode;
    private TextView TvManegerName;
    private TextView TvStarttime;
    private TextView TvEndtime;
    private TextView TvRepottime;
    private TextView TvTagsName;
    private TextView TvMemo;
    private TextView TvMemoFor;
    private EditText edt_mome;
    EditText edit;
    /**
     * Attachment URLs split from the response, in the same order as the rows of mFuJianAdapter.
     * The field is null until a code-1 response fills it.
     */
    String[] result2;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_past_pro_details);
        TextView title = (TextView) findViewById(R.id.medi);
        title.setText("项目进度详情");
        mToken = getIntent().getStringExtra("token");//用户信息
        Id = getIntent().getIntExtra("id", 0);
        Finish = getIntent().getStringExtra("Finish");
        Button back = (Button) findViewById(R.id.left);
        ratioSeekBar = (SeekBar) findViewById(R.id.ratioSeekBar);
        tv_pro = (TextView) findViewById(R.id.tv_pro);

        TvLevel = (TextView) findViewById(R.id.tv_level);
        TvSubjece = (TextView) findViewById(R.id.audit_subject);
        TvCode = (TextView) findViewById(R.id.audit_code);
        TvManegerName = (TextView) findViewById(R.id.audit_managers);
        TvStarttime = (TextView) findViewById(R.id.start_time);
        TvEndtime = (TextView) findViewById(R.id.end_time);
        TvRepottime = (TextView) findViewById(R.id.reportTime);
        TvTagsName = (TextView) findViewById(R.id.tagsName);
        TvMemo = (TextView) findViewById(R.id.memo);
        TvMemoFor = (TextView) findViewById(R.id.memoFor);

        // With no extra, the text and the bar show 0. Otherwise both take the value: "45" shows
        // "已完成：45%" and sets progress to 45. parseInt needs a plain integer string.
        if (Finish == null){
            tv_pro.setText("已完成：0 %");
            ratioSeekBar.setProgress(0);
        }else {
            tv_pro.setText("已完成："+Finish+"%");
            ratioSeekBar.setProgress(Integer.parseInt(Finish));
        }

        /*设置按钮背景较大*/
        Drawable drawableLeft = getResources().getDrawable(R.drawable.selector_back);
        drawableLeft.setBounds(0, 0, app.dip2px(48f), app.dip2px(20f));
        back.setCompoundDrawables(drawableLeft, null, null, null);
//问题上报记录
        popOrderRe = (RecyclerView) findViewById(R.id.pro_item_ls);
        popOrderRe.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
       //列表
        mCounselorOrderAdapter = new CommonRecyclerAdapter<TaskReplyBean>(this, R.layout.task_reply_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, TaskReplyBean item, int position) {
                helper.setText(R.id.tv_time, (item.getCreateTime()));
                helper.setText(R.id.tv_name, (item.getRealName()));
                helper.setText(R.id.tv_content, item.getContent());

            }
        };
        mCounselorOrderAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {

            }
        });
        popOrderRe.setAdapter(mCounselorOrderAdapter);
//反馈记录
        feedbackOrderRe = (RecyclerView) findViewById(R.id.listView_history);
        feedbackOrderRe.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        //列表
        mFeedBackAdapter = new CommonRecyclerAdapter<TaskFeedbackBean>(this, R.layout.task_feedback_test_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, TaskFeedbackBean item, int position) {
                // Attachment rows are built only when names are present. Otherwise the adapter is
                // set to null, so a recycled row does not keep the attachments of the item it
                // showed before.
                if (item.getAttachmentsName() != null) {
                    // StringTokenizer skips empty pieces, so "a.pdf,,b.pdf" gives two names, not
                    // three.
                    StringTokenizer tokener = new StringTokenizer(item.getAttachmentsName(), ",");
                    String[] result = new String[tokener.countTokens()];
                    int i = 0;
                    while (tokener.hasMoreElements()) {
                        result[i++] = tokener.nextToken();
                    }
                    // URLs are split the same way, and the c-th name is paired with the c-th URL.
                    // Names "a,b" with URLs "u1,u2" give the rows (a,u1) and (b,u2).
                    StringTokenizer tokener2 = new StringTokenizer(item.getAttachments(), ",");
                    String[] result3 = new String[tokener2.countTokens()];
                    int b = 0;
                    while (tokener2.hasMoreElements()) {
                        result3[b++] = tokener2.nextToken();
                    }
                    List<FJItemBean> detailList = new ArrayList<>();
                    // The loop runs once per name and reads the URL at the same index.
                    for (int c = 0; c < result.length; c++) {
                        FJItemBean fjItemBean = new FJItemBean();
                        fjItemBean.setName("" + result[c]);
                        fjItemBean.setUrl("" + result3[c]);
                        detailList.add(fjItemBean);
                    }
                    RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.progress_fj);
                    recyclerView.setLayoutManager(new LinearLayoutManager(TaskInPastProgressDetailsActivity.this, LinearLayoutManager.VERTICAL, false));

                    CommonRecyclerAdapter<FJItemBean> adapter = new CommonRecyclerAdapter<FJItemBean>(TaskInPastProgressDetailsActivity.this, R.layout.fujian_item2) {
                        @Override
                        public void onUpdate(BaseAdapterHelper helper, FJItemBean item, final int position) {
                            helper.setText(R.id.tv_fujian, item.getName());
                            helper.setOnClickListener(R.id.tv_fujian, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The click opens the URL at this position in the result3
                                    // array captured for this feedback row.
                                    pdf(result3[position]);
                                }
                            });
                        }
                    };
                    adapter.addAll(detailList);
                    recyclerView.setAdapter(adapter);
                } else {
                    ((RecyclerView) helper.getView(R.id.progress_fj)).setAdapter(null);
                }

                // Lists the replies to this feedback entry, one reply_item row each.
                RecyclerView recyclerView2 = (RecyclerView) helper.getView(R.id.progress_spls);
                recyclerView2.setLayoutManager(new LinearLayoutManager(TaskInPastProgressDetailsActivity.this, LinearLayoutManager.VERTICAL, false));

                CommonRecyclerAdapter<JDSHbean.DataBean.TaskFeedbackBOBean.TaskReplyBean> adapter2 = new CommonRecyclerAdapter<JDSHbean.DataBean.TaskFeedbackBOBean.TaskReplyBean>(TaskInPastProgressDetailsActivity.this, R.layout.reply_item) {
                    @Override
                    public void onUpdate(BaseAdapterHelper helper, JDSHbean.DataBean.TaskFeedbackBOBean.TaskReplyBean item, final int position) {
                        helper.setText(R.id.tv_time, item.getCreateTime());
                        helper.setText(R.id.tv_name, item.getRealName());
                        helper.setText(R.id.tv_content, ""+item.getContent());

                    }
                };
                // Fills the nested list from the replies copied into the bean by the response
                // handler.
                adapter2.addAll(item.getTaskReply());
                recyclerView2.setAdapter(adapter2);
                // "" + value turns a null into the text "null" instead of passing null to setText.
                helper.setText(R.id.tv_hb_time2, ("" + item.getCreateTime()));
                helper.setText(R.id.tv_hb_time, ("" + item.getContent()));
                helper.setText(R.id.tv_hb_name, (item.getRealName()));

            }
        };
        mFeedBackAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
            }
        });
        feedbackOrderRe.setAdapter(mFeedBackAdapter);

//附件
        fujianRe = (RecyclerView) findViewById(R.id.list_fujian);
        fujianRe.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        //列表
        mFuJianAdapter = new CommonRecyclerAdapter<FujianBean>(this, R.layout.fujian_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, FujianBean item, int position) {
                helper.setText(R.id.tv_fujian, item.getName());
            }
        };
        // A click on row n opens result2[n]. Rows and result2 are both built from the same
        // response, so the indexes match.
        mFuJianAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                pdf(result2[position]);
            }
        });
        fujianRe.setAdapter(mFuJianAdapter);

//加载接口

        String murl = String.format(Global.mapUrl.get("getDetails"), Id, mToken);

        // Code 1 sends the response to the matching case in mHandler below.
        app.getString(murl, mHandler, 1);
    }

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (app.mDialog != null && app.mDialog.isShowing())
                app.mDialog.cancel();
            switch (msg.what) {

                case 1:
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        // A reply that is not JSON, or has no code, fails here and is caught by
                        // the outer catch, which shows "加载失败".
                        InProDepJsonBean wni = new Gson().fromJson((String) msg.obj, InProDepJsonBean.class);
                        // The code is compared as text, so a numeric 0 or a string "0" both count
                        // as success.
                        if ("0".equals("" + wni.getCode())) {
                            try {
                                List<TaskReplyBean> problemItem = new ArrayList<>();
                                // Copies each problem report into the bean type the list adapter
                                // uses.
                                for (int i = 0; i < wni.getData().getTaskReplyBO().size(); i++) {
                                    TaskReplyBean problemItemBean = new TaskReplyBean();
                                    problemItemBean.setCreateTime(wni.getData().getTaskReplyBO().get(i).getCreateTime());
                                    problemItemBean.setRealName(wni.getData().getTaskReplyBO().get(i).getRealName());
                                    problemItemBean.setContent(wni.getData().getTaskReplyBO().get(i).getContent());
                                    problemItem.add(problemItemBean);
                                }
                                mCounselorOrderAdapter.addAll(problemItem);

                                List<TaskFeedbackBean> feedbackItem = new ArrayList<>();
                                // Copies each feedback entry, including its nested reply list,
                                // which onUpdate binds inside the row.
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
                                // The attachment names and URLs below are split the same way as in
                                // the feedback rows.
                                mFeedBackAdapter.addAll(feedbackItem);
//附件
                                StringTokenizer tokener = new StringTokenizer(wni.getData().getAttachmentsName() == null ? "" : wni.getData().getAttachmentsName(), ",");
                                String[] result = new String[tokener.countTokens()];
                                int i = 0;
                                while (tokener.hasMoreElements()) {
                                    result[i++] = tokener.nextToken();
                                }

                                StringTokenizer tokener2 = new StringTokenizer(wni.getData().getAttachments() == null ? "" : wni.getData().getAttachments(), ",");
                                 // Kept in a field, not a local, because the attachment click
                                 // listener reads it later.
                                 result2 = new String[tokener2.countTokens()];
                                int b = 0;
                                while (tokener2.hasMoreElements()) {
                                    result2[b++] = tokener2.nextToken();
                                }


                                List<FujianBean> fujianItem = new ArrayList<>();
                                // Loops once per name and takes the URL at the same index.
                                for (int c = 0; c < result.length; c++) {
                                    FujianBean fujianItemBean = new FujianBean();
                                    fujianItemBean.setUrl(""+result2[c]);
                                    fujianItemBean.setName("" + result[c]);
                                    fujianItem.add(fujianItemBean);
                                }
                                mFuJianAdapter.addAll(fujianItem);

                                TvLevel.setText(wni.getData().getImportantLevel());
                                TvSubjece.setText(wni.getData().getSubject());
                                TvCode.setText(wni.getData().getCode());
                                TvManegerName.setText(wni.getData().getManagersName());
                                // Keeps the first 11 characters of each planned time. A shorter
                                // value throws, and the inner catch then leaves the fields after
                                // it unset.
                                TvStarttime.setText((wni.getData().getPlannedStartTime().substring(0,11)));
                                TvEndtime.setText(" 至  "+(wni.getData().getPlannedEndTime().substring(0,11)));
                                // Cycle "2" uses the monthly wording and any other value the
                                // weekly wording. For example, data "5" and time "18:00" give
                                // "每月5日   18:00  前更新". A null cycle throws and is caught below.
                                if (wni.getData().getUpdateCycle().equals("2")){
                                    TvRepottime.setText("每月"+wni.getData().getUpdateCycleData()+"日   " +wni.getData().getUpdateCycleTime()+"  前更新");

                                }else {
                                    TvRepottime.setText("每周"+wni.getData().getUpdateCycleData()+"   " +wni.getData().getUpdateCycleTime()+"  前更新");
                                }
                                TvMemo.setText(""+wni.getData().getTagRearmk());
                                TvMemoFor.setText(wni.getData().getMemo());
                                TvTagsName.setText(""+(wni.getData().getTagsName()));



                            } catch (Exception e) {
                                // Logs the raw response. Fields and lists filled before the
                                // failure stay as they are.
                                Log.e("Z", "加载异常：" + msg.obj);

                            }

                        } else {
                           // A non-zero code shows the server's message instead of the details.
                           Toast.makeText(TaskInPastProgressDetailsActivity.this,wni.getMessage(),Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(TaskInPastProgressDetailsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    }

            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left://返回
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * 查看文件
     *
     *
     */
    private void pdf(String murl) {
        // The dialog cannot be cancelled and stays up until the download callback closes it.
        final YDialog dialog = new YDialog(this);
        dialog.setCancel(false, null);
        dialog.show();
        // The file name is the text after the last '/', so "a/b/report.pdf" gives "report.pdf". A
        // URL with no '/' is used whole.
        String filename = murl.substring(murl.lastIndexOf("/") + 1);
        // Saves to the app's external files directory when external storage is mounted, and to
        // internal storage otherwise.
        File fl = new File(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? getExternalFilesDir(null) : getFilesDir(), filename);
        new Dd().doulod(dialog, this, fl, murl, new IRequestCallback() {
            @Override
            public void success(Object str, int type) {
                if (dialog != null && dialog.isShowing())
                    dialog.cancel();
                // The callback type decides the outcome. Types 77 and 404 show a message, and 200
                // passes the downloaded File on to be opened.
                switch (type) {
                    case 77://文件下载中
                        // The toast is posted with runOnUiThread so it runs on the main thread
                        // whatever thread the callback arrives on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TaskInPastProgressDetailsActivity.this, "文件正在下载中", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case 200:
                        // The file is opened only if all three permission changes report success.
                        if (setOpenPermissions((File) str)) {
                            isNoBackground = false;
                            if (app.mDialog != null && app.mDialog.isShowing())
                                app.mDialog.cancel();
                            // Passes the downloaded file to StringUtil.OpenFile.
                            StringUtil.OpenFile((File) str, TaskInPastProgressDetailsActivity.this);
                        }
                        break;
                    case 404://文件下载失败
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TaskInPastProgressDetailsActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Makes the file readable by everyone, writable only by its owner and executable by no one. It
     * returns true only if all three calls succeed.
     */
    private static boolean setOpenPermissions(File file) {
        boolean readable = file.setReadable(true, false);
        boolean writable = file.setWritable(true, true);
        boolean executable = file.setExecutable(false, false);
        return readable && writable && executable;
    }


}
