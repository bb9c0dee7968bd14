/*
 * Searches notices by keyword and shows the matches in a paged list whose rows open the notice in
 * an in-app browser. A search click sends a first request for the span 0 to 10 with request type
 * 2, and the reply replaces the list. Scrolling to the end sends type 1, starting at the current
 * item count, and that reply appends. Both replies reach one shared callback, which parses the
 * JSON into WrapInfoBean and updates items, the list the adapter draws from. The field key holds
 * the last searched word so that later pages reuse it, and an empty search clears both key and the
 * list.
 */
package app.notification;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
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

public class SeekTongZiActivity extends BarterActivity {
    private XRecyclerView xListView;
    private ClearEditText Editkey;
    /**
     * Backing list shared with the adapter; the callbacks change it and then notify the adapter,
     * so it is only changed on the UI thread.
     */
    List<WrapInfoBean.InfoBean> items = new ArrayList<>();
    BaseRecyclerAdapter adapter;
    int end = 10;
    /**
     * Last keyword sent by a search; onLoadMore reads it so that further pages stay on the same
     * query. It is null until the first search.
     */
    String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.name_list);
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.medi)).setText("搜索公告");
        Button left = (Button) findViewById(R.id.left);
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);

        Editkey = (ClearEditText) findViewById(R.id.key);
        Editkey.setHint("输入通知关键字搜索");
        xListView = (XRecyclerView) findViewById(R.id.xListView);
        // A one-pixel grey divider added as the list's header view; it takes a row ahead of the
        // items, which is why item positions are shifted when the adapter is notified.
        View headView = new View(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, app.dip2px(1));
        headView.setLayoutParams(lp);
        headView.setBackgroundColor(0xffdddddd);
        xListView.addHeaderView(headView);

        xListView.setEmptyView(findViewById(R.id.hint_view));
        final LinearLayoutManager Linear = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        xListView.setHasFixedSize(true);
        xListView.setLayoutManager(Linear);
        // Only load-more paging is used here; a new search replaces the results instead of
        // pull-to-refresh.
        xListView.setPullRefreshEnabled(false);
        xListView.setLoadingMoreProgressStyle(7);
        xListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Requests the next page starting at the current item count under the stored key;
                // with 10 items loaded it sends 10 and 20, and type 1 makes the callback append.
                app.NetRequest(String.format(Global.mapUrl.get("getInfoList.do1"), items.size(), (items.size() + 10),
                        "O", key), 1, callback);
            }
        });

        adapter = new BaseRecyclerAdapter<WrapInfoBean.InfoBean>(items, R.layout.bulletin_child_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WrapInfoBean.InfoBean bean = (WrapInfoBean.InfoBean) v.getTag();
                Intent intent = new Intent(SeekTongZiActivity.this, X5Browser.class);
                // Clears the unread flag locally before opening and redraws just that row; the +2
                // turns a list index into an adapter position past the header rows, so index 0
                // becomes position 2.
                if (bean.isNewflag()) {
                    bean.setNewflag(false);
                    adapter.notifyItemChanged(items.indexOf(bean) + 2);
                }
                intent.putExtra("weburl", bean.getDetailUrl());
                intent.putExtra("NativeHead", "1");
                intent.putExtra("medi", "通知公告");
                startActivity(intent);
            }
        }, null) {
            @Override
            public void convert(BaseRecyclerHolder holder, WrapInfoBean.InfoBean item) {
                TextView tito = (TextView) holder.getView(R.id.tito);
                TextView time = (TextView) holder.getView(R.id.time);
                // Unread notices get the darker title color and read ones the lighter.
                tito.setTextColor(item.isNewflag()?0xff555555:0xff999999);
                tito.setText(item.getTitle());
                // Shows the first 11 characters of the send time, so the value must be at least
                // that long; a shorter or null value throws while the row binds.
                time.setText("发布时间：" + item.getSendtime().substring(0, 11));
                // The tag carries the bean to the click listener above, which reads it back with
                // getTag.
                holder.itemView.setTag(item);
            }
        };
        xListView.setAdapter(adapter);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.get_verify:
                String s = Editkey.getText().toString();
                // An empty box resets the search: key is cleared and the list emptied without
                // sending any request.
                if (StringUtil.isNull(s)) {
                    key = "";
                    items.clear();
                    adapter.notifyDataSetChanged();
                    return;
                }
                app.showProgress(SeekTongZiActivity.this, "加载中..", false);
                // The first page is 0 to 10 with type 2, so the callback replaces the list; key is
                // stored right after the request is issued.
                app.NetRequest(String.format(Global.mapUrl.get("getInfoList.do1"), 0, 10, "O", s), 2, callback);
                key = s;
                break;
        }
    }
    IRequestCallback callback = new IRequestCallback() {
        @Override
        public void success(final Object response,final int type) {
            // The reply may arrive off the main thread, so all parsing and view changes are posted
            // to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Closes the progress dialog opened by a search if it is still showing.
                    if(app.mDialog!=null&&app.mDialog.isShowing())app.mDialog.cancel();
                    switch (type){
                        case 1:
                            try {
                                WrapInfoBean wib = new Gson().fromJson((String) response, WrapInfoBean.class);
                                // The code is compared as text, so the check works whether the
                                // reply carries it as a number or as a string.
                                if ("200".equals("" + wib.getCode())) {
                                    final int i = items.size();
                                    items.addAll(wib.getData());
                                    // Notifies only the appended range, offset by two for the
                                    // header rows; with 10 old items and 10 new ones the insert
                                    // covers positions 12 to 21.
                                    adapter.notifyItemRangeInserted(i + 2, wib.getData().size());
                                } else{
                                    Toast.makeText(SeekTongZiActivity.this, "通知获取失败", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(SeekTongZiActivity.this, "通知获取异常", Toast.LENGTH_SHORT).show();
                            } finally {
                                // Runs after success, a failed code and a parse error alike, so
                                // the load-more footer is always released.
                                xListView.loadMoreComplete();
                            }
                            break;
                        case 2://搜索结果
                            try {
                                WrapInfoBean wib = new Gson().fromJson((String) response, WrapInfoBean.class);
                                if ("200".equals("" + wib.getCode())) {
                                    // A search reply replaces whatever was shown, including pages
                                    // loaded for an earlier query.
                                    items.clear();
                                    items.addAll(wib.getData());
                                    adapter.notifyDataSetChanged();
                                } else{
                                    Toast.makeText(SeekTongZiActivity.this, "通知获取失败", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(SeekTongZiActivity.this, "通知获取异常", Toast.LENGTH_SHORT).show();
                            } finally {
                                xListView.refreshComplete();
                            }
                            break;
                    }

                }
            });
        }
    };
}
