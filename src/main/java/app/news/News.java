/*
 * Shows a paged list of news items, topped by an image banner, for either the general news feed
 * or, when the launching intent carries a flag, the category that flag names. onCreate builds the
 * list and sends the first request. Its reply, and every reply from pull-to-refresh and load-more,
 * arrives in mHandler, where message 1 replaces the rows in data and message 2 appends them. The
 * adapter is built on data, so every change to that list is followed by an adapter notification.
 * Tapping a row opens its detail page in the in-app browser and greys it as read, and the toolbar
 * buttons close the screen, open the search screen with the same flag, or mark a whole type read
 * on the server.
 */
package app.news;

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
 * 新闻列表
 */
public class News extends BarterActivity {

    private XRecyclerView Listview;
    private BaseRecyclerAdapter Adapter;
    /**
     * Rows of the list in display order. The adapter is built on this same list, and its size sets
     * the ranges of the next refresh and load-more requests.
     */
    public List<WrapNewsInfo.NewsInfo> data = new ArrayList<>();
    String flag;//新闻分类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.news);
        super.onCreate(savedInstanceState);
        flag = getIntent().getStringExtra("flag");
        Button left = (Button) findViewById(R.id.left);
        Drawable drawable = getResources().getDrawable(R.drawable.selector_back);
        drawable.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(drawable, null, null, null);
        Button right = (Button) findViewById(R.id.right);
        Button right2 = (Button) findViewById(R.id.right2);
        drawable = getResources().getDrawable(R.drawable.selector_news);
        drawable.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        right.setCompoundDrawables(drawable, null, null, null);
        drawable = getResources().getDrawable(R.drawable.selector_tongzi_right);
        drawable.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        right2.setCompoundDrawables(drawable, null, null, null);

        TextView medi = (TextView) findViewById(R.id.medi);
        // Only the exact flag "news_企业文化" switches the title and the read-all type to 企业文化. A null
        // flag or any other flag falls back to 新闻.
        if ("news_企业文化".equals(flag)) {
            mediaType = "企业文化";
            medi.setText("企业文化");
        } else {
            mediaType = "新闻";
            medi.setText("新闻");
        }

        Listview = (XRecyclerView) findViewById(R.id.listView);
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // The banner is as wide as the screen and half as tall, for example 1080 by 540 pixels.
        // With no flag it loads the general image list, otherwise the image list formatted with
        // the flag.
        ImageViewPager imgp = new ImageViewPager(this, flag == null ? Global.mapUrl.get("getImgNewsList.do") : String.format(Global.mapUrl.get("getCommonImgList.do"), flag));
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(point.x, point.x / 2);
        imgp.setLayoutParams(lp);
        Listview.addHeaderView(imgp);
        Listview.setEmptyView(findViewById(R.id.hint_view));
        LinearLayoutManager Linear = new LinearLayoutManager(this);
        Linear.setOrientation(LinearLayoutManager.VERTICAL);
        Listview.setHasFixedSize(true);
        Listview.setLayoutManager(Linear);
        //设置刷新样式
        Listview.setRefreshProgressStyle(22);
        Listview.setLoadingMoreProgressStyle(7);
        Listview.setArrowImageView(R.drawable.xlistview_arrow0);
        //设置监听回调（包括下拉刷新、上拉加载）
        Listview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if (flag != null) {
                    // Refresh asks for positions 0 to data.size() - 1 so the rows already shown
                    // are reloaded. On an empty list the first-load range 0 to 20 is used.
                    app.getString(String.format(Global.mapUrl.get("getCommonList.do"), flag, 0, data.isEmpty() ? 20 : data.size() - 1, ""), mHandler, 1);
                } else {
                    // Same range rule for the general feed: with 30 rows shown, a refresh asks for
                    // 0 to 29.
                    app.getString(String.format(Global.mapUrl.get("getNewsList.do"), 0, data.isEmpty() ? 20 : data.size() - 1), mHandler, 1);
                }
            }

            @Override
            public void onLoadMore() {
                if (flag != null) {
                    // Load-more asks for the positions after the rows already shown. With 20 rows
                    // it requests 20 to 29, and the 2 sends the reply to case 2 of mHandler, which
                    // appends it.
                    app.getString(String.format(Global.mapUrl.get("getCommonList.do"), flag, data.size(), data.size() + 9, ""), mHandler, 2);
                } else {
                    app.getString(String.format(Global.mapUrl.get("getNewsList.do"), data.size(), data.size() + 9), mHandler, 2);
                }
            }
        });
        // Binds each NewsInfo to a bulletin_child_item row. convert tags the row view with its
        // item so that this click listener can read it back with getTag.
        Adapter = new BaseRecyclerAdapter<WrapNewsInfo.NewsInfo>(data, R.layout.bulletin_child_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    WrapNewsInfo.NewsInfo x = (WrapNewsInfo.NewsInfo) v.getTag();
                    Intent intent = new Intent(News.this, X5Browser.class);
                    intent.putExtra("NativeHead", "1");
                    // mediaType is derived from flag again here, by the same test as in onCreate,
                    // and the browser title follows it.
                    if ("news_企业文化".equals(flag)) {
                        mediaType = "企业文化";
                        intent.putExtra("medi", "企业文化");
                    } else {
                        mediaType = "新闻";
                        intent.putExtra("medi", "新闻");
                    }
                    intent.putExtra("weburl", x.getDetailUrl());
                    startActivity(intent);
                    // Greys an unread row at once, without waiting for the server. The list index
                    // is shifted by 2 to get the adapter position, the same offset mHandler uses
                    // when inserting a page, so the two must change together.
                    if (x.isNewflag()) {
                        x.setNewflag(false);
                        Adapter.notifyItemChanged(data.indexOf(x) + 2);
                    }
                } catch (Exception e) {
                    // A missing tag or any other failure is only printed, and the tap does
                    // nothing.
                    e.printStackTrace();
                }

            }
        }, null) {
            @Override
            public void convert(BaseRecyclerHolder holder, WrapNewsInfo.NewsInfo item) {

                TextView tito = (TextView) holder.getView(R.id.tito);
                TextView time = (TextView) holder.getView(R.id.time);
                tito.setText(item.getTitle());
                // Unread titles are black and read ones grey. Both branches set the colour because
                // row views are reused for other items.
                if (item.isNewflag()) {
                    tito.setTextColor(Color.BLACK);
                } else {
                    tito.setTextColor(Color.GRAY);
                }
                time.setText(item.getSendtime());
                holder.itemView.setTag(item);

            }
        };
        Listview.setAdapter(Adapter);
        // The progress dialog opened here is closed by mHandler when a reply arrives.
        app.showProgress(this,"数据加载中..",false);
        if (flag != null) {
            // First load asks for positions 0 to 20 and goes to case 1 of mHandler, which replaces
            // data.
            app.getString(String.format(Global.mapUrl.get("getCommonList.do"), flag, 0, 20, ""), mHandler, 1);
        } else {
            app.getString(String.format(Global.mapUrl.get("getNewsList.do"), 0, 20), mHandler, 1);
        }

    }

    /**
     * Dispatches taps on the toolbar buttons by view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.right:
                Intent intent = new Intent(News.this, SeekNewsActivity.class);
                intent.putExtra("flag", flag);
                startActivity(intent);
                break;

            case R.id.right2:
                final String cc = Global.userInfo.getCode();
                Global.userInfo.getUsercode();
                // Asks the server to mark every item of the current mediaType as read for the
                // user's code.
                String url = String.format(Global.mapUrl.get("markTypeAsReadedByCode.do"), cc, mediaType);
                app.NetRequest(url, 0, new IRequestCallback() {
                    @Override
                    public void success(final Object str, int type) {
                        try {
                            final BaseJsonBean wib = new Gson().fromJson((String) str, BaseJsonBean.class);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a code of "200" greys every loaded row and shows the
                                    // confirmation. Other replies show the server's message, and a
                                    // reply that parses to null shows nothing.
                                    if (wib != null && "200".equals("" + (wib.getCode()))) {
                                        //置灰
                                        for (WrapNewsInfo.NewsInfo in : data) {
                                            in.setNewflag(false);
                                        }
                                        Adapter.notifyDataSetChanged();
                                        Toast.makeText(News.this, "一键已读成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (wib != null)
                                            Toast.makeText(News.this, wib.getMsg(), Toast.LENGTH_SHORT).show();

                                    }

                                }
                            });

                        } catch (Exception e) {
                            // A reply that fails to parse is only logged, and the rows keep their
                            // state.
                            Log.e("Z", e + "一键已读异常：" + str);
                        }
                    }
                });
                // For 新闻, a second request also marks 图片新闻 as read. Its success greys the rows
                // again but shows no toast, so the confirmation comes only from the first request.
                if (mediaType.equals("新闻")) {
                    String url2 = String.format(Global.mapUrl.get("markTypeAsReadedByCode.do"), cc, "图片新闻");
                    app.NetRequest(url2, 0, new IRequestCallback() {
                        @Override
                        public void success(final Object str, int type) {
                            try {
                                final BaseJsonBean wib = new Gson().fromJson((String) str, BaseJsonBean.class);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (wib != null && "200".equals("" + (wib.getCode()))) {
                                            //置灰
                                            for (WrapNewsInfo.NewsInfo in : data) {
                                                in.setNewflag(false);
                                            }
                                            Adapter.notifyDataSetChanged();
                                        } else {
                                            if (wib != null)
                                                Toast.makeText(News.this, wib.getMsg(), Toast.LENGTH_SHORT).show();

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
        // Putting the list into its refreshing state runs onRefresh, so coming back to this screen
        // reloads the rows already shown.
        Listview.setRefreshing(true);
    }

    @Override
    protected void onDestroy() {//移除所有
        super.onDestroy();
        // Clears this activity's own posts on the application-wide handler (the banner's timer)
        // and every pending message on its own handler.
        FNApplication.handler.removeCallbacksAndMessages(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    String mediaType;//一键已读(新闻和图片新闻)

    /**
     * Receives the list replies and runs them on the main thread. what 1 replaces data after the
     * first load or a refresh, what 2 appends a load-more page, and any other value only closes
     * the dialog.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply, whether it succeeds or not, closes the loading dialog opened in
            // onCreate.
            if(app.mDialog!=null&&app.mDialog.isShowing()){
                app.mDialog.cancel();
            }
            switch (msg.what) {
                case 1:
                    try {
                        WrapNewsInfo wni = new Gson().fromJson((String) msg.obj, WrapNewsInfo.class);
                        // The code is compared as text, so a numeric 200 and a string "200" both
                        // pass.
                        if ("200".equals(wni.getCode() + "")) {
                            try {
                                // Clearing before addAll makes a refresh replace the rows instead
                                // of duplicating them.
                                data.clear();
                                data.addAll(wni.getData());
                                Adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                            }
                        } else {
                            Toast.makeText(News.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A body Gson cannot parse, or one that parses to null, lands here.
                        Toast.makeText(News.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                    } finally {
                        // Runs on every path, so the pull-refresh header always stops spinning.
                        Listview.refreshComplete();
                    }
                    break;
                case 2:
                    try {
                        WrapNewsInfo wni = new Gson().fromJson((String) msg.obj, WrapNewsInfo.class);
                        if ("200".equals(wni.getCode() + "")) {
                            try {
                                // The old size is read before addAll so that the insertion starts
                                // at the first new row. For example, 20 rows plus 10 new ones
                                // gives adapter positions 22 to 31 with the offset of 2.
                                int mstart = data.size();
                                data.addAll(wni.getData());
                                Adapter.notifyItemRangeInserted(mstart + 2, wni.getData().size());
                            } catch (Exception e) {
                                Log.e("Z", "刷新异常：" + msg.obj);
                            }
                        } else {
                            Toast.makeText(News.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(News.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                    } finally {
                        // Runs on every path, so the load-more footer always ends, even after a
                        // failure.
                        Listview.loadMoreComplete();
                    }

                    break;
                default:
                    break;
            }

        }
    };

}
