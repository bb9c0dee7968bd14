/*
 * Shows one task record's details for review and lets the user submit an approval update for it.
 * onCreate reads the ids and token from the Intent, binds the text views and asks app.getString to
 * fetch the task-info URL; the JSON reply comes back to mHandler as message 1, which parses it
 * into QianDepJsonBean, fills the views and keeps managers, mId and the attachment name and URL
 * lists. Tapping the pass button copies those fields and runs LoginByPost on a new thread, which
 * posts the update and closes the activity on HTTP 200. pdf downloads the first attachment into
 * app storage, but only if its resolved path stays inside that directory.
 */
package app.task;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.task.bean.QianDepJsonBean;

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
import java.net.HttpURLConnection;
import java.net.URL;

import tools.StringUtil;

import web.Browser.Dd;

public class TaskAuditActivity extends BarterActivity implements View.OnClickListener {
    /**
     * Token from the "token" Intent extra; it goes out both in the info URL and as the token
     * parameter of the update request.
     */
    private String tok;
    /**
     * Filled from the reply's managers field and sent as auditUser; it stays null until a
     * successful reply has been handled.
     */
    private String managers;
    /**
     * Attachment names and URLs, split from comma-joined reply fields and paired by index; pdf
     * reads only url[0], so these must be filled first.
     */
    private String[] name;
    private String[] url;


    /**
     * Intent extra "formId" (defaults to 1); it is the first value formatted into the task-info
     * URL.
     */
    private int formId;
    /**
     * Record id taken from the reply; it is sent as the id parameter.
     */
    private int mId;
    private TextView TvLevel;
    private TextView TvSubjece;
    private TextView TvCode;
    private TextView TvManegerName;
    private TextView TvStarttime;
    private TextView TvEndtime;
    private TextView TvRepottime;
    private TextView TvTagname;
    private TextView TvSuper;
    private TextView TvMemo;
    private TextView TvPar;
    /**
     * Intent extra "memberId" (defaults to 2); it is sent as userId.
     */
    private int member;
    /**
     * Intent extra "Id" (defaults to 0); it is sent as affairId.
     */
    private int Id;
    /**
     * Intent extra "code"; it is added to the query string but not to the form body.
     */
    private String mCode;
    /**
     * Closes the shared progress dialog on every message; only what == 1, the task-info reply, is
     * processed further.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if ( app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            switch (msg.what) {
                case 1:
                    if ( app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    try {
                        QianDepJsonBean wni=new Gson().fromJson((String) msg.obj,QianDepJsonBean.class);
                        // Comparing as text accepts the code whether it is numeric or a String;
                        // any code other than 0 leaves the views unchanged without a message.
                        if ("0".equals(wni.getCode()+"")){
                            try {
                                managers = wni.getData().getManagers();
                                mId = wni.getData().getId();
                                TvLevel.setText(wni.getData().getImportantLevel());
                                TvSubjece.setText(wni.getData().getSubject());
                                TvCode.setText(wni.getData().getCode());
                                TvManegerName.setText(wni.getData().getManagersName());
                                // Keeps the first eleven characters of the time text; a value
                                // shorter than that throws, and the inner catch leaves every later
                                // field unset.
                                TvStarttime.setText(wni.getData().getPlannedStartTime().substring(0,11));
                                TvEndtime.setText(" - "+wni.getData().getPlannedEndTime().substring(0,11));
                                TvRepottime.setText(wni.getData().getReportTime() );
                                TvTagname.setText(wni.getData().getTagsName());
                                TvSuper.setText(wni.getData().getSuperviceName());
                                TvMemo.setText(wni.getData().getMemo());
                                TvPar.setText(wni.getData().getParticipatorsName());
                                // A value with no comma yields a one-element array, so a single
                                // attachment still lands at index 0.
                                name = wni.getData().getAttachmentsName().split(",");
                                url = wni.getData().getAttachments().split(",");

                            } catch (Exception e) {
                                Log.e("Z", "加载异常："+msg.obj);}
                        }
                    } catch (Exception e){
                        Log.e("Z", "加载异常："+msg.obj);
                        showToas("加载失败");
                    }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below.
        setContentView(R.layout.task_audit_details);
        TextView mtitle = (TextView)findViewById(R.id.medi);
        mtitle.setText("签收");
        Id = getIntent().getIntExtra("Id", 0);
        formId = getIntent().getIntExtra("formId", 1);
        member = getIntent().getIntExtra("memberId",2);
        tok = getIntent().getStringExtra("token");
        mCode = getIntent().getStringExtra("code");

        TvLevel = (TextView) findViewById(R.id.tv_level);
        TvSubjece =(TextView) findViewById(R.id.audit_subject);
        TvCode = (TextView) findViewById(R.id.audit_code);
        TvManegerName =(TextView) findViewById(R.id.audit_managers);
        TvStarttime = (TextView) findViewById(R.id.start_time);
        TvEndtime = (TextView) findViewById(R.id.end_time);
        TvRepottime = (TextView) findViewById(R.id.reportTime);
        TvTagname = (TextView) findViewById(R.id.tagsName);
        TvSuper = (TextView) findViewById(R.id.supervice);
        TvMemo = (TextView) findViewById(R.id.memo);
        TvPar = (TextView) findViewById(R.id.participators);

        //控件

        Button mLeft = (Button) findViewById(R.id.left);
        Button mRight = (Button) findViewById(R.id.pass);
        Button right = (Button)findViewById(R.id.back);

        //控件监听

        mRight.setOnClickListener(this);
        right.setOnClickListener(this);

        // 使用selector方法设置图片
        Drawable drawableRight = getResources().getDrawable(R.drawable.selector_back);
        drawableRight.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        mLeft.setCompoundDrawables(drawableRight, null, null, null);
        // The reply handler writes into the views, so this request has to come after they are
        // bound; formId and tok fill the URL template from Global.mapUrl.
        app.getString(String.format(Global.mapUrl.get("getYrtaskInfo"),formId,tok),this.mHandler, 1);
    }

    /**
     * 显示消息
     * @param text
     */
    public void showToas(final String text) {
        // Posting to the application handler lets the background thread in LoginByPost show
        // toasts.
        FNApplication.handler.post(new Runnable() {
            public void run() {
                Toast.makeText(TaskAuditActivity.this, text,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left:
                finish();
                break;
            case R.id.pass:
                // The values are copied into locals so the Runnable captures fixed values from the
                // moment of the click.
                int id = mId;
                int status = 8;
                String auditUser = managers;
                int affairId = Id;
                int userId = member;
                String token = mCode;
                // The request runs off the main thread, where Android forbids blocking network
                // calls.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LoginByPost(id, status, auditUser, affairId, userId);
                    }
                }).start();
                break;
        }

    }
    /**
     * The parameters go both into the query string and into the form body; the body leaves out
     * code.
     */
    public void LoginByPost(int id,int status,String auditUser,int affairId,int userId ) {
        try {
            String path = Global.RWIP3 + "/api/yrtaskinfo/updateBiangeng?"
                    +"id="+id
                    +"&status="+status
                    +"&auditUser="+auditUser
                    +"&affairId="+affairId
                    +"&userId="+userId
                    +"&code="+mCode
                    +"&token="+tok;


            URL url = new URL(path);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {


            conn.setRequestMethod("POST");

            conn.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            String data = "id="+id
                    +"&status="+status
                    +"&auditUser="+auditUser
                    +"&affairId="+affairId
                    +"&userId="+userId
                    +"&token="+tok;
            conn.setRequestProperty("Content-Length", "" + data.length());

            // Five-second connect and read limits; a timeout throws and is reported by the outer
            // catch.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            // Output must be enabled before getOutputStream can write a request body.
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            try {
                os.write(data.getBytes());
            } finally {
                os.close();
            }

            // This call sends the request and waits for the status line.
            int code = conn.getResponseCode();

            if (code == 200) {

                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                try {
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Copies the reply in 1024-byte chunks until read returns -1 at end of stream.
                    while ((len = is.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                } finally {
                    is.close();
                }
                String result = new String(bos.toByteArray());

                showToas("请求成功");

                is.close();

                // The raw server reply is shown after the success toast, and the activity then
                // closes.
                showToas(result);

                finish();


            } else {
                showToas("请求失败，失败原因: " + code);
            }
            } finally {
                // Disconnecting in finally frees the connection on both the success and the error
                // path.
                conn.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
            showToas("请求失败");
        }
    }






    /**
     * 下载文件
     */
    private void pdf(){
        // The progress dialog is shown before the path check and is closed on every exit path
        // below.
        final YDialog dialog = new YDialog(this);
        dialog.setCancel(false, null);
        dialog.show();
        // Takes the text after the last '/', e.g. ".../docs/report.pdf" gives "report.pdf"; with
        // no slash, lastIndexOf returns -1 and the whole string is used.
        String filename = url[0].substring(url[0].lastIndexOf("/") + 1);// 文件名称
        // Uses the app-specific external folder when the external storage root exists, otherwise
        // internal storage.
        File dir = Environment.getExternalStorageDirectory().exists() ? getExternalFilesDir(null) : getFilesDir();
        File fl = new File(dir, filename);
        // A name such as ".." resolves outside dir and is rejected before anything is downloaded.
        if (!isInsideDir(dir, fl)) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            Toast.makeText(TaskAuditActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Dd downloder = new Dd();
        downloder.doulod(dialog, TaskAuditActivity.this,fl, url[0], new IRequestCallback() {
            public void success(Object object, int code) {

                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                // The callback code picks the outcome: 404 and 77 show a toast on the UI thread,
                // and 200 opens the file.
                switch (code) {
                    case 404:
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(TaskAuditActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case 200:
                        // Makes the file readable by others (mode 644) before handing it to an
                        // external viewer; nothing opens if the command fails.
                        if (app.runCommand("chmod 644 "+ ((File) object).getAbsolutePath())) {
                            isNoBackground = false;
                            if ( app.mDialog != null && app.mDialog.isShowing()) {
                                app.mDialog.cancel();
                            }
                            StringUtil.OpenFile((File) object, TaskAuditActivity.this);
                        }
                        break;
                    case 77:
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(TaskAuditActivity.this, "文件正在下载中", Toast.LENGTH_SHORT).show();
                            }
                        });
                    // Case 77 falls through into default, which only breaks.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Compares canonical paths, so symbolic links and ".." are resolved first; the trailing
     * separator stops a sibling such as "files2" from matching "files"; an IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
