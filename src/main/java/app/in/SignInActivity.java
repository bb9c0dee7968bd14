/*
 * Runs the sign-in screen: it tracks the device location, compares it with a sign-in point and
 * radius fetched from the server, and submits a sign-in when the user asks. Each location result
 * goes to setRangeDada, after first fetching the sign-in point if it is not held yet. setRangeDada
 * updates the range indicator on the SigninView, sends the sign-in only once signin has stored a
 * view, and stops location updates. signin restarts location so that a fresh fix drives the
 * request. A radio group swaps which of two child views is shown.
 */
package app.in;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.yr.R;

import constant.Global;

import tools.GetAddressUtil;

public class SignInActivity extends BarterActivity {
    private LocationService locationService;
    private GetAddressUtil getAddressUtil;
    BDLocation lastLocation;
    /**
     * Last received coordinates and address, read by setRangeDada and sent with the sign-in.
     */
    double lat, lng;
    String address;
    /**
     * Sign-in configuration from the server (signRang, lat, lng). It is null until the first
     * successful fetch and reused after that.
     */
    LinkedTreeMap<String, Object> data;
    private BDLocationListener mListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(final BDLocation location) {
            // Null results and results whose type code is 167 are dropped.
            if (location != null && location.getLocType() != 167) {
                lat = location.getLatitude();
                lng = location.getLongitude();
                String country = location.getCountry();
                address = location.getAddrStr();
                // The configuration is fetched only while data is null, so a failed fetch leaves
                // it null and the next location result tries again.
                if (SignInActivity.this.data == null)
                    //获取签到位置信息
                    app.NetRequest2(Global.mapUrl.get("getPostion.do"), 0, new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                Gson gson = new Gson();
                                LinkedTreeMap<String, Object> webConfig = gson.fromJson(msg.obj + "", LinkedTreeMap.class);
                                // Gson reads JSON numbers into Object values as Double, hence the
                                // double cast on the status code.
                                double number = (double) webConfig.get("code");
                                if (number == 200) {//获得相应的数据
                                    SignInActivity.this.data = (LinkedTreeMap<String, Object>) webConfig.get("data");
                                    setRangeDada();
                                } else {
                                    Log.e("Z", "取签到信息失败" + webConfig.get("msg"));
                                }
                            } catch (Exception e) {
                                Log.e("Z", "取签到信息异常", e);
                            }
                        }
                    }, "String");
                else setRangeDada();

            }
        }
    };

    private void setRangeDada() {
        // signRang also arrives as a Double, so it is parsed from its text and truncated, e.g.
        // 300.0 becomes 300.
        int signRang = (int) Double.parseDouble(data.get("signRang") + "");
        // The fix counts as in range when neither coordinate equals Double.MIN_VALUE and either
        // signRang is 0, meaning no radius limit, or the distance from the configured point is
        // below signRang. With signRang 300, a distance of 120 is in range and 300 is not.
        if (Double.MIN_VALUE != lat && Double.MIN_VALUE != lng && (signRang == 0 || DistanceUtil.getDistance(new LatLng(Double.valueOf(data.get("lat") + ""), Double.valueOf(data.get("lng") + "")), new LatLng(lat, lng)) < signRang)) {
            xianDaoView.setSigninIsOkView(true);
            // view is set only by signin, so location results that arrive before the first tap
            // only update the indicator.
            if (view != null)
                app.NetRequest2(String.format(Global.mapUrl.get("signin.do"), lat, lng, address), 0, new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            Gson gson = new Gson();
                            LinkedTreeMap<String, Object> webConfig = gson.fromJson(msg.obj + "", LinkedTreeMap.class);
                            double number = (double) webConfig.get("code");
                            if (number == 200) {
                                showToas("签到成功");
                                // After a successful sign-in, the view reloads today's list from
                                // the server.
                                view.getWebData();
                            } else {
                                showToas("签到失败：" + webConfig.get("msg"));
                            }
                        } catch (Exception e) {
                            showToas("签到异常");

                        }
                    }
                }, "String");

        } else {
            xianDaoView.setSigninIsOkView(false);
            showToas("可能你的定位权限未被允许，请允许后再签到");
        }
        // Updates stop after every evaluated fix, in range or not; signin starts them again.
        locationService.stop();
    }

    SigninView view;

    /**
     * Keeps the first view it is given. Stopping before starting makes each tap request a new fix
     * even while updates are running.
     */
    public void signin(SigninView view) {
        if (this.view == null)
            this.view = view;
        locationService.stop();
        locationService.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The location service is created before super.onCreate, and the map SDK is initialized
        // before the layout is inflated.
        locationService = new LocationService(this);
        SDKInitializer.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in);
        ((TextView) findViewById(R.id.medi)).setText("签到");
        Button left = (Button) findViewById(R.id.left);
        Drawable img = getResources().getDrawable(
                R.drawable.selector_back);
        // setCompoundDrawables draws with the drawable's own bounds, so the back icon is sized
        // here to 48 by 20 dp.
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        xianDaoView = ((SigninView) findViewById(R.id.view0));
        tongJiView = findViewById(R.id.view1);
        ((RadioGroup) findViewById(R.id.rg)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.xiandao:
                        xianDaoView.setVisibility(View.VISIBLE);
                        tongJiView.setVisibility(View.GONE);
                        break;
                    case R.id.tongji:
                        tongJiView.setVisibility(View.VISIBLE);
                        xianDaoView.setVisibility(View.GONE);
                        break;
                }
            }
        });

        LocationClientOption mOption;
        mOption = locationService.getDefaultLocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
        mOption.setCoorType("bd09ll");// 设置返回的定位结果坐标系
        // 设置是否使用gps
        mOption.setOpenGps(true);
        // One automatic location request every 100 seconds while the service runs.
        mOption.setScanSpan(100000);// 设置发起定位请求的间隔，单位ms

        mOption.setAddrType("all");// 设置返回定位结果中是否包含地址信息
        mOption.setIsNeedLocationDescribe(true);// 设置是否需要位置语义化结果
        mOption.setNeedDeviceDirect(false);// 设置是否需要设备方向结果
        mOption.setLocationNotify(false);// 设置是否当GPS有效时按照1S1次频率输出GPS结果
        mOption.setIgnoreKillProcess(true);// 在定位完成之后，是否杀死服务
        mOption.setIsNeedLocationDescribe(true);
        mOption.setIsNeedLocationPoiList(true);
        mOption.SetIgnoreCacheException(false);// 设置是否搜集CRASH信息
        mOption.setIsNeedAddress(true); // 是否需要地址信息
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationService.setLocationOption(mOption);
        //注册监听
        locationService.registerListener(mListener);
        //开始定位
        locationService.start();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending posts whose token is this activity, such as the SigninView clock ticks
        // posted with it as their context. Posts made without a token, like those from showToas,
        // are not matched.
        FNApplication.handler.removeCallbacksAndMessages(this);
        locationService.unregisterListener(mListener); //注销掉监听
        locationService.stop(); //停止定位服务
    }

    View tongJiView;
    SigninView xianDaoView;

    /**
     * Shows the text as a short toast posted to the application handler, so network and location
     * callbacks can call it.
     */
    public void showToas(final String img) {
        FNApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SignInActivity.this, img, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
