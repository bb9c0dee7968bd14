/*
 * This Android activity shows a maintenance return-visit form, loads the saved visit record for
 * the form, lets the user change three yes/no answers, and posts the form to the server. onCreate
 * fills the applicant fields from Global.userInfo, builds two-entry yes/no lists and requests the
 * record by formId. The reply arrives in mHandler, which overwrites the form views and the
 * repId/changeId/payId codes. Picker rows update those codes and their labels. The ok and hold
 * buttons start a worker thread that runs LoginByPost or LoginByPost2; each posts the same
 * form-encoded fields and closes the activity on HTTP 200.
 */
package app.rear;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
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
import app.rear.bean.UserListJsonBean;
import app.rear.repwindow.CommonPopWindow;
import app.rear.repwindow.PickerScrollView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.YDialog;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MaintainCreateRepairActivity extends BarterActivity implements View.OnClickListener,CommonPopWindow.ViewClickListener {
    /**
     * Label views for the applicant and the three yes/no answers; the EditText fields below hold
     * free text that is URL-encoded before posting.
     */
    private TextView Tvname,TvuserCode,Tvdept,TvMaintain,TvIspart,TvPay;
    private EditText TvPartname,TvPartnum,TvMoney,TvFeedback,TvFeeddetails;
    private LinearLayout linear_maintain,linear_maintain_change,linear_maintain_pay;
    private List<RepJsonBean.DataBean> datasBeanList;
    private List<ChangeJsonBean.DataBean> datasBeanList2;
    private List<PayJsonBean.DataBean> datasBeanList3;
    /**
     * Each answer is kept as a pair: label text ("是" or "否") and the code sent to the server,
     * where "0" goes with "是" and "1" with "否", matching the lists built in onCreate. With no
     * picker use and no loaded record, the post sends isMaintain=0, isChange=1 and isPay=1.
     */
    private String rep = "是", repId = "0",change="否",changeId="1",pay="否",payId="1";
    /**
     * processCode is sent as the processCode parameter by all three post methods.
     */
    private  String processCode="20002",processCode1="20001";
    private List<UserListJsonBean.DataBean.ListBean> datasBeanList4;
    /**
     * Sqrname, Sqrcode, Sqrdept, sendid and userId come from intent extras. sendid is posted as
     * auditUser, and userId as both createUser and updateUser.
     */
    private String mName, mdept, mPhone, mUserCode, mUserId,Sqrname,Sqrcode,Sqrdept,sendid,userId;
    private String mToken,affairId = "";
    /**
     * maintaintype records which picker row was tapped last (1 maintain, 2 change part, 3 pay).
     * getChildView and its listeners read it to choose which pair of fields to write, and any
     * value other than 1 or 2 takes the pay branch.
     */
    private int mId, maintaintype = 0,changetype=0,paytype=0;
    /**
     * From the "formid" extra (0 when absent); it is used in the load URL and posted as
     * maintainId.
     */
    private int formId;
    private String repairId = "1";
    private String isfinish = "",Ismaintain="是";
    private Button btn_ok,btn_hold;
    private String comId= "CORP0000000010";
    /**
     * Set by showProgress; a new YDialog replaces it on each call.
     */
    YDialog dialog;
    private String companyId,companyName;
    private String aduId,aduname;
    /**
     * Reads the extras, binds views and listeners, and builds the three option lists; the record
     * request is issued last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_maintain_details_activity);

        ((TextView) findViewById(R.id.medi)).setText("发起回访单");
        Button left = (Button) findViewById(R.id.left);
        // A missing string extra yields null, and string concatenation in the post bodies turns it
        // into the text "null".
        mToken = getIntent().getStringExtra("token");
        mId = getIntent().getIntExtra("id", 0);
        formId = getIntent().getIntExtra("formid", 0);
        Sqrname = getIntent().getStringExtra("name");
        Sqrcode = getIntent().getStringExtra("namecode");
        Sqrdept = getIntent().getStringExtra("dept");
        sendid = getIntent().getStringExtra("sendid");
        userId = getIntent().getStringExtra("userId");
        Tvname = (TextView) findViewById(R.id.edt_sqr);
        TvuserCode = (TextView) findViewById(R.id.tv_num);
        Tvdept = (TextView) findViewById(R.id.tv_dept);
        TvMaintain = (TextView) findViewById(R.id.tv_maintain);
        TvFeedback = (EditText) findViewById(R.id.tv_feedback);
        TvFeeddetails = (EditText) findViewById(R.id.tv_feedback_details);
        TvIspart = (TextView) findViewById(R.id.tv_ispart);
        TvPartname = (EditText) findViewById(R.id.tv_partname);
        TvPartnum = (EditText) findViewById(R.id.tv_partnum);
        TvPay = (TextView) findViewById(R.id.tv_pay);
        TvMoney = (EditText) findViewById(R.id.tv_money);
        btn_ok = (Button) findViewById(R.id.ok);
        btn_hold = (Button) findViewById(R.id.hold);
        linear_maintain = (LinearLayout) findViewById(R.id.linear_maintain);
        linear_maintain_change = (LinearLayout) findViewById(R.id.linear_maintain_change);
        linear_maintain_pay = (LinearLayout) findViewById(R.id.linear_maintain_pay);
        btn_ok.setOnClickListener(this);
        linear_maintain.setOnClickListener(this);
        linear_maintain_change.setOnClickListener(this);
        linear_maintain_pay.setOnClickListener(this);
        btn_hold.setOnClickListener(this);

        // Appending "" turns a null value into the text "null" instead of passing null to setText.
        // These values stay until a successful load in mHandler replaces them.
        Tvname.setText(Global.userInfo.getName() + "");
        TvuserCode.setText(Global.userInfo.getCode() + "");
        Tvdept.setText(Global.userInfo.getDeptname() + "");

        Drawable img = getResources().getDrawable(
                R.drawable.selector_back);
        // setCompoundDrawables uses the drawable's bounds as given, so they are set explicitly to
        // 48 by 20 dp, converted to pixels by app.dip2px.
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);

        Button button = (Button) findViewById(R.id.right2);
        // The loop runs for i = 0 and 1 only, giving index 0 = ("是", "0") and index 1 = ("否",
        // "1"). A picker index is therefore also a list index.
        datasBeanList = new ArrayList<>();
        RepJsonBean.DataBean bean;
        for (int i = 0; i <= 1; i++) {
            bean = new RepJsonBean.DataBean();
            if (i == 0) {
                bean.setREPAIRNAME("是");
                bean.setREPAIRID("0");
            } else if (i == 1) {
                bean.setREPAIRNAME("否");
                bean.setREPAIRID("1");
            }
            datasBeanList.add(bean);
        }
        // Same two entries as datasBeanList, typed as ChangeJsonBean items.
        datasBeanList2 = new ArrayList<>();
        ChangeJsonBean.DataBean bean2;
        for (int i = 0; i <= 1; i++) {
            bean2 = new ChangeJsonBean.DataBean();
            if (i == 0) {
                bean2.setREPAIRNAME("是");
                bean2.setREPAIRID("0");
            } else if (i == 1) {
                bean2.setREPAIRNAME("否");
                bean2.setREPAIRID("1");
            }
            datasBeanList2.add(bean2);
        }
        // Same two entries again, typed as PayJsonBean items.
        datasBeanList3 = new ArrayList<>();
        PayJsonBean.DataBean bean3;
        for (int i = 0; i <= 1; i++) {
            bean3 = new PayJsonBean.DataBean();
            if (i == 0) {
                bean3.setREPAIRNAME("是");
                bean3.setREPAIRID("0");
            } else if (i == 1) {
                bean3.setREPAIRNAME("否");
                bean3.setREPAIRID("1");
            }
            datasBeanList3.add(bean3);
        }
        // The format fills formId and then mToken into the URL template. The trailing 1 is the
        // message code that mHandler's case 1 handles, parsing the reply as MaintainJsonBean.
        app.getString(String.format(Global.mapUrl.get("getMaintainvisit"), formId,mToken), mHandler, 1);

    }

    /**
     * Dispatches taps: picker rows update answer pairs on the main thread, while ok and hold start
     * network posts on new threads.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.linear_maintain:  //是否维修
                // Set before the picker opens so the popup path in getChildView writes the
                // maintain pair.
                maintaintype = 1;
                // options1 is the chosen index into content, which is built from datasBeanList in
                // the same order. For example, choosing the second row gives rep "否", repId "1",
                // and the label shows "否".
                OptionsPickerView pickerView = new OptionsPickerView.Builder(this, (options1, options2, options3, v) -> {
                    rep = datasBeanList.get(options1).getREPAIRNAME();
                    repId = datasBeanList.get(options1).getREPAIRID();
                    TvMaintain.setText(rep);
                }).setCancelText("取消").setSubmitText("确定").setTitleText("是否维修").setSubmitColor(getResources().getColor(R.color.rgpress)).setCancelColor(getResources().getColor(R.color.rgnomal)).build();
                List<String> content = new ArrayList<>();
                for (int i = 0; i < datasBeanList.size(); i++) {
                    content.add(datasBeanList.get(i).getREPAIRNAME());
                }
                pickerView.setPicker(content);
                pickerView.show();
                break;
            case R.id.ok:  //提交
                // The post runs off the main thread because Android rejects network I/O on it.
                // Each tap starts its own thread, so a second tap before finish() sends a second
                // POST.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LoginByPost();
                    }
                }).start();
                break;
            case R.id.linear_maintain_change:  //是否更换配件
                maintaintype = 2;
                // Labels and codes for this picker are read from datasBeanList, whose two entries
                // match datasBeanList2.
                OptionsPickerView pickerView2 = new OptionsPickerView.Builder(this, (options1, options2, options3, v) -> {
                    change = datasBeanList.get(options1).getREPAIRNAME();
                    changeId = datasBeanList.get(options1).getREPAIRID();
                    TvIspart.setText(change);
                }).setCancelText("取消").setSubmitText("确定").setTitleText("是否更换配件").setSubmitColor(getResources().getColor(R.color.rgpress)).setCancelColor(getResources().getColor(R.color.rgnomal)).build();
                List<String> content2 = new ArrayList<>();
                for (int i = 0; i < datasBeanList.size(); i++) {
                    content2.add(datasBeanList.get(i).getREPAIRNAME());
                }
                pickerView2.setPicker(content2);
                pickerView2.show();
                break;
            case R.id.linear_maintain_pay:  //是否扣费
                maintaintype = 3;
                // Same pattern for the pay answer; the chosen index picks from datasBeanList's two
                // entries.
                OptionsPickerView pickerView3 = new OptionsPickerView.Builder(this, (options1, options2, options3, v) -> {
                    pay = datasBeanList.get(options1).getREPAIRNAME();
                    payId = datasBeanList.get(options1).getREPAIRID();
                    TvPay.setText(pay);
                }).setCancelText("取消").setSubmitText("确定").setTitleText("是否扣费").setSubmitColor(getResources().getColor(R.color.rgpress)).setCancelColor(getResources().getColor(R.color.rgnomal)).build();
                List<String> content3 = new ArrayList<>();
                for (int i = 0; i < datasBeanList.size(); i++) {
                    content3.add(datasBeanList.get(i).getREPAIRNAME());
                }
                pickerView3.setPicker(content3);
                pickerView3.show();
                break;
            // The hold button posts through LoginByPost2, which targets saveVisit and adds
            // status=0.
            case R.id.hold:  //暂存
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
     * Shows a bottom popup as wide as the screen and 30% of its height. For example, a 1920 px
     * tall display gives Math.round(576.0f) = 576 px.
     */
    private void setAddressSelectorPopup(View v) {
        int screenHeigh = getResources().getDisplayMetrics().heightPixels;
        int popupWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int popupHeight = Math.round(screenHeigh * 0.3f);
        CommonPopWindow.newBuilder()
                .setView(R.layout.pop_picker_selector_bottom4)
                .setAnimationStyle(R.style.AnimUp)
                .setBackgroundDrawable(new BitmapDrawable())
                .setSize(popupWidth, popupHeight)
                .setViewOnClickListener(this)
                .setBackgroundDarkEnable(true)
                .setBackgroundAlpha(0.7f)
                .setBackgroundDrawable(new ColorDrawable(999999))
                .build(this)
                .showAsBottom(v);
    }

    /**
     * Called with the popup's inflated view. For the bottom4 layout, it wires a PickerScrollView
     * over datasBeanList to the answer chosen by maintaintype.
     */
    @Override
    public void getChildView(PopupWindow mPopupWindow, View view, int mLayoutResId) {
        switch (mLayoutResId) {
            case R.layout.pop_picker_selector_bottom4:
                TextView imageBtn = (TextView) view.findViewById(R.id.img_guanbi);
                PickerScrollView addressSelector = (PickerScrollView) view.findViewById(R.id.address);
                addressSelector.setData(datasBeanList);
                // The pending choice is seeded with entry 0, so closing the popup without
                // scrolling commits "是"/"0" for the current answer.
                if (maintaintype == 1) {
                    rep = datasBeanList.get(0).getREPAIRNAME();
                    repId = datasBeanList.get(0).getREPAIRID();
                } else if (maintaintype == 2) {
                    change = datasBeanList.get(0).getREPAIRNAME();
                    changeId = datasBeanList.get(0).getREPAIRID();
                } else {
                    pay = datasBeanList.get(0).getREPAIRNAME();
                    payId = datasBeanList.get(0).getREPAIRID();
                }
                // Selecting index 0 keeps the wheel's position in step with the values seeded just
                // above.
                addressSelector.setSelected(0);
                // Scrolling only updates the pending label and code; the visible label changes
                // when img_guanbi is tapped.
                addressSelector.setOnSelectListener(new PickerScrollView.onSelectListener() {
                    @Override
                    public void onSelect(RepJsonBean.DataBean pickers) {
                        if (maintaintype == 1) {
                            rep = pickers.getREPAIRNAME();
                            repId = pickers.getREPAIRID();
                        } else if (maintaintype == 2) {
                            change = pickers.getREPAIRNAME();
                            changeId = pickers.getREPAIRID();
                        } else {
                            pay = pickers.getREPAIRNAME();
                            payId = pickers.getREPAIRID();
                        }
                    }
                });
                // Copies the pending label for the current answer into its TextView, then
                // dismisses the popup.
                imageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (maintaintype == 1) {
                            TvMaintain.setText(rep);
                        } else if (maintaintype == 2) {
                            TvIspart.setText(change);
                        } else {
                            TvPay.setText(pay);
                        }
                        mPopupWindow.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    //主线程中定义Handler
    public Handler mHandler = new Handler(){
        // Receives replies tagged by message code. Any message first cancels app.mDialog if it is
        // showing.
        @Override
        public void handleMessage(Message msg)
        {
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            switch (msg.what){
                case 1:
                    if (app.mDialog != null && app.mDialog.isShowing()){
                        app.mDialog.cancel();
                    }
                    // A malformed body, or a null data object, throws inside this try and is
                    // dropped silently, leaving the form as it was.
                    try {
                        Gson gson = new Gson();
                        MaintainJsonBean result = gson.fromJson((String) msg.obj,MaintainJsonBean.class);
                        // The code is compared as text, so only a reply whose code prints as "0"
                        // fills the form; any other code changes nothing.
                        if ("0".equals(result.getCode() + "")) {
                            // The loaded codes replace the picker defaults, so a post without
                            // further picker use resends the stored answers.
                            repId = "" + result.getData().getIsMaintain();
                            changeId = "" + result.getData().getIsChange();
                            payId = "" + result.getData().getIsPay();
                            Sqrname = result.getData().getUserName();
                            Sqrcode = result.getData().getUserCode() +"";
                            Tvname.setText(result.getData().getUserName() + "");
                            TvuserCode.setText(result.getData().getUserCode()+"");
                            Tvdept.setText(result.getData().getDepartment() + "");
                            // A stored code of 0 is shown as "是"; any other value, not only 1, is
                            // shown as "否".
                            if (result.getData().getIsMaintain()==0){
                                Ismaintain="是";
                                TvMaintain.setText("是");

                            }
                            else{
                                Ismaintain="否";
                                TvMaintain.setText("否");
                            }
                            TvFeedback.setText(result.getData().getReason()+"");
                            TvFeeddetails.setText(result.getData().getVisitContent()+"");

                            if (result.getData().getIsChange()==0){
                                TvIspart.setText("是");
                            }
                            else {
                                TvIspart.setText("否");
                            }
                            // Appending "" means a null part name, count or amount appears in the
                            // edit boxes as the text "null".
                            TvPartname.setText(result.getData().getChangeName()+"");
                            TvPartnum.setText(result.getData().getChangeCount()+"");
                            if (result.getData().getIsPay()==0){
                                TvPay.setText("是");
                            }
                            else {
                                TvPay.setText("否");
                            }
                            TvMoney.setText(result.getData().getMoney()+"");
                        }
                    }catch (Exception e){

                    }

                    break;
                // A reply tagged 2 is parsed as a user list; on code "0" its entries replace
                // datasBeanList4.
                case 2:
                    try {
                        Gson gson = new Gson();
                        UserListJsonBean result = gson.fromJson((String) msg.obj, UserListJsonBean.class);
                        if ("0".equals(result.getCode() + "")) {
                            datasBeanList4 = result.getData().getList();
                        }
                    } catch (Exception e) {

                    }
                    break;

            }
        }

    };


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Dropping every pending message and callback keeps a reply that arrives after destruction
        // from touching this activity's views.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds and shows a new YDialog with the given hint; isCloce is passed to setCancel with a
     * null listener.
     */
    public void showProgress(String hint, boolean isCloce) {
        dialog = new YDialog(this);
        dialog.setHint(hint);
        dialog.setCancel(isCloce, null);
        dialog.show();
    }

    // Form values typed by the user are URL-encoded so that '&' or '=' cannot inject parameters
    private static String encodeFormValue(CharSequence text) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(text), "UTF-8");
    }

    /**
     * Runs on the worker thread started by the ok button. It posts the form to
     * /api/maintainvisit/save, toasts "请求成功" and calls finish() on HTTP 200, toasts the status
     * code on other responses, and toasts "请求失败" on any exception.
     */
    public void LoginByPost() {
        try {
            String path = Global.RWIP3 + "/api/maintainvisit/save?";
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Only the five EditText values go through encodeFormValue. The ids, codes, user name,
            // department and token are concatenated as they are.
            String data = "createUser=" + userId + "&updateUser=" + userId + "&userCode=" + Global.userInfo.getCode() + "&auditUser=" + sendid + "&processCode=" + processCode + "&department=" + Global.userInfo.getDeptname() + "&userName=" + Global.userInfo.getName() +
                    "&isMaintain=" + repId + "&reason=" + encodeFormValue(TvFeedback.getText()) +  "&visitContent=" + encodeFormValue(TvFeeddetails.getText()) + "&isChange=" + changeId + "&changeName=" + encodeFormValue(TvPartname.getText()) + "&changeCount=" + encodeFormValue(TvPartnum.getText()) + "&isPay=" + payId +
                    "&money=" + encodeFormValue(TvMoney.getText()) + "&maintainId=" + formId + "&token=" + mToken;
            // Connect and read timeouts of 5000 ms each; exceeding either throws and ends in the
            // catch toast.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            try {
                OutputStream os = conn.getOutputStream();
                try {
                    // getBytes uses the platform default charset; the encoded values are plain
                    // ASCII after URLEncoder.
                    os.write(data.getBytes());
                } finally {
                    os.close();
                }
                // getResponseCode completes the request and blocks until a status line arrives or
                // the read timeout fires.
                int code = conn.getResponseCode();
                if (code == 200) {
                    InputStream is = conn.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    try {
                        // Reads 1024-byte chunks until read returns -1, so bos ends up holding the
                        // whole response body.
                        while ((len = is.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                        }
                    } finally {
                        is.close();
                    }
                    byte[] result = bos.toByteArray();
                    String temp = new String(result);
                    showToas("请求成功");
                    is.close();
                    // Any progress dialog still showing is cancelled before the activity closes.
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }
                    finish();

                } else {
                    showToas("请求失败，失败原因: " + code);
                }
            } finally {
                // disconnect runs in the finally block, whether the status was 200 or reading
                // failed.
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToas("请求失败");
        }
    }

    /**
     * Runs on the hold button's worker thread and posts to /api/maintainvisit/saveVisit. The body
     * matches LoginByPost's plus status=0, and the result handling is the same: finish on 200, a
     * status toast otherwise, and "请求失败" on an exception.
     */
    public void LoginByPost2() {
        try {
            String path = Global.RWIP3 + "/api/maintainvisit/saveVisit?";
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String data = "createUser=" + userId + "&updateUser=" + userId + "&userCode=" + Global.userInfo.getCode() + "&auditUser=" + sendid + "&processCode=" + processCode + "&department=" + Global.userInfo.getDeptname() + "&userName=" + Global.userInfo.getName() +
                    "&isMaintain=" + repId + "&reason=" + encodeFormValue(TvFeedback.getText()) +  "&visitContent=" + encodeFormValue(TvFeeddetails.getText()) + "&isChange=" + changeId + "&changeName=" + encodeFormValue(TvPartname.getText()) + "&changeCount=" + encodeFormValue(TvPartnum.getText()) + "&isPay=" + payId +
                    "&money=" + encodeFormValue(TvMoney.getText()) + "&maintainId=" + formId + "&status=0"+ "&token=" + mToken;

            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            // The body is written straight to the connection's output stream without an explicit
            // close before the status is read.
            conn.getOutputStream().write(data.getBytes());
            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                byte[] result = bos.toByteArray();
                String temp = new String(result);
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
            showToas("请求失败");
        }
    }

    /**
     * Posts the same body as LoginByPost2 to /api/maintainvisit/runVisit and closes the activity
     * on HTTP 200. A non-200 status toasts the code, while an exception is only printed, with no
     * toast.
     */
    public void LoginByPost3() {
        try {
            String path = Global.RWIP3 + "/api/maintainvisit/runVisit?";
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String data = "createUser=" + userId + "&updateUser=" + userId + "&userCode=" + Global.userInfo.getCode() + "&auditUser=" + sendid + "&processCode=" + processCode + "&department=" + Global.userInfo.getDeptname() + "&userName=" + Global.userInfo.getName() +
                    "&isMaintain=" + repId + "&reason=" + encodeFormValue(TvFeedback.getText()) +  "&visitContent=" + encodeFormValue(TvFeeddetails.getText()) + "&isChange=" + changeId + "&changeName=" + encodeFormValue(TvPartname.getText()) + "&changeCount=" + encodeFormValue(TvPartnum.getText()) + "&isPay=" + payId +
                    "&money=" + encodeFormValue(TvMoney.getText()) + "&maintainId=" + formId  + "&status=0"+ "&token=" + mToken;

            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.getOutputStream().write(data.getBytes());
            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                byte[] result = bos.toByteArray();
                String temp = new String(result);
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
        }
    }

    /**
     * The post methods call this from worker threads, so the Toast is created inside a Runnable
     * posted to FNApplication.handler rather than on the calling thread.
     */
    public void showToas(final String message){
        FNApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MaintainCreateRepairActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }


}
