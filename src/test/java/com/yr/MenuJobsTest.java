package com.yr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.fn.BarterActivity;

import constant.Global;
import root_menu.AppManage;
import root_menu.RootMenuActivity;
import root_menu.ThemeChangeActivity;
import root_menu.view.AppView;
import root_menu.view.DraggableGridView;
import secondary.menu.personnelActivity;
import standin.StandIn;
import standin.State;
import web.Browser.WebBrowserY;
import web.Browser.X5Browser;

/** The main menu's apps tab and me tab, and the account screens they and Login open. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuJobsTest extends AppTest {

    /** Signs in 张伟 as LoginTest does, keeping the main menu's controller to pause and resume it. */
    static ActivityController<RootMenuActivity> signIn() {
        ui.Login login = LoginTest.openLogin();
        LoginTest.submit(login, "13800000001", "zw123456");
        return Robolectric.buildActivity(RootMenuActivity.class, waitForStarted(login, RootMenuActivity.class)).setup();
    }

    /** The user leaves the main menu for another screen and comes back. */
    static void comeBack(ActivityController<RootMenuActivity> menu) {
        menu.pause().stop().restart().start().resume();
    }

    private static Map<String, Object> user(String usercode) {
        State st = StandIn.state();
        synchronized (st) {
            return st.user(usercode);
        }
    }

    private static View tileView(String name) {
        for (View tile : AppView.appview.getTouchables()) {
            if (tile.getTag() != null && tile.findViewById(R.id.name) != null
                    && name.equals(((TextView) tile.findViewById(R.id.name)).getText().toString())) {
                return tile;
            }
        }
        return null;
    }

    /** The top colour of a tile's icon, once a picture has arrived. */
    private static int iconColour(String name) {
        Drawable d = ((TextView) tileView(name).findViewById(R.id.name)).getCompoundDrawables()[1];
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(5, 5) : 0;
    }

    /** Opens the next activity the given one started, as the system would. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, waitForStarted(from, type)).setup();
    }

    @Test
    public void appsGridRecordsTheVisitClearsTheBadgeAndOpensAListFolder() {
        ActivityController<RootMenuActivity> c = signIn();
        RootMenuActivity menu = c.get();
        waitFor("the badge of 产品动态", () -> "2".equals(MainMenuTest.badge("产品动态")));
        clickTile("产品动态");
        Intent web = waitForStarted(menu, X5Browser.class);
        assertTrue(web.getStringExtra("weburl").contains("/mobile/about/cpdt.do"));
        waitFor("the visit record", () -> user("20001").get("visits") != null);
        comeBack(c);
        waitFor("the badge cleared", () -> "".equals(MainMenuTest.badge("产品动态")));

        clickTile("制度文件");
        personnelActivity list = open(menu, personnelActivity.class).get();
        ListView rows = list.findViewById(R.id.code_list);
        assertEquals(List.of("员工手册", "财务制度", "报销流程"), rows(rows));
        shadowOf(rows).performItemClick(1); // the sub-folder folds up
        assertEquals(List.of("员工手册", "财务制度"), rows(rows));
        shadowOf(rows).performItemClick(0);
        Intent page = waitForStarted(list, WebBrowserY.class);
        assertEquals("员工手册", page.getStringExtra("medi"));
        assertTrue(page.getStringExtra("weburl").endsWith("/pages/rules/handbook.html"));
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((secondary.menu.PersonnelBean) list.getAdapter().getItem(i)).getText());
        }
        return out;
    }

    private static void drag(DraggableGridView grid, int from, int to) {
        int w = grid.getWidth() / 4, h = grid.getChildAt(0).getHeight();
        float x0 = (from % 4) * w + w / 2f, y0 = (from / 4) * h + h / 2f;
        float x1 = (to % 4) * w + w / 2f, y1 = (to / 4) * h + h / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static List<String> names(ViewGroup grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.add(((TextView) grid.getChildAt(i).findViewById(R.id.tito1)).getText().toString());
        }
        return out;
    }

    @Test
    public void manageCommonAppsAddRemoveAndReorderIsSavedAndShown() {
        ActivityController<RootMenuActivity> mc = signIn();
        RootMenuActivity menu = mc.get();
        clickTile("应用管理");
        ActivityController<AppManage> c = open(menu, AppManage.class);
        AppManage manage = c.get();
        DraggableGridView grid = manage.findViewById(R.id.vgv);
        assertEquals(List.of("新闻", "通知公告", "待办事项", "任务管理"), names(grid));
        // 4 is the least: removing one more is refused
        grid.getChildAt(0).findViewById(R.id.img).performClick();
        assertEquals("最少保留4个应用", ShadowToast.getTextOfLatestToast());
        // add 我的邮箱 from its category, then drop 新闻 and move 我的邮箱 to the front
        View root = manage.findViewById(R.id.root_view);
        for (View v : root.getTouchables()) {
            if (v.getId() == R.id.img && "我的邮箱".equals(((Map<?, ?>) v.getTag()).get("text"))) {
                v.performClick();
                break;
            }
        }
        grid.getChildAt(0).findViewById(R.id.img).performClick();
        assertEquals(List.of("通知公告", "待办事项", "任务管理", "我的邮箱"), names(grid));
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 480, grid.getMeasuredHeight());
        drag(grid, 3, 0);
        assertEquals(List.of("我的邮箱", "通知公告", "待办事项", "任务管理"), names(grid));
        c.pause().stop();
        waitFor("the common apps saved", () -> List.of("m04", "m03", "m07", "m08").equals(user("20001").get("common")));
        comeBack(mc);
        waitFor("the grid's common group", () -> {
            List<String> shown = LoginTest.texts(AppView.appview, R.id.name);
            return shown.subList(0, 4).containsAll(List.of("我的邮箱", "通知公告", "待办事项", "任务管理"))
                    && shown.lastIndexOf("新闻") > 3;
        });
        State st = StandIn.state();
        synchronized (st) {
            st.user("20001").put("common", new ArrayList<>(List.of("m01", "m03", "m07", "m08")));
        }
    }

    @Test
    public void changedThemeIsStoredAndTheIconsComeFromIt() {
        ActivityController<RootMenuActivity> mc = signIn();
        RootMenuActivity menu = mc.get();
        waitFor("the default theme's icon", () -> iconColour("新闻") == 0xFF1E88E5);
        menu.findViewById(R.id.me).performClick();
        menu.findViewById(R.id.theme).performClick();
        ActivityController<ThemeChangeActivity> c = open(menu, ThemeChangeActivity.class);
        ViewGroup themes = c.get().findViewById(R.id.gv_pics);
        themes.getChildAt(1).performClick();
        assertEquals("", ((TextView) themes.getChildAt(1).findViewById(R.id.change)).getText().toString());
        assertEquals("更换", ((TextView) themes.getChildAt(0).findViewById(R.id.change)).getText().toString());
        c.pause().stop().destroy();
        assertEquals("bpzf", BarterActivity.config.getString("theme", null));
        comeBack(mc);
        waitFor("the flat theme's icon", () -> iconColour("新闻") == 0xFFFB8C00);
    }
}
