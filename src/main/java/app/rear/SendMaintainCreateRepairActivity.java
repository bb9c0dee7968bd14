/*
 * Shows one maintenance return-visit record and lets the user reply to it or post it back to the
 * server. onCreate fills the header from the Intent extras, builds three fixed yes/no option lists
 * and requests the record; mHandler later overwrites the header and fills the read-only fields
 * from the JSON reply. Tapping a yes/no row only records which field (maintaintype) a picker popup
 * would write to, and getChildView routes the picked name and id into the matching rep, change or
 * pay pair. The ok and hold handlers run LoginByPost or LoginByPost2 on a new thread; both build a
 * form body from those ids and the field texts, and finish the activity on HTTP 200.
 */
package app.rear;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.rear.bean.ChangeJsonBean;
import app.rear.bean.MaintainJsonBean;
import app.rear.bean.PayJsonBean;
import app.rear.bean.RepJsonBean;
import app.rear.repwindow.CommonPopWindow;
import app.rear.repwindow.PickerScrollView;

import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.YDialog;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for the row layouts and the ok/hold buttons, and as the popup's
 * child-view callback, so both kinds of event land in the switches below.
 */
public class SendMaintainCreateRepairActivity extends BarterActivity implements View.OnClickListener,CommonPopWindow.ViewClickListener{
    private String userId, formApp;
    private String companyId, companyName;
    private String mToken,sendid;
    private String mName, mPhone, mUserCode, mUserId, mdept;

    private TextView Tvname, TvuserCode, Tvdept, TvMaintain, TvIspart,TvPay;
    private EditText TvFeedback, TvFeeddetails, TvPartname, TvPartnum, TvMoney;

    private String Sqrname, Sqrcode, Sqrdept;                                                      //申请人 部门


    private LinearLayout  linear_maintain, linear_maintain_change,linear_maintain_pay;

    private Button btn_ok, btn_hold;

    private int callId;//回访单id

    /**
     * mId is read from the "id" extra; formId (extra "formid", default 0) names the record in the
     * detail URL and is posted back as maintainId.
     */
    private int mId, formId;

    /**
     * Sent unchanged as the processCode form field by both LoginByPost and LoginByPost2.
     */
    private String processCode = "20002";

    /**
     * Runs on the main thread, so the UI updates below are done here rather than on the thread
     * that fetched the text; what 1 is the detail reply requested at the end of onCreate.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any shared progress dialog is closed before the switch, so even a message with an
            // unknown code clears it.
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            switch (msg.what) {
                case 1:							//回访单详情
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }

                    try {
                        Gson gs = new Gson();

                        // msg.obj must be the raw JSON text; a null or malformed reply throws,
                        // which the catch turns into a short failure toast instead of a crash.
                        MaintainJsonBean wni = gs.fromJson((String)msg.obj, MaintainJsonBean.class);
                        // The code is compared as text, so a numeric 0 and a string "0" both pass;
                        // any other code leaves the header from the Intent extras in place.
                        if("0".equals(""+wni.getCode())){
                            // Kept so the reply button can pass the record id on to
                            // CallBackActivity; it stays 0 until this reply arrives.
                            callId=wni.getData().getId();
                            Sqrname=wni.getData().getUserName();
                            Sqrcode=wni.getData().getUserCode()+"";
                            Tvname.setText(""+wni.getData().getUserName());
                            TvuserCode.setText(wni.getData().getUserCode()+"");
                            Tvdept.setText(""+wni.getData().getDepartment());
                            // The server sends 0 for yes; any other number shows "否". Ismaintain
                            // keeps the same label, but the id posted later comes from repId, not
                            // from this value.
                            if(wni.getData().getIsMaintain()==0){
                                Ismaintain="是";
                                TvMaintain.setText("是");
                            }else{
                                Ismaintain="否";
                                TvMaintain.setText("否");
                            }
                            TvFeedback.setText(""+wni.getData().getReason());
                            TvFeeddetails.setText(""+wni.getData().getVisitContent());
                            // Same 0-means-yes mapping for the part-change and charge flags below.
                            if(wni.getData().getIsChange()==0){
                                TvIspart.setText("是");
                            }else{
                                TvIspart.setText("否");
                            }
                            TvPartname.setText(""+wni.getData().getChangeName());
                            TvPartnum.setText(""+wni.getData().getChangeCount());
                            if(wni.getData().getIsPay()==0){
                                TvPay.setText("是");
                            }else{
                                TvPay.setText("否");
                            }
                            TvMoney.setText(""+wni.getData().getMoney());
                        }
                    } catch (Exception e) {
                        // Covers parse failures and a null getData() alike; fields already set
                        // before the exception keep their new text.
                        e.printStackTrace();
                        Toast.makeText(SendMaintainCreateRepairActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };





    /**
     * Three fixed two-item option lists built in onCreate, each holding "是" with id "0" at index 0
     * and "否" with id "1" at index 1.
     */
    private List<RepJsonBean.DataBean> datasBeanList;

    private List<ChangeJsonBean.DataBean> datasBeanList2;

    private List<PayJsonBean.DataBean> datasBeanList3;

    private String Ismaintain="是";
    private int maintaintype=0;//1:回访 2:更换配件 3:收费

    /**
     * Each label/id pair starts at "否"/"1", the second option in the lists, so a post made before
     * any pick sends "1" for that flag.
     */
    private String rep="否";
    private String repId="1";

    private String change="否";
    private String changeId="1";

    private String pay="否";
    private String payId="1";

    private int changetype=0;

    private int paytype=0;

    private String isfinish="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_maintain_details_activity);
        ((TextView) findViewById(R.id.medi)).setText("回访单详情");
        Button btn_back = (Button) findViewById(R.id.left);
        // The token is used both in the detail URL and as the token form field; a missing extra
        // becomes the text "null" once formatted or encoded.
        mToken = getIntent().getStringExtra("token");
        mId = getIntent().getIntExtra("id", 0);
        formId =getIntent().getIntExtra("formid",0);
        Sqrname = getIntent().getStringExtra("name");
        Sqrcode = getIntent().getStringExtra("namecode");
        Sqrdept = getIntent().getStringExtra("dept");
        sendid=getIntent().getStringExtra("sendid");
        userId = getIntent().getStringExtra("userId");
        formApp = getIntent().getStringExtra("formApp");

        Tvname = (TextView) findViewById(R.id.edt_sqr);
        TvuserCode = (TextView) findViewById(R.id.tv_num);
        Tvdept = (TextView) findViewById(R.id.tv_dept);
        TvMaintain = (TextView) findViewById(R.id.tv_maintain);
        TvFeedback = (EditText) findViewById(R.id.tv_feedback);
        TvFeeddetails = (EditText) findViewById(R.id.tv_feedback_details);
        TvIspart = (TextView) findViewById(R.id.tv_ispart);
        TvPartname =(EditText) findViewById(R.id.tv_partname);
        TvPartnum = (EditText) findViewById(R.id.tv_partnum);
        TvPay =(TextView) findViewById(R.id.tv_pay);
        TvMoney = (EditText) findViewById(R.id.tv_money);
        btn_ok =(Button) findViewById(R.id.ok);
        btn_hold=(Button) findViewById(R.id.hold);

        linear_maintain = (LinearLayout) findViewById(R.id.linear_maintain);
        linear_maintain_change = (LinearLayout) findViewById(R.id.linear_maintain_change);
        linear_maintain_pay = (LinearLayout) findViewById(R.id.linear_maintain_pay);


        btn_ok.setOnClickListener(this);
        linear_maintain.setOnClickListener(this);
        linear_maintain_change.setOnClickListener(this);
        linear_maintain_pay.setOnClickListener(this);
        btn_hold.setOnClickListener(this);

        // Prefixing with "" turns a missing extra into the visible text "null" instead of
        // throwing.
        Tvname.setText("" + Sqrname);
        TvuserCode.setText("" + Sqrcode);
        Tvdept.setText("" + Sqrdept);

        // The text fields are made read-only and both submit buttons hidden, so the screen opens
        // as a view of the record.
        TvFeedback.setEnabled(false);
        TvFeeddetails.setEnabled(false);
        TvPartname.setEnabled(false);
        TvPartnum.setEnabled(false);
        TvMoney.setEnabled(false);
        btn_ok.setVisibility(View.GONE);
        btn_hold.setVisibility(View.GONE);
        Drawable img = getResources().getDrawable( R.drawable.selector_back );
        // Gives the back arrow a fixed 48 by 20 dp box; setCompoundDrawables draws nothing without
        // bounds.
        img.setBounds( 0, 0, app.dip2px(48), app.dip2px(20));
        btn_back.setCompoundDrawables( img, null,null, null );


        ((Button)findViewById(R.id.right2)).setText("回 复");
        // The loop runs for i = 0 and 1 only, so index 0 is yes/"0" and index 1 is no/"1";
        // getChildView relies on index 0 being the default pick.
        datasBeanList = new ArrayList<RepJsonBean.DataBean>();
        for(int i=0;i<=1;i++){
            RepJsonBean.DataBean repJsonBean = new RepJsonBean.DataBean();
            if(i==0){
                repJsonBean.setREPAIRNAME("是");
                repJsonBean.setREPAIRID("0");
            } else if(i==1){
                repJsonBean.setREPAIRNAME("否");
                repJsonBean.setREPAIRID("1");
            }
            datasBeanList .add(repJsonBean);
        }

        datasBeanList2 = new ArrayList<ChangeJsonBean.DataBean>();
        for(int i=0;i<=1;i++){
            ChangeJsonBean.DataBean changeJsonBean = new ChangeJsonBean.DataBean();
            if(i==0){
                changeJsonBean.setREPAIRNAME("是");
                changeJsonBean.setREPAIRID("0");
            } else if(i==1){
                changeJsonBean.setREPAIRNAME("否");
                changeJsonBean.setREPAIRID("1");
            }
            datasBeanList2 .add(changeJsonBean);
        }

        datasBeanList3 = new ArrayList<PayJsonBean.DataBean>();
        for(int i=0;i<=1;i++){
            PayJsonBean.DataBean payJsonBean = new PayJsonBean.DataBean();
            if(i==0){
                payJsonBean.setREPAIRNAME("是");
                payJsonBean.setREPAIRID("0");
            } else if(i==1){
                payJsonBean.setREPAIRNAME("否");
                payJsonBean.setREPAIRID("1");
            }
            datasBeanList3 .add(payJsonBean);
        }

        // Fills the "getMaintainvisit" URL template with formId and the token in that order; the
        // reply comes back to mHandler as message 1.
        app.getString(String.format(Global.mapUrl.get("getMaintainvisit"), formId,mToken), mHandler,1);
    }

    @Override
    public void onClick(View v) {
        // One switch serves every registered view; ids with no case are ignored.
        switch (v.getId()) {
            case R.id.left://返回
                finish();
                break;
            case R.id.right2://回复
                // Opens the reply screen with the same requester details; callId is whatever the
                // detail reply set, or 0 if it has not arrived.
                Intent intent2 =new Intent(SendMaintainCreateRepairActivity.this,CallBackActivity.class);
                intent2.putExtra("id", callId);
                intent2.putExtra("formid", formId);
                intent2.putExtra("token", mToken);
                intent2.putExtra("name", Sqrname);
                intent2.putExtra("namecode", Sqrcode);
                intent2.putExtra("dept", Sqrdept);
                // The "sendid" extra is filled from Sqrcode here, not from the sendid field read
                // in onCreate.
                intent2.putExtra("sendid", Sqrcode);
                intent2.putExtra("userId", userId);
                intent2.putExtra("formApp", formApp);
                startActivity(intent2);
                break;
            case R.id.linear_maintain://回访信息
                // Only sets which field a later popup pick writes to (1 visit, 2 part change, 3
                // charge).
                maintaintype=1;
                break;
            case R.id.ok://同意
                // The network call runs off the main thread; its result is reported through
                // showToas, which posts back to the main looper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LoginByPost();
                    }
                }).start();
                break;
            case R.id.linear_maintain_change://是否更换配件
                maintaintype=2;
                break;
            case R.id.linear_maintain_pay://是否收费
                maintaintype=3;
                break;
            case R.id.hold:

                // Same thread pattern as ok, but LoginByPost2 posts to the saveVisit endpoint and
                // adds status=0.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LoginByPost2();
                    }
                }).start();
                break;
        }
    }


    /**
     * Builds the bottom picker popup anchored to the given view; its content is wired up when the
     * builder calls getChildView with this layout id.
     */
    private   void setAddressSelectorPopup(View view) {

        // The popup height is 30% of the screen, rounded: a 1920 px tall screen gives
        // Math.round(576.0) = 576 px.
        int screenHeigh = getResources().getDisplayMetrics().heightPixels;
        CommonPopWindow.newBuilder()
                .setView(R.layout.pop_picker_selector_bottom4)//设置我们自己的布局文件
                .setAnimationStyle(R.style.AnimUp)
                .setBackgroundDrawable(new BitmapDrawable())
                .setSize(WindowManager.LayoutParams.MATCH_PARENT, Math.round(screenHeigh * 0.30f))
                .setViewOnClickListener(this)
                .setBackgroundDarkEnable(true)
                .setBackgroundAlpha(0.7f)
                .setBackgroundDrawable(new ColorDrawable(999999))
                .build(this)
                .showAsBottom(view);
    }




    @Override
    public void getChildView(final PopupWindow mPopupWindow, View view, int mLayoutResId) {
        switch (mLayoutResId) {
            case R.layout.pop_picker_selector_bottom4:

                    TextView imageBtn =  (TextView) view.findViewById(R.id.img_guanbi);
                    PickerScrollView  addressSelector = (PickerScrollView) view.findViewById(R.id.address);
                    // All three modes load datasBeanList; the other two lists hold the same labels
                    // and ids.
                    addressSelector.setData(datasBeanList);
                    // The first option is stored at once, so confirming without scrolling saves
                    // "是"/"0". Any maintaintype other than 1 or 2, including the initial 0, writes
                    // the pay pair.
                    if(maintaintype==1){
                        rep=datasBeanList.get(0).getREPAIRNAME();
                        repId= datasBeanList.get(0).getREPAIRID();
                    }else if(maintaintype==2){
                        change=datasBeanList.get(0).getREPAIRNAME();
                        changeId= datasBeanList.get(0).getREPAIRID();
                    }else {
                        pay=datasBeanList.get(0).getREPAIRNAME();
                        payId= datasBeanList.get(0).getREPAIRID();
                    }
                    // Shows index 0 as selected, matching the default just stored above.
                    addressSelector.setSelected(0);
                    //滚动监听
                    addressSelector.setOnSelectListener(new PickerScrollView.onSelectListener() {

                        @Override
                        public void onSelect(RepJsonBean.DataBean pickers) {
                            // Each scroll selection overwrites the pair chosen by maintaintype, so
                            // the last item seen before confirm is the one kept.
                            if(maintaintype==1){
                                rep=pickers.getREPAIRNAME();
                                repId= pickers.getREPAIRID();
                            }else if(maintaintype==2){
                                change=pickers.getREPAIRNAME();
                                changeId= pickers.getREPAIRID();
                            }else {
                                pay=pickers.getREPAIRNAME();
                                payId= pickers.getREPAIRID();
                            }

                        }
                    });
                    //确认
                    imageBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the label is copied to the screen; the id stays in repId,
                            // changeId or payId until a post reads it.
                            if(maintaintype==1){
                                TvMaintain.setText(rep);
                            }else if(maintaintype==2){
                                TvIspart.setText(change);
                            }else{
                                TvPay.setText(pay);
                            }
                            mPopupWindow.dismiss();
                        }
                    });
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending work on the application handler whose token is this activity, so such
        // messages do not reach a destroyed screen.
        FNApplication.handler.removeCallbacksAndMessages(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    YDialog dialog;

    /**
     * Replaces any earlier dialog reference with a new one each time; isCloce is handed to
     * setCancel together with a null listener.
     */
    public void showProgress(String hint, boolean isCloce) {
        dialog = new YDialog(this);
        dialog.setHint(hint);
        dialog.setCancel(isCloce, null);
        dialog.show();
    }

    /**
     * 发送网络请求提交回访单
     */
    public void LoginByPost() {
        // Runs on a worker thread; any failure, including a network error or a null
        // Global.userInfo, is only printed, with no toast.
        try {
            // The trailing "?" stays in the URL path; the parameters travel in the POST body, not
            // the query string.
            String path = Global.RWIP2 + "/api/maintainvisit/save?";
            URL url = new URL(path);//生成URL对象
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();//创建HttpURLConnection连接
            conn.setRequestMethod("POST");//提交的方法
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) " +
                    "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36"); // 设置浏览器标示
            //设置请求头Content-Type参数
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            //定义需要POST的数据
            String data = "createUser=" + enc(userId) + "&updateUser=" + enc(userId) + "&userCode=" + enc(Global.userInfo.getCode()) + "&auditUser=" + enc(sendid) + "&processCode=" + enc(processCode)
                    + "&department=" + enc(Sqrdept)  + "&userName=" + enc(Sqrname)   + "&isMaintain=" + enc(repId)
                    + "&reason=" + enc(TvFeedback.getText()) + "&visitContent=" + enc(TvFeeddetails.getText())  + "&isChange=" + enc(changeId)
                    + "&changeName=" + enc(TvPartname.getText()) + "&changeCount=" + enc(TvPartnum.getText())  + "&isPay=" + enc(payId)
                    + "&money=" + enc(TvMoney.getText()) + "&maintainId=" + enc(formId)  + "&token=" + enc(mToken);
            // Connect and read each give up after 5000 ms, and the timeout exception falls to the
            // catch below.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Must be set before getOutputStream, which would otherwise refuse to open for
            // writing.
            conn.setDoOutput(true);//如果通过post提交数据，必须设置允许对外输出数据
            // Every value went through enc, so the body is plain ASCII and the default charset of
            // getBytes does not change it.
            conn.getOutputStream().write(data.getBytes());
            // Sends the request and blocks this worker thread until the status line is read.
            int code = conn.getResponseCode();
            // Only 200 counts as success; other 2xx codes such as 201 go to the failure toast.
            if (code == HttpURLConnection.HTTP_OK) {//判断请求码是否成功
                InputStream is = conn.getInputStream();//获取流
                ByteArrayOutputStream bos = new ByteArrayOutputStream();//内存流
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                new String(bos.toByteArray());
                showToas("请求成功");
                is.close();//关闭流
                if (app.mDialog != null && app.mDialog.isShowing()) {
                    app.mDialog.cancel();
                }
                // finish is called from the worker thread after the toast is queued, closing the
                // screen after a successful save.
                finish();
            }else{
                // The toast shows only the numeric status code, e.g. "请求失败，失败原因: 500".
                showToas("请求失败，失败原因: "+ code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same request as LoginByPost, sent to saveVisit with an extra status=0 field; triggered by
     * the hold button.
     */
    public void LoginByPost2() {
        try {
            // A separate endpoint from LoginByPost; the other fields and their order are the same.
            String path = Global.RWIP2 + "/api/maintainvisit/saveVisit?";
            URL url = new URL(path);//生成URL对象
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();//创建HttpURLConnection连接
            conn.setRequestMethod("POST");//提交的方法
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) " +
                    "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36"); // 设置浏览器标示
            //设置请求头Content-Type参数
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            //定义需要POST的数据
            String data = "createUser=" + enc(userId) + "&updateUser=" + enc(userId) + "&userCode=" + enc(Global.userInfo.getCode()) + "&auditUser=" + enc(sendid) + "&processCode=" + enc(processCode)
                    + "&department=" + enc(Sqrdept)  + "&userName=" + enc(Sqrname)   + "&isMaintain=" + enc(repId)
                    + "&reason=" + enc(TvFeedback.getText()) + "&visitContent=" + enc(TvFeeddetails.getText())  + "&isChange=" + enc(changeId)
                    + "&changeName=" + enc(TvPartname.getText()) + "&changeCount=" + enc(TvPartnum.getText())  + "&isPay=" + enc(payId)
                    + "&money=" + enc(TvMoney.getText()) + "&maintainId=" + enc(formId)  + "&status=0&token=" + enc(mToken);
            // The same 5000 ms connect and read limits apply, and a timeout ends silently in the
            // catch.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);//如果通过post提交数据，必须设置允许对外输出数据
            conn.getOutputStream().write(data.getBytes());
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {//判断请求码是否成功
                InputStream is = conn.getInputStream();//获取流
                ByteArrayOutputStream bos = new ByteArrayOutputStream();//内存流
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                new String(bos.toByteArray());
                showToas("请求成功");
                is.close();//关闭流
                if (app.mDialog != null && app.mDialog.isShowing()) {
                    app.mDialog.cancel();
                }
                finish();
            }else{
                showToas("请求失败，失败原因: "+ code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String.valueOf turns null into "null" and an Editable into its current text; URLEncoder then
     * escapes it as UTF-8, so "a b&c" becomes "a+b%26c".
     */
    private static String enc(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Posts the toast to the application's shared handler, which lets the worker threads in
     * LoginByPost and LoginByPost2 call it safely.
     */
    public void showToas(final String message) {
        FNApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SendMaintainCreateRepairActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }


}
