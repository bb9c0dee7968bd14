/*
 * Shows the notice list with paging and pull-to-refresh, a loaded/total count in the title, a
 * search row that opens SeekTongZiActivity, and a button that marks all notices read. Requests go
 * out through app.getString with a Handler, and the message code picks the action: 0 replaces the
 * list, 1 appends a page and 2 stores the total count. onCreate sends the first page as code 1
 * into the empty list together with the count request. The two replies may arrive in either order,
 * and each one updates the title. Returning to the screen starts a refresh of the loaded span.
 */
package app.notification;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvevan.comm.bean.BaseJsonBean;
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

import web.Browser.X5Browser;

public class TongziActivity extends BarterActivity {
    XRecyclerView xlv;
    /**
     * Backing list for mAdapter; only the handler and the click paths, all on the UI thread,
     * change it.
     */
    List<WrapInfoBean.InfoBean> items = new ArrayList<>();
    BaseRecyclerAdapter mAdapter;
    private TextView medi;
    /**
     * Total taken from the count reply; it stays 0 until that reply arrives, so the title can
     * briefly read (10/0).
     */
    int shuLian;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tongzi_activity);
        super.onCreate(savedInstanceState);
        medi = (TextView) findViewById(R.id.medi);
        medi.setText("通知公告");
        Button left = (Button) findViewById(R.id.left);
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);

        Button right = (Button) findViewById(R.id.right);
        Drawable img2 = getResources().getDrawable(R.drawable.selector_tongzi_right);
        img2.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        right.setCompoundDrawables(img2, null, null, null);

        xlv = (XRecyclerView) findViewById(R.id.listView);
        // A tappable look-alike of a search box, placed as the list header; it only opens the
        // search screen, and it takes one adapter row ahead of the items.
        TextView headView = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, app.dip2px(40));
        lp.setMargins(app.dip2px(15), app.dip2px(10), app.dip2px(15), app.dip2px(10));
        headView.setLayoutParams(lp);
        headView.setBackgroundResource(R.drawable.selector_t);
        Drawable dra = getResources().getDrawable(R.drawable.search);
        dra.setBounds(0, 0, app.dip2px(18), app.dip2px(18));
        headView.setCompoundDrawables(dra, null, null, null);
        headView.setCompoundDrawablePadding(app.dip2px(10));
        headView.setGravity(Gravity.CENTER_VERTICAL);
        headView.setHint("搜索");
        headView.setClickable(true);
        headView.setPadding(app.dip2px(15), 0, 0, 0);

        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TongziActivity.this, SeekTongZiActivity.class);
                startActivity(intent);
            }
        });

        xlv.addHeaderView(headView);
        final LinearLayoutManager Linear = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        xlv.setHasFixedSize(true);
        xlv.setLayoutManager(Linear);

        xlv.setRefreshProgressStyle(22);
        xlv.setLoadingMoreProgressStyle(7);
        xlv.setArrowImageView(R.drawable.xlistview_arrow0);
        xlv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Reloads the same span that is already shown, with an inclusive end: 30 items
                // gives 0 and 29. With fewer than ten items the first page (0 to 9) is requested.
                app.getString(String.format(Global.mapUrl.get("getInfoList.do0"), 0, Math.max(items.size() - 1, 9), "O"), handler, 0);
            }

            @Override
            public void onLoadMore() {
                // Requests the next page with an inclusive end, so 10 loaded items ask for 10 to
                // 19; code 1 makes the handler append.
                app.getString(String.format(Global.mapUrl.get("getInfoList.do0"), items.size(), (items.size() + 9),
                        "O"), handler, 1);
            }
        });

        mAdapter = new BaseRecyclerAdapter<WrapInfoBean.InfoBean>(items, R.layout.bulletin_child_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WrapInfoBean.InfoBean bean = (WrapInfoBean.InfoBean) v.getTag();
                Intent intent = new Intent(TongziActivity.this, X5Browser.class);
                if (bean.isNewflag()) {
                    bean.setNewflag(false);
                    // Marks the item read locally and redraws its row; the +2 maps a list index to
                    // its adapter position past the header rows.
                    mAdapter.notifyItemChanged(items.indexOf(bean) + 2);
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
                tito.setTextColor(item.isNewflag()?0xff555555:0xff999999);
                tito.setText(item.getTitle());
                // Needs a send time of at least 11 characters, otherwise binding the row throws.
                time.setText("发布时间：" + item.getSendtime().substring(0, 11));
                holder.itemView.setTag(item);
            }
        };

        xlv.setAdapter(mAdapter);
        // The handler closes this dialog on the first reply of any code.
        app.showProgress(this, "数据加载中..", false);
        // The first page, 0 to 9, goes through code 1 and appends to the empty list, so the title
        // count updates the same way as for later pages.
        app.getString(String.format(Global.mapUrl.get("getInfoList.do0"), 0, 9, "O"), handler, 1);
        // The total count arrives separately under code 2 and only changes the title.
        app.getString(Global.mapUrl.get("getInfoCount.do"), handler, 2);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.right:
                // Asks the server to mark everything read; the local flags are cleared only on a
                // 200 reply, so the list follows the server's answer.
                app.NetRequest(Global.mapUrl.get("markAsReaded.do"), 0, new IRequestCallback() {
                    @Override
                    public void success(final Object response, int type) {
                        try {
                            // The callback may run off the main thread, so the list and toast
                            // changes are posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                    BaseJsonBean wib = new Gson().fromJson((String) response, BaseJsonBean.class);
                                    // A null parse result shows nothing; any other reply that is
                                    // not 200 shows the server's message.
                                    if (wib != null && "200".equals("" + wib.getCode())) {
                                        for (WrapInfoBean.InfoBean in : items) {
                                            in.setNewflag(false);
                                        }
                                        mAdapter.notifyDataSetChanged();
                                        Toast.makeText(TongziActivity.this, "一键已读成功", Toast.LENGTH_SHORT).show();
                                    } else if (wib != null) {
                                        Toast.makeText(TongziActivity.this, wib.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                    } catch (Exception e) {
                                        Log.e("Z", e + "一键已读异常：" + response);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.e("Z", e + "一键已读异常：" + response);
                        }
                    }
                });
                break;
        }

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any reply closes the initial loading dialog if it is still showing.
            if(app.mDialog!=null&&app.mDialog.isShowing())app.mDialog.cancel();
            switch (msg.what) {
                case 0://刷新
                    try {
                        WrapInfoBean wib = new Gson().fromJson((String) msg.obj, WrapInfoBean.class);
                        if ("200".equals("" + wib.getCode())) {
                            // A refresh replaces the list with the reloaded span; the title count
                            // is not recomputed on this path.
                            items.clear();
                            items.addAll(wib.getData());
                            mAdapter.notifyDataSetChanged();
                        } else  {
                            Toast.makeText(TongziActivity.this, "通知获取失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(TongziActivity.this, "通知获取异常", Toast.LENGTH_SHORT).show();
                    } finally {
                        xlv.refreshComplete();
                    }
                    break;
                case 1:
                    try {
                        WrapInfoBean wib = new Gson().fromJson((String) msg.obj, WrapInfoBean.class);
                        if ("200".equals("" + wib.getCode())) {
                            final int i = items.size();
                            items.addAll(wib.getData());
                            // Inserts only the new range past the two header rows, so 10 old and
                            // 10 new items cover positions 12 to 21; the title then shows
                            // loaded/total, e.g. (20/35).
                            mAdapter.notifyItemRangeInserted(i + 2, wib.getData().size());
                            medi.setText("通知公告(" + items.size() + "/" + shuLian + ")");
                        } else {
                            Toast.makeText(TongziActivity.this, "通知获取失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(TongziActivity.this, "通知获取异常", Toast.LENGTH_SHORT).show();
                    } finally {
                        xlv.loadMoreComplete();
                    }
                    break;
                case 2://获取数量
                    try {//防止获取不到后台数据类型
                        Cont cont = new Gson().fromJson((String) msg.obj, Cont.class);
                        // Unlike the list replies, code is read as a String field and compared
                        // directly; a missing or non-200 code leaves the count at its last value.
                        if (cont != null && "200".equals(cont.code)) {
                            shuLian = cont.data;
                            medi.setText("通知公告(" + items.size() + "/" + shuLian + ")");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages already queued so that they are not handled after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Shape of the count reply that Gson fills; only code and data are read.
     */
    class Cont {
        String code;//200
        int data;//共多少条
        String msg;
        String status;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Puts the list into its refreshing state when the screen comes back, which reloads the
        // loaded span through onRefresh.
        xlv.setRefreshing(true);
    }
}
