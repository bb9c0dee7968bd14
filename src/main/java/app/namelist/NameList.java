/*
 * Searches staff by name and shows the matches in a paged XRecyclerView; tapping a row opens that
 * person's detail page in X5Browser. The search button resets pageIndex to 1, builds Url from the
 * searchPerson.do template by putting the encoded keyword in "[1]", and calls getNetData. Each
 * load-more increments pageIndex and calls getNetData again with the same Url. getNetData puts the
 * page number in "[2]", parses the reply with Gson inside runOnUiThread, and either replaces data
 * (page 1) or appends to it. Every change to data, which the adapter shares, happens on the UI
 * thread.
 */
package app.namelist;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

import tools.StringUtil;

import web.Browser.X5Browser;

public class NameList extends BarterActivity {

    private EditText key;
    XRecyclerView xListView;

    List<NameListBean.NameListCell> data;
    private BaseRecyclerAdapter adapter;
    /**
     * URL holds the raw template with "[1]" and "[2]" placeholders. Url is that template with the
     * keyword filled in; it stays null until the first search, and getNetData treats null as
     * nothing to load.
     */
    String URL, Url;
    /**
     * Page numbers start at 1, and the value is written into "[2]" on each request.
     */
    int pageIndex = 1;
    TextView hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.name_list);
        super.onCreate(savedInstanceState);
        data = new ArrayList<NameListBean.NameListCell>();
        URL = Global.mapUrl.get("searchPerson.do");
        hint = (TextView) findViewById(R.id.hint);
        ((TextView) findViewById(R.id.medi)).setText("员工简历");
        Button left = (Button) findViewById(R.id.left);
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        // setCompoundDrawables draws at the drawable's own bounds, so 48 by 20 dp bounds are set
        // first.
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        key = (EditText) findViewById(R.id.key);
        key.setHint("输入姓名搜索");
        xListView = (XRecyclerView) findViewById(R.id.xListView);
        View headView = new View(NameList.this);
        LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, app.dip2px(1));
        headView.setLayoutParams(headParams);
        headView.setBackgroundColor(0xffdddddd);
        xListView.addHeaderView(headView);
        xListView.setEmptyView(findViewById(R.id.hint_view));
        LinearLayoutManager layoutManager = new LinearLayoutManager(NameList.this, LinearLayoutManager.VERTICAL, false);
        xListView.setHasFixedSize(true);
        xListView.setLayoutManager(layoutManager);
        // Pull-to-refresh is off, so only onLoadMore requests data and onRefresh is left empty.
        xListView.setPullRefreshEnabled(false);
        xListView.setLoadingMoreProgressStyle(7);
        xListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                pageIndex++;
                getNetData(Url);
            }
        });


        // Clicks read the cell back from the view tag, so convert must keep tagging itemView with
        // its item.
        adapter = new BaseRecyclerAdapter<NameListBean.NameListCell>(data, R.layout.bulletin_child_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing tag or detail.html template throws inside this block, and the click
                // then only prints the stack trace.
                try {
                    NameListBean.NameListCell x = (NameListBean.NameListCell) v.getTag();
                    Intent inte = new Intent(NameList.this, X5Browser.class);
                    inte.putExtra("medi", x.personname);
                    // The detail.html entry is a format string whose placeholder receives
                    // pk_psndoc.
                    inte.putExtra("weburl", String.format(Global.mapUrl.get("detail.html"), x.pk_psndoc));
                    inte.putExtra("NativeHead", "1");
                    inte.putExtra("zoom", true);
                    startActivity(inte);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, null) {
            @Override
            public void convert(BaseRecyclerHolder holder, NameListBean.NameListCell item) {
                TextView tito = (TextView) holder.getView(R.id.tito);
                TextView time = (TextView) holder.getView(R.id.time);
                tito.setText(item.personname);
                time.setText(item.deptname);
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
                String keyword = key.getText().toString();
                // An empty keyword clears the list and hides the count without making a request.
                if (StringUtil.isNull(keyword)) {
                    hint.setVisibility(View.GONE);
                    data.clear();
                    adapter.notifyDataSetChanged();
                    return;
                }
                app.showProgress(NameList.this, "加载中..", true);
                pageIndex = 1;
                // Uri.encode percent-encodes the keyword, so spaces and non-ASCII names fit in the
                // query; "[2]" is left for getNetData to fill per page.
                Url = URL.replace("[1]", Uri.encode(keyword));
                getNetData(Url);
                break;
        }
    }

    void getNetData(String url) {
        // With no search made yet, load-more only stops its footer and closes any open progress
        // dialog.
        if (url == null) {
            xListView.loadMoreComplete();
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }
        } else {

            app.NetRequest(url.replace("[2]", pageIndex + ""), 0, new IRequestCallback() {
                @Override
                public void success(final Object body, int i) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                WrapNameListBean x = new Gson().fromJson((String) body, WrapNameListBean.class);
                                // The code is compared as its string form against "200". On any
                                // other code the server message is shown, and the return still
                                // runs the finally block below.
                                if (x == null || "200".equals("" + x.getCode()) == false) {
                                    if (x != null)
                                        Toast.makeText(NameList.this, "取花名册失败" + x.getMsg(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                List<NameListBean.NameListCell> rows = x.getData().getRows();
                                // This reads as rows == null || (size == 0 && pageIndex == 1), so
                                // an empty later page takes the else branch, keeps the current
                                // rows and adds none.
                                if (rows == null || rows.size() == 0 && pageIndex == 1) {
                                    hint.setText("当前有0条匹配");
                                    hint.setVisibility(View.VISIBLE);
                                    data.clear();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    hint.setText("当前有" + x.getData().getTotal() + "条匹配");
                                    hint.setVisibility(View.VISIBLE);
                                    // A first page replaces the old results instead of being
                                    // appended to them.
                                    if (pageIndex == 1) {
                                        data.clear();
                                        adapter.notifyDataSetChanged();
                                    }
                                    int l = data.size();
                                    data.addAll(rows);
                                    // With 20 rows already shown and 10 new ones, positions 22
                                    // through 31 are reported as inserted, each data index shifted
                                    // by 2.
                                    adapter.notifyItemRangeInserted(l + 2, rows.size());
                                }
                            } catch (Exception e) {
                                // A reply that is not valid JSON, or one with no data object, ends
                                // up here, and the raw body is logged.
                                Toast.makeText(NameList.this, "花名册返回异常：", Toast.LENGTH_SHORT).show();
                                Log.e("Z", "花名册返回异常：" + body);
                            } finally {
                                // Runs after every reply that reaches this callback, so neither
                                // the load-more footer nor the progress dialog stays on screen.
                                xListView.loadMoreComplete();
                                if (app.mDialog != null && app.mDialog.isShowing()) {
                                    app.mDialog.cancel();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

}
