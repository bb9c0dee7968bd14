/*
 * Shows a pull-to-refresh, page-on-scroll list of news items for one category, plus a module menu
 * and a mark-all-read button. Requests go out through app.getString with a what code: 1 replaces
 * the list, 2 appends to it. mHandler parses each reply into the shared data list and tells
 * Adapter which rows changed. Tapping a row opens its page in X5Browser, reports it as read and
 * greys its title. onDestroy tears down the audio managers, the broadcast receiver and any image
 * posts this activity left on the application handler.
 */
package app.adservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.news.WrapNewsInfo;
import app.view.ImageViewPager;

import com.ralvevan.comm.bean.BaseJsonBean;
import com.fn.AsyncImageLoader;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.IRequestCallback;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.jcodecraeer.xrecyclerview.BaseRecyclerAdapter;
import com.jcodecraeer.xrecyclerview.BaseRecyclerHolder;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.List;

import root_menu.view.UpMenuView;

import tools.AudioPlayManager;
import tools.AudioRecoderManager;
import tools.StringUtil;

import web.Browser.X5Browser;

public class AdServiceActivity extends BarterActivity {

    /**
     * List view with a pull-to-refresh header and a load-more footer; mHandler must call
     * refreshComplete or loadMoreComplete on it after every reply so its progress indicator stops.
     */
    private XRecyclerView Listview;
    /**
     * Built over the same data list that mHandler edits, so every change to data must be followed
     * by a notify call on this adapter.
     */
    private BaseRecyclerAdapter       Adapter;
    private String serviceListJson = "{\"status\":1,\"msg\":\"\",\"data\":[{\"id\":\"7EDBEC9045AB4B4BA31B1D0905BDA256\",\"isFolder\":true,\"name\":\"行政服务\",\"native_name\":\"\",\"native_head\":null,\"pid\":\"4D70735B28444E8C8EF68C14203C39B2\",\"module_type\":null,\"Children\":[{\"id\":\"D6BEB92262EE4D7EB1BCA81B0D188950\",\"isFolder\":false,\"name\":\"宿舍信息\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"7EDBEC9045AB4B4BA31B1D0905BDA256\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.7EDBEC9045AB4B4BA31B1D0905BDA256.D6BEB92262EE4D7EB1BCA81B0D188950\",\"url\":\"" + Global.IP + "/pages/life/juwuyou.html?type=article&id=61B803596C64478FB31D9AD172FB2A97\"},{\"id\":\"902C9DD0F1BA48E180EF66604ABE5D82\",\"isFolder\":false,\"name\":\"班车查询\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"7EDBEC9045AB4B4BA31B1D0905BDA256\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.7EDBEC9045AB4B4BA31B1D0905BDA256.902C9DD0F1BA48E180EF66604ABE5D82\",\"url\":\"" + Global.IP + "/pages/life/xingtongchang.html?type=article&id=84BECE0533B2459C816BCD8896236AF0\"},{\"id\":\"667CD3272A83495E9FB6CBA91A6537CE\",\"isFolder\":false,\"name\":\"服务窗口\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"7EDBEC9045AB4B4BA31B1D0905BDA256\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.7EDBEC9045AB4B4BA31B1D0905BDA256.667CD3272A83495E9FB6CBA91A6537CE\",\"url\":\"" + Global.IP + "/pages/life/xingzhengfuwu.html?type=article&id=4281236324044C64B5465119726ED453\"},{\"id\":\"AED86E9B77B94FB7AB0129D01DDAF731\",\"isFolder\":false,\"name\":\"风味食堂\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"7EDBEC9045AB4B4BA31B1D0905BDA256\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.7EDBEC9045AB4B4BA31B1D0905BDA256.AED86E9B77B94FB7AB0129D01DDAF731\",\"url\":\"" + Global.IP + "/pages/life/canyouwei.html?type=article&id=9E242F2772D548F5897619CF184AF3AD\"}],\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.7EDBEC9045AB4B4BA31B1D0905BDA256\",\"url\":null},{\"id\":\"6722071501B44A45811C08ECF64CDF30\",\"isFolder\":true,\"name\":\"娱乐有范\",\"native_name\":\"\",\"native_head\":null,\"pid\":\"4D70735B28444E8C8EF68C14203C39B2\",\"module_type\":null,\"Children\":[{\"id\":\"FE88C2A552184988AE46D6E0FF37B00A\",\"isFolder\":false,\"name\":\"FUN 活动\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"6722071501B44A45811C08ECF64CDF30\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.6722071501B44A45811C08ECF64CDF30.FE88C2A552184988AE46D6E0FF37B00A\",\"url\":\"" + Global.IP + "/pages/life/yujingcai.html?type=book&pk_book=D47B1951DEB647DFB505DE3C77FE079B\"},{\"id\":\"FE88C2A552184988AE46D6E0FF37B00A\",\"isFolder\":false,\"name\":\"FUN 协会\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"6722071501B44A45811C08ECF64CDF30\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.6722071501B44A45811C08ECF64CDF30.FE88C2A552184988AE46D6E0FF37B00A\",\"url\":\"" + Global.IP + "/pages/life/yujingcai.html?type=book&pk_book=D47B1951DEB647DFB505DE3C77FE079B\"},{\"id\":\"FE88C2A552184988AE46D6E0FF37B00A\",\"isFolder\":false,\"name\":\"FUN 课堂\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"6722071501B44A45811C08ECF64CDF30\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.6722071501B44A45811C08ECF64CDF30.FE88C2A552184988AE46D6E0FF37B00A\",\"url\":\"" + Global.IP + "/pages/life/yujingcai.html?type=book&pk_book=D47B1951DEB647DFB505DE3C77FE079B\"},{\"id\":\"FE88C2A552184988AE46D6E0FF37B00A\",\"isFolder\":false,\"name\":\"FUN 视频\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"6722071501B44A45811C08ECF64CDF30\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.6722071501B44A45811C08ECF64CDF30.FE88C2A552184988AE46D6E0FF37B00A\",\"url\":\"" + Global.IP + "/pages/life/yujingcai.html?type=book&pk_book=D47B1951DEB647DFB505DE3C77FE079B\"}],\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.6722071501B44A45811C08ECF64CDF30\",\"url\":null},{\"id\":\"F6CA9E8F22BD47AFB4B67120B319201B\",\"isFolder\":true,\"name\":\"星河生活\",\"native_name\":\"\",\"native_head\":null,\"pid\":\"4D70735B28444E8C8EF68C14203C39B2\",\"module_type\":null,\"Children\":[{\"id\":\"867961D2797F4FB79F8158EA35486681\",\"isFolder\":false,\"name\":\"安平广场\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"F6CA9E8F22BD47AFB4B67120B319201B\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.F6CA9E8F22BD47AFB4B67120B319201B.867961D2797F4FB79F8158EA35486681\",\"url\":\"" + Global.IP + "/pages/exam/mobile/bookshelf.html?type=bookshelf&pk_bookshelf=5A0BDE33F51446AA8FCAFF3DF4A851E6\"},{\"id\":\"56A629B59BC043C38033D652F225EFE4\",\"isFolder\":false,\"name\":\"便民服务\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"F6CA9E8F22BD47AFB4B67120B319201B\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.F6CA9E8F22BD47AFB4B67120B319201B.56A629B59BC043C38033D652F225EFE4\",\"url\":\"" + Global.IP + "/pages/exam/mobile/bookshelf.html?type=bookshelf&pk_bookshelf=47DEABD59CD142BDB9EE80D86BC1B3E0\"},{\"id\":\"56A629B59BC043C38033D652F225EFE4\",\"isFolder\":false,\"name\":\"旅游咨询\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"F6CA9E8F22BD47AFB4B67120B319201B\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.F6CA9E8F22BD47AFB4B67120B319201B.56A629B59BC043C38033D652F225EFE4\",\"url\":\"" + Global.IP + "/pages/exam/mobile/bookshelf.html?type=bookshelf&pk_bookshelf=47DEABD59CD142BDB9EE80D86BC1B3E0\"},{\"id\":\"56A629B59BC043C38033D652F225EFE4\",\"isFolder\":false,\"name\":\"多彩生活\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"F6CA9E8F22BD47AFB4B67120B319201B\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.F6CA9E8F22BD47AFB4B67120B319201B.56A629B59BC043C38033D652F225EFE4\",\"url\":\"" + Global.IP + "/pages/exam/mobile/bookshelf.html?type=bookshelf&pk_bookshelf=47DEABD59CD142BDB9EE80D86BC1B3E0\"}],\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.F6CA9E8F22BD47AFB4B67120B319201B\",\"url\":null}],\"code\":200}";


    String selectedCategory;//选择的分类
    /**
     * Category sent to the list and banner URLs; onCreate sets it before any request, and the row
     * click handler compares it against a fixed category name to choose the browser title.
     */
    String flag;
    private String target;


    /**
     * Rows in display order; the adapter reads this list directly, and the load-more range starts
     * at its current size.
     */
    public List<WrapNewsInfo.NewsInfo> data = new ArrayList<WrapNewsInfo.NewsInfo>();

    /**
     * Created with no Looper argument during activity construction, so it runs on the main thread
     * and may touch views; what 1 carries a full refresh reply and what 2 a next-page reply, each
     * as a JSON string in obj.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Dismisses the loading dialog that onCreate opens with showProgress; it is checked on
            // every reply, so later refreshes do nothing here once it is gone.
            if(app.mDialog!=null&&app.mDialog.isShowing()){
                app.mDialog.cancel();
            }
            switch (msg.what) {
                case 1:
                    try {
                        WrapNewsInfo wni = new Gson().fromJson((String)msg.obj,WrapNewsInfo.class);
                        // Joining with an empty string turns the code into text before the
                        // compare, so the check works whether getCode returns a number or a
                        // string.
                        if("200".equals(""+wni.getCode())){
                            try {
                                // Refresh replaces the whole list; the refresh request asks for as
                                // many rows as are already shown, so the count stays about the
                                // same.
                                data.clear();
                                data.addAll(wni.getData());
                                Adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.e("Z","刷新异常："+msg.obj);
                            }
                        }else{
                            Toast.makeText(AdServiceActivity.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("Z",e+"刷新异常："+msg.obj);
                    } finally {
                        // In finally so the pull header is released even when the reply fails to
                        // parse or carries a non-200 code.
                        Listview.refreshComplete();
                    }
                    break;
                case 2:
                    try {
                        WrapNewsInfo wni = new Gson().fromJson((String)msg.obj,WrapNewsInfo.class);
                        if("200".equals(""+wni.getCode())){
                            try {
                                // Size before the append; the inserted range is reported from
                                // here, shifted by two, the same offset the click handler adds to
                                // data.indexOf when it redraws a row.
                                int i = data.size();
                                data.addAll(wni.getData());
                                Adapter.notifyItemRangeInserted((i+1)+1,wni.getData().size());
                            } catch (Exception e) {
                                Log.e("Z","刷新异常："+msg.obj);
                            }
                        }else{
                            Toast.makeText(AdServiceActivity.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("Z",e+"加载更多异常："+msg.obj);
                    } finally {
                        // Always releases the load-more footer, even on a failed reply, so the
                        // next scroll to the end can ask again.
                        Listview.loadMoreComplete();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adservice_activity);
        // Set before the list is built, so the initial load, both loading callbacks and the banner
        // URL all take the category branch.
        flag = "行政服务";
        ((TextView) findViewById(R.id.medi)).setText("家平台");
        Button left = (Button) findViewById(R.id.left);
        Button right2 = (Button) findViewById(R.id.right2);
        // Both bar icons get fixed 48 by 20 dp bounds; setCompoundDrawables shows nothing without
        // bounds, unlike the WithIntrinsicBounds variant.
        Drawable img = getResources().getDrawable(
                R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48),
                app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);

        Drawable img2 = getResources().getDrawable(
                R.drawable.selector_tongzi_right);
        img2.setBounds(0, 0, app.dip2px(48),
                app.dip2px(20));
        right2.setCompoundDrawables(img2, null, null, null);

        Listview = (XRecyclerView) findViewById(R.id.listView);
        Listview.setOverScrollMode(Listview.OVER_SCROLL_NEVER);
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // Banner URL: with no category the generic image list is used, otherwise the category is
        // formatted into the common image list URL. The pager is sized to the screen width and
        // half that height, e.g. a 1080 px wide screen gives 1080 by 540.
        ImageViewPager imgp = new ImageViewPager(this,flag==null?Global.mapUrl.get("getImgNewsList.do"):String.format(Global.mapUrl.get("getCommonImgList.do"),flag));
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(point.x, point.x / 2);
        TextView headView = new TextView(this);
        headView.setBackgroundResource(R.color.app_bg);

        imgp.setLayoutParams(params);
        // Blank coloured header added ahead of the data rows, which is part of why adapter
        // positions are shifted from data indexes.
        Listview.addHeaderView(headView);

        // Shown by the list in place of rows while data is empty.
        Listview.setEmptyView(findViewById(R.id.hint_view));
        LinearLayoutManager Linear = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        Listview.setHasFixedSize(true);
        Listview.setLayoutManager(Linear);
        Listview.setRefreshProgressStyle(22);
        Listview.setLoadingMoreProgressStyle(7);
        Listview.setArrowImageView(R.drawable.xlistview_arrow0);
        // Refresh goes to what 1, which replaces data; load more goes to what 2, which appends.
        Listview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if(flag!=null){
                    // Reloads as many rows as are already shown, so a refresh does not shrink a
                    // list the user has paged through. With 20 rows the range is 0 to 19. With
                    // fewer than ten rows the first page of ten is requested.
                    app.getString(String.format(Global.mapUrl.get("getCommonList.do"), flag,0,Math.max(data.size(),10)-1,""), mHandler, 1);
                }else{
                    app.getString(String.format(Global.mapUrl.get("getNewsList.do"),0,Math.max(data.size(),10)-1),mHandler,1);
                }

            }

            @Override
            public void onLoadMore() {
                if(flag!=null){
                    // Next page of ten from the current end: with 20 rows the range is 20 to 29,
                    // inclusive, as in the refresh ranges.
                    app.getString(String.format(Global.mapUrl.get("getCommonList.do"), flag,data.size(),data.size()+9,""), mHandler, 2);
                }else{
                    app.getString(String.format(Global.mapUrl.get("getNewsList.do"),data.size(),data.size()+9),mHandler,2);
                }

            }
        });
        // Row clicks arrive here with the row's NewsInfo in the view tag, which convert sets.
        Adapter = new BaseRecyclerAdapter<WrapNewsInfo.NewsInfo>(data, R.layout.bulletin_child_item2,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // Any failure in this handler, such as a missing tag or URL, is
                                // caught below and only printed, so a bad row does nothing instead
                                // of crashing.
                                final WrapNewsInfo.NewsInfo x = (WrapNewsInfo.NewsInfo)v.getTag();
                                Intent intent = new Intent(AdServiceActivity.this, X5Browser.class);
                                // Extras read by X5Browser: NativeHead plus medi, the title chosen
                                // from the current category below.
                                intent.putExtra("NativeHead","1");
                                if("news_企业文化".equals(flag)){
                                    selectedCategory = "企业文化";
                                    intent.putExtra("medi","企业文化");
                                }else{
                                    selectedCategory = "行政服务";
                                    intent.putExtra("medi","行政服务");
                                }

                                String id = x.getId();
                                String user = Global.userInfo.getCode();
                                // Reports this item as read for the logged-in user; the empty
                                // callback ignores the reply, so the row is greyed below whether
                                // or not the server accepts it.
                                String url = String.format(Global.mapUrl.get("markTypeAsReadedByContent.do"), user, "行政服务", id);
                                app.NetRequest(url, 0, new IRequestCallback() {
                                    @Override
                                    public void success(Object str, int p) {

                                    }
                                });
                                // The link field wins when set; an empty link falls back to the
                                // detail page URL.
                                if(x.getUrllj().length()==0) {
                                    intent.putExtra("weburl",x.getDetailUrl());
                                }else{
                                    intent.putExtra("weburl", x.getUrllj());
                                }
                                startActivity(intent);
                                // Clears the new flag locally and redraws just that row, which
                                // convert then paints grey; the plus two maps a data index to its
                                // adapter position.
                                if(x.isNewflag()){
                                    x.setNewflag(false);
                                    Adapter.notifyItemChanged(data.indexOf(x)+2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null){
            // Binds one row: starts the picture download if a URL is present, colours the title by
            // its new flag and stores the item as the view tag for the click handler.
            @Override
            public void convert(BaseRecyclerHolder holder, final WrapNewsInfo.NewsInfo item ) {
                final TextView title = (TextView) holder.getView(R.id.tito);
                final TextView time = (TextView) holder.getView(R.id.time);
                final ImageView img = (ImageView) holder.getView(R.id.img);
                // Rows without a picture URL start no download and leave the image view unchanged.
                if(!StringUtil.isNull(item.getPicurl())){
                    FNApplication.loader.downloadImage(item.getPicurl(),
                            new AsyncImageLoader.ImageCallback() {
                                // 回调方法
                                @Override
                                public void onImageLoaded(
                                        final Bitmap bitmap,String imageurl,int p) {
                                    // The loader may call back on any thread: on the main thread
                                    // the bitmap is set at once, otherwise it is posted to the
                                    // application handler.
                                    if(Looper.getMainLooper() == Looper.myLooper()){
                                        img.setImageBitmap(bitmap);
                                    }else{
                                        // Posted with this activity as the token and the current
                                        // uptime, so it runs as soon as the main thread is free
                                        // and onDestroy can remove it by that token; only this
                                        // path skips a null bitmap.
                                        FNApplication.handler.postAtTime(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (bitmap != null) {
                                                    img.setImageBitmap(bitmap);
                                                }
                                            }
                                        }, AdServiceActivity.this, SystemClock.uptimeMillis());
                                    }
                                }
                            }, 0);
                }
                title.setText(item.getTitle());
                // Unread items show black and read ones grey; the click handler and mark-all-read
                // change the flag and then redraw.
                if(item.isNewflag()) title.setTextColor(Color.BLACK);
                else title.setTextColor(Color.GRAY);
                time.setText(item.getSendtime());
                // The click listener reads this tag back to know which item was tapped.
                holder.itemView.setTag(item);
            }
        };
        Listview.setAdapter(Adapter);
        // Progress dialog stays up until mHandler handles the first reply, since it cancels the
        // dialog for any what code.
        app.showProgress(this,"数据加载中..",false);
        if(flag!=null){
            // First page is rows 0 to 9, sent as what 1 so it fills the empty list the same way a
            // refresh does.
            app.getString(String.format(Global.mapUrl.get("getCommonList.do"), flag,0,9,""), mHandler, 1);
        }else{
            app.getString(String.format(Global.mapUrl.get("getNewsList.do"), 0,9),mHandler,1);
        }

        // Loaded independently of the list; its reply goes to its own handler.
        initUpMenu();
    }

    /**
     * Handles the bar buttons: left closes the screen, right2 marks every item of the category
     * read on the server.
     */
    public void onClick(View V){
        switch (V.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.right2:
                String userCode = Global.userInfo.getCode();
                Global.userInfo.getUsercode();
                // Marks every item of the category read for this user in one request; local flags
                // change only after a 200 reply.
                String url = String.format(Global.mapUrl.get("markTypeAsReadedByCode.do"), userCode, "行政服务");
                app.NetRequest(url, 0, new IRequestCallback() {
                    @Override
                    public void success(Object str, int p) {
                        try {
                            // The callback may run off the main thread, so parsing and view
                            // updates are moved to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BaseJsonBean wib = new Gson().fromJson((String)str,BaseJsonBean.class);
                                    // A non-200 reply shows the server message and leaves every
                                    // flag as it was; a null parse shows nothing.
                                    if(wib!=null&&"200".equals(""+wib.getCode())){
                                        // Only rows already loaded are greyed; rows fetched later
                                        // keep whatever flag the server sends.
                                        for (WrapNewsInfo.NewsInfo in:data) {
                                            in.setNewflag(false);
                                        }
                                        Adapter.notifyDataSetChanged();
                                        Toast.makeText(AdServiceActivity.this, "一键已读成功", Toast.LENGTH_SHORT).show();
                                    }else if(wib!=null){
                                        Toast.makeText(AdServiceActivity.this, wib.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        } catch (Exception e) {
                            Log.e("Z",e+"一键已读异常："+str);
                        }
                    }
                });
                break;
        }
    }



    /**
     * Fetches the module list for code im_11000 and passes it to the up menu, hiding the menu when
     * the list is empty.
     */
    public void initUpMenu(){
        final UpMenuView up_menu = (UpMenuView) findViewById(R.id.adservice_up_menu);
        // Handler created on the main thread here, so handleMessage may change the menu view
        // directly.
        app.NetRequest2(String.format(Global.mapUrl.get("getModuleForCode.do"),"im_11000"), 0, new Handler(){
            @Override
            public void handleMessage(Message msg) {
               // Parsed as a generic map, so the nested data array comes back as a list of
               // LinkedTreeMap rather than a typed bean.
               LinkedTreeMap<String,Object> data = (new Gson()).fromJson(msg.obj+"",LinkedTreeMap.class);
                List<LinkedTreeMap<String,Object>> temp = (List<LinkedTreeMap<String,Object>>) data.get("data");
                // A missing or empty data array hides the menu; otherwise the whole reply map, not
                // just the list, goes to setData.
                if(temp==null||temp.size()<1){
                    up_menu.setVisibility(View.GONE);
                }else{
                    up_menu.setData(data);
                }
            }
        },"String");
    }

    @Override
    protected void onResume() {
        super.onResume();
        isNoBackground=true;
        // Registers the receiver for the chat.newmessage action each time the activity resumes; it
        // is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("chat.newmessage");
        registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if("chat.newmessage".equals(action)){
                    target.equals(intent.getStringExtra("targetid"));
                }
            } catch (Exception e) {
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any playing clip before both audio managers are destroyed, then unregisters the
        // receiver registered in onResume.
        AudioPlayManager.getInstance(this).stopPlay();
        AudioRecoderManager.destroy();
        AudioPlayManager.destroy();
        unregisterReceiver(receiver);
        // Drops this activity's posts on the shared application handler (the banner's timer and
        // the image posts queued by convert), so none of them reach its views after it is gone.
        FNApplication.handler.removeCallbacksAndMessages(this);
    }
}
