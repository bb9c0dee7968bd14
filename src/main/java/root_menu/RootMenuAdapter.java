/*
 * Supplies the four pages of the root menu's ViewPager: an AppView inside a scroll view, a message
 * list, an address book with a letter index, and a side menu showing the profile and settings from
 * Global.userInfo. The constructor builds every page once. The context must be a RootMenuActivity.
 * instantiateItem then attaches the prebuilt view for a position and destroyItem detaches it, so
 * the same views are reused each time a page comes back. The constructor also publishes the avatar
 * view and the cached friend and group lists through static fields on RootMenuActivity and Global.
 */
package root_menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.view.MyLetterListView;

import bean.Group;

import com.ralvevan.im.bean.Friend;
import com.fn.FNApplication;
import com.fn.RW;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.nineoldandroids.view.ViewHelper;
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import push.PushManager;

import root_menu.im.FriendImgActivity;
import root_menu.view.AppView;
import root_menu.view.CheckSwitchButton;
import root_menu.zone_view.ZoneListView;

import tools.CircleImageView;

public class RootMenuAdapter extends PagerAdapter {
    public APPAdapter appAdapter;
    public MsgAdapter adapter;
    ScrollView app_page;
    /**
     * Avatar in the side menu; the image download handler sets the circle-cropped bitmap on it.
     */
    public ImageView iv;
    FrameLayout fl;
    RelativeLayout addres;
    ZoneListView addres_list;
    MyLetterListView letterListView;
    /**
     * Looked up by the letter being touched in the index; its value is shifted by one for the list
     * header.
     */
    TreeMap<String, Integer> list;
    AppView appview;
    View me;
    FNApplication app = FNApplication.getContext();

    RootMenuAdapter(final Context context) {
        //**********************************   app页面                  ************************************
        app_page = new ScrollView(context);
        app_page.setVerticalScrollBarEnabled(false);
        app_page.addView(appview = new AppView(context));
        // View.OnScrollChangeListener exists only from API 23, so older devices get no fade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            app_page.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Fades the activity's fist view as the app page scrolls: scrollY 240 gives
                    // alpha 0.5, and 480 gives 1.
                    ViewHelper.setAlpha(RootMenuActivity.fist,scrollY/480f);
                }
            });
        }

        //**********************************   信息列表页面             ***********************************
        fl = (FrameLayout) View.inflate(context, R.layout.app_list_view, null);
        //信息列表
        final XRecyclerView listview = (XRecyclerView) fl.getChildAt(0);
        // The inflated layout's first child is the list and its second child is the view shown
        // when the adapter has no items.
        listview.setEmptyView(fl.getChildAt(1));
        LinearLayoutManager Linear = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listview.setHasFixedSize(true);
        listview.setLayoutManager(Linear);
        // Pull-to-refresh and load-more are both off, so the list changes only through the
        // adapter.
        listview.setLoadingMoreEnabled(false);
        listview.setPullRefreshEnabled(false);
        // This cast means only a RootMenuActivity can build this adapter; the activity's rg is
        // handed to the message adapter.
        adapter = new MsgAdapter(context,((RootMenuActivity) context).rg);
        listview.setAdapter(adapter);

        //**********************************   通讯录页面                 ***********************************
        addres = (RelativeLayout) View.inflate(context, R.layout.addres_list, null);
        addres_list = (ZoneListView) addres.findViewById(R.id.list_view);
        View view_addres = View.inflate(context, R.layout.addres_book, null);
        // The header is added as non-selectable and takes position 0, which shifts every friend
        // row down by one.
        addres_list.addHeaderView(view_addres, null, false);
        addres_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, FriendImgActivity.class);
                // Each friend row carries its Friend as the view tag, and that object is handed to
                // FriendImgActivity.
                Friend friend = (Friend) view.getTag();
                intent.putExtra("Friend", friend);
                context.startActivity(intent);
            }
        });
        //字母索引列表
        letterListView = (MyLetterListView) addres.findViewById(R.id.MyLetterListView01);
        letterListView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Adds 1 to skip the header at position 0.
                addres_list.setSelection(list.get(s) + 1);
            }
        });


        //**********************************   侧滑菜单页面              **********************************
        me = View.inflate(context, R.layout.sliding_menu, null);
        // Publishes the side-menu avatar through RootMenuActivity's static iv; the same view is
        // kept in this adapter's iv below.
        RootMenuActivity.iv = (CircleImageView) me.findViewById(R.id.img);

        TextView number = (TextView) me.findViewById(R.id.number);
        number.setText(Global.userInfo.getMobile());
        RelativeLayout layout3 = (RelativeLayout) me.findViewById(R.id.no_3);
        RelativeLayout layout4 = (RelativeLayout) me.findViewById(R.id.no_4);
        RelativeLayout layout5 = (RelativeLayout) me.findViewById(R.id.no_5);
        // A user whose code equals this value sees rows 4 and 5 in place of row 3.
        if (Global.userInfo.getCode().equals("070001")) {
            layout4.setVisibility(View.VISIBLE);
            layout5.setVisibility(View.VISIBLE);
            layout3.setVisibility(View.GONE);
        }
        TextView sectio = (TextView) me.findViewById(R.id.section);
        TextView post = (TextView) me.findViewById(R.id.post);
        TextView job = (TextView) me.findViewById(R.id.job);

        sectio.setText(Global.userInfo.getDeptname());
        post.setText(Global.userInfo.getGangwei());
        job.setText(Global.userInfo.getZhiwu());

        CheckSwitchButton slipSwitch = (CheckSwitchButton) me.findViewById(R.id.slipSwitch);
        final SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        slipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the switch pauses push and stores true under "puch"; unchecking resumes
                // push and stores false, and that stored value is what sets the switch below.
                if (isChecked) {
                    PushManager.INSTANSE.pausePush();
                    config.edit().putBoolean("puch", true).commit();
                } else {
                    PushManager.INSTANSE.resumePush();
                    config.edit().putBoolean("puch", false).commit();
                }
            }
        });
        //开关状态跟随保存的值：false为关，true为开
        slipSwitch.setChecked(config.getBoolean("puch", false));

        TextView versions = (TextView) me.findViewById(R.id.versions);
        // getPackageInfo can throw for an unknown package name, and the version label then stays
        // unset.
        try {
            versions.setText("版本V" + context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView name = (TextView) me.findViewById(R.id.name);
        name.setText(Global.userInfo.getName());

        iv = (ImageView) me.findViewById(R.id.img);
        // The avatar responds to clicks only when the user's upload flag is "1".
        iv.setClickable("1".equals(Global.userInfo.getIsUploadHeadImg()));
        String headImg = Global.userInfo.getuHeadImg();
        if(!TextUtils.isEmpty(headImg)){
            // The downloader hands the bitmap to this Handler in msg.obj, and the Handler runs on
            // the Looper of the constructor's thread; a null bitmap leaves the current image.
            FNApplication.loaderimg.downloadImage(headImg, 0, new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    Bitmap b = (Bitmap) msg.obj;
                    if(b != null){
                        Bitmap btmp = app.getcircleBitmap(b);
                        RootMenuAdapter.this.iv.setImageBitmap(btmp);
                    }
                }
            });
        }

        // Loads the cached friend and group lists stored under the user code plus a suffix; the
        // TypeToken gives Gson the generic List type.
        Global.FriendsDataList = (List<Friend>) RW.reanCurrencyBean(context, Global.userInfo.getUsercode() + "fridnd", new TypeToken<List<Friend>>() { }.getType());
        Global.GroupDataList = (List<Group>) RW.reanCurrencyBean(context, Global.userInfo.getUsercode() + "group", new TypeToken<List<Group>>() {}.getType());
        // A missing cache yields null, which is swapped for an empty list so later readers of
        // these globals get a list.
        if (Global.FriendsDataList == null) {
            Global.FriendsDataList = new ArrayList<>();
        }
        if (Global.GroupDataList == null) {
            Global.GroupDataList = new ArrayList<>();
        }
        // Sent only after both lists are set, so a receiver of "add.friend" finds them loaded.
        app.sendBroadcast(new Intent("add.friend"));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public int getCount() {
        // Must match the four cases in instantiateItem; a position outside 0 to 3 would return
        // null.
        return 4;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the page stays in its field and instantiateItem adds it back.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        switch (position) {
            case 0:
                container.addView(app_page);
                view = app_page;
                break;
            case 1:
                container.addView(fl);
                view = fl;
                break;
            case 2:
                container.addView(addres);
                view = addres;
                break;
            case 3:
                container.addView(me);
                view = me;
                break;
        }
        return view;
    }




}
