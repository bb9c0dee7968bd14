/*
 * Shows a pull-to-refresh, load-more list of news items for one category, fetched as JSON with
 * app.getString and parsed with Gson in mHandler, where message 1 replaces the list and message 2
 * appends to it. Tapping a row reports that item as read, opens its link in X5Browser and greys
 * its title. The right2 button asks the server to mark the whole category read and greys every
 * loaded row on success. The data list is shared state: the adapter reads it, mHandler fills it,
 * and the click code looks items up in it. onDestroy shuts down the audio managers and clears this
 * screen's posts on the shared FNApplication.handler.
 */
package app.adservice;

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
import com.jcodecraeer.xrecyclerview.BaseRecyclerAdapter;
import com.jcodecraeer.xrecyclerview.BaseRecyclerHolder;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.List;

import tools.AudioPlayManager;
import tools.AudioRecoderManager;
import tools.StringUtil;

import web.Browser.X5Browser;

/**
 * Relies on the inherited app object for network requests, the progress dialog and dp-to-pixel
 * conversion.
 */
public class AdYjcActivity extends BarterActivity {
    private XRecyclerView Listview;
    /**
     * Category key passed as the first format argument of the list and banner URLs. When it is
     * null, the generic news URLs are used instead. It is assigned in onCreate before any request
     * is sent.
     */
    String flag;
    String categoryName;
    private String target;
    /**
     * Built in onCreate before the first request is sent, so mHandler, which only handles replies
     * to those requests, can use it without a null check.
     */
    private BaseRecyclerAdapter Adapter;

    private String sampleJson = "{\"status\":1,\"msg\":\"\",\"data\":[{\"id\":\"7EDBEC9045AB4B4BA31B1D0905BDA256\",\"isFolder\":true,\"name\":\"行政服务\",\"native_name\":\"\",\"native_head\":null,\"pid\":\"4D70735B28444E8C8EF68C14203C39B2\",\"module_type\":null,\"Children\":[" +
            "{\"id\":\"D6BEB92262EE4D7EB1BCA81B0D188950\",\"isFolder\":false,\"name\":\"宿舍信息\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"7EDBEC9045AB4B4BA31B1D0905BDA256\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.7EDBEC9045AB4B4BA31B1D0905BDA256.D6BEB92262EE4D7EB1BCA81B0D188950\",\"url\":\"" + Global.IP + "/pages/yrsh/juwuyou.html?type=article&id=61B803596C64478FB31D9AD172FB2A97\"}" +
            ",{\"id\":\"902C9DD0F1BA48E180EF66604ABE5D82\",\"isFolder\":false,\"name\":\"班车查询\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"7EDBEC9045AB4B4BA31B1D0905BDA256\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.7EDBEC9045AB4B4BA31B1D0905BDA256.902C9DD0F1BA48E180EF66604ABE5D82\",\"url\":\"" + Global.IP + "/pages/yrsh/xingtongchang.html?type=article&id=84BECE0533B2459C816BCD8896236AF0\"}" +
            ",{\"id\":\"667CD3272A83495E9FB6CBA91A6537CE\",\"isFolder\":false,\"name\":\"服务窗口\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"7EDBEC9045AB4B4BA31B1D0905BDA256\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.7EDBEC9045AB4B4BA31B1D0905BDA256.667CD3272A83495E9FB6CBA91A6537CE\",\"url\":\"" + Global.IP + "/pages/yrsh/xingzhengfuwu.html?type=article&id=4281236324044C64B5465119726ED453\"}" +
            ",{\"id\":\"AED86E9B77B94FB7AB0129D01DDAF731\",\"isFolder\":false,\"name\":\"风味食堂\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"7EDBEC9045AB4B4BA31B1D0905BDA256\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.7EDBEC9045AB4B4BA31B1D0905BDA256.AED86E9B77B94FB7AB0129D01DDAF731\",\"url\":\"" + Global.IP + "/pages/yrsh/canyouwei.html?type=article&id=9E242F2772D548F5897619CF184AF3AD\"}" +
            "],\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.7EDBEC9045AB4B4BA31B1D0905BDA256\",\"url\":null},{\"id\":\"6722071501B44A45811C08ECF64CDF30\",\"isFolder\":true,\"name\":\"娱乐有范\",\"native_name\":\"\",\"native_head\":null,\"pid\":\"4D70735B28444E8C8EF68C14203C39B2\",\"module_type\":null,\"Children\":[" +
            "{\"id\":\"FE88C2A552184988AE46D6E0FF37B00A\",\"isFolder\":false,\"name\":\"FUN 活动\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"6722071501B44A45811C08ECF64CDF30\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.6722071501B44A45811C08ECF64CDF30.FE88C2A552184988AE46D6E0FF37B00A\",\"url\":\"" + Global.IP + "/pages/yrsh/yujingcai.html?type=book&pk_book=D47B1951DEB647DFB505DE3C77FE079B\"}" +
            ",{\"id\":\"FE88C2A552184988AE46D6E0FF37B00A\",\"isFolder\":false,\"name\":\"FUN 协会\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"6722071501B44A45811C08ECF64CDF30\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.6722071501B44A45811C08ECF64CDF30.FE88C2A552184988AE46D6E0FF37B00A\",\"url\":\"" + Global.IP + "/pages/yrsh/yujingcai.html?type=book&pk_book=D47B1951DEB647DFB505DE3C77FE079B\"}" +
            ",{\"id\":\"FE88C2A552184988AE46D6E0FF37B00A\",\"isFolder\":false,\"name\":\"FUN 课堂\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"6722071501B44A45811C08ECF64CDF30\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.6722071501B44A45811C08ECF64CDF30.FE88C2A552184988AE46D6E0FF37B00A\",\"url\":\"" + Global.IP + "/pages/yrsh/yujingcai.html?type=book&pk_book=D47B1951DEB647DFB505DE3C77FE079B\"}" +
            ",{\"id\":\"FE88C2A552184988AE46D6E0FF37B00A\",\"isFolder\":false,\"name\":\"FUN 视频\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"6722071501B44A45811C08ECF64CDF30\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.6722071501B44A45811C08ECF64CDF30.FE88C2A552184988AE46D6E0FF37B00A\",\"url\":\"" + Global.IP + "/pages/yrsh/yujingcai.html?type=book&pk_book=D47B1951DEB647DFB505DE3C77FE079B\"}" +
            "],\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.6722071501B44A45811C08ECF64CDF30\",\"url\":null},{\"id\":\"F6CA9E8F22BD47AFB4B67120B319201B\",\"isFolder\":true,\"name\":\"星河生活\",\"native_name\":\"\",\"native_head\":null,\"pid\":\"4D70735B28444E8C8EF68C14203C39B2\",\"module_type\":null,\"Children\":[" +
            "{\"id\":\"867961D2797F4FB79F8158EA35486681\",\"isFolder\":false,\"name\":\"安平广场\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"F6CA9E8F22BD47AFB4B67120B319201B\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.F6CA9E8F22BD47AFB4B67120B319201B.867961D2797F4FB79F8158EA35486681\",\"url\":\"" + Global.IP + "/pages/exam/mobile/bookshelf.html?type=bookshelf&pk_bookshelf=5A0BDE33F51446AA8FCAFF3DF4A851E6\"}" +
            ",{\"id\":\"56A629B59BC043C38033D652F225EFE4\",\"isFolder\":false,\"name\":\"便民服务\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"F6CA9E8F22BD47AFB4B67120B319201B\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.F6CA9E8F22BD47AFB4B67120B319201B.56A629B59BC043C38033D652F225EFE4\",\"url\":\"" + Global.IP + "/pages/exam/mobile/bookshelf.html?type=bookshelf&pk_bookshelf=47DEABD59CD142BDB9EE80D86BC1B3E0\"}" +
            ",{\"id\":\"56A629B59BC043C38033D652F225EFE4\",\"isFolder\":false,\"name\":\"旅游咨询\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"F6CA9E8F22BD47AFB4B67120B319201B\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.F6CA9E8F22BD47AFB4B67120B319201B.56A629B59BC043C38033D652F225EFE4\",\"url\":\"" + Global.IP + "/pages/exam/mobile/bookshelf.html?type=bookshelf&pk_bookshelf=47DEABD59CD142BDB9EE80D86BC1B3E0\"}" +
            ",{\"id\":\"56A629B59BC043C38033D652F225EFE4\",\"isFolder\":false,\"name\":\"多彩生活\",\"native_name\":\"\",\"native_head\":\"0\",\"pid\":\"F6CA9E8F22BD47AFB4B67120B319201B\",\"module_type\":\"1\",\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.F6CA9E8F22BD47AFB4B67120B319201B.56A629B59BC043C38033D652F225EFE4\",\"url\":\"" + Global.IP + "/pages/exam/mobile/bookshelf.html?type=bookshelf&pk_bookshelf=47DEABD59CD142BDB9EE80D86BC1B3E0\"}" +
            "],\"relationcode\":\"4D70735B28444E8C8EF68C14203C39B2.F6CA9E8F22BD47AFB4B67120B319201B\",\"url\":null}],\"code\":200}";

    /**
     * Changed in place and never reassigned, and every change is followed by an adapter notify
     * call so the rows stay in step with it.
     */
    public List<WrapNewsInfo.NewsInfo> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findViewById call, which would return null without the layout.
        setContentView(R.layout.adyrgc_activity);
        flag = "娱精彩";
        ((TextView) this.findViewById(R.id.medi)).setText("娱精彩");
        Button left = (Button) this.findViewById(R.id.left);
        Button right2 = ((Button) this.findViewById(R.id.right2));
        Drawable img = this.getResources().getDrawable(R.drawable.selector_back);
        // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the icon
        // would have zero size. Here the bounds are 48 by 20 dp converted to pixels.
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        Drawable img2 = this.getResources().getDrawable(R.drawable.selector_tongzi_right);
        img2.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        right2.setCompoundDrawables(img2, null, null, null);
        right2.setVisibility(View.GONE);
        Listview = (XRecyclerView) this.findViewById(R.id.listView);
        Point point = new Point();
        // Fills point with the display size in pixels, which sets the banner's height to half the
        // screen width.
        getWindowManager().getDefaultDisplay().getSize(point);
        // The banner URL follows the same rule as the list: the category URL formatted with flag,
        // or the generic image list URL when flag is null.
        ImageViewPager imgp = new ImageViewPager(this, (flag == null ? Global.mapUrl.get("getImgNewsList.do") : String.format(Global.mapUrl.get("getCommonImgList.do"), flag)));
        // For example, a 1080-pixel-wide screen gives a 1080 by 540 banner.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(point.x, point.x / 2);
        TextView headView = new TextView(this);
        imgp.setLayoutParams(lp);
        // The empty TextView is the header that is actually added. It still takes one adapter
        // position, one of the two offsets applied when notifying rows.
        Listview.addHeaderView(headView);
        // Shown in place of the list while the adapter has no rows.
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
                if (flag != null) {
                    // A pull-to-refresh asks again for indexes 0 to data.size()-1, so it reloads
                    // as many items as are shown, and at least a page of ten. Case 1 then
                    // replaces the list.
                    app.getString(String.format(Global.mapUrl.get("getCommonList.do"), flag, 0, Math.max(data.size() - 1, 9), ""), mHandler, 1);
                } else {
                    app.getString(String.format(Global.mapUrl.get("getNewsList.do"), 0, Math.max(data.size() - 1, 9)), mHandler, 1);
                }
            }

            @Override
            public void onLoadMore() {
                if (flag != null) {
                    // Asks for the next ten indexes after what is loaded. For example, with 10
                    // items loaded it requests 10 to 19, and case 2 of mHandler appends the reply.
                    app.getString(String.format(Global.mapUrl.get("getCommonList.do"), flag, data.size(), data.size() + 9, ""), mHandler, 2);
                } else {
                    app.getString(String.format(Global.mapUrl.get("getNewsList.do"), data.size(), data.size() + 9), mHandler, 2);
                }
            }
        });
        // Each row's click listener reads the item from the row view's tag, which convert sets on
        // every bind. This avoids relying on a position that headers would shift.
        Adapter = new BaseRecyclerAdapter<WrapNewsInfo.NewsInfo>(data, R.layout.bulletin_child_item3,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The tag is set at the end of convert, so it is the item currently
                            // bound to this row.
                            WrapNewsInfo.NewsInfo x = (WrapNewsInfo.NewsInfo) v.getTag();
                            Intent intent = new Intent(AdYjcActivity.this, X5Browser.class);
                            intent.putExtra("NativeHead", "1");
                            if ("news_企业文化".equals(flag)) {
                                categoryName = "企业文化";
                                intent.putExtra("medi", "企业文化");
                            } else {
                                categoryName = "娱精彩";
                                intent.putExtra("medi", "娱精彩");
                            }
                            String id = x.getId();

                            String user = Global.userInfo.getCode();
                            // Reports this one item as read by its content id. The callback
                            // ignores the reply, so the title turns grey whether or not the server
                            // accepted the request.
                            String url = String.format(Global.mapUrl.get("markTypeAsReadedByContent.do"), user, "娱精彩", id);
                            app.NetRequest(url, 0, new IRequestCallback() {
                                @Override
                                public void success(Object str, int type) {

                                }
                            });

                            // A non-empty link URL takes priority over the detail URL. If getUrllj
                            // returned null, length() would throw and the catch below would
                            // swallow it, leaving the browser unopened after the read request was
                            // already sent.
                            if (x.getUrllj().length() == 0) {
                                intent.putExtra("weburl", x.getDetailUrl());
                            } else {
                                intent.putExtra("weburl", x.getUrllj());
                            }
                            // Started before the read flag is cleared, so the row update below
                            // happens while the browser is opening.
                            startActivity(intent);
                            // Only unread items need a row update; items already read are left
                            // untouched.
                            if (x.isNewflag()) {
                                x.setNewflag(false);
                                // adapter positions are shifted by the refresh header and the header view
                                Adapter.notifyItemChanged(data.indexOf(x) + 2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null) {
            @Override
            public void convert(BaseRecyclerHolder holder, final WrapNewsInfo.NewsInfo item) {
                TextView title = (TextView) holder.getView(R.id.tito);

                final ImageView img = (ImageView) holder.getView(R.id.img);
                final String picurl = item.getPicurl();
                // Tagging the view with the URL lets a late image callback tell whether this row
                // has since been rebound to a different picture.
                img.setTag(picurl);
                // Clears the previous item's picture so a recycled row does not show a stale image
                // while loading, or when the new item has no picture.
                img.setImageDrawable(null);
                if (!StringUtil.isNull(item.getPicurl())) {
                    FNApplication.loader.downloadImage(item.getPicurl(), new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void onImageLoaded(final Bitmap bitmap, final String imageUrl, int flag) {
                            // The loader may call back on the main thread, for example for an
                            // image it already holds, or on another thread. Only the main-thread
                            // case touches the view directly, and the other case is posted to
                            // FNApplication.handler.
                            if (Looper.getMainLooper() == Looper.myLooper()) {
                                // Skips a bitmap that arrives after the row was rebound to another
                                // URL. On this branch a null bitmap clears the image, because
                                // there is no null check.
                                if (picurl.equals(img.getTag())) {
                                    img.setImageBitmap(bitmap);
                                }
                            } else {
                                FNApplication.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bitmap != null && picurl.equals(img.getTag())) {
                                            img.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                            }
                        }
                    }, 0);
                }

                title.setText(item.getTitle());

                // Unread items show a black title and read items a grey one. Clearing newflag and
                // notifying the row is what greys it after a tap.
                if (item.isNewflag()) {
                    title.setTextColor(Color.BLACK);
                } else {
                    title.setTextColor(Color.GRAY);
                }
                // Read back by the row click listener to find which item was tapped.
                holder.itemView.setTag(item);
            }
        };
        Listview.setAdapter(Adapter);
        // Closed by mHandler when the first reply arrives, whatever the outcome.
        app.showProgress(this, "数据加载中..", false);
        if (flag != null) {
            // The first page is indexes 0 to 9. Message code 1 makes mHandler replace the list
            // rather than append to it.
            app.getString(String.format(Global.mapUrl.get("getCommonList.do"), flag, 0, 9, ""), mHandler, 1);
        } else {
            app.getString(String.format(Global.mapUrl.get("getNewsList.do"), 0, 9), mHandler, 1);
        }
    }

    /**
     * Dispatches on the clicked view's id: left closes the screen, right2 marks the whole category
     * read, and any other id does nothing.
     */
    public void onClick(View V) {
        switch (V.getId()) {
            case R.id.left:
                this.finish();
                break;
            case R.id.right2:
                String cc = Global.userInfo.getCode();
                Global.userInfo.getUsercode();
                // Marks every item of this category as read for the current user with one request,
                // instead of one request per item.
                String url = String.format(Global.mapUrl.get("markTypeAsReadedByCode.do"), cc, "娱精彩");
                app.NetRequest(url, 0, new IRequestCallback() {
                    @Override
                    public void success(final Object str, int type) {
                        try {
                            // The network callback's thread is not assumed, so parsing and all UI
                            // changes are moved to the main thread.
                            AdYjcActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BaseJsonBean wib = new Gson().fromJson((String) str, BaseJsonBean.class);
                                    // The code is turned into its text form so that a numeric 200
                                    // compares equal to "200". Only that value counts as success.
                                    if ("200".equals("" + wib.getCode())) {
                                        // mark every loaded item as read
                                        for (WrapNewsInfo.NewsInfo in : data) {
                                            in.setNewflag(false);
                                        }
                                        Adapter.notifyDataSetChanged();
                                        Toast.makeText(AdYjcActivity.this, "一键已读成功", Toast.LENGTH_SHORT).show();
                                    } else if (wib != null) {
                                        Toast.makeText(AdYjcActivity.this, wib.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.e("Z", e + "一键已读异常：" + str);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Created on the main thread as the activity is constructed, so handleMessage runs on the main
     * thread. What 1 means replace the list (first load and refresh) and what 2 means append to it
     * (load more). msg.obj is expected to be the response string.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any reply, good or bad, closes the loading dialog opened in onCreate.
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            switch (msg.what) {
                case 1:
                    try {
                        // A non-string obj or malformed JSON throws here and is caught by the
                        // outer catch, which shows the failure toast.
                        WrapNewsInfo wni = new Gson().fromJson((String) msg.obj, WrapNewsInfo.class);
                        if ("200".equals("" + wni.getCode())) {
                            try {
                                // Clearing before adding makes a refresh replace the rows instead
                                // of duplicating them.
                                data.clear();
                                data.addAll(wni.getData());
                                Adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                            }
                        } else {
                            Toast.makeText(AdYjcActivity.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("Z", e + "刷新异常：" + msg.obj);
                        Toast.makeText(AdYjcActivity.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                    } finally {
                        // Runs on success and on every failure, so the pull-to-refresh indicator
                        // never stays spinning.
                        Listview.refreshComplete();
                    }
                    break;
                case 2:
                    try {
                        WrapNewsInfo wni = new Gson().fromJson((String) msg.obj, WrapNewsInfo.class);
                        if ("200".equals("" + wni.getCode())) {
                            try {
                                // The old size, taken before appending, marks where the new rows
                                // start.
                                int i = data.size();
                                data.addAll(wni.getData());
                                // Adapter positions are two past list indexes because of the two
                                // leading rows. For example, with 10 items loaded and 10 new ones,
                                // 10 rows are inserted starting at position 12.
                                Adapter.notifyItemRangeInserted(i + 2, wni.getData().size());
                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                            }
                        } else {
                            Toast.makeText(AdYjcActivity.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("Z", e + "刷新异常：" + msg.obj);
                        Toast.makeText(AdYjcActivity.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                    } finally {
                        // Like refreshComplete above, this resets the load-more footer whatever
                        // the outcome, so a later scroll can trigger the next page.
                        Listview.loadMoreComplete();
                    }
                    break;

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        isNoBackground = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("chat.newmessage");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped through the instance before both managers are destroyed, because the
        // instance is needed to stop it.
        AudioPlayManager.getInstance(this).stopPlay();
        AudioRecoderManager.destroy();
        AudioPlayManager.destroy();

        // This drops only this screen's posts (the banner's timer) on the shared handler; other
        // screens' posts stay.
        FNApplication.handler.removeCallbacksAndMessages(this);
    }
}
