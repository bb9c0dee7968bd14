/*
 * Shows a scrollable news list with an image pager as a header row, filled from server responses
 * that come back through a message handler. The loading listener and the first load in onCreate
 * send list requests with the request kind as a message code: code 1 replaces the whole list and
 * code 2 appends a page. The list data is shared by the handler, the adapter and the click code,
 * and each item's new flag decides whether its title is drawn black or grey. Tapping an item opens
 * it in a browser activity and marks it read on screen. A title-bar button asks the server to mark
 * a news type as read and then greys every loaded item.
 */
package app.adservice;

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

import app.news.SeekNewsActivity;
import app.news.WrapNewsInfo;
import app.news.WrapNewsInfo.NewsInfo;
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

public class NewsTest extends BarterActivity {
    private XRecyclerView Listview;
    /**
     * Backing list handed to the adapter, so any change here must be followed by a notify call on
     * the adapter before the list redraws.
     */
    public List<NewsInfo> data=new ArrayList<NewsInfo>();
    private BaseRecyclerAdapter Adapter;
    /**
     * Category sent in the list and header-image URLs; onCreate sets it before any request is
     * built, so it is non-null whenever a request is formatted.
     */
    String flag;
    /**
     * Category name sent with the mark-as-read request from the title-bar button.
     */
    String newsType;

    /**
     * Created while the activity is constructed, so it handles messages on the main thread and may
     * touch views and the adapter directly.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Closes the loading dialog opened in onCreate before either result is handled, so the
            // dialog is gone whether the request succeeded or failed.
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
            switch (msg.what) {
                case 1:
                    try {
                        // A parse failure or a null result falls into the catch below, which
                        // shows the failure toast. The finally block still ends the pull-to-refresh
                        // state either way.
                        WrapNewsInfo wni = new Gson().fromJson((String)msg.obj, WrapNewsInfo.class);
                        // The code is concatenated into a string, so a numeric 200 and a string
                        // "200" both count as success.
                        if ("200".equals(""+wni.getCode())) {
                            try {
                                data.clear();
                                data.addAll(wni.getData());
                                Adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.e("Z","刷新异常："+msg.obj);
                            }
                        } else {
                            Toast.makeText(NewsTest.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(NewsTest.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                    } finally {
                        Listview.refreshComplete();
                    }
                    break;
                case 2:
                    try {
                        WrapNewsInfo wni = new Gson().fromJson((String)msg.obj, WrapNewsInfo.class);
                        if ("200".equals(""+wni.getCode())) {
                            try {
                                // The count before appending marks where the new rows begin, for
                                // example 20 loaded items and 10 new ones notify 10 inserted rows
                                // starting at adapter position 22.
                                int i = data.size();
                                data.addAll(wni.getData());
                                // two header rows precede the data items
                                Adapter.notifyItemRangeInserted(i+2, wni.getData().size());
                            } catch (Exception e) {
                                Log.e("Z","刷新异常："+msg.obj);
                            }
                        } else {
                            Toast.makeText(NewsTest.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(NewsTest.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                    } finally {
                        Listview.loadMoreComplete();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.news);
        super.onCreate(savedInstanceState);
        flag="行政服务";

        Button left = (Button) findViewById(R.id.left);
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);

        Button right = (Button) findViewById(R.id.right);
        Button right2 = (Button) findViewById(R.id.right2);


        Drawable img0 = getResources().getDrawable(R.drawable.selector_news);
        img0.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        right.setCompoundDrawables(img0, null, null, null);

        Drawable img2 = getResources().getDrawable(R.drawable.selector_tongzi_right);
        img2.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        right2.setCompoundDrawables(img2, null, null, null);

        TextView medi = (TextView) findViewById(R.id.medi);

        if ("news_企业文化".equals(flag)) {
            newsType="企业文化";
            medi.setText("行政服务");
        } else {
            newsType = "行政服务";
            medi.setText("行政服务");
        }

        Listview=(XRecyclerView) findViewById(R.id.listView);
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);

        ImageViewPager imgp = new ImageViewPager(NewsTest.this,flag==null?Global.mapUrl.get("getImgNewsList.do"):String.format(Global.mapUrl.get("getCommonImgList.do"),flag));
        // The header is as wide as the screen and half as tall, for example a 1080-pixel-wide
        // display gives a 540-pixel-high pager.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(point.x,point.x/2);
        imgp.setLayoutParams(lp);
        Listview.addHeaderView(imgp);
        // The hint view is shown in place of the list while the adapter has no data items.
        Listview.setEmptyView(findViewById(R.id.hint_view));
        LinearLayoutManager Linear=new LinearLayoutManager(NewsTest.this,LinearLayoutManager.VERTICAL,false);
        Listview.setHasFixedSize(true);
        Listview.setLayoutManager(Linear);
        Listview.setRefreshProgressStyle(22);
        Listview.setLoadingMoreProgressStyle(7);
        Listview.setArrowImageView(R.drawable.xlistview_arrow0);
        Listview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

                if (flag != null) {
                    // Refresh asks for rows 0 to size-1, as many rows as are shown now. With an
                    // empty list it asks for rows 0 to 20, as the first load does.
                    app.getString(String.format(Global.mapUrl.get("getCommonList.do"),flag,0,data.isEmpty()?20:data.size()-1,"") , mHandler, 1);
                } else {
                    app.getString(String.format(Global.mapUrl.get("getNewsList.do"),0,data.isEmpty()?20:data.size()-1) , mHandler, 1);
                }
            }
            @Override
            public void onLoadMore() {
                // Load-more asks for rows from the current count up to 9 past it, for example 20
                // and 29 when 20 items are loaded, and the reply comes back as code 2 to be
                // appended.
                if(flag!=null){
                    app.getString(String.format(Global.mapUrl.get("getCommonList.do"),flag,data.size(),data.size()+9,"") , mHandler, 2);
                }else{
                    app.getString(String.format(Global.mapUrl.get("getNewsList.do"),data.size(),data.size()+9) , mHandler, 2);
                }
            }
        });
        // Binds each item into the given row layout, and the click listener set here handles taps
        // on those rows.
        Adapter = new BaseRecyclerAdapter<NewsInfo>(data,R.layout.bulletin_child_item,new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    // The row's tag holds its item, set in convert below, which is how a tap finds
                    // the item it belongs to.
                    NewsInfo x = (NewsInfo)v.getTag();

                    Intent intent = new Intent(NewsTest.this, X5Browser.class);
                    intent.putExtra("NativeHead","1");

                    if ("行政服务".equals(flag)) {
                        newsType = "行政服务";
                        intent.putExtra("medi","行政服务");

                    } else {
                        newsType = "行政服务";
                        intent.putExtra("medi","行政服务");
                    }


                    // An empty link field falls back to the detail URL; otherwise the link field
                    // is the page that opens.
                    if (x.getUrllj().length() == 0) {
                        intent.putExtra("weburl",x.getDetailUrl());
                    } else {
                        intent.putExtra("weburl",x.getUrllj());
                    }
                    startActivity(intent);
                    // Clearing the flag greys the title on the next bind, and the redraw targets
                    // the data index shifted past the header rows, for example index 3 becomes
                    // adapter position 5.
                    if (x.isNewflag()) {
                        x.setNewflag(false);
                        Adapter.notifyItemChanged(data.indexOf(x)+2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null){
            @Override
            public void convert(BaseRecyclerHolder holder, NewsInfo item) {
                TextView title = holder.getView(R.id.tito);
                TextView time = holder.getView(R.id.time);
                title.setText(item.getTitle());
                // New items keep black titles and read ones turn grey; this is the only place the
                // flag is turned into a colour.
                if (item.isNewflag()) {
                    title.setTextColor(Color.BLACK);
                } else {
                    title.setTextColor(Color.GRAY);
                }
                time.setText(item.getSendtime());
                holder.itemView.setTag(item);
            }
        };

        Listview.setAdapter(Adapter);
        // The dialog opened here is closed by the handler when the first reply arrives.
        app.showProgress(NewsTest.this, "数据加载中..", false);

        // The first load asks for rows 0 to 20 and uses code 1, so its reply replaces the list the
        // same way a pull-to-refresh does.
        if (flag != null) {
            app.getString(String.format(Global.mapUrl.get("getCommonList.do"),flag,0,20,""), mHandler, 1);
        } else {
            app.getString(String.format(Global.mapUrl.get("getNewsList.do"),0,20) , mHandler, 1);
        }
    }

    /**
     * Dispatches on the id of the tapped view: back closes the activity, the first right button
     * opens search with the current category, and the second marks the news type as read.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.right:
                Intent intent = new Intent(NewsTest.this, SeekNewsActivity.class);
                intent.putExtra("flag", flag);
                startActivity(intent);
                break;
            case R.id.right2:
                String cc = Global.userInfo.getCode();
                Global.userInfo.getUsercode();
                // The mark-read URL is built from the user's code and newsType.
                String url =String.format(Global.mapUrl.get("markTypeAsReadedByCode.do"),cc,newsType);
                app.NetRequest(url, 0, new IRequestCallback() {
                    @Override
                    public void success(final Object str,int type) {
                        try {
                            // Posting to the UI thread keeps the adapter update and the toasts on
                            // the main thread, whichever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BaseJsonBean wib;
                                    try {
                                        wib = new Gson().fromJson((String)str, BaseJsonBean.class);
                                    } catch (Exception e) {
                                        Log.e("Z",e+"一键已读异常："+str);
                                        return;
                                    }
                                    // Only a 200 code clears the flags locally. Any other code
                                    // shows the server's message, and a null result shows nothing.
                                    if (wib != null && "200".equals(""+wib.getCode())) {
                                        for (NewsInfo in : data) {
                                            in.setNewflag(false);
                                        }
                                        Adapter.notifyDataSetChanged();
                                        Toast.makeText(NewsTest.this, "一键已读成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (wib != null) {
                                            Toast.makeText(NewsTest.this, wib.getMsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.e("Z",e+"一键已读异常："+str);
                        }
                    }
                });
                // For this one news type a second request marks a related type as read too. It is
                // handled the same way as the first but shows no success toast.
                if (newsType.equals("新闻")) {
                    String url2 =String.format(Global.mapUrl.get("markTypeAsReadedByCode.do"),cc,"图片新闻");
                    app.NetRequest(url2, 0, new IRequestCallback() {
                        @Override
                        public void success(final Object str, int type) {
                            try {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        BaseJsonBean wib = new Gson().fromJson((String) str, BaseJsonBean.class);
                                        if (wib != null && "200".equals("" + wib.getCode())) {
                                            for (NewsInfo in : data) {
                                                in.setNewflag(false);
                                            }
                                            Adapter.notifyDataSetChanged();
                                        } else {
                                            if (wib != null) {
                                                Toast.makeText(NewsTest.this, wib.getMsg(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Log.e("Z", e + "一键已读异常：" + str);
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
        // Returning from a stopped state puts the list into its refreshing state; XRecyclerView
        // then calls onRefresh, which reloads the list so flags changed elsewhere show up.
        Listview.setRefreshing(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending work posted with this activity as token, and every pending message on
        // mHandler, keeps a late reply from reaching the adapter or views of a destroyed activity.
        FNApplication.handler.removeCallbacksAndMessages(this);
        mHandler.removeCallbacksAndMessages(null);
    }
}
