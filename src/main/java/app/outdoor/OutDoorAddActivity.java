/*
 * Shows a customer form over a map and saves it with a latitude and longitude, either updating an
 * existing customer (type extra 详情) or adding a new one (type extra 添加). onCreate fills the form
 * from intent extras and starts location updates. The map tap listener and the location callback
 * both write the shared lat and lng fields, and isFirstLoc decides whether a later fix may still
 * move that point. onClick reads the form, fills a Global.mapUrl template with URL-encoded text,
 * and passes it to application.getString with mHandler, whose cases parse the JSON reply and show
 * a toast. The map view's lifecycle follows the activity's own onResume, onPause and onDestroy.
 */
package app.outdoor;

import android.graphics.drawable.Drawable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.in.LocationService;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

public class OutDoorAddActivity extends BarterActivity {
    TextView btn_addr;
    LinearLayout linear, linear2;
    Button addbtn;
    EditText edt_spacename, edt_spaceaddr, edt_name, edt_phone;
    /**
     * user and areaid are set from Global.userInfo in onCreate and go into both save URLs without
     * encoding.
     */
    private String areaid, user;
    private String companyNmae, maddress, customMame, customphone, customarea;
    private String latitude, longitude;
    private String type;
    /**
     * customId and area come only from the intent; customId is used only in the update URL, area
     * in both.
     */
    private String creatby, area, customId, areaName;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private boolean isFirstLoc = true; // 是否首次定位
    private LocationService locationService;
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL; // 定位图标刷新模式
    private String address;
    /**
     * The point that onClick saves. In 详情 mode it starts as the intent's coordinates, in 添加 mode
     * as the first location fix, and in both modes a map tap replaces it.
     */
    double lat, lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // -----------location config ------------
        locationService = new LocationService(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outdoor_add_activity);
        // The signed-in user's name and code are read once here and reused in every save request.
        user = Global.userInfo.getName();
        areaid = Global.userInfo.getCode();
        TextView medi = (TextView) findViewById(R.id.medi);
        btn_addr = (TextView) findViewById(R.id.btn_addr);
        edt_spacename = (EditText) findViewById(R.id.edt_spacename);
        edt_spaceaddr = (EditText) findViewById(R.id.edt_spaceaddr);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        addbtn = (Button) findViewById(R.id.out_add_btn);
        linear = (LinearLayout) findViewById(R.id.linear);
        linear2 = (LinearLayout) findViewById(R.id.linear2);
        type = getIntent().getStringExtra("type");
        customId = getIntent().getStringExtra("customId");
        maddress = getIntent().getStringExtra("address");
        companyNmae = getIntent().getStringExtra("companyNmae");
        customMame = getIntent().getStringExtra("customMame");
        creatby = getIntent().getStringExtra("creatby");
        area = getIntent().getStringExtra("area");
        areaName = getIntent().getStringExtra("areaName");
        customphone = getIntent().getStringExtra("customphone");
        customarea = getIntent().getStringExtra("customarea");
        // The caller must pass a type extra; a null type makes this equals call throw, and so
        // would the ones in the listeners and in onClick.
        if (type.equals("详情")) {
            // Detail mode needs latitude and longitude extras holding decimal text such as 31.23;
            // a missing or non-numeric value throws here, before the map is set up.
            lat = Double.valueOf(getIntent().getStringExtra("latitude"));
            lng = Double.valueOf(getIntent().getStringExtra("longitude"));
            // Prefixing "" turns a missing extra into the visible text null rather than an empty
            // field.
            edt_spacename.setText("" + companyNmae);
            edt_spaceaddr.setText("" + maddress);
            edt_name.setText("" + customMame);
            edt_phone.setText("" + customphone);
            btn_addr.setText("" + customarea);
        } else if (type.equals("添加")) {
            btn_addr.setText(areaName);
            edt_name.setText(user);
            linear.setVisibility(View.VISIBLE);
            addbtn.setVisibility(View.GONE);
        }


        medi.setText("客户信息");
        Button left = (Button) findViewById(R.id.left);
        Drawable drawable = getResources().getDrawable(
                R.drawable.selector_back);
        /// 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, application.dip2px(48), application.dip2px(20));
        left.setCompoundDrawables(drawable, null, null, null);
        Button right = (Button) findViewById(R.id.right);
        right.setText("保存  ");
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();

        // 去掉默认缩放控件-
        mMapView.removeViewAt(1);

        // 定位初始化
        LocationClientOption mOption = locationService.getDefaultLocationClientOption();
        // The service's default options are overridden here and applied with setLocationOption
        // before start() is called below.
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度定位模式

        // Fix coordinates are put straight into LatLng markers and into lat and lng, with no
        // conversion in between.
        mOption.setCoorType("bd09ll");//设置坐标类型

        mOption.setOpenGps(true);//开启gps
        mOption.setScanSpan(10000000);
        mOption.setNeedDeviceDirect(true);

        locationService.setLocationOption(mOption);
        // The fix listener and the map tap listener are both attached before start(), so the first
        // fix is not missed.
        locationService.registerListener(mListener); // 注册监听函数
        mBaiduMap.setOnMapClickListener(listener);
        locationService.start();

    }

    /**
     * 点击地图选点并标记
     */
    BaiduMap.OnMapClickListener listener =new BaiduMap.OnMapClickListener() {

        // Tapping the map makes the tapped point the one to save, in either mode.
        @Override
        public void onMapClick(LatLng position) {
            lat = position.latitude;
            lng = position.longitude;
            LatLng cenpt = new LatLng(position.latitude, position.longitude);
            // Zoom 20 is the same level the location callback uses, so a tap keeps the view at the
            // same scale.
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(cenpt, 20);
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_local);
            OverlayOptions option = new MarkerOptions().position(cenpt)
                    .icon(bitmap);
            // clear() removes every overlay, including the device-position marker, so only the
            // chosen point stays marked.
            mBaiduMap.clear();
            mBaiduMap.addOverlay(option);
            mBaiduMap.animateMapStatus(u);
            // Clearing isFirstLoc stops a later 添加-mode fix from moving the point back to the
            // device position and overwriting the tap.
            isFirstLoc = false;
        }

        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            // POI taps are not used to pick a point and leave lat and lng unchanged.
            return false;
        }
    };

    /**
     * 实现定位回调监听
     */
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes that are null or report a server error are ignored, which leaves lat, lng and
            // the form as they were.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                address = location.getAddrStr();
                // Detail mode centres at zoom 20 on the current lat and lng (the intent's point,
                // or the last tapped one) marked with icon_local, and marks the device fix with
                // dingwei_icon. It reads lat and lng but never writes them, so the device position
                // is never saved in this mode.
                if (type.equals("详情")) {
                    LatLng cenpt = new LatLng(lat, lng);
                    LatLng cenpt2 = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(cenpt, 20);
                    //构建Marker图标
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_local);
                    //构建MarkerOption，用于在地图上添加Marker
                    OverlayOptions option = new MarkerOptions().position(cenpt)
                            .icon(bitmap);
                    BitmapDescriptor bitmap2 = BitmapDescriptorFactory.fromResource(R.drawable.dingwei_icon);
                    OverlayOptions option2 = new MarkerOptions().position(cenpt2)
                            .icon(bitmap2);
                    mBaiduMap.addOverlay(option);
                    mBaiduMap.addOverlay(option2);
                    mBaiduMap.animateMapStatus(u);

                    isFirstLoc = false;
                    // 开启定位图层
                    mBaiduMap.setMyLocationEnabled(true);
                } else if (type.equals("添加") && isFirstLoc) {
                    // Adding takes the device fix as the point to save and fills the address field
                    // from it. Only the first fix is used, and none once the user has tapped the map.
                    lat = location.getLatitude();
                    lng = location.getLongitude();
                    LatLng cenpt = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(cenpt, 20);
                    //构建Marker图标
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.dingwei_icon);
                    //构建MarkerOption，用于在地图上添加Marker
                    OverlayOptions option = new MarkerOptions().position(cenpt)
                            .icon(bitmap);
                    mBaiduMap.addOverlay(option);
                    mBaiduMap.animateMapStatus(u);
                    isFirstLoc = false;
                    if (type.equals("添加")) {
                        // The address field is overwritten with the address text of this first
                        // fix.
                        edt_spaceaddr.setText("" + location.getAddrStr());
                    }
                    // 开启定位图层

                    mBaiduMap.setMyLocationEnabled(true);

                }

            }
        }

    };

    /**
     * Receives the replies to the save requests sent from onClick; case 1 matches the 1 passed
     * with the update request, and case 2 the 2 passed with the add request.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any application dialog that is showing is cancelled first, on every message, before
            // the reply is looked at.
            if ((application.mDialog != null)
                    && (application.mDialog.isShowing())) {
                application.mDialog.cancel();
            }
            switch (msg.what) {
                default:
                    break;
                case 1:// 网络请求
                    try {
                        // The reply is parsed as JSON into OurDoorbean. A parse failure or a null
                        // reply ends in the outer catch and shows the generic failure toast.
                        OurDoorbean wni = new Gson().fromJson(
                                (String) msg.obj, OurDoorbean.class);
                        // Success is a code whose string form is 0; any other code shows the
                        // server's message from getMsg instead.
                        if ("0".equals("" + wni.getCode())) {
                            try {
                                Toast toast = Toast.makeText(OutDoorAddActivity.this,
                                        "保存成功", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } catch (Exception e) {


                                Toast toast = Toast.makeText(OutDoorAddActivity.this,
                                        "" + wni.getMsg(), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(OutDoorAddActivity.this,
                                    "" + wni.getMsg(), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (Exception e) {
                        Toast toast = Toast.makeText(OutDoorAddActivity.this,
                                "保存失败", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                case 2:// 网络请求
                    try {
                        OurDoorbean wni = new Gson().fromJson(
                                (String) msg.obj, OurDoorbean.class);
                        if ("0".equals("" + wni.getCode())) {
                            try {
                                Toast toast = Toast.makeText(OutDoorAddActivity.this,
                                        "添加成功", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                // Only a successful add closes the screen; a successful update
                                // keeps it open for further edits.
                                OutDoorAddActivity.this.finish();
                            } catch (Exception e) {
                                Log.e("Z", "失败：" + msg.obj);
                            }
                        } else {
                            Toast toast = Toast.makeText(OutDoorAddActivity.this,
                                    "" + wni.getMsg(), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (Exception e) {
                        Toast toast = Toast.makeText(OutDoorAddActivity.this,
                                "添加失败", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                // Case 3 only shows the server message, and a reply that fails to parse shows
                // nothing.
                case 3:// 网络请求
                    try {
                        OurDoorbean wni = new Gson().fromJson(
                                (String) msg.obj, OurDoorbean.class);
                        if ("0".equals("" + wni.getCode())) {
                            try {
                                Toast toast = Toast.makeText(OutDoorAddActivity.this,
                                        "" + wni.getMsg(), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } catch (Exception e) {
                                Log.e("Z", "登录失败：" + msg.obj);

                            }
                        } else {
                            Toast toast = Toast.makeText(OutDoorAddActivity.this,
                                    "" + wni.getMsg(), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    /**
     * Handles the title buttons and the panel toggles, choosing the action by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:// 返回
                finish();
                break;
            case R.id.right:// 保存
                // The current form text is copied back into the fields first, so edits made after
                // loading are what get sent; appending "" turns each Editable into a String.
                companyNmae = edt_spacename.getText() + "";
                maddress = edt_spaceaddr.getText() + "";
                customMame = edt_name.getText() + "";
                customphone = edt_phone.getText() + "";
                customarea = btn_addr.getText() + "";
                // Both branches fill a Global.mapUrl template with String.format, so each
                // template's placeholders must take the arguments in this order; the add template
                // has no slot for customId.
                if (type.equals("详情")) {//修改客户信息
                    // Free text goes through enc, while areaid, user and area are inserted as they
                    // are and lat and lng as doubles. For example, a company name "A B" appears as
                    // "A+B" in the URL.
                    application.getString(
                            String.format(
                                    Global.mapUrl.get("customInfoUpdate"),
                                    customId, enc(companyNmae), enc(customMame),
                                    enc(maddress), enc(customarea),
                                    areaid, enc(customphone)
                                    , lat, lng,
                                    user, area), mHandler, 1);
                } else if (type.equals("添加")) {//添加客户信息
                    // Passing 2 routes the reply to the handler case that closes the screen on
                    // success.
                    application.getString(
                            String.format(
                                    Global.mapUrl.get("customInfoSave"),
                                    enc(companyNmae), enc(customMame),
                                    enc(maddress), enc(customarea),
                                    areaid,
                                    enc(customphone)
                                    , lat, lng,
                                    user, area), mHandler, 2);
                }
                break;

            // out_add_btn and linear2 swap visibility between the linear panel and addbtn, so
            // exactly one of the two shows after either click.
            case R.id.out_add_btn:
                linear.setVisibility(View.VISIBLE);
                addbtn.setVisibility(View.GONE);
                break;
            case R.id.linear2:
                addbtn.setVisibility(View.VISIBLE);
                linear.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * URL-encodes text in UTF-8 for the request query, so "a b&c" becomes "a+b%26c". Its inputs
     * come from form text and are never null here.
     */
    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is detached and the service stopped before the map view is destroyed, so no
        // later fix reaches mBaiduMap after its view is gone.
        super.onDestroy();
        FNApplication.handler.removeCallbacks(null);
        // 停止定位
        locationService.unregisterListener(mListener); //注销掉监听
        locationService.stop(); //停止定位服务

        // activity 销毁时同时销毁地图控件
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activity 恢复时同时恢复地图控件
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // activity 暂停时同时暂停地图控件
        mMapView.onPause();
    }
}
