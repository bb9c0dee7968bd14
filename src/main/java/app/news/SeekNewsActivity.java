/*
 * Searches news by keyword and lists the matches, with the same row layout and tap behaviour as
 * the news list. The search button sends the first page for the typed keyword and stores that
 * keyword in key, and load-more then pages through results for the same keyword. Replies come to
 * the shared callback, which runs them on the UI thread and branches on the request type: 2
 * replaces data with a new result set, and 1 appends a page. A non-null flag from the intent
 * limits the search to that category; otherwise the search covers all news.
 */
package app.news;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fn.BarterActivity;
import com.fn.IRequestCallback;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.BaseRecyclerAdapter;
import com.jcodecraeer.xrecyclerview.BaseRecyclerHolder;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.List;

import root_menu.view.ClearEditText;

import tools.StringUtil;

import web.Browser.X5Browser;

/**
 * 新闻搜索页
 */
public class SeekNewsActivity extends BarterActivity{

    private ClearEditText Editkey;
    private XRecyclerView xListView;
    private BaseRecyclerAdapter adapter;
    public List<WrapNewsInfo.NewsInfo> data = new ArrayList<>();
    /**
     * Keyword of the last search sent. Load-more reuses it, and an empty search resets it to "".
     */
    String key;
    String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.name_list);
        super.onCreate(savedInstanceState);
        flag = getIntent().getStringExtra("flag");
        ((TextView)findViewById(R.id.medi)).setText("搜索新闻");
        Button left = (Button) findViewById(R.id.left);
        Drawable drawable = getResources().getDrawable(R.drawable.selector_back);
        drawable.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(drawable, null, null, null);
        Editkey = (ClearEditText) findViewById(R.id.key);
        Editkey.setHint("输入新闻关键字搜索");
        xListView = (XRecyclerView) findViewById(R.id.xListView);
        // A 1dp grey divider is added at the top of the list as a header view.
        View headView = new View(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, app.dip2px(1));
        headView.setLayoutParams(lp);
        headView.setBackgroundColor(0xffdddddd);
        xListView.addHeaderView(headView);
        xListView.setEmptyView(findViewById(R.id.hint_view));
        LinearLayoutManager Linear = new LinearLayoutManager(this);
        Linear.setOrientation(LinearLayoutManager.VERTICAL);
        xListView.setHasFixedSize(true);
        xListView.setLayoutManager(Linear);
        //设置刷新样式
        xListView.setPullRefreshEnabled(false);
        xListView.setLoadingMoreProgressStyle(7);
        //设置监听回调（只有上拉加载）
        xListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // With 10 rows shown, this asks for 10 to 20 with the stored key. Type 1 makes the
                // callback append the reply.
                if(flag!=null)app.NetRequest(String.format(Global.mapUrl.get("getCommonList.do"), flag,data.size(),data.size()+10,key), 1, callback);
                else app.NetRequest(String.format(Global.mapUrl.get("getAllNewsList.do"),data.size(),data.size()+10,key), 1, callback);
            }
        });
        adapter = new BaseRecyclerAdapter<WrapNewsInfo.NewsInfo>(data, R.layout.bulletin_child_item,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    WrapNewsInfo.NewsInfo x = (WrapNewsInfo.NewsInfo) v.getTag();
                    Intent intent = new Intent(SeekNewsActivity.this, X5Browser.class);
                    intent.putExtra("NativeHead","1");
                    intent.putExtra("medi","新闻");
                    intent.putExtra("weburl", x.getDetailUrl());
                    startActivity(intent);
                    // Greys the row at once, as the news list does. The +2 index offset matches
                    // the one used for insertion in case 1 of the callback.
                    if(x.isNewflag()){
                        x.setNewflag(false);
                        adapter.notifyItemChanged(data.indexOf(x)+2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        },null) {
            @Override
            public void convert(BaseRecyclerHolder holder, WrapNewsInfo.NewsInfo item) {

                TextView tito = (TextView) holder.getView(R.id.tito);
                TextView time = (TextView) holder.getView(R.id.time);
                tito.setText(item.getTitle());
                // Both colours are set because row views are reused for other items.
                if(item.isNewflag()){
                    tito.setTextColor(Color.BLACK);
                }else{
                    tito.setTextColor(Color.GRAY);
                }
                time.setText(item.getSendtime());
                holder.itemView.setTag(item);

            }
        };
        xListView.setAdapter(adapter);

    }

    public void onClick(View view) {
        switch (view.getId()){
            case R.id.left:
                finish();
                break;
            case R.id.get_verify:
                String s = Editkey.getText().toString();
                // An empty keyword sends no request and clears the key and the results instead.
                if(StringUtil.isNull(s)){
                    key = "";
                    data.clear();
                    adapter.notifyDataSetChanged();
                    return;
                }
                app.showProgress(this,"加载中..",false);
                // A new search always asks for positions 0 to 10 and uses type 2, so the callback
                // replaces the current results.
                if(flag!=null)app.NetRequest(String.format(Global.mapUrl.get("getCommonList.do"), flag,0,10,s), 2, callback);
                else app.NetRequest(String.format(Global.mapUrl.get("getAllNewsList.do"),0,10,s), 2, callback);
                // key changes only after the request is sent, and only for a non-empty keyword.
                key = s;
                break;
        }
    }

    /**
     * Moves each reply onto the UI thread before it touches the adapter or shows a toast, then
     * branches on the request type passed to NetRequest.
     */
    IRequestCallback callback= new IRequestCallback() {
        @Override
        public void success(final Object str, int type) {
            SeekNewsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Closes the dialog opened by a search. Load-more opens none.
                    if(app.mDialog!=null&&app.mDialog.isShowing()){
                        app.mDialog.cancel();
                    }
                    switch (type){
                        case 1:
                            try{
                                WrapNewsInfo wni = new Gson().fromJson((String)str,WrapNewsInfo.class);
                                if("200".equals(wni.getCode()+"")){
                                    // The old size is read before addAll so that the insertion
                                    // starts at the first new row.
                                    int mstart = data.size();
                                    data.addAll(wni.getData());
                                    adapter.notifyItemRangeInserted(mstart+2,wni.getData().size());
                                }else{
                                    Toast.makeText(SeekNewsActivity.this,"获取新闻列表失败",Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                Toast.makeText(SeekNewsActivity.this,"获取新闻列表失败",Toast.LENGTH_SHORT).show();
                            }finally {
                                xListView.loadMoreComplete();
                            }
                            break;
                        // A new search replaces the rows and leaves the load-more footer alone,
                        // since only type 1 requests come from load-more.
                        case 2:
                            try{
                                WrapNewsInfo wni = new Gson().fromJson((String)str,WrapNewsInfo.class);
                                if("200".equals(wni.getCode()+"")){
                                    data.clear();
                                    data.addAll(wni.getData());
                                    adapter.notifyDataSetChanged();
                                }else{
                                    Toast.makeText(SeekNewsActivity.this,"获取新闻列表失败",Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                Toast.makeText(SeekNewsActivity.this,"获取新闻列表失败",Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }
            });
        }
    };

}
