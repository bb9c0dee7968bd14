/*
 * Shows a customer site and the device's live position on a Baidu map, and runs a sign-in /
 * sign-out flow against server URLs looked up in Global.mapUrl. onCreate reads the site's details
 * from intent extras and starts a location service, whose listener redraws the markers on each
 * fix. onResume asks the server for the current sign status. Every server reply comes back through
 * mHandler, keyed by message.what (1 sign-in, 2 sign-out, 3 status). The status reply fills
 * statues, signId and dic, which onClick then uses to choose between signing directly and opening
 * a reason dialog that sends a sign-out.
 */
package app.outdoor;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.YDialog;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.List;

import widget.DaibanDialog2;

public class OutDoorDetailActivity extends BarterActivity {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private String type;
    Button addbtn;
    EditText edt_name, edt_phone, edt_spaceaddr, edt_spacename;
    LinearLayout linear, linear2;
    ImageView detailsimg;
    double lat;
    double lng;
    YDialog dialog;
    TextView btn_addr, sign;
    private String address, customarea, maddress, area, areaName;
    String taskSysType = "";
    String title = "";
    private String statues, user, userId, message = "";
    private String latitude, customphone, longitude, customId, companyNmae, customMame, creatby;
    private boolean isFirstLoc = true;
    private LocationService locationService;
    /**
     * distance comes from the "distance" extra, or 0 if that extra is absent. dic is parsed from
     * the status reply. Comparing the two sets the button's look in the status handler and picks
     * the path in onClick.
     */
    private int distance, dic;
    /**
     * Set by each status reply and sent as the first argument of the signOut URL. It stays empty
     * until the first status reply arrives.
     */
    private String signId = "";
    /**
     * Replaced in onCreate by the list parsed from the fixed JSON. It feeds the reason choices of
     * DaibanDialog2.
     */
    private List<TaskSysType.Item> mShowSpinnerData = new ArrayList<>();
    /**
     * Gson maps the {status, msg, data, code} JSON onto this shape. Only data is read in this
     * class.
     */
    public class TaskSysType {
        int status;
        String msg;
        List<Item> data;
        int code;
        /**
         * One selectable sign-out reason. showDialog uses its id as the prefix of the sign-out
         * message.
         */
        public class Item {
            String id;
            String text;
            public String getId() {
                return id;
            }
            public void setId(String id) {
                this.id = id;
            }
            public String getText() {
                return text;
            }
            public void setText(String text) {
                this.text = text;
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only constructed here. Its option and listener are set, and it is started, at the end of
        // onCreate.
        locationService = new LocationService(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outdoor_detail_activity);
        // Requires Global.userInfo to be set already. userId is placed into the signIn and
        // getStatues URLs.
        user = Global.userInfo.getName();
        userId = Global.userInfo.getCode();
        TextView medi = (TextView) findViewById(R.id.medi);
        sign = (TextView) findViewById(R.id.sign_tv);
        linear = (LinearLayout) findViewById(R.id.linear);
        detailsimg = (ImageView) findViewById(R.id.details_img);
        type = getIntent().getStringExtra("type");
        customId = getIntent().getStringExtra("customId");
        maddress = getIntent().getStringExtra("address");
        companyNmae = getIntent().getStringExtra("companyNmae");
        customMame = getIntent().getStringExtra("customMame");
        creatby = getIntent().getStringExtra("creatby");
        latitude = getIntent().getStringExtra("latitude");
        longitude = getIntent().getStringExtra("longitude");
        customphone = getIntent().getStringExtra("customphone");
        customarea = getIntent().getStringExtra("customarea");
        distance = getIntent().getIntExtra("distance", 0);
        area = getIntent().getStringExtra("area");
        areaName = getIntent().getStringExtra("areaName");
        // Fixed JSON holding two reason entries whose id and text are the same string. Parsing it
        // yields the two items that the sign-out dialog offers.
        String temp = "{\"status\":1,\"msg\":\"\",\"data\":[{\"id\":\"忘记签退\",\"text\":\"忘记签退\"},{\"id\":\"提前签退\",\"text\":\"提前签退\"}],\"code\":200}";
        TaskSysType wbb = new Gson().fromJson(temp,TaskSysType.class);
        mShowSpinnerData = wbb.data;
        medi.setText(companyNmae);
        Button left = (Button) this.findViewById(R.id.left);
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        // Bounds the back icon to 48 by 20 dp, converted to pixels by app.dip2px, so the drawable
        // can be placed beside the button text.
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        Button right = (Button) this.findViewById(R.id.right);
        right.setText("编辑  ");
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // Removes the map view's child at index 1. The later getChildAt(1) then sees whichever
        // child has shifted into that slot and hides it, if one exists.
        mMapView.removeViewAt(1);
        // High-accuracy mode, bd09ll coordinates, GPS on, and a scan span of 100000 ms, so fixes
        // repeat about every 100 seconds.
        LocationClientOption mOption = locationService.getDefaultLocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mOption.setCoorType("bd09ll");
        mOption.setOpenGps(true);
        mOption.setScanSpan(100000);
        mOption.setNeedDeviceDirect(true);
        mBaiduMap.setMyLocationEnabled(true);
        View child = mMapView.getChildAt(1);
        if (child != null) {
            child.setVisibility(View.INVISIBLE);
        }
        // The option is applied before the listener is registered and the service is started, so
        // the first fix already uses these settings.
        locationService.setLocationOption(mOption);
        locationService.registerListener(mListener);
        locationService.start();
    }
    public void onClick(View V) {
        switch (V.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.right:
                // Reopens this customer in the editor with type "详情" and the same extras that were
                // received. The "distance" extra is not forwarded.
                Intent intent = new Intent(OutDoorDetailActivity.this, OutDoorAddActivity.class);
                Global.userInfo.getCode();
                intent.putExtra("type", "详情");
                intent.putExtra("customId", customId);
                intent.putExtra("address", maddress);
                intent.putExtra("companyNmae", companyNmae);
                intent.putExtra("customMame", customMame);
                intent.putExtra("creatby", creatby);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("customphone", customphone);
                intent.putExtra("customarea", customarea);
                intent.putExtra("area", area);
                intent.putExtra("areaName", areaName);
                startActivity(intent);
                break;
            case R.id.sign_tv:
                // Example: distance 350 and dic 200 gives 200 >= 350 false, so the reason dialog
                // opens instead of a direct sign. With distance 100 the sign request follows the
                // current statues.
                if (dic >= distance) {
                    sign(statues);
                } else {
                    showDialog();
                }
                break;
        }
    }

    /**
     * Maps a status string to the icon and the button style: "0" restyles only and keeps the
     * current text, "1" offers sign-out, and "2" shows signed-out in grey. Any other value changes
     * nothing, and a null stu throws.
     */
    private void select(String stu) {
        if (stu.equals("0")) {
            detailsimg.setBackground(getResources().getDrawable(R.drawable.sign_type2_icon));
            sign.setBackground(getResources().getDrawable(R.drawable.bt_shape_deep));
            sign.setTextColor(getResources().getColor(R.color.white));
        } else if (stu.equals("1")) {
            detailsimg.setBackground(getResources().getDrawable(R.drawable.indoor_icon));
            sign.setBackground(getResources().getDrawable(R.drawable.bt_shape_in));
            sign.setTextColor(getResources().getColor(R.color.white));
            sign.setText("点击签退");
        } else if (stu.equals("2")) {
            detailsimg.setBackground(getResources().getDrawable(R.drawable.outdoor_icon));
            sign.setText("已签退");
            sign.setBackground(getResources().getDrawable(R.drawable.bt_shape_out));
            sign.setTextColor(getResources().getColor(R.color.text_color_item_info));
        }
    }

    /**
     * "0" requests signIn with customId and userId, and the reply arrives as what=1. "1" requests
     * signOut with signId and the URL-encoded message, which stays empty unless the dialog has set
     * it, and the reply arrives as what=2. "2" only restyles the button locally. A null status
     * matches no branch.
     */
    private void sign(String stu) {
        if ("0".equals(stu)) {
            app.getString(String.format(Global.mapUrl.get("signIn"), customId,  userId), mHandler,1);
        } else if ("1".equals(stu)) {
            app.getString(String.format(Global.mapUrl.get("signOut"),  signId,  Uri.encode(message)), mHandler,2);
        } else if ("2".equals(stu)) {
            sign.setBackground(getResources().getDrawable(R.drawable.bt_shape_out));
            sign.setTextColor(getResources().getColor(R.color.text_color_item_info));
            sign.setText("已签退");
        }
    }
    /**
     * Each call builds a new YDialog and overwrites the dialog field.
     */
    public void showProgress(String hint, boolean isCloce) {
        dialog = new YDialog(this);
        dialog.setHint(hint);
        dialog.setCancel(isCloce, null);
        dialog.show();
    }
    /**
     * Built with no Looper argument, so it handles messages on the thread that created the
     * activity. Each reply first closes any showing app.mDialog, then branches on the request
     * code.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (app.mDialog != null) {
                if (app.mDialog.isShowing()) {
                    app.mDialog.cancel();
                }
            }
            switch (msg.what) {
                case 1: //签到
                    try {
                        // msg.obj must be the reply JSON string. A bad cast or parse falls to the
                        // outer catch and its generic failure toast. The code is compared as text,
                        // so a numeric 0 and the string "0" both count as success.
                        OurDoorSignBean wni = new Gson().fromJson((String) msg.obj, OurDoorSignBean.class);
                        if("0".equals(""+wni.getCode())) {
                            try {
                                statues = wni.getStatues();
                                // Shows the signed-in state directly instead of using the returned
                                // statues. The status request that follows then reconciles the
                                // button with the server.
                                select("1");
                                sign.setText("点击签退");
                                app.getString(String.format(Global.mapUrl.get("getStatues"), customId , userId ), mHandler, 3);
                                Toast toast = Toast.makeText(OutDoorDetailActivity.this,"签到成功", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } catch (Exception e) {
                                Toast toast = Toast.makeText(OutDoorDetailActivity.this,""+wni.getMsg(), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }else {
                            Toast toast = Toast.makeText(OutDoorDetailActivity.this,""+wni.getMsg(), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(OutDoorDetailActivity.this, "请求失败，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2: //签退
                    try {
                        OurDoorSignBean wni = new Gson().fromJson((String) msg.obj, OurDoorSignBean.class);
                        if("0".equals(""+wni.getCode())) {
                            try {
                                statues = wni.getStatues();
                                // Restyles from the status returned by sign-out, then asks for
                                // fresh status so signId and dic are updated as well.
                                select(statues);
                                app.getString(String.format(Global.mapUrl.get("getStatues"), customId , userId), mHandler,3);
                                Toast toast = Toast.makeText(OutDoorDetailActivity.this,""+wni.getResult(), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } catch (Exception e) {
                                Log.e("Z", "失败：" + msg.obj);
                            }
                        }else {
                            Toast toast = Toast.makeText(OutDoorDetailActivity.this,""+wni.getMsg(), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(OutDoorDetailActivity.this, "请求失败，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 3: //获取最新签到签退状态
                    try {
                        OurDoorSignBean wni = new Gson().fromJson((String) msg.obj, OurDoorSignBean.class);
                        if("0".equals(""+wni.getCode())) {
                            try {
                                statues = wni.getStatues();
                                signId = wni.getSignId();
                                // A null or non-numeric distance throws here and lands in the
                                // inner catch, which only logs. By then statues and signId are
                                // already updated, but the button and icon are not.
                                dic = Integer.parseInt(wni.getDistance());
                                // Out of range: the button turns grey and shows the extra's
                                // distance, while the icon still reflects the status. Example:
                                // distance 350 and dic 200 shows "距离签到位置350米超出签到范围".
                                if (distance > dic) {
                                    sign.setBackground(getResources().getDrawable(R.drawable.bt_shape_out));
                                    sign.setTextColor(getResources().getColor(R.color.text_color_item_info));
                                    sign.setText("距离签到位置" + distance + "米超出签到范围");
                                    if (statues.equals("0")) {
                                        detailsimg.setBackground(getResources().getDrawable(R.drawable.sign_type2_icon));
                                    } else if (statues.equals("1")) {
                                        detailsimg.setBackground(getResources().getDrawable(R.drawable.indoor_icon));
                                    } else {
                                        detailsimg.setBackground(getResources().getDrawable(R.drawable.outdoor_icon));
                                    }
                                } else {
                                    select(statues);
                                }
                            } catch (Exception e) {
                                Log.e("Z", "登录失败：" + msg.obj);
                            }
                        }else {
                            Toast toast = Toast.makeText(OutDoorDetailActivity.this,""+wni.getMsg(), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(OutDoorDetailActivity.this, "请求失败，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Skips null fixes and server-error fixes, leaving the previous markers on the map.
            if (location == null || location.getLocType() == BDLocation.TypeServerError)
                return;
            lat = location.getLatitude();
            lng = location.getLongitude();
            // "详情" shows both the site (from the latitude/longitude extras) and the device; "添加"
            // shows only the device. Each fix replaces the markers and recentres at zoom 18.
            if (type.equals("详情")) {
                // The latitude and longitude extras must be numeric strings. A null or malformed
                // value throws inside the listener.
                LatLng ll1 = new LatLng(Double.parseDouble(latitude),
                        Double.parseDouble(longitude));
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newLatLngZoom(ll, 18);
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_local);
                OverlayOptions options = new MarkerOptions().position(ll1)
                        .icon(bitmap);
                BitmapDescriptor bitmap1 = BitmapDescriptorFactory
                        .fromResource(R.drawable.dingwei_icon);
                OverlayOptions options1 =  new MarkerOptions().position(ll)//设置位置
                        .icon(bitmap1);//设置图标样式
                // Clearing first keeps exactly the current markers on the map instead of piling up
                // one set per fix.
                mBaiduMap.clear();
                mBaiduMap.addOverlay(options);
                mBaiduMap.addOverlay(options1);
                mBaiduMap.animateMapStatus(u);
                isFirstLoc =false;
            } else if (type.equals("添加")) {
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newLatLngZoom(ll, 18);
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.dingwei_icon);
                OverlayOptions options = new MarkerOptions().position(ll)
                        .icon(bitmap);
                mBaiduMap.clear();
                mBaiduMap.addOverlay(options);
                mBaiduMap.animateMapStatus(u);
                isFirstLoc =false;
        }}
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending mHandler message stops a late reply from touching this activity's
        // views after destroy.
        FNApplication.handler.removeCallbacks(null);
        mHandler.removeCallbacksAndMessages(null);
        //停止定位
        locationService.unregisterListener(mListener); // 注销掉监听
        locationService.stop(); // 停止定位服务
        mMapView.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the editor refreshes statues, signId and dic
        // before the next click.
        app.getString(String.format(Global.mapUrl.get("getStatues"), customId , userId), mHandler,3);
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * The chosen reason's id and the trimmed keyword are joined with no separator. For example, id
     * "X" and keyword " late " give "Xlate", which is URL-encoded into signOut with the current
     * signId. The reply arrives as what=2.
     */
    private void showDialog() {
        DaibanDialog2.newInstance(this,mShowSpinnerData).setLeftOnClick(new DaibanDialog2.LeftOnClick() {
            @Override
            public void onClick(TaskSysType.Item select, String keyword) {
                taskSysType = select.getId();
                title = keyword.trim();
                message = taskSysType + title;
                app.getString(String.format(Global.mapUrl.get("signOut"),  signId,  Uri.encode(message)), mHandler,2);
            }
        }).show();
    }
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

}
