/*
 * Searches news by keyword and shows the results in a paged list, opening a tapped item in
 * X5Browser. A search from onClick sends request type 2, which replaces the list, and stores the
 * typed text in key. Scrolling to the end sends type 1 with that same key, which appends. Both
 * requests share one callback, which moves to the UI thread and picks replace or append from the
 * type. When flag is set, requests go to getCommonList.do with flag as the first parameter;
 * otherwise they go to getAllNewsList.do.
 */
package app.tortetro;

import android.content.Intent;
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

public class KjSeekNewsActivity extends BarterActivity  {
    private XRecyclerView xListView;
    /**
     * Backing rows for the adapter; it is only changed in place with clear and addAll, and each
     * change is followed by a notify call on the adapter.
     */
    public List<KjWrapNewsInfo.NewsInfo> data = new ArrayList<KjWrapNewsInfo.NewsInfo>();
    private BaseRecyclerAdapter adapter;
    /**
     * Keyword of the last search that sent a request; load-more reuses it so later pages match the
     * results already shown. An empty search sets it to the empty string.
     */
    String key;
    /**
     * Read from the launching intent. Null selects getAllNewsList.do; any other value is formatted
     * into getCommonList.do.
     */
    String flag;
    private ClearEditText Editkey;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.name_list);
        super.onCreate(savedInstanceState);
        flag=getIntent().getStringExtra("flag");
        TextView medi=(TextView) findViewById(R.id.medi);
        medi.setText("搜索新闻");
        Button left=(Button) findViewById(R.id.left);
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        Editkey=(ClearEditText)findViewById(R.id.key);
        Editkey.setHint("输入新闻关键字搜索");
        xListView = (XRecyclerView) findViewById(R.id.xListView);
        // A 1dp grey divider added as a header row; the notify calls below offset data indices by
        // 2 to reach adapter positions.
        View head = new View(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, app.dip2px(1));
        head.setLayoutParams(lp);
        head.setBackgroundColor(0xffdddddd);
        xListView.addHeaderView(head);
        xListView.setEmptyView(findViewById(R.id.hint_view));
        LinearLayoutManager Linear=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        xListView.setHasFixedSize(true);
        xListView.setLayoutManager(Linear);
        // 设置XListView的下拉、加载监听
        xListView.setPullRefreshEnabled(false);
        xListView.setLoadingMoreProgressStyle(7);
        xListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            public void onRefresh() {
            }

            public void onLoadMore() {
                // 加载更多
                if(flag!=null){
                    // The next page starts at the current row count, so with 20 rows loaded the
                    // URL gets 20 and 30. Type 1 makes the callback append.
                    app.NetRequest(String.format(Global.mapUrl.get("getCommonList.do"),flag,data.size(),data.size()+10,key), 1, callback);

                }else{
                    app.NetRequest(String.format(Global.mapUrl.get("getAllNewsList.do"),data.size(),data.size()+10,key), 1, callback);
                }
            }
        });
        // Each row's view carries its NewsInfo as a tag set in convert, and the click reads it to
        // open the detail URL; any failure, such as a missing tag, is only logged.
        adapter = new BaseRecyclerAdapter<KjWrapNewsInfo.NewsInfo>(data, R.layout.bulletin_child_item, new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    KjWrapNewsInfo.NewsInfo x=(KjWrapNewsInfo.NewsInfo)v.getTag();

                    Intent intent = new Intent(KjSeekNewsActivity.this, X5Browser.class);
                    intent.putExtra("NativeHead","1");
                    intent.putExtra("medi","新闻");
                    intent.putExtra("weburl",x.getDetailUrl());
                    startActivity(intent);
                    // Opening an unread item marks it read locally and redraws only its row,
                    // shifted by 2, so its title turns grey.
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
            public void convert(BaseRecyclerHolder holder, KjWrapNewsInfo.NewsInfo item) {
                TextView title=(TextView)holder.getView(R.id.tito);
                TextView time=(TextView)holder.getView(R.id.time);
                title.setText(item.getTitle());
                // Unread titles are black and read ones grey.
                if(item.isNewflag())
                    title.setTextColor(0xff000000);
                else
                    title.setTextColor(0xff888888);
                time.setText(item.getSendtime());
                holder.itemView.setTag(item);
            }
        };
        xListView.setAdapter(adapter);
    }
    /**
     * Both request types share this callback; the type passed with the request decides whether the
     * response extends or replaces the list. The work is posted to the UI thread because it
     * touches views and the adapter.
     */
    IRequestCallback callback = new IRequestCallback() {
        public void success(final Object response, final int type) {
            runOnUiThread(new Runnable() {

                public void run() {
                    // Only a search opens the progress dialog, and load-more opens none, so the
                    // dialog is checked before it is cancelled.
                    if (app.mDialog != null && app.mDialog.isShowing())
                        app.mDialog.cancel();
                    switch (type) {
                        case 1:
                            try {
                                KjWrapNewsInfo wni = new Gson().fromJson((String) response, KjWrapNewsInfo.class);
                                // The code is turned into text before comparing, so this works
                                // whether it is parsed as a number or a string.
                                if ("200".equals(wni.getCode() + "")) {
                                    // Insertion starts at the old size: 20 rows plus 10 new ones
                                    // notifies positions 22 to 31.
                                    int i = data.size();
                                    data.addAll(wni.getData());
                                    adapter.notifyItemRangeInserted(i + 2, wni.getData().size());
                                } else
                                    Toast.makeText(KjSeekNewsActivity.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(KjSeekNewsActivity.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                            } finally {
                                // Runs on success, on an error code and on a parse failure, so the
                                // load-more footer is always stopped.
                                xListView.loadMoreComplete();
                            }
                            break;
                        case 2:
                            try {
                                KjWrapNewsInfo wni = new Gson().fromJson((String) response, KjWrapNewsInfo.class);
                                if ("200".equals(wni.getCode() + "")) {
                                    // A fresh search drops the earlier results instead of
                                    // appending to them.
                                    data.clear();
                                    data.addAll(wni.getData());
                                    adapter.notifyDataSetChanged();
                                } else
                                    Toast.makeText(KjSeekNewsActivity.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(KjSeekNewsActivity.this, "获取新闻列表失败", Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }
            });
        }
    };


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.get_verify:
                String s=Editkey.getText().toString();
                // Empty input clears the results and the key and sends no request.
                if(StringUtil.isNull(s))
                {
                    key="";
                    data.clear();
                    adapter.notifyDataSetChanged();
                    return;
                }
                app.showProgress(this,"加载中..",false);
                // a new search replaces the current results
                if(flag!=null){
                    app.NetRequest(String.format(Global.mapUrl.get("getCommonList.do"), flag, 0, 10,s), 2, callback);

                }else{
                    app.NetRequest(String.format(Global.mapUrl.get("getAllNewsList.do"),0,10,s), 2, callback);
                }
                // key is set only after the request and only for non-empty input, so later pages
                // use the same keyword as the first page.
                key=s;
                break;
            default:
                break;
        }
    }
}
