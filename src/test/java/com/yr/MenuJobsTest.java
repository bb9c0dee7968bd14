/*
 * Exercises the main menu's apps grid and me page, and the account screens reached from them and
 * from Login, under Robolectric with native graphics so that bitmap pixels can be read. Tests
 * change the server-side user records through StandIn.state(), mostly under its lock, and put the
 * values back at the end or in finally blocks, because later tests in the same JVM share those
 * records. Activities are driven through ActivityController, so a test can pause, stop, restart
 * and resume them as a user leaving and returning would. Started intents are taken from activity
 * shadows and built by hand with open(). Touch helpers build MotionEvent sequences for the
 * draggable grid and the gesture lock.
 */
package com.yr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.RW;

import constant.Global;
import app.updata.VersionService;
import cn.jpush.android.api.JPushInterface;
import root_menu.APPAdapter;
import root_menu.AppManage;
import root_menu.BirthDayDialog;
import root_menu.RootMenuActivity;
import root_menu.ThemeChangeActivity;
import root_menu.gesture.GestureActivity;
import root_menu.gesture.GestureLockActivity;
import root_menu.gesture.ResetGestureActivity;
import root_menu.gesture.SetGestureActivity;
import root_menu.view.AppView;
import root_menu.view.DraggableGridView;
import secondary.menu.SecondaryMenu;
import secondary.menu.personnelActivity;
import setPassword.SetDevice;
import setPassword.SetPassword1;
import setPassword.SetPassword2;
import standin.AccountApi;
import standin.StandIn;
import standin.State;
import web.Browser.WebBrowserY;
import web.Browser.X5Browser;
import wo.SetMobile;
import zoom_img.PhotoView;
import zoom_img.ViewPagerActivity;

/** The main menu's apps tab and me tab, and the account screens they and Login open. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuJobsTest extends AppTest {

    /** Signs in 张伟 as LoginTest does, keeping the main menu's controller to pause and resume it. */
    static ActivityController<RootMenuActivity> signIn() {
        ui.Login login = LoginTest.openLogin();
        LoginTest.submit(login, "13800000001", "zw123456");
        // The controller has already run setup(), so the menu it holds is resumed.
        return Robolectric.buildActivity(RootMenuActivity.class, waitForStarted(login, RootMenuActivity.class)).setup();
    }

    /** The user leaves the main menu for another screen and comes back. */
    static void comeBack(ActivityController<RootMenuActivity> menu) {
        // Tests call this where the menu must refresh on return, as the cleared badges and new
        // theme icons show.
        menu.pause().stop().restart().resume(); // restart() also starts it
    }

    private static Map<String, Object> user(String usercode) {
        // The user is looked up while holding the state's lock.
        State st = StandIn.state();
        synchronized (st) {
            return st.user(usercode);
        }
    }

    private static View tileView(String name) {
        // A tile is a touchable view that has a tag and an R.id.name label. Null is returned when
        // no tile carries the name, so callers can poll for it.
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
        // getCompoundDrawables()[1] is the drawable above the label, and a pixel near its top-left
        // corner is read. The result is 0 until a BitmapDrawable is set, so a wait on a colour
        // keeps polling.
        Drawable d = ((TextView) tileView(name).findViewById(R.id.name)).getCompoundDrawables()[1];
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(5, 5) : 0;
    }

    /** Waits for the activity to start an intent with this action. */
    private static Intent waitForStarted(Activity from, String action) {
        // All started intents are drained, and those with other actions are discarded until one
        // matches. A discarded intent cannot be found by any later wait.
        Intent[] found = new Intent[1];
        waitFor(action, () -> {
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (action.equals(next.getAction())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Opens the next activity the given one started, as the system would. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // Waits for the intent naming the type, then builds the activity from it and runs setup().
        return Robolectric.buildActivity(type, waitForStarted(from, type)).setup();
    }

    @Test
    public void appsGridRecordsTheVisitClearsTheBadgeAndOpensAListFolder() {
        State st = StandIn.state();
        synchronized (st) {
            // Removing visits means the m11 time checked below can only come from this click.
            st.user("20001").remove("visits"); // other tests may have opened 产品动态 already
        }
        APPAdapter.begNomber = null; // counts left by earlier tests
        ActivityController<RootMenuActivity> c = signIn();
        RootMenuActivity menu = c.get();
        waitFor("the badge of 产品动态", () -> "2".equals(MainMenuTest.badge("产品动态")));
        // Taken before the click, so a visit time at or after it must come from this click.
        long clicked = System.currentTimeMillis();
        clickTile("产品动态");
        Intent web = waitForStarted(menu, X5Browser.class);
        assertTrue(web.getStringExtra("weburl").contains("/mobile/about/cpdt.do"));
        // Polls the server record until visits maps m11 to a Long no earlier than the click.
        waitFor("the visit record", () -> user("20001").get("visits") instanceof Map
                && ((Map<?, ?>) user("20001").get("visits")).get("m11") instanceof Long
                && (Long) ((Map<?, ?>) user("20001").get("visits")).get("m11") >= clicked);
        comeBack(c);
        // Coming back to the menu clears the badge of the visited app.
        waitFor("the badge cleared", () -> "".equals(MainMenuTest.badge("产品动态")));

        clickTile("制度文件");
        personnelActivity list = open(menu, personnelActivity.class).get();
        ListView rows = list.findViewById(R.id.code_list);
        // The list starts with the folder's rows, including the sub-folder at index 1.
        assertEquals(List.of("员工手册", "财务制度", "报销流程"), rows(rows));
        shadowOf(rows).performItemClick(1); // the sub-folder folds up
        assertEquals(List.of("员工手册", "财务制度"), rows(rows));
        shadowOf(rows).performItemClick(0);
        Intent page = waitForStarted(list, WebBrowserY.class);
        // The row's label is passed on as medi and its page as weburl.
        assertEquals("员工手册", page.getStringExtra("medi"));
        assertTrue(page.getStringExtra("weburl").endsWith("/pages/rules/handbook.html"));
        // Removed again, so later tests start with no visits.
        user("20001").remove("visits");
    }

    @Test
    public void anAppNewToTheUserIsMarkedNewUntilOpened() {
        // 李娜 signs in on this phone: the first time, nothing is marked new
        ui.Login login = LoginTest.openLogin();
        LoginTest.submit(login, "13800000002", "ln123456");
        Robolectric.buildActivity(RootMenuActivity.class, waitForStarted(login, RootMenuActivity.class)).setup();
        waitFor("her grid", () -> tileView("新闻") != null);
        // On her first sign-in on this phone, no tile shows a badge.
        assertEquals("", MainMenuTest.badge("员工服务"));
        State st = StandIn.state();
        synchronized (st) {
            // Adding m06 to her modules on the server gives the next sign-in an app she did not
            // have before.
            State.list(st.user("20002"), "modules").add("m06");
        }
        try {
            login = LoginTest.openLogin();
            LoginTest.submit(login, "13800000002", "ln123456");
            ActivityController<RootMenuActivity> mc = Robolectric.buildActivity(RootMenuActivity.class,
                    waitForStarted(login, RootMenuActivity.class)).setup();
            waitFor("the new app", () -> tileView("花名册") != null);
            // The new app shows NEW on its badge; trim() drops spacing around the text.
            assertEquals("NEW", MainMenuTest.badge("花名册").trim());
            assertEquals("", MainMenuTest.badge("员工服务"));
            // One click on the tile clears the mark, and it stays cleared after leaving the menu
            // and coming back.
            tileView("花名册").performClick();
            assertEquals("", MainMenuTest.badge("花名册"));
            comeBack(mc);
            assertEquals("", MainMenuTest.badge("花名册"));
        } finally {
            synchronized (st) {
                // The module and the device binding are reset even when an assertion above fails.
                State.list(st.user("20002"), "modules").remove("m06");
                st.user("20002").put("equip", ""); // not bound to this test device
            }
        }
    }

    private static View gridTile(ViewGroup grid, String name) {
        // Unlike tileView, only tiles whose tag is a Map match.
        for (View tile : grid.getTouchables()) {
            if (tile.getTag() instanceof Map && tile.findViewById(R.id.name) != null
                    && name.equals(((TextView) tile.findViewById(R.id.name)).getText().toString())) {
                return tile;
            }
        }
        return null;
    }

    private static String gridBadge(ViewGroup grid, String name) {
        View tile = gridTile(grid, name);
        // Returns null when the tile or its badge view is missing, an empty string when the badge
        // is hidden, and otherwise the badge text. Null keeps a wait polling until layout has
        // created the tile.
        TextView badge = tile == null ? null : tile.findViewById(R.id.badge_number);
        return badge == null ? null : badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void gridFolderOpensSecondaryMenuWhoseAppsOpenAndShowTheirBadges() {
        APPAdapter.begNomber = null; // counts left by earlier tests
        ActivityController<RootMenuActivity> mc = signIn();
        // the folder is opened once this sign-in's counts are in, as a user sees them; the refresh
        // on coming back would otherwise join that request, answered before the visit
        waitFor("the menu's badge counts", () -> APPAdapter.begNomber != null);
        clickTile("员工服务");
        // The title and the badge checks below run against the rebuilt instance.
        ActivityController<SecondaryMenu> sc = open(mc.get(), SecondaryMenu.class).recreate(); // the phone turned
        SecondaryMenu folder = sc.get();
        assertEquals("员工服务", text(folder, R.id.medi));
        ViewGroup apps = folder.findViewById(R.id.app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list lays out its tiles
        waitFor("the badge of 考试排名", () -> "1".equals(gridBadge(apps, "考试排名")));
        gridTile(apps, "考试排名").performClick();
        // 考试排名 opens its ranking page in X5Browser.
        assertTrue(waitForStarted(folder, X5Browser.class).getStringExtra("weburl").endsWith("/pages/exam/mobile/ranking.html"));
        try {
            // The click records a visit to m13 on the server before the screen comes back.
            waitFor("the visit record", () -> user("20001").get("visits") instanceof Map
                    && ((Map<?, ?>) user("20001").get("visits")).containsKey("m13"));
            // coming back asks for fresh counts once no earlier request for them is still under way
            waitFor("the earlier counts request to end", () -> !pending("getAppQty.do"));
            sc.pause().stop().restart().resume(); // restart() also starts it
            // Each poll advances the looper by 100 ms, so the refresh's reply is delivered and the
            // badge can update.
            waitFor("the badge cleared", () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return "".equals(gridBadge(apps, "考试排名"));
            });
            gridTile(apps, "应用推广").performClick();
            // An app without a web address of its own in X5Browser opens WebBrowserY with its name
            // as medi.
            assertEquals("应用推广", waitForStarted(folder, WebBrowserY.class).getStringExtra("medi"));
        } finally {
            // Visits are removed even when an assertion above fails.
            user("20001").remove("visits");
        }
    }

    /** Whether the app still waits for a reply from an address with this path (FNApplication's pending table). */
    private static boolean pending(String path) {
        try {
            // Reads FNApplication's private field responseTaget by reflection. Its keys are the
            // addresses of requests still waiting, and a key matches when its text contains the
            // path.
            java.lang.reflect.Field f = com.fn.FNApplication.class.getDeclaredField("responseTaget");
            f.setAccessible(true);
            Map<?, ?> m = (Map<?, ?>) f.get(com.fn.FNApplication.getContext());
            // The keys are read while holding the map's own lock, so another thread holding the
            // same lock cannot change the map during the loop.
            synchronized (m) {
                for (Object url : m.keySet()) {
                    if (url.toString().contains(path)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            // Any reflection failure is turned into an AssertionError.
            throw new AssertionError(e);
        }
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // The labels are read from the adapter, not from child views, so rows not yet laid out are
        // included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((secondary.menu.PersonnelBean) list.getAdapter().getItem(i)).getText());
        }
        return out;
    }

    private static void drag(DraggableGridView grid, int from, int to) {
        // Assumes four columns of equal width and rows as tall as the first child. In a 480 px
        // grid w is 120, so index 3 sits at x 420 and index 0 at x 60, both at y h/2.
        int w = grid.getWidth() / 4, h = grid.getChildAt(0).getHeight();
        float x0 = (from % 4) * w + w / 2f, y0 = (from / 4) * h + h / 2f;
        float x1 = (to % 4) * w + w / 2f, y1 = (to / 4) * h + h / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // A full second of looper time runs between the down and the first move, so any callbacks
        // the down posted fire before the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The finger moves halfway first, then to the target, then lifts there.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static List<String> names(ViewGroup grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Labels are read from R.id.tito1 in child order, which is the order of the grid.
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
        // The grid starts with the four common apps in the server's order.
        assertEquals(List.of("新闻", "通知公告", "待办事项", "任务管理"), names(grid));
        // 4 is the least: removing one more is refused
        grid.getChildAt(0).findViewById(R.id.img).performClick();
        assertEquals("最少保留4个应用", ShadowToast.getTextOfLatestToast());
        // add 我的邮箱 from its category, then drop 新闻 and move 我的邮箱 to the front
        View root = manage.findViewById(R.id.root_view);
        // The add icon of 我的邮箱 is found among the category icons by the text entry of its Map tag;
        // break stops after the first match.
        for (View v : root.getTouchables()) {
            if (v.getId() == R.id.img && "我的邮箱".equals(((Map<?, ?>) v.getTag()).get("text"))) {
                v.performClick();
                break;
            }
        }
        // With five apps in the grid, removing the first one, 新闻, is allowed.
        grid.getChildAt(0).findViewById(R.id.img).performClick();
        assertEquals(List.of("通知公告", "待办事项", "任务管理", "我的邮箱"), names(grid));
        // The grid has no size of its own in the test. Measuring it 480 px wide and laying it out
        // gives drag() real tile positions.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 480, grid.getMeasuredHeight());
        // Moves the tile at index 3 to index 0, and the tiles before it shift one place right.
        drag(grid, 3, 0);
        assertEquals(List.of("我的邮箱", "通知公告", "待办事项", "任务管理"), names(grid));
        // The order is expected on the server once AppManage has stopped, as module codes in the
        // new order.
        c.pause().stop();
        waitFor("the common apps saved", () -> List.of("m04", "m03", "m07", "m08").equals(user("20001").get("common")));
        comeBack(mc);
        // The first four labels of the grid must be the common group in any order, and 新闻 must
        // still appear after them.
        waitFor("the grid's common group", () -> {
            List<String> shown = LoginTest.texts(AppView.appview, R.id.name);
            return shown.subList(0, 4).containsAll(List.of("我的邮箱", "通知公告", "待办事项", "任务管理"))
                    && shown.lastIndexOf("新闻") > 3;
        });
        State st = StandIn.state();
        synchronized (st) {
            // Puts back the original common apps for later tests.
            st.user("20001").put("common", new ArrayList<>(List.of("m01", "m03", "m07", "m08")));
        }
    }

    @Test
    public void changedThemeIsStoredAndTheIconsComeFromIt() {
        ActivityController<RootMenuActivity> mc = signIn();
        RootMenuActivity menu = mc.get();
        // Under the default theme the icon's top-left pixel is 0xFF1E88E5.
        waitFor("the default theme's icon", () -> iconColour("新闻") == 0xFF1E88E5);
        menu.findViewById(R.id.me).performClick();
        menu.findViewById(R.id.theme).performClick();
        ActivityController<ThemeChangeActivity> c = open(menu, ThemeChangeActivity.class);
        ViewGroup themes = c.get().findViewById(R.id.gv_pics);
        // Picking the second theme clears its 更换 label; the first theme keeps its own.
        themes.getChildAt(1).performClick();
        assertEquals("", ((TextView) themes.getChildAt(1).findViewById(R.id.change)).getText().toString());
        assertEquals("更换", ((TextView) themes.getChildAt(0).findViewById(R.id.change)).getText().toString());
        // The screen is destroyed before the check that bpzf was stored under theme.
        c.pause().stop().destroy();
        assertEquals("bpzf", BarterActivity.config.getString("theme", null));
        comeBack(mc);
        // After coming back, the icon is drawn from the new theme, so its pixel becomes
        // 0xFFFB8C00.
        waitFor("the flat theme's icon", () -> iconColour("新闻") == 0xFFFB8C00);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void latestDialogClick(int id) {
        // Clicks a view inside the most recently shown dialog.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void mePageShowsTheUserAndUploadsANewAvatar() throws Exception {
        ActivityController<RootMenuActivity> mc = signIn();
        RootMenuActivity menu = mc.get();
        menu.findViewById(R.id.me).performClick();
        assertEquals("13800000001", text(menu, R.id.number));
        assertEquals("行政主管", text(menu, R.id.post));
        assertEquals("主任", text(menu, R.id.job));
        assertEquals("版本V1.0", text(menu, R.id.versions));

        // A 64×64 bitmap of one colour is written as a PNG to the cache directory, so the picker
        // result can point at a real file.
        File picture = new File(menu.getCacheDir(), "me.png");
        Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF00897B);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        menu.findViewById(R.id.img).performClick();
        latestDialogClick(R.id.map);
        // The dialog's R.id.map entry starts an ACTION_PICK for a result.
        ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        synchronized (StandIn.state()) {
            StandIn.state().sessions.clear(); // the session has expired: the upload is sent again after signing in
        }
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Waits until the head image URL in the user info ends with the uploaded file's path.
        waitFor("the new avatar in the user info", () -> Global.userInfo.getuHeadImg().endsWith("/upload/head/20001_1.png"));
        // The server's user record holds the same URL.
        assertEquals(Global.userInfo.getuHeadImg(), user("20001").get("uHeadImg"));
        // the refreshed user keeps what renewing the session needs, and the grid keeps its groups
        assertEquals("13800000001", Global.userInfo.getLoginId());
        assertNotNull(Global.userInfo.getEncodePwd());
        // The grid's common group still holds four apps.
        assertTrue(Global.userInfo.getNewmoduleList().get("常用").size() == 4);
        // The centre pixel of the avatar that is shown must be the colour of the uploaded picture.
        Bitmap shown = ((BitmapDrawable) ((ImageView) menu.findViewById(R.id.img)).getDrawable()).getBitmap();
        assertEquals(0xFF00897B, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // a photo that the user cancels leaves the avatar as it is
        menu.findViewById(R.id.img).performClick();
        latestDialogClick(R.id.photograph);
        ShadowActivity.IntentForResult camera = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A cancelled camera result must leave the avatar's centre pixel unchanged.
        shadowOf(menu).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        Bitmap kept = ((BitmapDrawable) ((ImageView) menu.findViewById(R.id.img)).getDrawable()).getBitmap();
        assertEquals(0xFF00897B, kept.getPixel(kept.getWidth() / 2, kept.getHeight() / 2));
        // Clears the head image on the server for later tests.
        user("20001").put("uHeadImg", "");
    }

    @Test
    public void mePageCacheQrCodePagesBackAndLogout() throws Exception {
        ActivityController<RootMenuActivity> mc = signIn();
        RootMenuActivity menu = mc.get();
        // A 2048-byte file in the cache directory makes the shown size exactly 2.0KB, since 2048 /
        // 1024 = 2.0.
        try (FileOutputStream out = new FileOutputStream(new File(menu.getCacheDir(), "page.cache"))) {
            out.write(new byte[2048]);
        }
        menu.findViewById(R.id.me).performClick();
        // This user's no_4 row is hidden, unlike for the user in
        // mePagePushSwitchStopsAndResumesPush.
        assertEquals(View.GONE, menu.findViewById(R.id.no_4).getVisibility());

        assertEquals("2.0KB", text(menu, R.id.tv_cache_size));
        menu.findViewById(R.id.rl_clean_cache).performClick();
        // The confirm dialog repeats the size; its delete button empties the cache, and the size
        // then shows 0B.
        assertEquals("当前缓存大小2.0KB", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        latestDialogClick(R.id.delete);
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0B", text(menu, R.id.tv_cache_size));

        menu.findViewById(R.id.right).performClick();
        // The QR code entry sits in the popup opened from R.id.right, and its dialog must show a
        // bitmap.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.twocode).performClick();
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.tow_code);
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());

        menu.findViewById(R.id.two_code).performClick();
        Intent promo = waitForStarted(menu, X5Browser.class);
        assertEquals("应用推广", promo.getStringExtra("medi"));
        menu.findViewById(R.id.versions).performClick();
        Intent version = waitForStarted(menu, X5Browser.class);
        // The version row opens the product page for this app type and corp.
        assertEquals(Global.IP + "/mobile/about/cpdt.do?apptype=android&appCorp=yr", version.getStringExtra("weburl"));

        // The first back press only warns with a toast and does not finish the menu.
        menu.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());

        // Logout starts Login with flag cleanPassword and finishes the menu. The saved ID keeps
        // the login id with an empty field after it, as in 13800000001,,…
        menu.findViewById(R.id.btn_logout).performClick();
        Intent login = waitForStarted(menu, ui.Login.class);
        assertEquals("cleanPassword", login.getStringExtra("flag"));
        assertTrue(menu.isFinishing());
        assertTrue(BarterActivity.config.getString("ID", null).startsWith("13800000001,,"));
    }

    /** 孙磊 (employee code 070001) has the push switch and the 职务 row on his me page. */
    @Test
    public void mePagePushSwitchStopsAndResumesPush() {
        ui.Login login = LoginTest.openLogin();
        LoginTest.submit(login, "13800000007", "sl123456");
        RootMenuActivity menu = Robolectric.buildActivity(RootMenuActivity.class, waitForStarted(login, RootMenuActivity.class)).setup().get();
        menu.findViewById(R.id.me).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.no_5).getVisibility());
        assertEquals("总经理", text(menu, R.id.job));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.no_4).getVisibility());
        CompoundButton push = menu.findViewById(R.id.slipSwitch);
        // Each click on the switch flips JPush between stopped and running.
        push.performClick();
        assertTrue(JPushInterface.isPushStopped(menu));
        push.performClick();
        assertFalse(JPushInterface.isPushStopped(menu));
    }

    private static void setVersion(String versionno, String note) {
        // Changes the version record that the server answers with; callers put back 1.0 in
        // finally.
        State st = StandIn.state();
        synchronized (st) {
            st.version.put("versionno", versionno);
            st.version.put("releasenote", note);
        }
    }

    /** Not the first sign-in on this phone: the main menu then checks for a new version. */
    private static void notFirstLogin() {
        // commit() writes the flag at once, before the menu is started.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putBoolean("isFristLogin", false).commit();
    }

    @Test
    public void newerVersionDownloadsInTheBackgroundWithProgressAndOpens() {
        notFirstLogin();
        Context context = RuntimeEnvironment.getApplication();
        // The installed versionName becomes 1.9. Comparing part by part, 1.10 is newer because 10
        // > 9, whereas as decimals 1.10 would be below 1.9.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.9";
        setVersion("1.10", "1.10 修复已知问题"); // newer, part by part
        try {
            RootMenuActivity menu = signIn().get();
            waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null);
            // The dialog shows the server's release note.
            assertEquals("1.10 修复已知问题", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString());
            Intent service;
            synchronized (StandIn.state()) { // the server holds the package back until the user has sent it to the background
                latestDialogClick(R.id.btn_background);
                Dialog loading = ShadowDialog.getLatestDialog();
                assertNotNull(loading.findViewById(R.id.content_view_progress));
                loading.findViewById(R.id.btn_background).performClick(); // 后台下载
                // idle() runs the posted work, so the service start is recorded before it is read.
                shadowOf(Looper.getMainLooper()).idle();
                service = shadowOf(menu).getNextStartedService();
            }
            assertEquals(VersionService.class.getName(), service.getComponent().getClassName());
            // Robolectric does not run a started service by itself, so the test creates it and
            // delivers the start command.
            Robolectric.buildService(VersionService.class, service).create().startCommand(0, 1);
            Intent open = waitForStarted(menu, Intent.ACTION_VIEW);
            assertEquals("application/vnd.android.package-archive", open.getType());
            // After the package has opened, the menu's static progress reads 100.
            assertEquals(100, RootMenuActivity.loading_process);
            // The package is stored in the accessory folder under the hash code of its full URL
            // and must be 307200 bytes long.
            File apk = new File(menu.getExternalFilesDir("accessory"), (Global.IP + "/upload/app/yr.apk").hashCode() + "");
            assertEquals(307200, apk.length());
            NotificationManager nm = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
            // the service looks at the progress every 500 ms of the looper's clock
            ImTest.waitClock("the finished download's notification", () -> shadowOf(nm).getNotification(0) != null
                    && (shadowOf(nm).getNotification(0).defaults & Notification.DEFAULT_SOUND) != 0);
            // The notification that finishes with a sound has the ticker text 后台下载中..
            assertEquals("后台下载中..", shadowOf(nm).getNotification(0).tickerText.toString());
        } finally {
            setVersion("1.0", "1.0 正式版");
        }
    }

    @Test
    public void sameVersionShowsNoUpdate() {
        notFirstLogin();
        signIn();
        FNApplication app = FNApplication.getContext();
        // webConfig being set shows the start-up checks have run. A further second of looper time
        // lets any update dialog appear before the test asserts that none has R.id.msg.
        waitFor("the resource config", () -> app.webConfig != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.msg) == null);
    }

    @Test
    public void changedResourcesAreDownloadedAndWelcomeShowsTheStartImage() throws Exception {
        signIn();
        FNApplication app = FNApplication.getContext();
        // Downloaded resources are stored under the hash code of their full URL.
        File start = new File(app.getExternalFilesDir("accessory"), (Global.IP + "/upload/res/start.png").hashCode() + "");
        File theme = new File(app.getExternalFilesDir("accessory"), (Global.IP + "/upload/res/theme_mrzt.json").hashCode() + "");
        waitFor("the start image and theme list", () -> start.length() > 0 && theme.length() > 0 && app.webConfig != null);
        // The saved web_config names start_image as the start image.
        assertEquals("start_image", ((Map<?, ?>) ((Map<?, ?>) RW.reanCurrencyBean(app, "web_config", Map.class)).get("config")).get("startImage"));
        ui.Welcome welcome = Robolectric.buildActivity(ui.Welcome.class).setup().get();
        ImageView image = welcome.findViewById(R.id.gif_image);
        waitFor("the configured start image", () -> image.getDrawable() != null);
        // The welcome screen shows the downloaded picture rather than the built-in
        // R.drawable.start.
        assertNotEquals(R.drawable.start, shadowOf(image.getDrawable()).getCreatedFromResId());

        // the server gets a new start image: the next start of the main menu fetches it, the rest stays
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap b = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF8E24AA);
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The server's old bytes are kept so the finally block can put them back.
        byte[] before = java.nio.file.Files.readAllBytes(start.toPath());
        long themeTime = theme.lastModified();
        AccountApi.putFile("/upload/res/start.png", png.toByteArray());
        try {
            signIn();
            // Only the start image is fetched again. The theme file's modification time must stay
            // the same.
            waitFor("the new start image", () -> start.length() == png.size());
            assertEquals(themeTime, theme.lastModified());
        } finally {
            AccountApi.putFile("/upload/res/start.png", before);
        }
    }

    /**
     * A download cut off midway is not kept under the file's name, so the next request fetches it whole, with the
     * type its quoted file name gives; a cut-off byte answer is answered too.
     */
    @Test
    public void aDownloadCutOffMidwayIsFetchedWholeTheNextTime() throws Exception {
        signIn();
        byte[] whole = new byte[20000];
        // A one-off HTTP server on loopback answers three connections in turn. It sends 6000 of a
        // declared 20000 bytes, then all 20000, then 6000 again, each time after reading the
        // request headers.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                for (int sent : new int[] {6000, whole.length, 6000}) { // the first and last answers break off
                    try (Socket s = server.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        // readLine returns an empty line at the end of the headers. A closed
                        // connection returns null, which throws and ends the thread through the
                        // catch.
                        while (!request.readLine().isEmpty()) { }
                        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + whole.length
                                + "\r\nContent-Disposition: attachment; filename=\"cut.pdf\"\r\n\r\n").getBytes());
                        s.getOutputStream().write(whole, 0, sent);
                    } catch (Exception e) {
                        return;
                    }
                }
            }).start();
            // The URL ends in .png, but the type check expects pdf, taken from the quoted file
            // name in Content-Disposition.
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/upload/res/cut.png";
            List<Object> answers = new ArrayList<>();
            List<String> types = new ArrayList<>();
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    answers.add(msg.obj);
                    types.add(msg.getData().getString("mimeType"));
                }
            };
            FNApplication.getContext().NetRequest2(url, 22, handler, "File");
            // The broken file download reaches the handler with a null obj.
            waitFor("the broken download", () -> answers.contains(null));
            // The same URL is fetched again, and the whole 20000 bytes must arrive as a File.
            FNApplication.getContext().NetRequest2(url, 22, handler, "File");
            waitFor("the next download", () -> answers.get(answers.size() - 1) instanceof File);
            assertEquals(whole.length, ((File) answers.get(answers.size() - 1)).length());
            assertEquals("pdf", types.get(types.size() - 1));
            // before indexes the next answer. The third connection breaks off, so the byte-array
            // request must also deliver null.
            int before = answers.size();
            FNApplication.getContext().NetRequest2(url, 0, handler, "ByteArray");
            waitFor("the broken byte answer", () -> answers.size() > before);
            assertNull(answers.get(before));
        }
    }

    @Test
    public void birthdayGreetingShowsWhenTheUserSignsInOnTheBirthday() {
        Map<String, String> birthdays = StandIn.state().area("account", AccountApi.Seed.class).birthdays;
        String saved = birthdays.get("20001");
        // The user's birthday is set to today's month and day, so this sign-in falls on it.
        birthdays.put("20001", new SimpleDateFormat("MM-dd").format(new Date()));
        try {
            RootMenuActivity menu = signIn().get(); // the chat socket brings the greeting channel's notice
            Intent greet = waitForStarted(menu, BirthDayDialog.class);
            // The greeting intent carries the user's name in its usercode extra.
            assertEquals("张伟", greet.getStringExtra("usercode"));
            BirthDayDialog dialog = Robolectric.buildActivity(BirthDayDialog.class, greet).setup().get();
            assertEquals("张伟", text(dialog, R.id.name_tv));
            ImageView img = dialog.findViewById(R.id.view);
            // Waits for the greeting picture, whose top-left pixel is 0xFFE53935.
            waitFor("the greeting picture", () -> img.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(5, 5) == 0xFFE53935);
        } finally {
            // The saved birthday is put back even when an assertion above fails.
            birthdays.put("20001", saved);
        }
    }

    /** Draws a pattern through the numbered points (1..9, row by row) on a gesture view. */
    private static void draw(View lock, int... points) {
        // The view is laid out at 300×300, so point p sits at x ((p−1) % 3)·100+50 and y ((p−1) /
        // 3)·100+50; point 6, for example, is at (250, 150).
        lock.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        lock.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            float x = ((points[i] - 1) % 3) * 100 + 50, y = ((points[i] - 1) / 3) * 100 + 50;
            // The first point gets a down, each later point a move 50 ms after the one before, and
            // the last point also gets an up 10 ms after its move.
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == points.length - 1) {
                lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // One second of looper time lets the view's posted callbacks run before the caller checks
        // the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Process-wide count of started screens, as at a fresh start of the app. */
    private static void freshProcess() throws Exception {
        // Sets BarterActivity's private static startedCount to 0 by reflection.
        java.lang.reflect.Field started = BarterActivity.class.getDeclaredField("startedCount");
        started.setAccessible(true);
        started.setInt(null, 0);
    }

    @Test
    public void gestureLockIsSetAskedForOnReturnAndTurnedOff() throws Exception {
        freshProcess();
        grantPermissions();
        ActivityController<ui.Login> lc = Robolectric.buildActivity(ui.Login.class).setup();
        LoginTest.submit(lc.get(), "13800000001", "zw123456");
        ActivityController<RootMenuActivity> mc = Robolectric.buildActivity(RootMenuActivity.class,
                waitForStarted(lc.get(), RootMenuActivity.class)).setup();
        lc.pause().stop();
        RootMenuActivity menu = mc.get();
        menu.findViewById(R.id.me).performClick();
        menu.findViewById(R.id.Gesture).performClick();
        ActivityController<GestureActivity> gc = open(menu, GestureActivity.class);
        GestureActivity settings = gc.get();
        CompoundButton on = settings.findViewById(R.id.slipSwitch);
        assertTrue(on.isChecked()); // no pattern yet
        on.performClick();
        ShadowActivity.IntentForResult set = shadowOf(settings).getNextStartedActivityForResult();
        ActivityController<SetGestureActivity> sc = Robolectric.buildActivity(SetGestureActivity.class, set.intent).setup();
        View lock = sc.get().findViewById(R.id.id_gestureLockViewGroup);
        // Three points are below the minimum of four and are refused with a toast.
        draw(lock, 1, 2, 3);
        assertEquals("最少连接4个", ShadowToast.getTextOfLatestToast());
        // The pattern must be drawn twice the same way. 1-2-3-5 differs from the first 1-2-3-6 and
        // is rejected; the matching third drawing completes it.
        draw(lock, 1, 2, 3, 6);
        draw(lock, 1, 2, 3, 5);
        assertEquals("与第一次绘制的图案不符", text(sc.get(), R.id.hint));
        draw(lock, 1, 2, 3, 6);
        assertTrue(sc.get().isFinishing());
        // SetGestureActivity finishes with result code 22 and stores the pattern as the text of
        // its list of points.
        assertEquals(22, shadowOf(sc.get()).getResultCode());
        assertEquals("[1, 2, 3, 6]", BarterActivity.config.getString("GestureLockView", null));
        // Passing the result code back to the settings screen shows its on_seting options.
        shadowOf(settings).receiveResult(set.intent, 22, null);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.on_seting).getVisibility());
        ((android.widget.RadioButton) settings.findViewById(R.id.send_mail)).setChecked(true);
        // Choosing send_mail stores GestureTime 180000.
        assertEquals(180000, BarterActivity.config.getInt("GestureTime", 0));
        ((android.widget.RadioButton) settings.findViewById(R.id.in_mail)).setChecked(true);
        sc.pause().stop().destroy();
        gc.pause().stop().destroy();

        // the app goes to the background and comes back: the pattern is asked for
        mc.pause().stop();
        // Stopping and restarting the menu counts as the app coming back, and the menu then starts
        // GestureLockActivity.
        mc.restart().resume(); // restart() starts it again, as the app returns
        ActivityController<GestureLockActivity> kc = open(menu, GestureLockActivity.class);
        // The lock screen shows the login number with its middle digits masked.
        assertEquals("138****0001", text(kc.get(), R.id.imid));
        View unlock = kc.get().findViewById(R.id.id_gestureLockViewGroup_1);
        draw(unlock, 1, 4, 7, 8);
        // A wrong pattern leaves four more tries, and the right one finishes the lock screen.
        assertEquals("手势错误，还有4次尝试机会", text(kc.get(), R.id.hint));
        draw(unlock, 1, 2, 3, 6);
        assertTrue(kc.get().isFinishing());
        kc.pause().stop().destroy();

        // turned off in the settings: no pattern is asked for any more
        menu.findViewById(R.id.Gesture).performClick();
        gc = open(menu, GestureActivity.class);
        on = gc.get().findViewById(R.id.slipSwitch);
        // With a pattern set, the settings switch reads off; clicking it turns the lock off and
        // removes the user's key.
        assertFalse(on.isChecked());
        on.performClick();
        assertNull(BarterActivity.config.getString("13800000001", null));
        gc.pause().stop().destroy();
        mc.pause().stop();
        mc.restart().resume(); // restart() starts it again, as the app returns
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // Every started intent is drained, and none may name GestureLockActivity.
        while ((next = shadowOf(menu).getNextStartedActivity()) != null) {
            assertFalse(GestureLockActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** A pattern set earlier for 张伟, as SetGestureActivity stores it. */
    private static void patternSet() {
        // Both keys are written in one commit before the lock screen is built.
        BarterActivity.config.edit().putString("GestureLockView", "[1, 2, 3, 6]").putString("13800000001", "").commit();
    }

    @Test
    public void tooManyWrongPatternsLogOutAndForgettingItResetsWithThePassword() {
        RootMenuActivity menu = signIn().get();
        patternSet();
        GestureLockActivity lock = Robolectric.buildActivity(GestureLockActivity.class).setup().get();
        View pad = lock.findViewById(R.id.id_gestureLockViewGroup_1);
        // Five wrong patterns in a row lead to Login with cleanPassword.
        for (int i = 0; i < 5; i++) {
            draw(pad, 7, 8, 9, 6);
        }
        Intent login = waitForStarted(lock, ui.Login.class);
        assertEquals("cleanPassword", login.getStringExtra("flag"));
        // The user's key is removed, and the saved ID keeps only the login id.
        assertNull(BarterActivity.config.getString("13800000001", null));
        assertTrue(BarterActivity.config.getString("ID", "").startsWith("13800000001,,"));

        // forgotten pattern: the account password lets the user draw a new one
        BarterActivity.config.edit().putString("ID", "13800000001,zw123456," + Global.IP + "/upload/head/default.png").commit();
        patternSet();
        lock = Robolectric.buildActivity(GestureLockActivity.class).setup().get();
        lock.findViewById(R.id.forget).performClick();
        ResetGestureActivity reset = open(lock, ResetGestureActivity.class).get();
        ((EditText) reset.findViewById(R.id.PW)).setText("wrong1");
        reset.findViewById(R.id.login).performClick();
        // A wrong password keeps the reset screen open with the server's error message.
        waitFor("the wrong password's message", () -> "户名密码错误或者停用：用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) reset.findViewById(R.id.PW)).setText("zw123456");
        reset.findViewById(R.id.login).performClick();
        waitForStarted(reset, SetGestureActivity.class);
        // The right password opens SetGestureActivity to draw a new pattern, and the user's key
        // stays cleared.
        assertNull(BarterActivity.config.getString("13800000001", null));
    }

    private static void typeAndClick(Activity a, int field, String value, int button) {
        ((EditText) a.findViewById(field)).setText(value);
        a.findViewById(button).performClick();
    }

    @Test
    public void forgottenPasswordIsResetBySmsCodeAndThenSignsIn() {
        ui.Login login = LoginTest.openLogin();
        ((EditText) login.findViewById(R.id.ID)).setText("13800000002");
        login.findViewById(R.id.forget_pwd).performClick();
        SetPassword1 step1 = open(login, SetPassword1.class).get();
        assertEquals("13800000002", text(step1, R.id.phone));
        step1.findViewById(R.id.get_verify).performClick();
        waitFor("the code sent", () -> "验证码已发送至138****0002".equals(ShadowToast.getTextOfLatestToast()));
        String code = AccountApi.sms("13800000002");
        // The wrong code is whichever of 000000 and 111111 differs from the code sent, so it can
        // never match by chance.
        typeAndClick(step1, R.id.verify_code, "000000".equals(code) ? "111111" : "000000", R.id.next);
        ShadowActivity.IntentForResult next = shadowOf(step1).getNextStartedActivityForResult();
        SetPassword2 wrong = Robolectric.buildActivity(SetPassword2.class, next.intent).setup().get();
        ((EditText) wrong.findViewById(R.id.pw1)).setText("ln654321");
        typeAndClick(wrong, R.id.pw2, "ln654321", R.id.finish);
        // The code is checked only when the new password is submitted on SetPassword2, which then
        // stays open.
        waitFor("the wrong code refused", () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());

        typeAndClick(step1, R.id.verify_code, code, R.id.next);
        next = shadowOf(step1).getNextStartedActivityForResult();
        SetPassword2 step2 = Robolectric.buildActivity(SetPassword2.class, next.intent).setup().get();
        ((EditText) step2.findViewById(R.id.pw1)).setText("ln6543&1");
        typeAndClick(step2, R.id.pw2, "ln6543&1", R.id.finish);
        waitFor("the new password set", step2::isFinishing);
        // Result 8, handed back to step 1, finishes it as well.
        assertEquals(8, shadowOf(step2).getResultCode());
        shadowOf(step1).receiveResult(next.intent, 8, null);
        assertTrue(step1.isFinishing());
        try {
            // The new password must sign in, and the finally block restores the old password and
            // device binding.
            LoginTest.submit(login, "13800000002", "ln6543&1");
            waitForStarted(login, RootMenuActivity.class);
        } finally {
            user("20002").put("password", "ln123456");
            user("20002").put("equip", "");
        }
    }

    @Test
    public void otherDeviceIsBoundBySmsCodeSoTheNextSignInPasses() {
        ui.Login login = LoginTest.openLogin();
        // This user's record is bound to another device, so the sign-in opens SetDevice instead of
        // the menu.
        LoginTest.submit(login, "13800000003", "wq123456");
        SetDevice bind = open(login, SetDevice.class).get();
        ((EditText) bind.findViewById(R.id.tel)).setText("13800000003");
        bind.findViewById(R.id.get_verify).performClick();
        waitFor("the code sent", () -> AccountApi.sms("13800000003") != null);
        typeAndClick(bind, R.id.verify_code, AccountApi.sms("13800000003"), R.id.confirm);
        waitFor("the device bound", bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        try {
            // After binding, equip reads android, and the same sign-in now reaches the menu.
            assertEquals("android", user("20003").get("equip"));
            LoginTest.submit(login, "13800000003", "wq123456");
            waitForStarted(login, RootMenuActivity.class);
        } finally {
            // Puts back the other device's binding for later tests.
            user("20003").put("equip", "huawei-P30");
        }
    }

    @Test
    public void mobileNumberIsChangedWithACodeSentToTheNewNumber() {
        ActivityController<RootMenuActivity> mc = signIn();
        clickTile("修改手机号");
        SetMobile change = open(mc.get(), SetMobile.class).get();
        assertEquals("13800000001", text(change, R.id.tel));
        // a number someone already has gets no code
        typeAndClick(change, R.id.tel, "13800000002", R.id.get_verify);
        waitFor("the refusal", () -> "验证码发送失败".equals(ShadowToast.getTextOfLatestToast()));
        typeAndClick(change, R.id.tel, "13900000009", R.id.get_verify);
        waitFor("the code sent", () -> "验证码已成功发送到新手机".equals(ShadowToast.getTextOfLatestToast()));
        // The code sent to the new number confirms the change.
        typeAndClick(change, R.id.verify_code, AccountApi.sms("13900000009"), R.id.confirm);
        SetMobile done = change;
        waitFor("the number changed", done::isFinishing);
        try {
            // The screen finishes with result 8, and both the local user info and the server
            // record hold the new number.
            assertEquals(8, shadowOf(done).getResultCode());
            assertEquals("13900000009", Global.userInfo.getMobile());
            assertEquals("13900000009", user("20001").get("mobile"));
        } finally {
            // The old number is restored even when an assertion above fails.
            user("20001").put("mobile", "13800000001");
        }
    }

    @Test
    public void pictureViewerSwipesThroughThePicturesAndZooms() throws Exception {
        RootMenuActivity menu = signIn().get();
        clickTile("制度文件");
        personnelActivity list = open(menu, personnelActivity.class).get();
        shadowOf((ListView) list.findViewById(R.id.code_list)).performItemClick(0);
        WebBrowserY page = open(list, WebBrowserY.class).get();
        // The page's APP JavaScript interface is taken from the WebView shadow. Its cmd method is
        // called by reflection with viewImg, two picture URLs and index 1.
        Object js = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getJavascriptInterface("APP");
        java.lang.reflect.Method cmd = js.getClass().getMethod("cmd", String.class, String.class);
        cmd.setAccessible(true);
        cmd.invoke(js, "viewImg", "{\"srcs\":[\"" + Global.IP + "/upload/res/start.png\",\"" + Global.IP
                + "/upload/birth/greeting.png\"],\"index\":1}");
        ViewPagerActivity viewer = open(page, ViewPagerActivity.class).get();
        // The counter reads 2/2 for index 1, and 1/2 after moving to item 0.
        assertEquals("2/2", text(viewer, R.id.text));
        android.support.v4.view.ViewPager pager = viewer.findViewById(R.id.pic);
        pager.setCurrentItem(0, true);
        assertEquals("1/2", text(viewer, R.id.text));
        PhotoView photo = (PhotoView) pager.getChildAt(0);
        waitFor("the first picture", () -> photo.getDrawable() instanceof BitmapDrawable);
        float[] before = new float[9];
        photo.getImageMatrix().getValues(before);
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart at the same point form a double tap.
        for (int i = 0; i < 2; i++) {
            photo.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_DOWN, 40, 40, 0));
            photo.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100 + 30, MotionEvent.ACTION_UP, 40, 40, 0));
        }
        float[] after = new float[9];
        photo.getImageMatrix().getValues(after);
        // Index 0 of the matrix values is the x scale, which must grow to 2.5 times its earlier
        // value.
        assertEquals(2.5f * before[0], after[0], 0.01f);
    }
}
