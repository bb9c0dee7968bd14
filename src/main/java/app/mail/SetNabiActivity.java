/*
 * Lists mail accounts straight from the static FNApplication.MailInfo list through an anonymous
 * BaseAdapter that keeps no copy of its own. Each row's delete button calls remove, which requests
 * removeConfig.do with the account's config id. The response is parsed on the callback thread. The
 * UI thread then cancels the progress dialog and, only when the server reports success, removes
 * the entry from the shared list and refreshes the list view.
 */
package app.mail;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.IRequestCallback;
import com.google.gson.Gson;
import com.ralvevan.im.bean.MailInfo;
import com.yr.R;

import constant.Global;

/**
 * 邮箱设置（PostActivity 侧滑菜单的“设置”）：列出已配置的邮箱（FNApplication.MailInfo），
 * 每个可以删除：服务器 removeConfig.do 成功后从列表里去掉。返回后 PostActivity 按邮箱数重建菜单。
 */
public class SetNabiActivity extends BarterActivity {
    /**
     * Kept as a field so the delete callback can call notifyDataSetChanged after the shared list
     * shrinks.
     */
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.set_nabi);
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.medi)).setText("邮箱设置");
        Button left = (Button) findViewById(R.id.left);
        Drawable leftD = getResources().getDrawable(R.drawable.selector_back);
        // setCompoundDrawables draws with the drawable's own bounds, so the back icon is given a
        // 48×20 dp box here; without it the icon has empty bounds.
        leftD.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(leftD, null, null, null);
        ListView list = (ListView) findViewById(R.id.mail_box_list);
        list.setEmptyView(findViewById(R.id.emptyView));
        adapter = new BaseAdapter() {
            public int getCount() {
                // A null shared list counts as zero rows, so the empty view shows. getItem and
                // getView are only asked for positions below this count.
                return FNApplication.MailInfo == null ? 0 : FNApplication.MailInfo.size();
            }

            public Object getItem(int position) {
                return FNApplication.MailInfo.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are reused when the ListView passes a convertView. The delete listener is
                // bound again each time, so a recycled row always deletes the account at its
                // current position.
                View row = convertView != null ? convertView : View.inflate(SetNabiActivity.this, R.layout.set_nabi_item, null);
                final MailInfo mi = FNApplication.MailInfo.get(position);
                ((TextView) row.findViewById(R.id.mailaddress)).setText(mi.getMailaddress());
                ((TextView) row.findViewById(R.id.mailpop)).setText("收：" + mi.getMailpop() + ":" + mi.getPopPort()
                        + "  发：" + mi.getMailsmtp() + ":" + mi.getSmtpPort());
                row.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        remove(mi);
                    }
                });
                return row;
            }
        };
        list.setAdapter(adapter);
    }

    void remove(final MailInfo mi) {
        app.showProgress(this, "删除中..", true);
        // The config id is formatted into the removeConfig.do URL template, and the request is
        // sent with type 0.
        app.NetRequest(String.format(Global.mapUrl.get("removeConfig.do"), mi.getUsermailconfigid()), 0, new IRequestCallback() {
            @Override
            public void success(Object str, int type) {
                boolean ok;
                try {
                    // Success means the body parses as a mailBean whose code is 200. A parse
                    // error, a non-string body or any other code counts as failure.
                    ok = new Gson().fromJson((String) str, Addmailboxlogin.mailBean.class).code == 200;
                } catch (Exception e) {
                    ok = false;
                }
                // Copied into a final local so the Runnable below can read it.
                final boolean removed = ok;
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (app.mDialog != null && app.mDialog.isShowing()) {
                            app.mDialog.cancel();
                        }
                        if (removed) {
                            // The entry is only taken out of the shared list after the server
                            // confirms, so a failed delete leaves the row in place.
                            FNApplication.MailInfo.remove(mi);
                            adapter.notifyDataSetChanged();
                        }
                        Toast.makeText(SetNabiActivity.this, removed ? "删除成功" : "删除失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Handles clicks routed to this activity. Only the back button acts, and it finishes the
     * activity.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            default:
                break;
        }
    }
}
