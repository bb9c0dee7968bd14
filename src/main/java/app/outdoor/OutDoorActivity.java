/*
 * Shows customers near the device within a chosen area, with an area drop-down, a search box and a
 * detail screen on tap. Requests go out through app.getString with a URL filled from a
 * Global.mapUrl template and a what code, and mHandler parses each JSON reply by that code.
 * onResume loads the areas, and the area reply fills the drop-down, picks the first area and
 * starts location. Each location fix updates lat/lng and triggers a pull-to-refresh, whose
 * onRefresh requests the list. The fields area, lat and lng are shared by the handler, the
 * listeners and the detail intent.
 */
package app.outdoor;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.in.LocationService;
import app.view.ImageViewPager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.BaseRecyclerAdapter;
import com.jcodecraeer.xrecyclerview.BaseRecyclerHolder;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.List;

public class OutDoorActivity extends BarterActivity implements View.OnClickListener {
    public List<OurDoorbean.DataBean> data = new ArrayList<>();
    public List<OutDoorAreaBean.DataBean> data2 = new ArrayList<>();
    /**
     * These defaults are used in requests until the area reply and a location fix overwrite them.
     */
    String area = "2100";
    String areaName = "个体客商";
    String lng = "116.406568";
    String lat = "39.914935";
    String bb;
    String user;
    /**
     * A Handler built with no arguments binds to the looper of the creating thread, the UI thread
     * here, so list and view updates happen there. Any message first cancels the progress dialog,
     * and msg.obj is expected to be the raw JSON text.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null != app.mDialog)
                if (app.mDialog.isShowing()) {
                    app.mDialog.cancel();
                }

            switch (msg.what) {
                case 1://初始化客户列表
                    if (null != app.mDialog)
                        if (app.mDialog.isShowing()) {
                            app.mDialog.cancel();
                        }
                    try {
                        OurDoorbean wni = new Gson().fromJson((String) msg.obj, OurDoorbean.class);
                        // The code is appended to an empty string before comparison, so a code of
                        // 0 read as a number or as text both count as success.
                        if ("0".equals(wni.getCode() + "")) {
                            try {

                                // A refresh replaces the whole list instead of appending to it.
                                data.clear();
                                data.addAll(wni.getData());
                                Adapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Z", "刷新异常：" + msg.obj, e);
                    } finally {
                        // The finally block stops the pull-to-refresh spinner even when parsing
                        // throws or the code is non-zero.
                        Listview.refreshComplete();
                    }
                    break;
                case 2://加载更多
                    try {
                        OurDoorbean wni = new Gson().fromJson((String) msg.obj, OurDoorbean.class);
                        if ("0".equals(wni.getCode() + "")) {
                            try {
                                int i = data.size();
                                data.addAll(wni.getData());
                                // Adapter positions include the refresh header and the headView
                                // added in onCreate, so the +2 puts new rows after them. For
                                // example, with 10 rows already present, the inserted range starts
                                // at position 12.
                                Adapter.notifyItemRangeInserted(i + 2, wni.getData().size());
                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                            }
                        } else {
                            Toast.makeText(OutDoorActivity.this, "获取列表失败", Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {

                    } finally {
                        Listview.loadMoreComplete();
                    }
                    break;

                case 3://登录结果

                    try {
                        OurDoorbean wni
                                = new Gson().fromJson((String) msg.obj, OurDoorbean.class);
                        // A login reply only surfaces to the user when it fails, as a toast with
                        // the server message.
                        if (!"0".equals(wni.getCode() + "")) {
                            Toast.makeText(OutDoorActivity.this, wni.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }


                    break;
                case 4://查询客户列表
                    try {
                        OurDoorbean wni = new Gson().fromJson((String) msg.obj, OurDoorbean.class);
                        if ("0".equals(wni.getCode() + "")) {
                            try {

                                // Search results replace the list just as a refresh does, and a
                                // non-zero code shows an empty-result toast instead.
                                data.clear();
                                data.addAll(wni.getData());
                                Adapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                            }
                        } else {
                            Toast.makeText(OutDoorActivity.this, "查询列表为空", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    } finally {
                        Listview.refreshComplete();
                    }
                    break;
                case 5://获取区域
                    try {
                        OutDoorAreaBean wni = new Gson().fromJson((String) msg.obj, OutDoorAreaBean.class);
                        if ("0".equals(wni.getCode() + "")) {
                            try {
                                // Copies each area's menuId and name into a PopwBean so the
                                // drop-down adapter can show it.
                                List<PopwBean> dataItem3 = new ArrayList<>();

                                for (int i = 0; i < wni.getData().size(); i++) {
                                    PopwBean contentOrderBean = new PopwBean();
                                    contentOrderBean.setMenuId(wni.getData().get(i).getMenuId());
                                    contentOrderBean.setName(wni.getData().get(i).getName());
                                    dataItem3.add(contentOrderBean);
                                }
                                mContentOrderAdapter.clear();
                                mContentOrderAdapter.addAll(dataItem3);
                                // The first area becomes the current one. On an empty list, get(0)
                                // throws and the inner catch only logs it, leaving the previous
                                // area and name in place.
                                area = wni.getData().get(0).getMenuId();
                                areaName = wni.getData().get(0).getName();
                                left2.setText(wni.getData().get(0).getName());
                                checkBox.setText(wni.getData().get(0).getName());
                                // data2 keeps the same order as the drop-down rows, so the
                                // item-click listener can index it by row position.
                                data2.clear();
                                data2.addAll(wni.getData());
                                Adapter.notifyDataSetChanged();
                                // Location starts only after the areas arrive, so the refresh that
                                // each fix triggers already carries a real area id.
                                locationService.start();

                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                            }
                        } else {
                            Toast.makeText(OutDoorActivity.this, "查询列表为空", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    } finally {
                        Listview.refreshComplete();
                    }
                    break;
                default:
                    break;
            }
        }

    };
    private XRecyclerView Listview;
    private BaseRecyclerAdapter Adapter;
    private LocationService locationService;
    EditText edt_search;
    CheckBox checkBox;
    String flag;
    Button left2;
    LinearLayout popwindowOrderActivity;
    View mDropMaskV;
    RecyclerView popOrderRe;
    private DropMenuOrderAdapter mContentOrderAdapter;
    /**
     * These coordinates go to the detail screen. They come from the tapped customer, or from the
     * current fix when the customer has none.
     */
    String latitude = "39.914935";
    String longitude = "116.406568";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.outdoor_activity);
        // FLAG_SECURE blocks screenshots and screen recording of this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);  //设置截图权限
        locationService = new LocationService(OutDoorActivity.this);
        flag = "永荣广场";
        ((TextView) findViewById(R.id.medi)).setText("客户");
        user = Global.userInfo.getCode();
        Button left = (Button) findViewById(R.id.left);
        left2 = (Button) findViewById(R.id.left2);
        left2.setVisibility(View.GONE);
        popwindowOrderActivity = (LinearLayout) findViewById(R.id.popwindow_order_activity);
        mDropMaskV = findViewById(R.id.dropMaskV);
        mDropMaskV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDropMenu();
            }
        });

        edt_search = (EditText) findViewById(R.id.search_edt);

        checkBox = (CheckBox) findViewById(R.id.cb_first);
        checkBox.setOnClickListener(this);
        Drawable img = getResources().getDrawable(
                R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);

        Button right = (Button) findViewById(R.id.right);

        Drawable img1 = getResources().getDrawable(
                R.drawable.selector_group_add);
        img1.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        right.setCompoundDrawables(img1, null, null, null);

        Listview = (XRecyclerView) findViewById(R.id.listView);
        popOrderRe = (RecyclerView) findViewById(R.id.pop_order_re);
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        ImageViewPager imgp = new ImageViewPager(this, null == flag ? Global.mapUrl.get("getImgNewsList.do") : String.format(Global.mapUrl.get("getCommonImgList.do"), flag));
        // The size is full screen width by half of it; on a 1080-pixel-wide display, for example,
        // that is 1080 by 540.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(point.x, point.x / 2);
        TextView headView = new TextView(this);
        imgp.setLayoutParams(lp);

        /***
         * 高精度定位模式：这种定位模式下，会同时使用网络定位和GPS定位，优先返回最高精度的定位结果；
         *
         * 低功耗定位模式：这种定位模式下，不会使用GPS，只会使用网络定位（Wi-Fi和基站定位）；
         *
         * 仅用设备定位模式：这种定位模式下，不需要连接网络，只使用GPS进行定位，这种模式下不支持室内环境的定位；
         *
         */
        LocationClientOption mOption = locationService.getDefaultLocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        mOption.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系

        mOption.setOpenGps(true);   // 可选，默认false,设置是否使用gps
        // The scan span is in milliseconds, and 10,000,000 ms is about 2.8 hours, so in practice
        // one fix arrives per start.
        mOption.setScanSpan(10000000);
        mOption.setNeedDeviceDirect(true);

        // The listener is registered here and again in onResume because onStop unregisters it and
        // stops the service.
        locationService.registerListener(mListener);
        locationService.setLocationOption(mOption);


        popOrderRe.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        mContentOrderAdapter = new DropMenuOrderAdapter(this);

        popOrderRe.setAdapter(mContentOrderAdapter);
        // Picking an area stores its id and name, updates both labels, and starts a refresh so
        // onRefresh reloads the list for the new area.
        mContentOrderAdapter.setOnItemClickListener(new DropMenuOrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                Log.e("32323", "asdasd");
                areaName = data2.get(position).getName();
                area = data2.get(position).getMenuId();
                left2.setText("" + areaName);
                checkBox.setText("" + areaName);
                closeDropMenu();
                Listview.setRefreshing(true);
            }
        });

        Listview.addHeaderView(headView);
        Listview.setEmptyView(findViewById(R.id.hint_view));

        LinearLayoutManager Linear = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        Listview.setHasFixedSize(true);
        Listview.setLayoutManager(Linear);
        Listview.setRefreshProgressStyle(22);
        Listview.setLoadingMoreProgressStyle(7);
        Listview.setArrowImageView(R.drawable.xlistview_arrow0);

        Listview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

                // The template takes area, lat, lng and user in that order, and the reply is
                // handled as code 1.
                app.getString(String.format(Global.mapUrl.get("customInfoList"), area, lat, lng, user), mHandler, 1);

            }

            @Override
            public void onLoadMore() {


            }
        });

        /**
         * 设置客户列表
         */
        Adapter = new BaseRecyclerAdapter<OurDoorbean.DataBean>(data, R.layout.bulletin_child_item4, new View.OnClickListener() {
            /**
             * 注册选中监听
             */
            @Override
            public void onClick(View v) {
                try {
                    // convert stores each bound customer as the row's tag, which is how this click
                    // finds its data.
                    OurDoorbean.DataBean x = (OurDoorbean.DataBean) v.getTag();
                    Intent intent = new Intent(OutDoorActivity.this, OutDoorDetailActivity.class);
                    String customId = x.getCustomid();
                    String address = x.getAddress();
                    String companyNmae = x.getCompanynmae();
                    String customMame = x.getCustomname();
                    TextUtils.isEmpty(x.getCreatby());
                    // A customer without stored coordinates falls back to the device's last known
                    // position, as text.
                    if (TextUtils.isEmpty(x.getLatitude())) {

                        latitude = lat;
                    } else {

                        latitude = x.getLatitude();
                    }
                    if (TextUtils.isEmpty(x.getLongitude())) {
                        longitude = lng;
                    } else {
                        longitude = x.getLongitude();
                    }
                    String creatby = x.getCreatby();
                    String customphone = x.getCustomphone();
                    String customarea = x.getCustomarea();
                    int distance = x.getDistance();
                    intent.putExtra("type", "详情");
                    intent.putExtra("customId", customId);
                    intent.putExtra("address", address);
                    intent.putExtra("companyNmae", companyNmae);
                    intent.putExtra("customMame", customMame);
                    intent.putExtra("creatby", creatby);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("customphone", customphone);
                    intent.putExtra("customarea", customarea);
                    intent.putExtra("distance", distance);
                    intent.putExtra("area", area);
                    startActivity(intent);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

        }, null) {

            @Override
            public void convert(BaseRecyclerHolder holder, OurDoorbean.DataBean item) {
                TextView title = (TextView) holder.getView(R.id.company_tv);
                TextView address = (TextView) holder.getView(R.id.address);
                TextView distance = (TextView) holder.getView(R.id.distance_tv);
                ImageView in = (ImageView) holder.getView(R.id.qiandao_in);//签到
                ImageView out = (ImageView) holder.getView(R.id.qiandao_out);//签退
                title.setText(item.getCompanynmae());
                address.setText(item.getAddress());
                // The distance arrives as an integer in metres and is shown as an approximate
                // value.
                distance.setText(item.getDistance() + "米左右");
                // creattime serves as a sign-in state. "2" shows the sign-out icon and "1" the
                // sign-in icon. Anything else, including a null that concatenation turns into
                // "null", hides both.
                String creattime = item.getCreattime() + "";
                if (creattime.equals("2")) {
                    out.setVisibility(View.VISIBLE);
                    in.setVisibility(View.GONE);
                } else if (creattime.equals("1")) {
                    out.setVisibility(View.GONE);
                    in.setVisibility(View.VISIBLE);
                } else {
                    out.setVisibility(View.GONE);
                    in.setVisibility(View.GONE);
                }

                holder.itemView.setTag(item);
            }

        };
        Listview.setAdapter(Adapter);
        // The dialog stays up until the first handler message cancels it.
        app.showProgress(this, "数据加载中..", false);


        edt_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every keystroke sends a search with the current area and position. The text is
                // URI-encoded so it fits in the URL, and the reply is handled as code 4.
                app.getString(String.format(Global.mapUrl.get("searchInfo"), area, lat, lng, Uri.encode(s + "")), mHandler, 4);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The login request passes the user code and "1", and its reply is handled as code 3.
        app.getString(String.format(Global.mapUrl.get("loginIn"), user, "1"), mHandler, 3);

    }

    @Override
    public void onClick(View V) {
        switch (V.getId()) {

            case R.id.left:
                finish();
                break;

            case R.id.right:
                Intent intent = new Intent(this, OutDoorAddActivity.class);
                intent.putExtra("type", "添加");
                intent.putExtra("area", area);
                intent.putExtra("areaName", areaName);
                startActivity(intent);

                break;
            case R.id.left2:
                // The left2 button and the checkbox both toggle the menu the same way. The
                // checkbox is always left unchecked, so mIsShowDropTab alone holds the open state.
                if (mIsShowDropTab) {
                    checkBox.setChecked(false);
                    closeDropMenu();
                } else {
                    checkBox.setChecked(false);
                    showDropMenu();
                }
                break;
            case R.id.cb_first:
                if (mIsShowDropTab) {
                    checkBox.setChecked(false);
                    closeDropMenu();
                } else {
                    checkBox.setChecked(false);
                    showDropMenu();
                }
                break;

            case R.id.dropMaskV:
                closeDropMenu();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        locationService.registerListener(mListener);
        // Areas reload on every resume, and their reply restarts the location service stopped in
        // onStop.
        app.getString(String.format(Global.mapUrl.get("getUserArea"), user), mHandler, 5);
    }


    /**
     * 定位SDK监听函数
     */
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes that report a server error are ignored. A good fix stores the coordinates as
            // strings and starts a refresh so the list is requested again for the new position.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                lat = location.getLatitude() + "";
                lng = location.getLongitude() + "";
                Listview.setRefreshing(true);
            }


        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationService.unregisterListener(mListener);
        locationService.stop();
        // This drops any callbacks and messages on the application-wide handler whose token is
        // this activity.
        FNApplication.handler.removeCallbacksAndMessages(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        locationService.unregisterListener(mListener);
        locationService.stop();
    }

    /**
     * This flag tracks whether the drop-down is open, and only showDropMenu and closeDropMenu
     * change it.
     */
    private boolean mIsShowDropTab = false;

    /**
     * 显示筛选下拉菜单
     */
    private void showDropMenu() {
        mIsShowDropTab = true;
        //将筛选展示出来
        popwindowOrderActivity.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dd_menu_in));
        // The menu and the mask become visible together. The mask covers the list behind the menu,
        // and tapping it closes the menu.
        popwindowOrderActivity.setVisibility(View.VISIBLE);
        //将mMaskView展示出来
        mDropMaskV.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dd_mask_in));
        mDropMaskV.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭筛选下拉菜单
     */
    private void closeDropMenu() {
        //将mMaskView隐藏
        mDropMaskV.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dd_mask_out));
        mDropMaskV.setVisibility(View.GONE);
        //将筛选隐藏
        popwindowOrderActivity.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dd_menu_out));
        popwindowOrderActivity.setVisibility(View.GONE);
        //将判断boolean值设置为false
        mIsShowDropTab = false;
    }


}
