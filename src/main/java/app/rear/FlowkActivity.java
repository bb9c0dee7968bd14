/*
 * Shows the approval history of one maintenance affair: who sent it and when, who handled it and
 * when, and whether it was taken. onCreate reads the token and id from the Intent and requests
 * "getMaintainAffair" through app.getString. The JSON comes back to mHandler with what 1 and fills
 * five TextViews. onDestroy drops any pending messages so a late response does not reach a
 * destroyed screen.
 */
package app.rear;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.rear.bean.FlowJsonBean;

import com.fn.BarterActivity;
import com.fn.YDialog;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

public class FlowkActivity extends BarterActivity implements View.OnClickListener {
    private Button btn_ok;
    private String userId;
    private int mId;
    private int formId;
    private int sendid;
    private String mToken;
    private String mUserId;
    private TextView tv_send_name, tv_menber_name, tv_send_time, tv_menber_time, tv_isfinish;
    private String Sqrcode;
    private String Sqrname;
    YDialog dialog;
    private String Ismaintain = "是";

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_flow_item);
        TextView medi = (TextView) findViewById(R.id.medi);
        Button left = (Button) findViewById(R.id.left);

        medi.setText("审批历史");
        mToken = getIntent().getStringExtra("token");
        // Defaults to 0 when the "id" extra is missing, and that 0 is then sent in the query.
        mId = getIntent().getIntExtra("id", 0);
        formId = getIntent().getIntExtra("formid", 0);

        tv_send_name = (TextView) findViewById(R.id.tv_send_name);
        tv_menber_name = (TextView) findViewById(R.id.tv_menber_name);
        tv_send_time = (TextView) findViewById(R.id.tv_send_time);
        tv_menber_time = (TextView) findViewById(R.id.tv_menber_time);
        tv_isfinish = (TextView) findViewById(R.id.tv_isfinish);

        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);


        Button button = (Button) findViewById(R.id.right2);

        // The format string takes the affair id first and the token second. The reply arrives in
        // mHandler as message what 1.
        app.getString(String.format(Global.mapUrl.get("getMaintainAffair"), mId, mToken), mHandler, 1);
    }

    @Override
    public void onClick(View V) {
        switch (V.getId()) {
            case R.id.left:
                finish();
                break;

        }
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * Built as a field on the main thread, so handleMessage runs there and can set the TextViews
     * directly.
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
                        FlowJsonBean wni = new Gson().fromJson((String) msg.obj, FlowJsonBean.class);
                        // The code is compared as text, so numeric 0 and "0" both pass. Any other
                        // code leaves the fields empty and shows no message.
                        if ("0".equals(wni.getCode() + "")) {
                            tv_send_name.setText(wni.getData().getSenderName());
                            tv_send_time.setText(wni.getData().getReceiveTime());
                            tv_menber_name.setText(wni.getData().getMemberName());
                            tv_menber_time.setText(wni.getData().getUpdateTime());
                            // An isFinish of "1" shows the taken label and any other value shows
                            // the not-taken label. A null isFinish throws, and the toast below
                            // appears after the earlier fields have already been filled.
                            if (wni.getData().getIsFinish().equals("1")) {
                                tv_isfinish.setText("已接单");
                            } else {
                                tv_isfinish.setText("未接单");
                            }
                        }
                    } catch (Exception e) {
                        // Covers bad JSON as well as a missing data object, e.g. a reply with no
                        // data field.
                        Toast.makeText(FlowkActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                    }


                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // A null token removes every pending callback and message on mHandler.
        mHandler.removeCallbacksAndMessages(null);

    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * Creates and shows a new YDialog each call, with isCloce passed through to setCancel.
     */
    public void showProgress(String hint, boolean isCloce) {
        dialog = new YDialog(this);
        dialog.setHint(hint);
        dialog.setCancel(isCloce, null);
        dialog.show();
    }


}
