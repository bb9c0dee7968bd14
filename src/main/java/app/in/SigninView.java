/*
 * Shows today's sign-in screen: the current date with a minute clock, whether the device is within
 * sign-in range, and today's list of sign-ins. The clock refreshes itself through runnables posted
 * to the application handler. getWebData loads today's records from the server, and SignInActivity
 * calls setSigninIsOkView after each location check. Tapping the bottom view hands this view to
 * the hosting SignInActivity, which signs in and then calls getWebData to refresh the list.
 */
package app.in;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fn.FNApplication;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.jcodecraeer.xrecyclerview.BaseRecyclerAdapter;
import com.jcodecraeer.xrecyclerview.BaseRecyclerHolder;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.yr.R;

import constant.Global;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import root_menu.view.DrawableTextView;

public class SigninView extends LinearLayout implements View.OnClickListener {
    XRecyclerView recyclerview;
    /**
     * Today's records as the list shows them; they are replaced in place so the adapter keeps its
     * reference.
     */
    List<LinkedTreeMap<String, Object>> data;
    BaseRecyclerAdapter adapter;
    DrawableTextView signinIsOk;
    TextView date, time;

    public SigninView(Context context) {
        super(context);
        initContentView(context);
    }

    public SigninView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView(context);
    }

    public void initContentView(Context context) {

        // Only warns when the GPS provider is off; nothing here blocks sign-in.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps)
            Toast.makeText(context, "建议使用GPS网络更精准定位", Toast.LENGTH_LONG).show();
        View.inflate(context, R.layout.signin_view, this);
        signinIsOk = (DrawableTextView) findViewById(R.id.signinIsOk);
        findViewById(R.id.botton_view).setOnClickListener(this);
        date = (TextView) findViewById(R.id.date);
        time = (TextView) findViewById(R.id.time);
        // Splitting one formatted string on the comma keeps the date and time from the same
        // instant, e.g. "2024-05-03,10:15".
        String[] strarr = new SimpleDateFormat("yyyy-MM-dd,HH:mm").format(new Date()).split(",");
        time.setText(strarr[1]);
        date.setText(strarr[0]);
        // The first refresh is delayed to the next minute boundary, then repeats every 60 seconds.
        // At 10:15:42 the delay is 18 s, so the clock turns at 10:16:00. Milliseconds are ignored,
        // so a tick lands up to a second after the boundary, never before it.
        // The posts carry the screen as their token, so the screen removes them when it goes.
        int seconds = Calendar.getInstance().get(Calendar.SECOND);
        FNApplication.handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                String[] strarr = new SimpleDateFormat("yyyy-MM-dd,HH:mm").format(new Date()).split(",");
                time.setText(strarr[1]);
                date.setText(strarr[0]);
                // Once at the boundary, this hands over to a runnable that reposts itself every
                // minute.
                FNApplication.handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        String[] strarr = new SimpleDateFormat("yyyy-MM-dd,HH:mm").format(new Date()).split(",");
                        time.setText(strarr[1]);
                        date.setText(strarr[0]);
                        // Each repost is timed from when this tick runs, and the chain continues
                        // until its posts are removed by token.
                        FNApplication.handler.postAtTime(this, getContext(), SystemClock.uptimeMillis() + 1000 * 60);
                    }
                }, getContext(), SystemClock.uptimeMillis() + 1000 * 60);
            }
        }, getContext(), SystemClock.uptimeMillis() + (60 - seconds) * 1000);

        recyclerview = (XRecyclerView) findViewById(R.id.recyclerview0);
        LinearLayoutManager Linear = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(Linear);
        recyclerview.setPullRefreshEnabled(false);
        recyclerview.setLoadingMoreEnabled(false);
        data = new ArrayList<>();
        // Rows put a label before the time, unlike the calendar's list, which shows the time
        // alone.
        adapter = new BaseRecyclerAdapter<LinkedTreeMap<String, Object>>(data, R.layout.sign_in_item, null, null) {
            @Override
            public void convert(BaseRecyclerHolder holder, LinkedTreeMap<String, Object> item) {
                TextView time = (TextView) holder.getView(R.id.time);
                TextView address = (TextView) holder.getView(R.id.address);
                address.setText(item.get("address") + "");
                TextView hint = (TextView) holder.getView(R.id.hint);
                hint.setText(item.get("errormsg") + "");
                // Picks the space and the HH:mm after it from the creation time; if nothing
                // matches, the label is left as it was.
                Matcher mat = Pattern.compile("\\s.{5}").matcher(item.get("creat_on") + "");
                if (mat.find())
                    time.setText("签到时间" + mat.group());
            }
        };
        recyclerview.setAdapter(adapter);
        // Loads today's list as soon as the view is built.
        getWebData();
    }

    /**
     * Requests today's records, passing today's date as yyyy-MM-dd in the first template slot and
     * an empty second one. The list is replaced only when the reply holds at least one record, so
     * an empty or failed reply leaves the old rows showing. The swap and the scroll run on the
     * application handler.
     */
    public void getWebData() {
        FNApplication.getContext().NetRequest2(String.format(Global.mapUrl.get("getSignIn.do"), new SimpleDateFormat("yyyy-MM-dd").format(new Date()),""), 0, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    Gson gson = new Gson();
                    LinkedTreeMap<String, Object> webConfig = gson.fromJson(msg.obj + "", LinkedTreeMap.class);
                    double number = (double) webConfig.get("code");
                    if (number == 200) {//获得相应的数据
                        final List<LinkedTreeMap<String, Object>> webdata = (List<LinkedTreeMap<String, Object>>) webConfig.get("data");
                        if (webdata != null && webdata.size() > 0) {
                            FNApplication.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    data.clear();
                                    data.addAll(webdata);
                                    adapter.notifyDataSetChanged();
                                    // Scrolls toward the end of the list.
                                    recyclerview.smoothScrollToPosition(data.size());
                                }
                            });
                        }
                    } else {
                        Log.e("Z", "取今天签到列表失败 ：" + webConfig.get("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "String");

    }

    /**
     * Posted to the application handler because SignInActivity calls this from its location and
     * network callbacks.
     */
    public void setSigninIsOkView(final boolean isok) {
        FNApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                if (isok) {
                    signinIsOk.setText("已进入签到范围");
                    signinIsOk.setCompoundDrawables(getResources().getDrawable(R.drawable.range_ok), null, null, null);
                } else {
                    signinIsOk.setText("未进入签到范围");
                    signinIsOk.setCompoundDrawables(getResources().getDrawable(R.drawable.range_no), null, null, null);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.botton_view:
                ((SignInActivity) getContext()).signin(this);
                break;

        }
    }
}
