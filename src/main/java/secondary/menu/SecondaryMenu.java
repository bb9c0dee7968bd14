package secondary.menu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.google.gson.internal.LinkedTreeMap;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.yr.R;

import java.util.List;
import java.util.Map;

import root_menu.view.AppView;

/**
 * 二级菜单
 */
public class SecondaryMenu extends BarterActivity {
    /**
     * Shared across instances. Each screen reads its entry by the "key" extra and removes it in
     * onDestroy (kept when the screen is only recreated, as on rotation), so the entry must be put
     * in before every launch.
     */
    public static LinkedTreeMap<String, LinkedTreeMap<String, Object>> mapdata = new LinkedTreeMap<String, LinkedTreeMap<String, Object>>();
    String key;
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.secondary_menu);
        super.onCreate(savedInstanceState);
        TextView medi = (TextView) findViewById(R.id.medi);
        key = getIntent().getStringExtra("key");
        // A missing entry leaves di null, and the screen then fails at di.get below.
        LinkedTreeMap<String, Object> di = mapdata.get(key);
        medi.setText(key);
        Button left = (Button) findViewById(R.id.left);
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        XRecyclerView appview = ((XRecyclerView) findViewById(R.id.app));
        // Three columns. Pull-to-refresh and load-more are off, and the whole list is given at
        // creation.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        appview.setHasFixedSize(true);
        appview.setLayoutManager(layoutManager);
        appview.setLoadingMoreEnabled(false);
        appview.setPullRefreshEnabled(false);
        adapter = new SecondaryAdapter(this, (List<Map<String, Object>>) di.get("Children"));
        appview.setAdapter(adapter);
    }
    SecondaryAdapter adapter;
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen refreshes the badge counts through the adapter.
        AppView.appview.getBegNomber(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This clears only this screen's posts on the shared application handler; other
        // screens' posts stay.
        FNApplication.handler.removeCallbacksAndMessages(this);
        if (!isChangingConfigurations()) mapdata.remove(key);
    }
}
