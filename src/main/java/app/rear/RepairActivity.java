/*
 * Shows maintenance work in three tabs (待办, 已办, 已发) inside a ViewPager, with a button that opens
 * NewRepairActivity. onCreate builds the fragments while mToken and mUserId are still null. Each
 * onResume shows a progress dialog and calls app.getString with the login URL for the current user
 * code, passing mHandler and code 3. The handler's case 3 parses msg.obj as a LoginBean, stores
 * the token, id and profile fields, and pushes the token and id into all three fragments through
 * setData. The right button forwards those fields to NewRepairActivity.
 */
package app.rear;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.rear.repairfragment.AgendaFragment;
import app.rear.repairfragment.DoneFragment;
import app.rear.repairfragment.SendFragment;
import app.task.CommonPagerAdapter;
import app.task.bean.LoginBean;

import com.fn.FNApplication;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RepairActivity extends AppCompatActivity implements View.OnClickListener {
    public FNApplication app;
    private AppCompatActivity context;
    /**
     * The names differ from the types: sendFragment is the AgendaFragment in tab 0, acceptFragment
     * the DoneFragment in tab 1, and repairAllFragment the SendFragment in tab 2.
     */
    private AgendaFragment sendFragment;
    private DoneFragment acceptFragment;
    private SendFragment repairAllFragment;
    private List<Fragment> mFragments = new ArrayList<>();
    CommonPagerAdapter pagerAdapter;
    private List<String> mTabName = new ArrayList<>();
    /**
     * These are null until the first case-3 message arrives.
     */
    private String mToken, mUserId, mUserCode, mdept, mPhone, mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.repair_main);
        app = FNApplication.getContext();
        // Overwrites the field initializer of user, so the login in onResume uses the signed-in
        // user's code.
        user = Global.userInfo.getCode();
        TextView mxTitle = (TextView) findViewById(R.id.medi);
        Button btn = (Button) findViewById(R.id.right);
        mxTitle.setText("维护办理");
        btn.setText("新建");
        TabLayout maintab = (TabLayout) findViewById(R.id.main_tab);
        ViewPager viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        Button left = (Button) findViewById(R.id.left);
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        // The order must match the order of fragments added in onRefreshFragmentData.
        mTabName = Arrays.asList("待办", "已办", "已发");
        pagerAdapter = new CommonPagerAdapter(getSupportFragmentManager());
        // mToken and mUserId are null here; the fragments get real values later through setData.
        onRefreshFragmentData(mToken, mUserId);
        // With three tabs, a limit of 3 keeps every fragment alive while switching pages.
        viewPager.setOffscreenPageLimit(3);//缓存页的数目
        viewPager.setAdapter(pagerAdapter);
        maintab.setupWithViewPager(viewPager);
    }

    private void onRefreshFragmentData(final String name, final String type) {
        mFragments.clear();
        sendFragment = AgendaFragment.newInstance(mToken, mUserId);
        acceptFragment = DoneFragment.newInstance(mToken, mUserId);
        repairAllFragment = SendFragment.newInstance(mToken, mUserId);
        mFragments.add(sendFragment);
        mFragments.add(acceptFragment);
        mFragments.add(repairAllFragment);

        pagerAdapter.setmFragments(mFragments, mTabName);
    }

    String user = "100001";

    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (app.mDialog != null && app.mDialog.isShowing()) {
                app.mDialog.cancel();
            }

            switch (msg.what) {
                case 3:
                    try {
                        // Any failure, such as bad JSON or missing data, is caught and shown as a
                        // "数据加载失败" toast; the fragments then keep their previous values.
                        LoginBean loginBean = new Gson().fromJson((String) msg.obj, LoginBean.class);
                        mToken = loginBean.getData().getToken();
                        mUserId = loginBean.getData().getId() + "";

                        mUserCode = loginBean.getData().getUsername();
                        mdept = loginBean.getData().getDeptId();
                        mPhone = loginBean.getData().getMobile();
                        mName = loginBean.getData().getRealname();

                        sendFragment.setData(mToken, mUserId, app);
                        acceptFragment.setData(mToken, mUserId, app);
                        repairAllFragment.setData(mToken, mUserId, app);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(RepairActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
        }
    };

    protected void onResume() {
        super.onResume();
        // The login runs on every return to the foreground, so the token and fragment data are
        // refreshed each time.
        app.showProgress(this, "数据加载中..", false);
        app.getString(String.format(Global.mapUrl.get("zsyllogin2"), user), mHandler, 3);
    }

    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View V) {
        switch (V.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.right:
                Intent mainIntent = new Intent(this, NewRepairActivity.class);
                mainIntent.putExtra("token", mToken);

                mainIntent.putExtra("userId", mUserId);
                mainIntent.putExtra("mUserCode", mUserCode);
                mainIntent.putExtra("mdept", Global.userInfo.getDeptname());
                mainIntent.putExtra("mPhone", mPhone);
                mainIntent.putExtra("mName", mName);
                startActivity(mainIntent);
                break;

        }
    }
}
