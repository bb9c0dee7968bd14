/*
 * Shows a paged list of technology announcements or technology news for the current user, chosen
 * by the flag extra. The screen offers pull-to-refresh, load-more, a search button and a
 * mark-all-read button. Requests go through app.getString with mHandler and a message code: code 1
 * replaces the whole list and ends the refresh animation, and code 2 appends and ends the
 * load-more footer. onRestart starts a refresh whenever the screen comes back, so the list is
 * reloaded. category is derived from flag and names the type that mark-all-read sends to the
 * server; onDestroy removes pending handler work.
 */
package app.tortetro;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

public class KjTongziActivity extends BarterActivity {

    private XRecyclerView Listview;
    /**
     * Read from the intent. If it equals 科技公告 the screen shows announcements; any other value,
     * including null, shows news. It is also sent as a URL parameter.
     */
    String flag;
    /**
     * Read once at creation and used in every getCommonList2.do request.
     */
    String usercode;
    public List<KjWrapNewsInfo.NewsInfo>data = new ArrayList<KjWrapNewsInfo.NewsInfo>();
    private BaseRecyclerAdapter Adapter;
    String flags="";
    /**
     * Label used for the title, for the browser heading and for the type sent with mark-all-read.
     */
    String category;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.news);
        super.onCreate(savedInstanceState);
        flag=getIntent().getStringExtra("flag");
        usercode= Global.userInfo.getUsercode();
        Button left=(Button) findViewById(R.id.left);
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        Button right=(Button) findViewById(R.id.right);
        Button right2=(Button) findViewById(R.id.right2);
        Drawable img0 = getResources().getDrawable(R.drawable.selector_news);
        img0.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        right.setCompoundDrawables(img0, null, null, null);
        Drawable img2 = getResources().getDrawable(R.drawable.selector_tongzi_right);
        img2.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        right2.setCompoundDrawables(img2, null, null, null);
        TextView medi=(TextView) findViewById(R.id.medi);
        if("科技公告".equals(flag)) {
            category="科技公告";
            medi.setText("科技公告");
        }else {
            category="科技新闻";
            medi.setText("科技新闻");
        }
        Listview = (XRecyclerView) findViewById(R.id.listView);
        //获取屏幕信息
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        Listview.setEmptyView(findViewById(R.id.hint_view));
        LinearLayoutManager Linear=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        Listview.setHasFixedSize(true);
        Listview.setLayoutManager(Linear);
        Listview.setRefreshProgressStyle(22);
        Listview.setLoadingMoreProgressStyle(7);
        Listview.setArrowImageView(R.drawable.xlistview_arrow0);
        Listview.setLoadingListener(new XRecyclerView.LoadingListener() {
            public void onRefresh() {
                if(flag!=null){
                    // Refresh reloads as many rows as are currently shown, and handler case 1
                    // replaces the list with them. For example, with 20 rows shown this asks for 0
                    // to 19. With no rows it asks for 0 to 20, as the first load.
                    app.getString(String.format(Global.mapUrl.get("getCommonList2.do"),usercode,flag,0,data.isEmpty()?20:data.size()-1,""), mHandler,1);
                }else{
                    app.getString(String.format(Global.mapUrl.get("getCommonList2.do"),usercode,flag,0,data.isEmpty()?20:data.size()-1,""), mHandler,1);
                }

            }

            public void onLoadMore() {
                // 加载更多
                if(flag!=null){
                    // The next page starts at the current row count and asks for 10 more, so with
                    // 20 rows the URL gets 20 and 29. Code 2 makes the handler append.
                    app.getString(String.format(Global.mapUrl.get("getCommonList2.do"),usercode,flag,data.size(),data.size()+9,""), mHandler,2);
                }else{
                    app.getString(String.format(Global.mapUrl.get("getCommonList2.do"),usercode,flag,data.size(),data.size()+9,""), mHandler,2);
                }
            }
        });
        // Each row's view carries its NewsInfo as a tag set in convert, and the click reads it to
        // open the detail URL. The browser heading follows flag in the same way as the title.
        // Failures are only logged.
        Adapter = new BaseRecyclerAdapter<KjWrapNewsInfo.NewsInfo>(data, R.layout.bulletin_child_item, new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    KjWrapNewsInfo.NewsInfo x=(KjWrapNewsInfo.NewsInfo)v.getTag();
                    Intent intent = new Intent(KjTongziActivity.this, X5Browser.class);
                    intent.putExtra("NativeHead","1");
                    if("科技公告".equals(flag)) {
                        category="科技公告";
                        intent.putExtra("medi","科技公告");
                    }else {
                        category="科技新闻";
                        intent.putExtra("medi","科技新闻");
                    }
                    intent.putExtra("weburl",x.getDetailUrl());
                    startActivity(intent);
                    // Marks the opened item read locally and redraws its row, which sits 1
                    // position after its data index.
                    if(x.isNewflag()){
                        x.setNewflag(false);
                        Adapter.notifyItemChanged(data.indexOf(x)+1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },null) {
            @Override
            public void convert(BaseRecyclerHolder holder, KjWrapNewsInfo.NewsInfo item) {
                TextView title=(TextView)holder.getView(R.id.tito);
                TextView time=(TextView)holder.getView(R.id.time);
                title.setText(item.getTitle());
                if(item.isNewflag())
                    title.setTextColor(0xff000000);
                else
                    title.setTextColor(0xff888888);
                time.setText(item.getSendtime());
                holder.itemView.setTag(item);
            }
        };
        Listview.setAdapter(Adapter);
        // The first load shows a progress dialog that handleMessage closes. With flag null it uses
        // getSfsr.do, which takes only the range; refresh and load-more use getCommonList2.do in
        // both cases.
        app.showProgress(this,"数据加载中..",false);
        if(flag!=null){
            app.getString(String.format(Global.mapUrl.get("getCommonList2.do"), usercode, flag,0,20,""), mHandler,1);
        }else{
            app.getString(String.format(Global.mapUrl.get("getSfsr.do"), 0,20), mHandler,1);
        }
    }
    //刷新handler
    public Handler mHandler = new Handler() {
        // Handles both message codes. The dialog check is needed because only the first load opens
        // a dialog.
        public void handleMessage(Message msg) {
            if (app.mDialog != null && app.mDialog.isShowing())
                app.mDialog.cancel();
            switch (msg.what) {
                case 1:
                    try {
                        KjWrapNewsInfo wni = new Gson().fromJson((String) msg.obj, KjWrapNewsInfo.class);
                        // The code is compared as text, so it matches whether it is parsed as a
                        // number or a string.
                        if ("200".equals(wni.getCode() + ""))
                        {
                            try {
                                // Code 1 covers both the first load and refresh, so the list is
                                // replaced rather than extended.
                                data.clear();
                                data.addAll(wni.getData());
                                Adapter.notifyDataSetChanged();
                            }catch (Exception e){
                                Log.e("Z","刷新异常："+msg.obj);
                            }
                        }
                        else
                            Toast.makeText(KjTongziActivity.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(KjTongziActivity.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                    } finally {
                        // Runs even after an error, and also after the first load, so the refresh
                        // animation is always stopped.
                        Listview.refreshComplete();
                    }
                    break;
                case 2:
                    try {
                        KjWrapNewsInfo wni = new Gson().fromJson((String) msg.obj, KjWrapNewsInfo.class);
                        if ("200".equals(wni.getCode() + ""))
                        {
                            try {
                                // Inserting at the old size, 20 rows plus 10 new ones notifies
                                // positions 21 to 30.
                                int i = data.size();
                                data.addAll(wni.getData());
                                // Inserted positions are offset by 1 (the refresh row) from the data
                                // index, the same offset used by notifyItemChanged on click.
                                Adapter.notifyItemRangeInserted(i + 1, wni.getData().size());
                            }catch (Exception e){
                                Log.e("Z","刷新异常："+msg.obj);
                            }
                        }
                        else
                            Toast.makeText(KjTongziActivity.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(KjTongziActivity.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                    } finally {
                        // Always stops the load-more footer, even when the response fails to
                        // parse.
                        Listview.loadMoreComplete();
                    }
                    break;


            }
        }
    };


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.right:
                // Passes the same flag on, so the search queries the same kind of list.
                Intent intent=new Intent(this,KjSeekNewsActivity.class);
                intent.putExtra("flag",flag);
                startActivity(intent);
                break;
            case R.id.right2:
                // Mark-all-read sends the user's code rather than usercode, with category as the
                // type.
                String code= Global.userInfo.getCode();
                Global.userInfo.getUsercode();
                String url2= String.format(Global.mapUrl.get("markTypeAsReadedByCode.do"),code , category);
                // The callback ignores the type (0). It parses the response first and posts only
                // the view updates to the UI thread. On 200 it clears the flag on every loaded
                // row, so the list shows as read without reloading.
                app.NetRequest(url2, 0, new IRequestCallback() {
                    public void success(final Object response, final int type) {
                        try {
                            final BaseJsonBean wib = new Gson().fromJson((String)response,BaseJsonBean.class);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // A null parse result shows nothing; any other non-200 code
                                    // shows the server's message.
                                    if(wib!=null&&"200".equals(wib.getCode()+""))
                                    {
                                        for(KjWrapNewsInfo.NewsInfo in:data){
                                            in.setNewflag(false);
                                        }
                                        Adapter.notifyDataSetChanged();
                                        Toast.makeText(KjTongziActivity.this,"一键已读成功",Toast.LENGTH_SHORT).show();
                                    } else if(wib!=null){
                                        Toast.makeText(KjTongziActivity.this, wib.getMsg(), Toast.LENGTH_SHORT).show();}

                                }
                            });
                        }catch (Exception e){
                            Log.e("Z",e+"一键已读异常："+response);
                        }
                    }});

                // For the news category a second request also marks type 图片新闻 as read. Its success
                // path clears the flags again but shows no toast, so only the first request's
                // toast appears.
                if(category.equals("科技新闻")){
                    String url3= String.format(Global.mapUrl.get("markTypeAsReadedByCode.do"),code , "图片新闻");
                    app.NetRequest(url3, 0, new IRequestCallback() {
                        public void success(final Object response, final int type) {
                            try {
                                final BaseJsonBean wib = new Gson().fromJson((String)response,BaseJsonBean.class);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if(wib!=null&&"200".equals(wib.getCode()+"")){
                                            for(KjWrapNewsInfo.NewsInfo in:data){
                                                in.setNewflag(false);}
                                            Adapter.notifyDataSetChanged();
                                        } else if(wib!=null){
                                            Toast.makeText(KjTongziActivity.this, wib.getMsg(), Toast.LENGTH_SHORT).show();}
                                    } });
                            }catch (Exception e){
                                Log.e("Z",e+"一键已读异常："+response);
                            }} });
                }
                break;
            default:
                break;
        }
    }

    protected void onRestart() {
        super.onRestart();
        // Puts XRecyclerView into its refreshing state, which calls onRefresh above and reloads
        // the list with code 1 each time the screen returns, for example after closing the browser
        // or the search screen.
        Listview.setRefreshing(true);
    }

    protected void onDestroy() {
        super.onDestroy();
        // This screen's posts are removed from the application-wide handler, and every pending
        // message on mHandler.
        FNApplication.handler.removeCallbacksAndMessages(this);
        mHandler.removeCallbacksAndMessages(null);
    }
}
