/*
 * Collects a three-part star rating and a yes/no "finished" choice for one maintenance visit and
 * sends them to the server. onCreate reads the visit id, record id, token and applicant code from
 * the launching intent, wires the three rating bars and builds the two-entry picker list. Pressing
 * OK starts one thread for the evaluation POST and a second thread that waits for it with join.
 * Only if the evaluation returned HTTP 200 does the second thread send the finish update, which
 * closes the screen when it also succeeds. Background threads report results through showToas,
 * which posts toasts to FNApplication.handler.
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
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import app.rear.bean.MaintainJsonBean;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RemarkActivity extends BarterActivity implements View.OnClickListener, CommonPopWindow.ViewClickListener {
    private Button btn_ok;
    YDialog dialog;
    private RatingBar rb_normal, rb_normal2, rb_normal3;
    private TextView tv_num, tv_sqr;
    /**
     * Replaced in onCreate by the "ismaintain" extra; getStringExtra returns null when the extra
     * is absent.
     */
    private String Ismaintain = "是";
    /**
     * rep and repId hold the current picker choice; repId is sent as isFinish. Its default "0"
     * matches entry 0 ("是") of datasBeanList.
     */
    private String rep = "是";
    private String repId = "0";
    private String normal, normal2, normal3;
    /**
     * Written by the evaluation thread and read by the thread that joins it. It is reset to false
     * at the start of each LoginByPost, so a failed second attempt cannot trigger the finish
     * update.
     */
    private volatile boolean evaluateSaved;

    /**
     * Filled from the "namecode" extra and sent as createUser; String.valueOf turns a missing
     * (null) extra into the text "null".
     */
    private String Sqrcode;
    private String Sqrname;

    /**
     * Int extras that are absent default to 0.
     */
    private int visitId, mId, formId;
    private String mToken, mUserId;
    /**
     * Entries for the yes/no picker, built in onCreate.
     */
    private List<RepJsonBean.DataBean> datasBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_remark_activity);
        TextView mxTitle = (TextView) findViewById(R.id.medi);
        mxTitle.setText("维护评价");
        Button left = (Button) findViewById(R.id.left);
        mToken = getIntent().getStringExtra("token");
        mId = getIntent().getIntExtra("id", 0);
        formId = getIntent().getIntExtra("formid", 0);
        visitId = getIntent().getIntExtra("visitId", 0);

        Sqrname = getIntent().getStringExtra("name");
        Sqrcode = getIntent().getStringExtra("namecode");
        Ismaintain = getIntent().getStringExtra("ismaintain");

        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_sqr = (TextView) findViewById(R.id.tv_sqr);
        // Shows the same choice as the default rep and repId, so the label and the sent value
        // agree before the picker is opened.
        tv_num.setText("是");
        // Global.userInfo must already be set before this screen starts, or this line throws.
        tv_sqr.setText("评价人：" + Global.userInfo.getName());

        btn_ok = (Button) findViewById(R.id.ok);
        btn_ok.setOnClickListener(this);
        tv_num.setOnClickListener(this);


        btn_ok.setVisibility(View.VISIBLE);

        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);

        Button right2 = (Button) findViewById(R.id.right2);

        rb_normal = (RatingBar) findViewById(R.id.ratingBar);
        rb_normal2 = (RatingBar) findViewById(R.id.ratingBar2);
        rb_normal3 = (RatingBar) findViewById(R.id.ratingBar3);
        // Seeds the strings from the bars' starting ratings, so an untouched bar still sends a
        // value. The (int) cast truncates, e.g. 3.5 becomes "3".
        normal = String.valueOf((int) rb_normal.getRating());
        normal2 = String.valueOf((int) rb_normal2.getRating());
        normal3 = String.valueOf((int) rb_normal3.getRating());
        rb_normal.setOnRatingBarChangeListener(
                new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        normal = String.valueOf((int) rating);

                    }
                }
        );
        rb_normal2.setOnRatingBarChangeListener(
                new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        normal2 = String.valueOf((int) rating);

                    }
                }
        );
        rb_normal3.setOnRatingBarChangeListener(
                new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        normal3 = String.valueOf((int) rating);

                    }
                }
        );

        // The loop runs exactly for i = 0 and i = 1, giving index 0 = "是"/"0" and index 1 =
        // "否"/"1". Picker positions therefore map directly to isFinish values.
        datasBeanList = new ArrayList<>();
        for (int i = 0; i <= 1; i++) {
            RepJsonBean.DataBean repJsonBean = new RepJsonBean.DataBean();
            if (i == 0) {
                repJsonBean.setREPAIRNAME("是");
                repJsonBean.setREPAIRID("0");
            } else if (i == 1) {
                repJsonBean.setREPAIRNAME("否");
                repJsonBean.setREPAIRID("1");
            }
            datasBeanList.add(repJsonBean);

        }
    }

    @Override
    public void onClick(View V) {
        switch (V.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.tv_num:
                setAddressSelectorPopup(V);
                break;
            case R.id.ok:
                final Thread evaluateThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LoginByPost();
                    }
                });
                // Both network calls run off the UI thread.
                evaluateThread.start();
                // the finish update is sent after the evaluation has been saved
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // join blocks only this helper thread, not the UI, until LoginByPost
                            // returns. If the helper is interrupted, the finish update is skipped.
                            evaluateThread.join();
                            if (evaluateSaved) {
                                LoginByPost2();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                break;
            default:
                break;

        }

    }

    private void setAddressSelectorPopup(View v) {
        // The popup is 30% of the screen height, e.g. 2000 px gives 600 px.
        int screenHeigh = getResources().getDisplayMetrics().heightPixels;
        CommonPopWindow.newBuilder()
                .setView(R.layout.pop_picker_selector_bottom4)
                .setAnimationStyle(R.style.AnimUp)
                .setBackgroundDrawable(new BitmapDrawable())
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(screenHeigh * 0.3f))
                .setViewOnClickListener(this)
                .setBackgroundDarkEnable(true)
                .setBackgroundAlpha(0.7f)
                .setBackgroundDrawable(new ColorDrawable(999999))
                .build(this)
                .showAsBottom(v);
    }

    @Override
    public void getChildView(final PopupWindow mPopupWindow, View view, int mLayoutResId) {
        switch (mLayoutResId) {
            case R.layout.pop_picker_selector_bottom4:


                TextView imageBtn = (TextView) view.findViewById(R.id.img_guanbi);
                final PickerScrollView addressSelector = (PickerScrollView) view.findViewById(R.id.address);
                addressSelector.setData(datasBeanList);
                rep = datasBeanList.get(0).getREPAIRNAME();
                repId = datasBeanList.get(0).getREPAIRID();
                tv_num.setText(rep);
                addressSelector.setSelected(0);
                // Scrolling only updates rep and repId; tv_num is updated when the close button is
                // tapped.
                addressSelector.setOnSelectListener(new PickerScrollView.onSelectListener() {
                    @Override
                    public void onSelect(RepJsonBean.DataBean pickers) {
                        rep = pickers.getREPAIRNAME();
                        repId = pickers.getREPAIRID();
                    }
                });
                imageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv_num.setText(rep);
                        mPopupWindow.dismiss();
                    }
                });
                break;
        }

    }


    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none are handled after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    protected void onStop() {
        super.onStop();
    }

    public void showProgress(String hint, boolean isCloce) {
        // Each call creates a new dialog and overwrites the previous reference.
        dialog = new YDialog(this);
        dialog.setHint(hint);
        dialog.setCancel(isCloce, null);
        dialog.show();
    }

    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Any message first closes the shared progress dialog.
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }

            switch (msg.what) {
                case 1:
                    if (app.mDialog != null && app.mDialog.isShowing()) {
                        app.mDialog.cancel();
                    }

                    try {
                        // The reply is parsed into MaintainJsonBean; parse exceptions are caught
                        // and ignored.
                        MaintainJsonBean mList = new Gson().fromJson((String) msg.obj, MaintainJsonBean.class);
                    } catch (Exception e) {

                    }

                    break;
            }
        }
    };

    /**
     * Must run on a worker thread because it does blocking network I/O. It sends the three
     * ratings, repId and the applicant code as a form-encoded POST.
     */
    public void LoginByPost() {
        evaluateSaved = false;
        try {
            String path = Global.RWIP2 + "/api/maintainevaluate/save?";
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Only createUser and token are URL-encoded, as UTF-8; the other fields are digits. An
            // example body is
            // visitId=12&timeliness=4&attitude=5&result=3&isFinish=0&createUser=...&token=...
            String data = "visitId=" + visitId + "&timeliness=" + normal + "&attitude=" + normal2 + "&result=" + normal3 + "&isFinish=" + repId + "&createUser=" + URLEncoder.encode(String.valueOf(Sqrcode), "UTF-8") + "&token=" + URLEncoder.encode(String.valueOf(mToken), "UTF-8");
            // A connect or read taking over 5 seconds throws into the catch below. That shows the
            // exception message and leaves evaluateSaved false.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);

            conn.setDoOutput(true);
            conn.getOutputStream().write(data.getBytes());

            int code = conn.getResponseCode();
            // Only 200 counts as success; any other status is shown to the user as its numeric
            // code.
            if (code == 200) {

                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                // Reads the whole body into memory in 1 KB chunks until read returns -1.
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                String result = new String(bos.toByteArray());
                showToas("请求成功");
                is.close();
                // Set only after the body has been fully read, so the joining thread sees true
                // only for a completed 200 response.
                evaluateSaved = true;
                if (app.mDialog != null && app.mDialog.isShowing()) {
                    app.mDialog.cancel();
                }

            } else {
                showToas("请求失败，失败原因: " + code);

            }
        } catch (Exception e) {
            e.printStackTrace();
            showToas("请求失败，失败原因: " + e.getMessage());

        }

    }

    /**
     * Marks record mId as finished; isFinish is always 1 here, whatever was picked. It runs on the
     * helper thread only after a successful evaluation.
     */
    public void LoginByPost2() {
        try {
            String path = Global.RWIP2 + "/api/maintainaffair/updateFinish?";
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            String data = "id=" + mId + "&isFinish=1&token=" + mToken;
            conn.setRequestProperty("Content-Length", "" + data.length());
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);

            conn.setDoOutput(true);
            conn.getOutputStream().write(data.getBytes());

            int code = conn.getResponseCode();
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
                // The screen closes only when this second request returns 200. On a failure status
                // the user stays on the screen with a toast.
                finish();

            } else {
                showToas("请求失败，失败原因: " + code);

            }
        } catch (Exception e) {
            // Exceptions here are only logged, with no toast, unlike LoginByPost.
            e.printStackTrace();

        }

    }

    /**
     * Background threads cannot show toasts directly, so the toast is posted to the application
     * handler.
     */
    public void showToas(final String text) {
        FNApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RemarkActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }


}
