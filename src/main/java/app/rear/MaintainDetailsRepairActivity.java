/*
 * Shows one repair order loaded from the server and lets the user accept it, hand it to another
 * maintainer, continue to processing or open its flow. onCreate reads the intent extras, wires up
 * the views and starts two asynchronous requests. Their replies arrive in mHandler: what 1 carries
 * the order details and what 2 carries the candidate maintainers. The handler fills the views and
 * the attachment strip, and stores the requester fields and the maintainer list that onClick reads
 * later. Accepting and reassigning each POST a form on a new thread, so the back button can offer
 * a choice only after reply 2 has filled datasBeanList3.
 */
package app.rear;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.rear.bean.ChangeUserBean;
import app.rear.bean.CompanyJsonBean;
import app.rear.bean.DetailsJsonBean;
import app.rear.bean.RepairJsonBean;
import app.rear.changewindow.CommonPopWindow9;
import app.rear.changewindow.PickerScrollView9;
import app.task.bean.FujianBean;

import com.bigkoo.pickerview.OptionsPickerView;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.YDialog;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import zoom_img.ViewPagerActivity;

public class MaintainDetailsRepairActivity extends BarterActivity implements View.OnClickListener, CommonPopWindow9.ViewClickListener {


    /**
     * Record id of the order; it is sent as "id" in both POST bodies and passed on to the flow and
     * processing screens.
     */
    private int mId;
    private String mName;
    private  String  mUserCode;
    private  String  mPhone;
    private  String  mdept;
    private String mUserId;
    private String mToken;

    private String comId = "CORP0000000010";     // 用户公司  id
    private String companyId;
    private String companyName;     // 用户公司  name


    private TextView Tvname;
    private TextView TvuserCode;
    private TextView TvPhone;
    private TextView Tvdept;
    private TextView TvAdd;


    RecyclerView  fujianRe; //展示附件;

    /**
     * Form id substituted into the getMaintaininfo URL in onCreate and forwarded as "formid" to
     * the next screens.
     */
    private  int formId;
    private  int  sendid;
    /**
     * Replaced by the "isfinish" extra in onCreate; the value "1" selects the accepted-order
     * button layout.
     */
    private  String  isfinish="";
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_ser_details_activity);
        ((TextView) findViewById(R.id.medi)).setText("维修单详情");
        Button left = (Button) findViewById(R.id.left);

        // The extras are read before any request is built, because both URLs at the end of
        // onCreate depend on formId and mToken.
        mToken = getIntent().getStringExtra("token");
        mId = getIntent().getIntExtra("id", 0);
        formId = getIntent().getIntExtra("formid", 0);
        sendid=getIntent().getIntExtra("sendid", 0);
        isfinish= getIntent().getStringExtra("isfinish");
        userId=getIntent().getStringExtra("userId");




        Tvname = (TextView) findViewById(R.id.edt_sqr);
        TvuserCode = (TextView)findViewById(R.id.edt_num);
        TvPhone = (TextView) findViewById(R.id.edt_phone);
        Tvdept = (TextView) findViewById(R.id.edt_dep);
        TvAdd = (TextView) findViewById(R.id.edt_adr);
        persion_feedback_edt=(EditText)findViewById(R.id.persion_feedback_edt);


        btn_pass = (Button) findViewById(R.id.pass);
        btn_back = (Button) findViewById(R.id.back);
        btn_ok = (Button) findViewById(R.id.ok);

        com_tv=(TextView)findViewById(R.id.edt_com);
        // Shows realname until reply 1 replaces it with the order's company.
        com_tv.setText(realname);


        type_tv=(TextView)findViewById(R.id.edt_type);


        // Turning off both kinds of focus keeps the description box for display only, so it cannot
        // be edited.
        persion_feedback_edt.setFocusable(false);
        persion_feedback_edt.setFocusableInTouchMode(false);

        btn_pass.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        TvPhone.setOnClickListener(this);


        // These show whatever the m fields hold at creation; reply 1 later writes the server
        // values into the same views.
        Tvname.setText(mName);
        TvuserCode.setText(mUserCode);
        TvPhone.setText(mPhone);
        Tvdept.setText(mdept);


        // "1" means the order is already accepted: processing and reassignment are offered and
        // accept is hidden. This is the same layout the pass click sets and passFailed undoes; any
        // other value keeps the layout defaults.
        if(isfinish.equals("1")){      //判断流程处否 显示按钮
            btn_ok.setVisibility(View.VISIBLE);
            btn_back.setVisibility(View.VISIBLE);
            btn_pass.setVisibility(View.GONE);



        }


        Drawable img = getResources().getDrawable(R.drawable.selector_back);

        // setCompoundDrawables draws with the bounds already set on the drawable, so a 48 by 20 dp
        // box is converted to pixels first.
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);

        Button right2 = (Button) findViewById(R.id.right2);
        right2.setText("流 程");

        fujianRe=(RecyclerView)findViewById(R.id.re_photo);
        // Attachments scroll sideways in one row, one thumbnail per URL.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        fujianRe.setLayoutManager(linearLayoutManager);
        mFuJianAdapter=new CommonRecyclerAdapter<FujianBean>(MaintainDetailsRepairActivity.this, R.layout.repair_img_item) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, FujianBean item, int position) {
                // Each thumbnail downloads asynchronously and the Bitmap comes back in msg.obj; a
                // null result leaves the item's image as it was.
                FNApplication.loaderimg.downloadImage(item.getUrl(), 0, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        if (bitmap != null)
                            helper.setImageBitmap(R.id.img_item, bitmap);
                    }
                });
            }

        };

        // A tap opens the full-screen viewer with every URL in result2 and the tapped position as
        // the start index. This works because the adapter list is built from result2 in the same
        // order.
        mFuJianAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Intent intent = new Intent(MaintainDetailsRepairActivity.this, ViewPagerActivity.class);
                intent.putExtra("picPath", result2);
                intent.putExtra("index", position);
                startActivity(intent);

            }
        });
        fujianRe.setAdapter(mFuJianAdapter);

        // Reply 1 (order details) and reply 2 (maintainer list) come back to mHandler tagged with
        // these what values; the first template takes formId then the token, the second takes only
        // the token.
        app.getString(String.format(Global.mapUrl.get("getMaintaininfo"),formId,mToken), mHandler, 1);
        app.getString(String.format(Global.mapUrl.get("getChangeUser"), mToken), mHandler, 2);
    }



    @Override
    public void onClick(View v) {
        // Dispatches by view id; the delete and cancel cases act on dialog2, which exists only
        // after the phone number has been tapped.
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.right2:
                // The requester fields come from reply 1 and are null until it arrives; Sqrcode is
                // sent both as "namecode" and as "sendid".
                Intent intent2=new Intent(MaintainDetailsRepairActivity.this,FlowkActivity.class);
                intent2.putExtra("id", mId);
                intent2.putExtra("formid", formId);
                intent2.putExtra("token", mToken);
                intent2.putExtra("name",Sqrname);
                intent2.putExtra("namecode",Sqrcode);
                intent2.putExtra("dept", Sqrdept);
                intent2.putExtra("sendid", Sqrcode);
                intent2.putExtra("userId", userId);
                startActivity(intent2);
                break;
            case R.id.ok:   //流程处理
                // Processing gets the same extras as the flow screen, so both screens see the same
                // order and requester.
                Intent intent=new Intent(MaintainDetailsRepairActivity.this,MaintainCreateRepairActivity.class);
                intent.putExtra("id", mId);
                intent.putExtra("formid", formId);
                intent.putExtra("token", mToken);
                intent.putExtra("name",Sqrname);
                intent.putExtra("namecode",Sqrcode);
                intent.putExtra("dept", Sqrdept);
                intent.putExtra("sendid", Sqrcode);
                intent.putExtra("userId", userId);
                startActivity(intent);

                break;
            case R.id.pass:
                // The POST runs off the main thread because Android does not allow network I/O
                // there. The buttons switch at once, before the result is known, and passFailed
                // switches them back if the request fails.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LoginByPost2();                   //通过
                    }
                }).start();
                btn_ok.setVisibility(View.VISIBLE);
                btn_back.setVisibility(View.VISIBLE);
                btn_pass.setVisibility(View.GONE);
                break;
            case R.id.back:
                // The list is filled only by reply 2, so before that arrives, or when it is empty,
                // there is nothing to pick.
                if (datasBeanList3 == null || datasBeanList3.isEmpty()) { // the maintainers have not arrived
                    Toast.makeText(this, "暂无可选维修人员", Toast.LENGTH_SHORT).show();
                    break;
                }
                // options1 indexes datasBeanList3 directly, because the labels below are added in
                // list order. A choice stores the maintainer and then sends the reassignment on a
                // new thread.
                OptionsPickerView pvOptions = new OptionsPickerView.Builder(this,new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {

                        aduname = datasBeanList3.get(options1).getUSER_NAME();
                        aduId = ""+datasBeanList3.get(options1).getUSER_ID();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LoginByPost();
                            }
                        }).start();

                    }
                }).setCancelText("取消")
                        .setSubmitText("确定")
                        .setTitleText("维修人员")
                        .setSubmitColor(getResources().getColor(R.color.rgpress))
                        .setCancelColor(getResources().getColor(R.color.rgnomal))
                        .build();
                // Labels are added in list order so that a picked index maps back to the same
                // maintainer, e.g. index 2 is datasBeanList3.get(2).
                List<String> content = new ArrayList<>();
                for (int i = 0; i< datasBeanList3.size(); i++) {

                    content.add(datasBeanList3.get(i).getUSER_NAME());
                }
                pvOptions.setPicker(content);
                pvOptions.show();
                break;

            // The number is the tag stored on this button when the dialog was built. The CALL
            // action dials at once and needs the CALL_PHONE permission. The dialog is closed
            // afterwards.
            case R.id.delete: //拨打电话
                Intent intent3 = new Intent();
                intent3.setAction("android.intent.action.CALL");
                intent3.setData(Uri.parse("tel://" + v.getTag()));
                startActivity(intent3);
                dialog2.cancel();
                break;
            case R.id.cancel:
                dialog2.cancel();
                break;


            case R.id.edt_phone:
                // Takes the number currently shown, which reply 1 fills with the requester's
                // mobile.
                final String tel = ""+TvPhone.getText();
                View view = View.inflate(this, R.layout.friend_dialog, null);
                Button bt = (Button) view.findViewById(R.id.delete);
                ((TextView) view.findViewById(R.id.tito)).setText("友情提示");
                ((TextView) view.findViewById(R.id.content))
                        .setText("您确定拨打这位好友电话？");
                bt.setText("确定");
                bt.setTag(tel);
                // Kept in a field so that the delete and cancel cases can close this same dialog.
                dialog2 = new Dialog(this, R.style.root_menu_activity);
                dialog2.setContentView(view, new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.FILL_PARENT,
                        ActionBar.LayoutParams.FILL_PARENT));
                dialog2.setCanceledOnTouchOutside(true);
                dialog2.show();
                break;
        }
    }




    YDialog dialog;
    Dialog dialog2;


    /**
     * Cancels the shared progress dialog first and then parses msg.obj as the reply text for the
     * given what. Any parse or data exception is caught silently, so a bad reply stops filling the
     * views at that point.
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
                        Gson gson = new Gson();
                        DetailsJsonBean json = gson.fromJson((String) msg.obj, DetailsJsonBean.class);
                        // Prefixing "" turns any code type into text, so a numeric 0 and the
                        // string "0" both count as success.
                        if ("0".equals("" + json.getCode())) {
                            // Kept for onClick, which forwards them to the flow and processing
                            // screens.
                            Sqrdept=json.getData().getDepartment();
                            Sqrname=json.getData().getUserName();
                            Sqrcode=""+json.getData().getUserCode();

                            Tvname.setText(json.getData().getUserName());
                            TvuserCode.setText(""+json.getData().getUserCode());
                            TvPhone.setText(""+json.getData().getMobile());
                            Tvdept.setText(""+json.getData().getDepartment());
                            TvAdd.setText(""+json.getData().getLocaltion());
                            com_tv.setText(""+json.getData().getCompany());


                            // "1" maps to daily repair, "2" to engineering repair, and every other
                            // value to air-conditioning repair. A null type throws, and the catch
                            // below skips the remaining steps.
                            if(json.getData().getType().equals("1")){
                                type_tv.setText("日常维修");

                            }else if(json.getData().getType().equals("2")){
                                type_tv.setText("工程类维修");
                            }else{
                                type_tv.setText("空调维修");
                            }


                            persion_feedback_edt.setText(""+json.getData().getContent());



                            // StringTokenizer skips empty tokens, so "a,,b" gives two URLs and an
                            // empty string gives none. result2 is sized from countTokens, so the
                            // array and the loop agree.
                            StringTokenizer tokener2 =new StringTokenizer(json.getData().getAttachments(),",");
                            result2= new String [tokener2.countTokens()];

                            int i=0;
                            while(tokener2.hasMoreElements()){
                                result2[i++]=tokener2.nextToken();//取出子字符串
                            }
                            List<FujianBean> fujianItem = new ArrayList<>();
                            for(int i2=0;i2<result2.length;i2++){
                                FujianBean fujianItemBean = new FujianBean();
                                fujianItemBean.setUrl(""+result2[i2]);

                                fujianItem.add(fujianItemBean);
                            }
                            // addAll appends to whatever the adapter already holds.
                            mFuJianAdapter.addAll(fujianItem);
                        }
                    } catch (Exception e) {
                    }
                    break;



                case 2:
                    try {
                        Gson gson = new Gson();
                        ChangeUserBean json = gson.fromJson((String) msg.obj, ChangeUserBean.class);
                        if ("0".equals("" + json.getCode())) {
                            // Replaces the maintainer list read by the back picker and by
                            // getChildView9.
                            datasBeanList3 = json.getData();

                        }
                    } catch (Exception e) {
                    }
                    break;



            }

        }
    };

    /**
     * Requester department, name and code from reply 1, forwarded by onClick.
     */
    private  String   Sqrdept;
    private  String   Sqrname;
    private  String   Sqrcode;

    private   TextView   com_tv;
    private   TextView  type_tv;
    private EditText  persion_feedback_edt;//问题描述


    private Button btn_pass;
    private Button btn_back;
    private  Button btn_ok;


    /**
     * Candidate maintainers from reply 2; null until that reply has been parsed.
     */
    private  List<ChangeUserBean.DataBean>  datasBeanList3;
    private  List<CompanyJsonBean.DataBean> datasBeanList;
    private  List<RepairJsonBean.DataBean> datasBeanList2;



    /**
     * Placeholder company and type texts shown before reply 1.
     */
    private String realname="示例公司";
    private String repairname="日常维修";

    private String repairId="1";

    /**
     * Chosen maintainer, set by the picker or the popup and read by LoginByPost when it builds its
     * body.
     */
    private  String  aduname;
    private  String  aduId;


    private  String 	processCode="20001";
    private  String  	affairId="";


    /**
     * Each call makes a new YDialog and replaces the reference in dialog.
     */
    public void showProgress(String msg, boolean cancel) {
        dialog = new YDialog(MaintainDetailsRepairActivity.this);
        dialog.setHint(msg);
        dialog.setCancel(cancel, null);
        dialog.show();
    }

    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops anything pending on the shared handler that was tagged with this activity as its
        // token.
        FNApplication.handler.removeCallbacksAndMessages(this);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



    /**
     * Attachment URLs from reply 1 in adapter order, read by the thumbnail click.
     */
    String[] result2;


    /**
     * Marks the order finished with a form POST, allowing five seconds each to connect and to
     * read. A 200 reply body is read in full and closes the shared dialog; any other code, or any
     * exception, goes to passFailed.
     */
    public void LoginByPost2(){
        try {
            //1.确定网络上文本资源的访问的地址
            String path = Global.RWIP2 + "/api/maintainaffair/updateFinish?";
            URL url = new URL(path);
            //2.打开网路的链接
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            //3.设置请求的方式
            conn.setRequestMethod("POST");
            //4.设置 User-Agent
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // With mId 42 and token t the body is "id=42&isFinish=1&token=t"; only mId and the
            // token vary.
            String data = "id=" + mId+"&isFinish=1"+"&token="+mToken;
            conn.setRequestProperty("Content-Length", data.length() + "");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            //设置允许向外写
            conn.setDoOutput(true);
            //向外写数据
            OutputStream os = conn.getOutputStream();
            os.write(data.getBytes());
            //5.获得响应码  http响应码: 200: 请求OK 404:资源不存在 504:超时 405:请求方式有误
            int code = conn.getResponseCode();
            // Only 200 counts as success; any other status, including other 2xx codes, is reported
            // as a failure.
            if(code==200){
                //获得网络上传回来的资源数据
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while((len=is.read(buffer))!=-1){
                    bos.write(buffer, 0, len);
                }
                String result3 = new String(bos.toByteArray());
                is.close();

                if(app.mDialog!=null&&app.mDialog.isShowing())
                    app.mDialog.cancel();
            }else{
                passFailed("请求失败，失败原因: " + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
            passFailed("请求失败，失败原因: " + e.getMessage());
        }

    }

    // The order was not accepted: the user is told why and the accept button comes back.
    private void passFailed(final String why) {
        // Posting to the shared handler moves the toast and the button changes off the worker
        // thread that called this.
        FNApplication.handler.post(new Runnable() {
            public void run() {
                Toast.makeText(MaintainDetailsRepairActivity.this, why, Toast.LENGTH_SHORT).show();
                btn_ok.setVisibility(View.GONE);
                btn_back.setVisibility(View.GONE);
                btn_pass.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Reassigns the order to aduId and aduname with a form POST. A 200 reply closes this screen,
     * another code shows a toast, and an exception is only printed.
     */
    public void LoginByPost(){
        try {
            //1.确定网络上文本资源的访问的地址
            String path = Global.RWIP2 + "/api/maintainaffair/updateUser?";
            URL url = new URL(path);
            //2.打开网路的链接
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            //3.设置请求的方式
            conn.setRequestMethod("POST");
            //4.设置 User-Agent
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Only the name is URL-encoded in UTF-8. String.valueOf turns a null name into the
            // text "null". For example id 42, member 7, name Li and token t give
            // "id=42&memberId=7&memberName=Li&token=t".
            String data = "id=" + mId+ "&memberId=" + aduId + "&memberName=" + URLEncoder.encode(String.valueOf(aduname), "UTF-8")+"&token="+mToken;
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            //设置允许向外写
            conn.setDoOutput(true);
            //向外写数据
            OutputStream os = conn.getOutputStream();
            os.write(data.getBytes());
            //5.获得响应码  http响应码: 200: 请求OK 404:资源不存在 504:超时 405:请求方式有误
            int code = conn.getResponseCode();
            if(code==200){//请求资源成功
                //获得网络上传回来的资源数据
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while((len=is.read(buffer))!=-1){
                    bos.write(buffer, 0, len);
                }
                String result3 = new String(bos.toByteArray());
                is.close();

                if(app.mDialog!=null&&app.mDialog.isShowing())
                    app.mDialog.cancel();

                // Success closes this screen and returns to the previous one.
                finish();
            }else{
                showToas("请求失败，失败原因: " + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called from worker threads, so the toast is posted to the shared handler.
     */
    public void showToas(final String img) {
        FNApplication.handler.post(new Runnable() {
            public void run() {
                Toast.makeText(MaintainDetailsRepairActivity.this, img, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private CommonRecyclerAdapter<FujianBean> mFuJianAdapter;

    /**
     * The popup spans the screen width and 30 percent of its height, rounded; e.g. 1920 px gives
     * 576 px. Passing this as the view click listener makes the window call getChildView9 with its
     * layout id.
     */
    private void setAddressSelectorPopup9(View view) {
        int wheight = getResources().getDisplayMetrics().heightPixels;

        CommonPopWindow9.newBuilder()
                .setView(R.layout.pop_picker_selector_bottom9)
                .setAnimationStyle(R.style.AnimUp)
                .setBackgroundDrawable(new BitmapDrawable())
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, Math.round((float) wheight * 0.30f))
                .setViewOnClickListener(this)
                .setBackgroundDarkEnable(true)
                .setBackgroundAlpha(0.7f)
                .setBackgroundDrawable(new ColorDrawable(999999))
                .build(MaintainDetailsRepairActivity.this)
                .showAsBottom(view);

    }

    @Override
    public void getChildView9(PopupWindow mPopupWindow, View view, int layoutResId) {
        switch (layoutResId) {
            case R.layout.pop_picker_selector_bottom9:
                TextView imageBtn = (TextView) view.findViewById(R.id.img_guanbi);

                PickerScrollView9 addressSelector = (PickerScrollView9) view.findViewById(R.id.address);


                addressSelector.setData(datasBeanList3);
                aduname=datasBeanList3.get(0).getUSER_NAME();
                aduId=""+datasBeanList3.get(0).getUSER_ID();

                addressSelector.setSelected(0);
                addressSelector.setOnSelectListener(new PickerScrollView9.onSelectListener() {
                    @Override
                    public void onSelect(ChangeUserBean.DataBean pickers) {

                        aduname=pickers.getUSER_NAME();
                        aduId=""+pickers.getUSER_ID();
                    }
                });

                imageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LoginByPost();
                            }
                        }).start();
                        mPopupWindow.dismiss();
                    }
                });

                break;


        }
    }
}
