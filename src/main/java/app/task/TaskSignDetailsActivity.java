/*
 * Shows one task that is waiting to be signed off, and lets the user sign it off or open its
 * attachments. onCreate reads the ids and token from the Intent, binds the views and asks
 * app.getString for the task JSON. mHandler parses the reply (what 1), fills the text fields and
 * builds the attachment list. Tapping an attachment passes the matching entry of result2 to pdf,
 * which checks that the target file stays inside the app's files folder before calling
 * Dd().doulod. The pass button runs LoginByPost on a new thread, and that request sends mId, which
 * only mHandler sets, so it needs the details to have loaded first.
 */
package app.task;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.backlog.BillBodyBean;
import app.backlog.BillInfoBean;
import app.backlog.BillLinkBean;
import app.backlog.Details;
import app.task.bean.FujianBean;
import app.task.bean.QianDepJsonBean;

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
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import tools.StringUtil;

import web.Browser.Dd;

/**
 * The activity is its own click listener, but onCreate registers it only on the pass button.
 */
public class TaskSignDetailsActivity extends BarterActivity implements View.OnClickListener {

    /**
     * Id is sent as affairId and member as both auditUser and userId when signing off. formId
     * selects which task the details request loads. When the Intent lacks them, the defaults are
     * 0, 1 and 2.
     */
    private int Id, formId,member;
    private TextView TvLevel, TvSubjece, TvCode, TvStarttime, TvManegerName, TvEndtime,TvAtt,
            TvRepottime, TvSuper, TvTagname, TvMemo, TvPar;
    private ExpandableListView elv;
    RecyclerView fujianRe;
    private CommonRecyclerAdapter<FujianBean> mFuJianAdapter;
    private String tok;
    private   String[] name;
    private String[] url;
    /**
     * Sent unchanged as isLastUser in every sign-off request; nothing in this class changes it.
     */
    private int isLastUser = 1;
    /**
     * The task id from the details response; it stays 0 until mHandler parses a successful reply,
     * and LoginByPost sends it as id.
     */
    private   int mId;
    private int mFalg = 0;
    /**
     * Attachment URLs in the same order as the adapter items, so a click position indexes straight
     * into it; it is null until details load.
     */
    String[] result2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_sign_details);
        Id = getIntent().getIntExtra("Id", 0);
        formId = getIntent().getIntExtra("formId", 1);
        // The same member value is later sent twice in the sign-off form, as auditUser and as
        // userId.
        member=getIntent().getIntExtra("memberId",2);
        tok = getIntent().getStringExtra("token");

        TextView medi = (TextView) findViewById(R.id.medi);
        TvLevel = (TextView) findViewById(R.id.tv_level);
        TvSubjece = (TextView) findViewById(R.id.audit_subject);
        TvCode = (TextView) findViewById(R.id.audit_code);
        TvManegerName = (TextView) findViewById(R.id.audit_managers);
        TvStarttime = (TextView) findViewById(R.id.start_time);
        TvEndtime = (TextView) findViewById(R.id.end_time);
        TvRepottime = (TextView) findViewById(R.id.reportTime);
        TvTagname = (TextView) findViewById(R.id.tagsName);
        TvSuper = (TextView) findViewById(R.id.supervice);
        TvMemo = (TextView) findViewById(R.id.memo);
        TvPar = (TextView) findViewById(R.id.participators);
        TvAtt=(TextView)findViewById(R.id.att);
        elv = (ExpandableListView) findViewById(R.id.elv);
        // The header label reads "pending sign-off".
        medi.setText("待签收");
        Button left = (Button) findViewById(R.id.left);
        Button pass=(Button) findViewById(R.id.pass);
        pass.setOnClickListener(this);
        // The bounds must be set explicitly because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, draws nothing for a drawable with empty bounds.
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);

        fujianRe = (RecyclerView) findViewById(R.id.list_fujian);
        fujianRe.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Each row shows only the attachment name; the URL stays in result2 and is looked up by
        // position on click.
        mFuJianAdapter = new CommonRecyclerAdapter<FujianBean>(this, R.layout.fujian_item) {

            @Override
            public void onUpdate(BaseAdapterHelper helper, FujianBean item, int position) {
                helper.setText(R.id.tv_fujian, item.getName());
            }
        };
        mFuJianAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                try {
                    // The position maps to result2 because mHandler adds items in index order from
                    // 0. The encoding exception comes from the String re-decoding inside pdf.
                    pdf(result2[position]);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        fujianRe.setAdapter(mFuJianAdapter);
        // The formatted URL takes formId then tok. The 1 matches the only handled case in
        // mHandler, which expects msg.obj to hold the JSON text.
        app.getString(String.format(Global.mapUrl.get("getYrtaskInfo"), formId, tok), mHandler, 1);
    }

    /**
     * Posts through FNApplication.handler instead of calling Toast directly, because LoginByPost
     * calls this from a worker thread.
     */
    public void showToas(final String img) {
        FNApplication.handler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(TaskSignDetailsActivity.this, img,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Any shared progress dialog is dismissed first, whatever message arrives.
            if (app.mDialog != null && app.mDialog.isShowing())
                app.mDialog.cancel();
            switch (msg.what) {
                case 1:
                    if (app.mDialog != null && app.mDialog.isShowing())
                        app.mDialog.cancel();
                    try {
                        Gson gson = new Gson();
                        // The outer try catches unparseable JSON or a null body and shows "load
                        // failed". The inner try catches missing or short fields after parsing,
                        // and it only logs.
                        QianDepJsonBean bean = gson.fromJson((String) msg.obj, QianDepJsonBean.class);
                        // Prefixing "" turns the code into a string, so the check works whether
                        // getCode returns a number or text. Any other code shows the server's
                        // message.
                        if ("0".equals("" + bean.getCode())) {
                            try {
                                managers = bean.getData().getManagers();
                                mId = bean.getData().getId();
                                TvLevel.setText(bean.getData().getImportantLevel());
                                TvSubjece.setText(bean.getData().getSubject());
                                TvCode.setText(bean.getData().getCode());
                                TvManegerName.setText(bean.getData().getManagersName());
                                // Keeps the first 11 characters of each time string. A value
                                // shorter than 11 characters throws
                                // StringIndexOutOfBoundsException, which jumps to the inner catch,
                                // so the fields after it, including the attachments, are left
                                // unset.
                                TvStarttime.setText(bean.getData().getPlannedStartTime().substring(0, 11));
                                TvEndtime.setText(" - "+bean.getData().getPlannedEndTime().substring(0, 11));
                                // Update cycle "2" gets the monthly prefix "每月". Every other
                                // value, including unknown ones, gets the weekly prefix "每周". A
                                // null cycle throws into the inner catch.
                                if(bean.getData().getUpdateCycle().equals("2")){
                                    TvRepottime.setText("每月" + bean.getData().getUpdateCycleData()+ "   "+bean.getData().getUpdateCycleTime()+"  前更新");
                                }else{
                                    TvRepottime.setText("每周" + bean.getData().getUpdateCycleData()+ "   "+bean.getData().getUpdateCycleTime()+"  前更新");
                                }
                                TvTagname.setText(bean.getData().getTagsName());
                                TvSuper.setText(bean.getData().getSuperviceName());
                                TvMemo.setText(bean.getData().getMemo());
                                TvPar.setText(bean.getData().getParticipatorsName());
                                name = bean.getData().getAttachmentsName().split(",");
                                url = bean.getData().getAttachments().split(",");
                                String[] result = null;
                                // StringTokenizer drops empty pieces, unlike split. For example
                                // "a,,b" gives the 2 tokens a and b, while split gives 3 entries
                                // including an empty one. So result and result2 hold only
                                // non-empty names and URLs.
                                final StringTokenizer tokener = new StringTokenizer(bean.getData().getAttachmentsName(), ",");
                                // countTokens is taken before any token is consumed, so the array
                                // has exactly as many slots as the loop fills.
                                result = new String[tokener.countTokens()];
                                for (int i = 0; tokener.hasMoreElements(); i++) {
                                    result[i] = tokener.nextToken();
                                    //添加到数组arrays
                                }
                                 StringTokenizer tokener2 = new StringTokenizer(bean.getData().getAttachments(), ",");
                                result2 = new String[tokener2.countTokens()];
                                for (int i = 0; tokener2.hasMoreElements(); i++) {
                                    result2[i] = tokener2.nextToken();
                                    //添加到数组arrays
                                }
                                List<FujianBean> fujianItem = new ArrayList<FujianBean>();
                                // Pairs names and URLs by index up to the shorter list. With 3
                                // names and 2 URLs, 2 items are built and the third name is
                                // dropped.
                                for (int i = 0; i < result.length && i < result2.length; i++) {
                                    FujianBean fujianItemBean = new FujianBean();
                                    fujianItemBean.setUrl(""+ result2[i]);
                                    fujianItemBean.setName("" + result[i]);
                                    fujianItem.add(fujianItemBean);
                                }
                                // addAll appends to whatever the adapter already holds, so
                                // positions match result2 only while this reply is the one filling
                                // it.
                                mFuJianAdapter.addAll(fujianItem);

                            } catch (Exception e) {
                                Log.e("Z", "加载异常：" + msg.obj);
                            }
                        } else {
                            Toast.makeText(TaskSignDetailsActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        Log.e("Z", "加载异常：" + msg.obj);
                        Toast.makeText(TaskSignDetailsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };


    private String managers;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.pass:

                // The network call runs off the main thread because HttpURLConnection blocks, and
                // Android rejects network I/O on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                         // Argument order is id, status, auditUser, affairId, userId. Status is
                         // fixed at "2", mId comes from the loaded details, and member fills both
                         // user slots.
                         LoginByPost(mId,"2",member,Id,member);
                    }
                }).start();

                break;
            default:
                break;
        }
    }



    /**
     * Posts a form-encoded sign-off request and reports the outcome with toasts. An HTTP 200
     * toasts "signed successfully" and closes the activity. Any other code is shown in the toast,
     * and exceptions such as timeouts give a generic failure toast. The connection is always
     * disconnected in finally.
     */
    public void LoginByPost(int id,String status,int auditUser,int affairId,int userId) {
        HttpURLConnection conn = null;
        try {
            String path = Global.RWIP3 + "/api/yrtaskinfo/updateBiangeng?";
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");//设置请求方法为POST
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");//告诉服务器,客户端请求的参数类型为表单类型

            // Values are joined without URL encoding, so a token containing & or = would change
            // the parsed fields.
            String data = "id=" + id + "&status=" + status + "&auditUser=" +auditUser+"&affairId=" + affairId +"&userId="+userId+"&isLastUser="+isLastUser+ "&token=" +tok ;
            // Connecting and reading each get 5 seconds; exceeding either throws into the catch,
            // which shows "request failed".
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Must be set before getOutputStream, otherwise the connection does not allow a
            // request body.
            conn.setDoOutput(true);//因为要向服务器发送数据,所以要打开携带数据的通道
            //通过连接的输出流获取到往服务器端发送数据的流
            OutputStream os = conn.getOutputStream();
            try {
                // getBytes uses the platform default charset; the body here is ASCII digits and
                // the token.
                os.write(data.getBytes());
            } finally {
                os.close();
            }

            // getResponseCode sends the request if needed and waits for the status line.
            int code = conn.getResponseCode();//从服务器获得一个响应码

            if (code == 200) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                // The body is read to the end before the connection is released; its content does
                // not affect the outcome.
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }

                showToas("签收成功");
                is.close();
                if (app.mDialog != null && app.mDialog.isShowing())
                    app.mDialog.cancel();

                // finish is called from the worker thread; the activity is marked finishing and
                // closed by the framework on its own thread.
                finish();
            } else {//请求失败
                showToas("请求失败，失败原因: " + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToas("请求失败");
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Builds attachment header rows on the expandable list and then fills it through
     * initExpandableListView.
     */
    private void setDate(String name, String url){
        String[] urlname=name.split(",");
        url.split(",");
        BillInfoBean attBean = new BillInfoBean();
        BillLinkBean billLinkBean = new BillLinkBean();
        for (int i = 0; i < urlname.length; i++) {
            billLinkBean.setTitle("cxc");
            billLinkBean.setUrl("cxczx");
        }
        List<BillLinkBean> attachments = attBean.getAttachments();
        attachments.add(billLinkBean);

        if (attachments != null && attachments.size() > 0) {
            // A non-clickable header row labelled "attachments" goes above one row per link.
            TextView attachmentHeader = new TextView(this);
            attachmentHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, app.dip2px(28)));
            attachmentHeader.setGravity(Gravity.CENTER_VERTICAL);
            attachmentHeader.setText("附件");
            attachmentHeader.setTextColor(Color.BLACK);
            elv.addHeaderView(attachmentHeader, null, false);

            for (final BillLinkBean blb : attachments) {
                TextView bt = new TextView(this);
                bt.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, app.dip2px(35)));
                bt.setGravity(Gravity.CENTER_VERTICAL);
                bt.setBackgroundResource(R.drawable.selector_q);
                bt.setText("    " + blb.getTitle());
                bt.setTextColor(Color.BLUE);
                bt.setClickable(true);
                bt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final YDialog dialog = new YDialog(TaskSignDetailsActivity.this);
                        dialog.setCancel(false, null);
                        dialog.show();
                        // The local file name is everything after the last slash of the link's
                        // URL.
                        String filename = blb.getUrl().substring(blb.getUrl().lastIndexOf("/") + 1);
                        // The file goes to the external cache folder when external storage exists,
                        // otherwise to the internal cache.
                        final File fl = new File(Environment.getExternalStorageDirectory().exists() ? getExternalCacheDir() : getCacheDir(), filename);

                        new Dd().doulod(dialog, TaskSignDetailsActivity.this, fl, blb.getUrl(),
                                new IRequestCallback() {

                                    @Override
                                    public void success(Object str, int type) {
                                        if (dialog != null && dialog.isShowing())
                                            dialog.cancel();
                                        switch (type) {
                                            case 200:
                                                if (app.runCommand("chmod 644 " + ((File) str).getAbsolutePath())) {
                                                    isNoBackground = false;
                                                    if (app.mDialog != null && app.mDialog.isShowing())
                                                        app.mDialog.cancel();
                                                    StringUtil.OpenFile((File) str, TaskSignDetailsActivity.this);
                                                }
                                                break;
                                            case 404:
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(TaskSignDetailsActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();

                                                    }
                                                });
                                                break;
                                            case 77:
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(TaskSignDetailsActivity.this, "文件正在下载中", Toast.LENGTH_SHORT).show();

                                                    }
                                                });
                                                break;
                                            default:
                                                break;
                                        }

                                    }
                                });
                    }
                });
                Drawable img = getResources().getDrawable(R.drawable.jt);
                img.setBounds(0, 0, 30, 30);
                bt.setCompoundDrawables(null, null, img, null);
                elv.addHeaderView(bt, null, false);
            }

        }

        List<String> nameq = new ArrayList<String>();
        final List<List<BillBodyBean>> root = new ArrayList<List<BillBodyBean>>();
        // Supplies 15 groups of 5 empty BillBodyBean children each, with group labels "test0" to
        // "test14".
        for (int i = 0; i < 15; i++) {
            List<BillBodyBean> test = new ArrayList<BillBodyBean>();
            for (int j = 0; j < 5; j++)
                test.add(new BillBodyBean());
            root.add(test);
            nameq.add("test"+i);
        }
        initExpandableListView(elv, root, nameq);
    }

    /**
     * Attaches an adapter that reads groups and children straight from root, with labels from name
     * by group index. It also installs the click handlers. Both lists must have the same length,
     * since getGroupView indexes name with positions counted from root.
     */
    private void initExpandableListView(ExpandableListView elv, final List<List<BillBodyBean>> root, final List<String> name) {

        elv.setAdapter(new BaseExpandableListAdapter() {

            @Override
            public int getGroupCount() {
                return root.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                return root.get(groupPosition).size();
            }

            @Override
            public Object getGroup(int groupPosition) {
                return root.get(groupPosition);
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return root.get(groupPosition).get(childPosition);
            }

            @Override
            public long getGroupId(int groupPosition) {
                // Ids are plain positions, which is consistent with hasStableIds only as long as
                // root is not reordered while shown.
                return groupPosition;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @SuppressWarnings("deprecation")
            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                // A recycled view is reused and every property is set again below, so no styling
                // from an earlier group is left behind.
                TextView v = (TextView) convertView;
                if (convertView == null) {
                    v = new TextView(TaskSignDetailsActivity.this);
                    v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, app.dip2px(35)));
                }
                    // Group 0 gets its own background; all other groups share selector_q.
                    if (groupPosition == 0)
                        v.setBackgroundResource(R.drawable.selector_t);
                    else
                        v.setBackgroundResource(R.drawable.selector_q);
                    // daka0 marks an expanded group and daka1 a collapsed one. The group click
                    // handler swaps the same icons, so both stay in step.
                    if (isExpanded) {
                        Drawable img = getResources().getDrawable(R.drawable.daka0);
                        img.setBounds(0, 0, app.dip2px(18), app.dip2px(18));
                        v.setCompoundDrawables(null, null, img, null);
                    } else {
                        Drawable img = getResources().getDrawable(R.drawable.daka1);
                        img.setBounds(0, 0, app.dip2px(18), app.dip2px(18));
                        v.setCompoundDrawables(null, null, img, null);
                    }
                    v.setPadding(app.dip2px(40), 0, 0, 0);
                    v.setGravity(Gravity.CENTER_VERTICAL);
                    // This second padding call replaces the first, leaving 20dp on the left and
                    // 10dp on the right.
                    v.setPadding(app.dip2px(20), 0, app.dip2px(10), 0);
                    v.setTextColor(Color.BLACK);
                v.setText(name.get(groupPosition));
                return v;
            }

            @SuppressWarnings("deprecation")
            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                     ViewGroup parent) {
                RelativeLayout relativeLayout;
                if (convertView == null) {
                    // Inflated without a parent, so the row's root layout params come from the
                    // list. The first child of paget_child_item must be a TextView for the cast
                    // below.
                    relativeLayout = (RelativeLayout) View.inflate(TaskSignDetailsActivity.this, R.layout.paget_child_item, null);
                } else {
                    relativeLayout = (RelativeLayout) convertView;
                }
                TextView tito = (TextView) relativeLayout.getChildAt(0);
                tito.setText(root.get(groupPosition).get(childPosition).getBillBodyValue());
                return relativeLayout;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }
        });
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent i = new Intent();
                i.setClass(TaskSignDetailsActivity.this, Details.class);
                i.putExtra("location", childPosition);
                // The whole child list of the group is passed, with the tapped index as location,
                // so Details can show one entry among its siblings. The cast needs a Serializable
                // list, which ArrayList is.
                i.putExtra("date", (Serializable) root.get(groupPosition));
                startActivity(i);
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });
        elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                    TextView mView = (TextView) v;
                    Drawable img = getResources().getDrawable(R.drawable.daka1);
                    img.setBounds(0, 0, app.dip2px(18), app.dip2px(18));
                    mView.setCompoundDrawables(null, null, img, null);
                } else {
                    parent.expandGroup(groupPosition);
                    TextView mView = (TextView) v;
                    Drawable img = getResources().getDrawable(R.drawable.daka0);
                    img.setBounds(0, 0, app.dip2px(18), app.dip2px(18));
                    mView.setCompoundDrawables(null, null, img, null);
                }
                return true;
            }
        });

    }

    /**
     * Reports whether file resolves to a path under baseDir. Both sides are made canonical, so
     * ".." segments and symbolic links are resolved before comparing. A null baseDir means the
     * current working directory, and any IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String base = new File(baseDir == null ? "" : baseDir.getPath()).getCanonicalPath();
            String target = file.getCanonicalPath();
            // A separator is added before comparing so that a sibling folder sharing the prefix
            // does not match. For example "/x/files2/a" does not start with "/x/files/". The base
            // folder itself is also rejected, since it lacks the trailing separator.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens one attachment URL. It shows a non-cancellable dialog, turns the last path segment
     * into a local file name, rejects names that would land outside the files folder, and
     * otherwise hands off to Dd().doulod with a callback that acts on the result code.
     */
    private void pdf(String murl) throws UnsupportedEncodingException {
        final YDialog dialog = new YDialog(TaskSignDetailsActivity.this);
        dialog.setCancel(false, null);
        dialog.show();
        // With no slash, lastIndexOf returns -1 and the whole string becomes the file name.
        String filename = murl.substring(murl.lastIndexOf("/") + 1);
        // The name is percent-decoded, so "report%20a.pdf" becomes "report a.pdf". Decoding can
        // also yield "/" or "..". For example "..%2Fx.pdf" becomes "../x.pdf", and the isInsideDir
        // check below rejects it.
        String filename1 = URLDecoder.decode(new String(filename.getBytes(), "UTF-8"), "UTF-8");
        // Uses the external app files folder when external storage exists, otherwise the internal
        // files folder. Unlike the cache folders used for header rows, these are not cleared by
        // the system for space.
        File baseDir = Environment.getExternalStorageDirectory().exists() ? getExternalFilesDir(null) : getFilesDir();
        final File fl = new File(baseDir, filename1);
        // The dialog is closed before returning, because nothing else would close it once the
        // download is skipped.
        if (!isInsideDir(baseDir, fl)) {
            if (dialog != null && dialog.isShowing())
                dialog.cancel();
            Toast.makeText(TaskSignDetailsActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        new Dd().doulod(dialog, TaskSignDetailsActivity.this, fl, murl,
                new IRequestCallback() {

                    @Override
                    public void success(Object str, int type) {
                        // The dialog is closed for every result code, including ones the switch
                        // ignores.
                        if (dialog != null && dialog.isShowing())
                            dialog.cancel();
                        switch (type) {
                            case 200:
                                // On 200 the file is made readable with mode 644 before opening.
                                // The file opens only if app.runCommand reports success; otherwise
                                // nothing is shown.
                                if (app.runCommand("chmod 644 " + ((File) str).getAbsolutePath())) {
                                    isNoBackground = false;
                                    if (app.mDialog != null && app.mDialog.isShowing())
                                        app.mDialog.cancel();
                                    StringUtil.OpenFile((File) str, TaskSignDetailsActivity.this);
                                }
                                break;

                            // Codes 404 and 77 only toast "download failed" and "file is
                            // downloading". Both go through runOnUiThread because the callback
                            // thread is not known to be the main one.
                            case 404:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(TaskSignDetailsActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();

                                    }
                                });
                                break;
                            case 77:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(TaskSignDetailsActivity.this, "文件正在下载中", Toast.LENGTH_SHORT).show();

                                    }
                                });
                                break;
                            default:
                                break;
                        }

                    }
                });
    }
}
