/*
 * Shows a scrolling news list for one of two channels, chosen by the "flag" intent extra: "锦江文化"
 * selects that label, and any other value, including null, gives "锦江新闻". A null flag also switches
 * every request to the getNewsList.do and getImgNewsList.do endpoints, while a non-null flag is
 * formatted into the common endpoints. Each list request goes through app.getString with mHandler
 * and a message code: 1 replaces the whole list and 2 appends to it. mHandler parses the reply
 * into JJWrapNewsInfo and updates the shared data list that the adapter renders. Tapping a row
 * opens its detail URL in X5Browser and marks it read locally, and the right2 button marks the
 * whole channel read on the server.
 */
package app.selvinix;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.view.ImageViewPager;

import com.ralvevan.comm.bean.BaseJsonBean;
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

import web.Browser.X5Browser;

/**
 * Backed by data, which the adapter renders and mHandler, the row click handler and the mark-read
 * callbacks change; each of those changes runs on the main thread, through mHandler, a click or
 * runOnUiThread.
 */
public class NewsJJ extends BarterActivity {
    private XRecyclerView Listview;
    private BaseRecyclerAdapter Adapter;
    /**
     * Channel label sent to the mark-as-read endpoint; onCreate always sets it, so it is never
     * null afterwards.
     */
    String mediaName;
    /**
     * Null selects the news-only endpoints; any other value is substituted into the common list
     * and image endpoints.
     */
    String flag;
    public List<JJWrapNewsInfo.NewsInfo> data = new ArrayList<JJWrapNewsInfo.NewsInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.news);
        super.onCreate(savedInstanceState);
        flag = getIntent().getStringExtra("flag");
        Button left = (Button) findViewById(R.id.left);
        Drawable img = getResources().getDrawable(
                R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        Button right = (Button) findViewById(R.id.right);
        Button right2 = (Button) findViewById(R.id.right2);
        Drawable img0 = getResources().getDrawable(
                R.drawable.selector_news);
        img0.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        right.setCompoundDrawables(img0, null, null, null);

        Drawable img2 = getResources().getDrawable(
                R.drawable.selector_tongzi_right);
        img2.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        right2.setCompoundDrawables(img2, null, null, null);

        TextView medi = (TextView)findViewById(R.id.medi);
        // The constant comes first so a null flag falls to the else branch instead of throwing.
        if("锦江文化".equals(flag)){
            mediaName = "锦江文化";
            medi.setText("锦江文化");
        }else{
            mediaName = "锦江新闻";
            medi.setText("锦江新闻");
        }

        Listview = (XRecyclerView) findViewById(R.id.listView);
        Point point = new Point();

        getWindowManager().getDefaultDisplay().getSize(point);
        // The header pager loads from getImgNewsList.do when flag is null, otherwise from
        // getCommonImgList.do with flag substituted.
        ImageViewPager imgp = new ImageViewPager(this, flag == null ? Global.mapUrl.get("getImgNewsList.do") : String.format(Global.mapUrl.get("getCommonImgList.do"), flag));
        // The header is as wide as the screen and half as tall, for example 1080 by 540 pixels on
        // a 1080-pixel-wide display.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(point.x, point.x / 2);
        imgp.setLayoutParams(lp);
        Listview.addHeaderView(imgp);
        //设置没有数据时显示的View
        Listview.setEmptyView(findViewById(R.id.hint_view));

        LinearLayoutManager Linear = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        Listview.setHasFixedSize(true);//禁止Item Size重复计算
        Listview.setLayoutManager(Linear);
        Listview.setRefreshProgressStyle(22);
        //设置加载出现的图片样式
        Listview.setLoadingMoreProgressStyle(7);
        Listview.setArrowImageView(R.drawable.xlistview_arrow0);
        Listview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                int end = data.isEmpty() ? 20 : data.size() - 1;
                if (flag != null) {
                    // A refresh reloads from 0 up to the current size minus one, so the list keeps
                    // its length. With 20 items the bounds are 0 and 19; with an empty list the
                    // bounds are 0 and 20, as on the first load.
                    app.getString(String.format(Global.mapUrl.get("getCommonList.do"), flag, 0, end, ""), mHandler, 1);
                } else {
                    app.getString(String.format(Global.mapUrl.get("getNewsList.do"), 0, end), mHandler, 1);
                }
            }

            @Override
            public void onLoadMore() {
                if (flag != null) {
                    // Load-more asks for the next slice after the current items, for example 20
                    // and 29 when 20 items are loaded, and code 2 makes mHandler append rather
                    // than replace.
                    app.getString(String.format(Global.mapUrl.get("getCommonList.do"), flag, data.size(), data.size() + 9, ""), mHandler, 2);
                } else {
                    app.getString(String.format(Global.mapUrl.get("getNewsList.do"), data.size(), data.size() + 9), mHandler, 2);
                }
            }
        });
        Adapter = new BaseRecyclerAdapter<JJWrapNewsInfo.NewsInfo>(data, R.layout.bulletin_child_item,
                new View.OnClickListener() {//点击事件
                    @Override
                    public void onClick(View v) {
                        try {
                            // The row's item was stored as the view tag in convert, so a click
                            // maps straight back to its NewsInfo without a position lookup.
                            JJWrapNewsInfo.NewsInfo x = (JJWrapNewsInfo.NewsInfo) v.getTag();
                            Intent intent = new Intent(NewsJJ.this, X5Browser.class);
                            intent.putExtra("NativeHead","1");
                            if("锦江文化".equals(flag)){
                                mediaName = "锦江文化";
                                intent.putExtra("medi","锦江文化");
                            }else{
                                mediaName = "锦江新闻";
                                intent.putExtra("medi","锦江新闻");
                            }
                            intent.putExtra("weburl", x.getDetailUrl());
                            startActivity(intent);
                            // Only unread items are updated, so tapping a row that is already read
                            // causes no redraw.
                            if (x.isNewflag()) {
                                x.setNewflag(false);
                                // Data index i sits at adapter position i + 2, the same offset
                                // mHandler uses when appending, so the row that is redrawn is the
                                // one that was tapped.
                                Adapter.notifyItemChanged(data.indexOf(x)+2);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null) {
            @Override
            public void convert(BaseRecyclerHolder holder, JJWrapNewsInfo.NewsInfo item) {
                // 设置值
                TextView title = holder.getView(R.id.tito);
                TextView time = holder.getView(R.id.time);
                title.setText(item.getTitle());
                // Unread items are drawn in black and read ones in gray; the click handler and the
                // mark-all-read callbacks change this by clearing newflag and notifying the
                // adapter.
                if (item.isNewflag()) {
                    title.setTextColor(Color.BLACK);
                } else {
                    title.setTextColor(Color.GRAY);
                }
                time.setText(item.getSendtime());
                // The click handler reads this tag back, so it must be reset on every bind or
                // recycled rows would open the wrong item.
                holder.itemView.setTag(item);
            }
        };
        Listview.setAdapter(Adapter);
        // The dialog stays up until mHandler receives its first message, whatever the result of
        // the request.
        app.showProgress(this, "数据加载中..", false);
        if (flag != null) {
            // The first load uses bounds 0 and 20 with code 1, the same bounds onRefresh uses
            // while the list is empty.
            app.getString(String.format(Global.mapUrl.get("getCommonList.do"), flag, 0, 20, ""), mHandler, 1);
        } else {
            app.getString(String.format(Global.mapUrl.get("getNewsList.do"), 0, 20), mHandler, 1);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.right:
                Intent intent = new Intent(this, JJSeekNewsActivity.class);
                intent.putExtra("flag", flag);
                startActivity(intent);
                break;
            case R.id.right2:

                // The user's code and the current channel label are formatted into the
                // mark-as-read URL.
                String userCode = Global.userInfo.getCode();
                Global.userInfo.getUsercode();
                String url = String.format(Global.mapUrl.get("markTypeAsReadedByCode.do"), userCode, mediaName);

                app.NetRequest(url, 0, new IRequestCallback() {
                    @Override
                    public void success(final Object o, int i) {
                        try {
                            // Parsing and list changes are posted to the UI thread, so the views
                            // are touched there whichever thread calls success.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BaseJsonBean wib;
                                    try {
                                        // A reply that is not a string, or not valid JSON, is
                                        // logged and ignored, and the list is left unchanged.
                                        wib = new Gson().fromJson((String) o, BaseJsonBean.class);
                                    } catch (Exception e) {
                                        Log.e("Z", e + "一键已读异常：" + o);
                                        return;
                                    }
                                    // The code is turned into a string before comparing, so both a
                                    // numeric 200 and a string "200" count as success; only then
                                    // are all loaded items shown as read.
                                    if (wib != null && "200".equals(""+wib.getCode())) {
                                        for(JJWrapNewsInfo.NewsInfo in : data){
                                            in.setNewflag(false);
                                        }
                                        Adapter.notifyDataSetChanged();
                                        Toast.makeText(NewsJJ.this, "一键已读成功", Toast.LENGTH_SHORT).show();
                                    } else if (wib != null) {
                                        Toast.makeText(NewsJJ.this, wib.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.e("Z", e + "一键已读异常：" + o);
                        }
                    }
                });
                // In the news channel a second request also marks "图片新闻" read; its success clears
                // the flags again but shows no success toast, so only one toast appears.
                if(mediaName.equals("锦江新闻")){

                    String url2 = String.format(Global.mapUrl.get("markTypeAsReadedByCode.do"), userCode, "图片新闻");
                    app.NetRequest(url2, 0, new IRequestCallback() {
                        @Override
                        public void success(final Object o, int i) {
                            try {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        BaseJsonBean wib;
                                        try {
                                            wib = new Gson().fromJson((String) o, BaseJsonBean.class);
                                        } catch (Exception e) {
                                            Log.e("Z", e + "一键已读异常：" + o);
                                            return;
                                        }
                                        if (wib != null && "200".equals(""+wib.getCode())){
                                            for(JJWrapNewsInfo.NewsInfo in : data){
                                                in.setNewflag(false);
                                            }
                                            Adapter.notifyDataSetChanged();
                                        } else if (wib != null) {
                                            Toast.makeText(NewsJJ.this, wib.getMsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Log.e("Z", e + "一键已读异常：" + o);
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onRestart() {

        super.onRestart();
        // Puts the list into its refreshing state when the user comes back to this screen, and the
        // refresh reply resets the indicator through refreshComplete.
        Listview.setRefreshing(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops anything still queued for this activity on the shared application handler and on
        // mHandler, so late replies do not update a destroyed screen.
        FNApplication.handler.removeCallbacksAndMessages(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Created when the activity is constructed, so it exists before onCreate sends any request;
     * msg.what is the code passed to app.getString and msg.obj the raw JSON reply.
     */
    public Handler mHandler = new Handler() {//跟网络查询关系
        @Override
        public void handleMessage(Message msg) {
            // Any reply, success or failure, closes the loading dialog opened in onCreate.
            if (app.mDialog != null && app.mDialog.isShowing())
                app.mDialog.cancel();
            switch (msg.what) {
                case 1:
                    try {
                        JJWrapNewsInfo wni = new Gson().fromJson((String) msg.obj, JJWrapNewsInfo.class);
                        if ("200".equals(wni.getCode()+"")) {
                            try {
                                // Code 1 replaces the list, which keeps refresh and first load
                                // from duplicating rows.
                                data.clear();
                                data.addAll(wni.getData());
                                Adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                            }
                        } else {
                            Toast.makeText(NewsJJ.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("Z", e + "刷新异常：" + msg.obj);
                        Toast.makeText(NewsJJ.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                    } finally {
                        // Runs on every path, including parse failures, so the pull-to-refresh
                        // indicator never stays stuck.
                        Listview.refreshComplete();
                    }
                    break;
                case 2:
                    try {
                        JJWrapNewsInfo wni = new Gson().fromJson((String) msg.obj, JJWrapNewsInfo.class);
                        if ("200".equals(wni.getCode() + "")) {
                            try {
                                // The old size is taken before appending, so the insert starts
                                // right after the last old row; with 20 items and 10 new ones,
                                // positions 22 to 31 are announced.
                                int i = data.size();
                                data.addAll(wni.getData());
                                Adapter.notifyItemRangeInserted(i + 2, wni.getData().size());
                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                            }
                        } else {
                            Toast.makeText(NewsJJ.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(NewsJJ.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                    } finally {
                        // Always ends the load-more state, even when the reply is rejected or
                        // cannot be parsed.
                        Listview.loadMoreComplete();
                    }
                    break;
            }

        }
    };
}
