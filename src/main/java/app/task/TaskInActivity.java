/*
 * Shows a four-tab screen of task lists. It reads a token and a user id from the launching intent
 * and builds one fragment per tab from them. It then gives those fragments, with the tab titles,
 * to a pager adapter that the ViewPager and the TabLayout share. onCreate has to create the
 * adapter before filling it, and onResume relies on the first-tab fragment that onCreate has
 * already built.
 */
package app.task;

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

import app.task.infragment.InChangeFragment;
import app.task.infragment.InCloseFragment;
import app.task.infragment.InProFragment;
import app.task.infragment.InReviewFragment;

import com.fn.FNApplication;
import com.yr.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 任务列表——进行中
 *
 */
public class TaskInActivity extends AppCompatActivity implements View.OnClickListener {
    private InProFragment inproFragment;
    private InReviewFragment indraftFragment;
    private InChangeFragment inchangeFragment;
    private InCloseFragment incloseFragment;
    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTabName = new ArrayList<>();
    private String mToken;
    private String userId;
    private AppCompatActivity context;
    public FNApplication app;
    /**
     * Only hides the application's shared progress dialog when it is showing. The switch has no
     * cases, so every message code ends the same way.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (app.mDialog != null && app.mDialog.isShowing())
                app.mDialog.cancel();
            switch (msg.what) {

            }
        }
    };
    CommonPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.task_in_main);
        mToken = getIntent().getStringExtra("token");//用户信息
        userId = getIntent().getStringExtra("userId");
        app = FNApplication.getContext();

        TextView title = (TextView) findViewById(R.id.medi);
        title.setText("任务列表");
        Button right = (Button) findViewById(R.id.right);
        TabLayout maintab = (TabLayout) findViewById(R.id.main_tab);
        ViewPager viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        Button back = (Button) findViewById(R.id.left);
    /*设置按钮背景较大*/
        Drawable drawableLeft = getResources().getDrawable(R.drawable.selector_back);
        // setCompoundDrawables draws nothing unless bounds are set. The icon is sized to 48×20 dp,
        // converted to pixels.
        drawableLeft.setBounds(0, 0, app.dip2px(48f), app.dip2px(20f));
        back.setCompoundDrawables(drawableLeft, null, null, null);
        // The titles are in the same order as the fragments added in onRefreshFragmentData, so tab
        // n is labelled with title n.
        mTabName = Arrays.asList("进行中", "审核中", "变更中", "结案中");// tab
        pagerAdapter = new CommonPagerAdapter(getSupportFragmentManager());
        // Has to run after the adapter exists, because it ends by calling setmFragments on that
        // adapter.
        onRefreshFragmentData(mToken, userId);
        // A limit of 5 is larger than the four pages, so once a page is created the pager keeps it
        // instead of destroying it when it goes off screen.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);
        // Takes the tab labels from the adapter attached on the line above, so the adapter must be
        // set first.
        maintab.setupWithViewPager(viewPager);
    }

    /**
     * 填充主界面viewpager数据
     *
     * @param mToken
     */
    private void onRefreshFragmentData(String mToken, String userId) {
        // Clearing first means a repeated call replaces the four pages instead of adding a second
        // set. The fragments get the mToken field, not the parameter, together with the passed
        // userId.
        mFragments.clear();
        inproFragment = InProFragment.newInstance(this.mToken, userId);
        indraftFragment = InReviewFragment.newInstance(this.mToken, userId);
        inchangeFragment = InChangeFragment.newInstance(this.mToken, userId);
        incloseFragment = InCloseFragment.newInstance(this.mToken, userId);
        mFragments.add(inproFragment);
        mFragments.add(indraftFragment);
        mFragments.add(inchangeFragment);
        mFragments.add(incloseFragment);
        pagerAdapter.setmFragments(mFragments, mTabName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every time the screen resumes, only the first tab's fragment is handed the token, user
        // id and app again.
        inproFragment.setData(mToken, userId, app);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any callbacks and messages on the application-wide handler whose token is this
        // activity.
        FNApplication.handler.removeCallbacksAndMessages(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View V) {
        switch (V.getId()) {
            // The back button's id closes the screen; every other id is ignored.
            case R.id.left:
                finish();
                break;
            default:

                break;

        }
    }

}
