/*
 * Lets the user pick between two themes shown as tiles in a grid, and saves the choice. Each tile
 * title is mapped through MapTheme to a stored key. onCreate reads the current key from the
 * "theme" preference, and getView marks the tile whose key matches. The click listener moves that
 * mark to the tapped tile and updates theme. onPause writes the key back, so the choice is saved
 * whenever the page leaves the foreground.
 */
package root_menu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fn.BarterActivity;
import com.yr.R;

import java.util.HashMap;

//选择主题的页面
public class ThemeChangeActivity extends BarterActivity {
    /**
     * Tile titles mapped to the keys saved in preferences; getView and the listener both look
     * titles up here, so every tile title needs an entry.
     */
    HashMap<String, String> MapTheme = new HashMap<String, String>() {{
        put("默认主题", "mrzt");
        put("扁平之风", "bpzf");
    }};
    public String theme;//当前选中的主题
    TextView themeview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.theme_change_activity);
        super.onCreate(savedInstanceState);
        // An unset preference falls back to the first theme's key.
        theme = config.getString("theme", "mrzt");//默认主题
        ((TextView) findViewById(R.id.medi)).setText("主题更改");//设置标题

        Button left = (Button) findViewById(R.id.left);
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);

        GridLayout gv_pics = (GridLayout) findViewById(R.id.gv_pics);
        gv_pics.addView(getView(R.drawable.cian_xin, R.drawable.box_blue, "默认主题"));
        gv_pics.addView(getView(R.drawable.bian_pin, R.drawable.box_yellow, "扁平之风"));
    }

    public View getView(int iconid, int bgid, String title) {
        FrameLayout view = (FrameLayout) View.inflate(this, R.layout.theme_item, null);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        image.setBackground(getResources().getDrawable(bgid));
        image.setImageDrawable(getResources().getDrawable(iconid));
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(title);
        TextView change = (TextView) view.findViewById(R.id.change);
        if (MapTheme.get(title).equals(theme)) {
            change.setText("");
            change.setBackground(getResources().getDrawable(R.drawable.selecer));
            // Remembers the marked button so that a later click can clear it.
            themeview = change;
        }
        // With the title on the button and the button on the tile, the listener can go from a
        // clicked tile to its key.
        change.setTag(title);
        view.setTag(change);
        view.setOnClickListener(listenet);
        // Weight 1 in both directions makes the tiles share the grid's space evenly.
        view.setLayoutParams(new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f),
                GridLayout.spec(GridLayout.UNDEFINED, 1f)));
        return view;
    }

    //图片资源点击的时候要做的事
    View.OnClickListener listenet = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView textview = (TextView) v.getTag();
            // Clicking the tile that is already marked does nothing; otherwise the old button goes
            // back to the plain label and background before the new one is marked.
            if (!themeview.equals(textview)) {
                theme = MapTheme.get(textview.getTag());
                themeview.setText("更换");
                themeview.setBackground(getResources().getDrawable(R.drawable.box_btn));

                textview.setText("");
                textview.setBackground(getResources().getDrawable(R.drawable.selecer));
                themeview = textview;
            }
        }
    };

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // commit writes synchronously, so the key is stored before the page is left.
        config.edit().putString("theme", theme).commit();
    }
}
