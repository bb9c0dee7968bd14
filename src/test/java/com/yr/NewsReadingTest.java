package com.yr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.view.View;
import android.widget.TextView;

import com.fn.FNApplication;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.adservice.AdServiceActivity;
import app.adservice.AdYjcActivity;
import app.adservice.AdYrgcActivity;
import app.adservice.NewsTest;
import app.namelist.NameList;
import app.news.News;
import app.news.SeekNewsActivity;
import app.news.WrapNewsInfo;
import app.notification.SeekTongZiActivity;
import app.notification.TongziActivity;
import app.selvinix.JJSeekNewsActivity;
import app.selvinix.JJTongziActivity;
import app.selvinix.NewsJJ;
import app.tortetro.KjTongziActivity;
import app.tortetro.TorteTro;
import app.vote.VoteActivity;
import root_menu.RootMenuActivity;
import root_menu.view.UpMenuView;
import standin.CmsSeed;
import standin.StandIn;
import standin.State;
import web.Browser.X5Browser;

/** News, notices, the column lists, votes and the roster, opened from the apps grid as 张伟. */
public class NewsReadingTest extends AppTest {

    /** Signs in, clicks the module's tile and builds the screen it starts. */
    static <T extends Activity> T open(String tile, Class<T> screen) {
        // Signs in anew on every call; tests that open several modules sign in once and use the
        // three-argument form instead.
        return open(LoginTest.signIn(), tile, screen);
    }

    /**
     * The menu activity is the one whose started intent is looked for, so it must be the activity
     * the tile lives on.
     */
    static <T extends Activity> T open(RootMenuActivity menu, String tile, Class<T> screen) {
        clickTile(tile);
        return follow(menu, screen);
    }

    /**
     * Robolectric records a started intent without launching it, so the screen is built from that
     * intent; setup() carries it through create, start and resume before it is returned.
     */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, waitForStarted(from, screen)).setup().get();
    }

    /** Title → shown as unread (black, or dark grey in the notices) for the rows laid out now. */
    static Map<String, Boolean> rows(RecyclerView list) {
        // A LinkedHashMap keeps the on-screen order. Only children laid out now are seen, which is
        // why tests scroll to the top before reading. Rows with no tag, or without a tito view,
        // are skipped, such as the refresh header and the banner.
        Map<String, Boolean> out = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView tito = row.findViewById(R.id.tito);
            if (row.getTag() != null && tito != null) {
                out.put(tito.getText().toString(), tito.getCurrentTextColor() == Color.BLACK || tito.getCurrentTextColor() == 0xff555555);
            }
        }
        return out;
    }

    /** Data rows in the list (all rows less the refresh row, the added headers and the footer). */
    static int count(RecyclerView list, int headers) {
        // The 2 covers the refresh row and the footer. For example, the news list with its one
        // banner header and 24 adapter items yields 24 - 2 - 1 = 21.
        return list.getAdapter().getItemCount() - 2 - headers;
    }

    /**
     * Only the first laid-out row whose title matches exactly is clicked; a row scrolled out of
     * view counts as missing.
     */
    static void click(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView tito = row.findViewById(R.id.tito);
            if (row.getTag() != null && tito != null && title.equals(tito.getText().toString())) {
                row.performClick();
                return;
            }
        }
        // The message lists the titles visible now, which shows whether the row was merely
        // off-screen.
        throw new AssertionError("no row " + title + " in " + rows(list).keySet());
    }

    /** Pulls the list up at its end, as the user does to load more. */
    static void pullUp(RecyclerView list) {
        // Idling the main looper lets the scroll and layout run, so that when the idle scroll
        // state is then reported the list sees its last row shown and asks for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /** The page the browser shows, fetched with the app's session as X5Browser does. */
    static String browse(Intent browser) throws Exception {
        // The page comes from the "weburl" extra and is decoded as UTF-8. Because it goes through
        // the app's shared client, it carries whatever session that client holds.
        return EntityUtils.toString(FNApplication.httpClient.execute(new HttpGet(browser.getStringExtra("weburl"))).getEntity(), "UTF-8");
    }

    static void toast(String text) {
        // Only the latest toast is compared, so a later toast hides an earlier one with the wanted
        // text.
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Looks up the id among the cms items first and falls back to the notices when it is absent,
     * so "n26" is found in items and "o1" in notices. The result holds only for the given user
     * code.
     */
    static boolean readBy(String id, String usercode) {
        State st = StandIn.state();
        synchronized (st) {
            CmsSeed cms = st.area("cms", CmsSeed.class);
            Map<String, Object> i = State.find(cms.items, "id", id);
            return State.list(i != null ? i : State.find(cms.notices, "id", id), "readBy").contains(usercode);
        }
    }

    @Test
    public void newsListsBannerRefreshesLoadsMoreOpensAndMarksAllRead() throws Exception {
        // Covers the whole news flow in order: first page, banner, load more, open one, refresh,
        // then mark all read.
        News news = open("新闻", News.class);
        RecyclerView list = news.findViewById(R.id.listView);
        waitFor("the first 21 news", () -> count(list, 1) == 21);
        assertEquals("新闻", ((TextView) news.findViewById(R.id.medi)).getText().toString());
        // Child 0 is the refresh header, so the banner is expected at child 1. It counts as ready
        // once its pager has an adapter.
        waitFor("the banner", () -> list.getChildAt(1) instanceof app.view.ImageViewPager
                && ((app.view.ImageViewPager) list.getChildAt(1)).viewpager.getAdapter() != null);
        pullUp(list);
        // Pulling up loads the rest: 21 + 4 = 25.
        waitFor("the last 4 news", () -> count(list, 1) == 25);
        list.scrollToPosition(0);
        waitFor("rows", () -> !rows(list).isEmpty());
        Map<String, Boolean> shown = rows(list);
        assertTrue(shown.toString(), shown.get("集团启动数字化转型项目"));

        click(list, "集团启动数字化转型项目");
        Intent browser = waitForStarted(news, X5Browser.class);
        assertEquals("新闻", browser.getStringExtra("medi"));
        // The row turns from unread to read on screen, not just on the server.
        waitFor("the row shown read", () -> !rows(list).get("集团启动数字化转型项目"));
        assertTrue(browse(browser).contains("集团启动数字化转型项目"));
        assertTrue(readBy("n26", "20001"));
        // Keeps the current first object so the refresh below can be told apart from a list left
        // untouched.
        Object first = news.data.get(0);
        ((XRecyclerView) list).setRefreshing(true);
        // The identity check proves the data was replaced by freshly loaded objects. The size
        // check proves the refresh brings back all 25, not just a first page.
        waitFor("the list pulled again", () -> news.data.get(0) != first && news.data.size() == 25);
        assertFalse(news.data.get(0).isNewflag());

        // right2 is the mark-all-read button on this screen.
        news.findViewById(R.id.right2).performClick();
        toast("一键已读成功");
        assertFalse(rows(list).containsValue(true));
        // Marking all read reaches items in other columns too ("p1"), but only for the signed-in
        // user 20001. User 20002 stays unread.
        assertTrue(readBy("n2", "20001") && readBy("p1", "20001"));
        assertFalse(readBy("n2", "20002"));
    }

    @Test
    public void anEmptyNewsListFillsWhenPulledAfterNewsArePublished() throws Exception {
        RootMenuActivity menu = LoginTest.signIn();
        State st = StandIn.state();
        // items is the live seed list. before is a copy in the original order, used to restore it.
        // held collects the 新闻 items that are taken out.
        List<Map<String, Object>> items, before, held = new ArrayList<>();
        synchronized (st) {
            items = st.area("cms", CmsSeed.class).items;
            before = new ArrayList<>(items);
            for (Map<String, Object> i : items) {
                if ("新闻".equals(i.get("column"))) {
                    held.add(i);
                }
            }
            items.removeAll(held);
        }
        try {
            News news = open(menu, "新闻", News.class);
            waitForRequests();
            // With no items the screen shows its empty hint instead of rows.
            assertEquals(View.VISIBLE, news.findViewById(R.id.hint_view).getVisibility());
            synchronized (st) {
                items.addAll(held);
            }
            ((XRecyclerView) news.findViewById(R.id.listView)).setRefreshing(true);
            waitFor("the published news after the pull", () -> news.data.size() == 21);
        } finally {
            synchronized (st) {
                // Clear then addAll restores the exact original order even when an assertion above
                // failed.
                items.clear();
                items.addAll(before);
            }
        }
    }

    @Test
    public void searchNewsByKeywordLoadsMoreAndAnEmptyKeywordClears() {
        News news = open("新闻", News.class);
        // On the news screen, right opens the search screen.
        news.findViewById(R.id.right).performClick();
        SeekNewsActivity seek = follow(news, SeekNewsActivity.class);
        RecyclerView list = seek.findViewById(R.id.xListView);
        ((TextView) seek.findViewById(R.id.key)).setText("集团");
        // get_verify runs the search; a first page holds 11 matches here, and one more comes on
        // pull-up.
        seek.findViewById(R.id.get_verify).performClick();
        waitFor("the first 11 matches", () -> seek.data.size() == 11);
        for (WrapNewsInfo.NewsInfo n : seek.data) {
            assertTrue(n.getTitle(), n.getTitle().contains("集团"));
        }
        pullUp(list);
        waitFor("the 12th match", () -> seek.data.size() == 12);
        ((TextView) seek.findViewById(R.id.key)).setText("");
        // An empty keyword clears the results at once, with no server round trip, which is why no
        // wait precedes the asserts.
        seek.findViewById(R.id.get_verify).performClick();
        assertEquals(0, seek.data.size());
        assertEquals(View.VISIBLE, seek.findViewById(R.id.hint_view).getVisibility());
    }

    @Test
    public void noticesShowTheCountLoadMoreSearchOpenAndMarkAllRead() throws Exception {
        TongziActivity notices = open("通知公告", TongziActivity.class);
        RecyclerView list = notices.findViewById(R.id.listView);
        TextView medi = notices.findViewById(R.id.medi);
        // The title reads "(shown/total)": 10 of 13 after the first page, 13 of 13 after loading
        // more.
        waitFor("10 of 13 notices", () -> "通知公告(10/13)".equals(medi.getText().toString()));
        pullUp(list);
        waitFor("all 13 notices", () -> "通知公告(13/13)".equals(medi.getText().toString()));
        list.scrollToPosition(0);
        waitFor("rows", () -> rows(list).containsKey("关于报送年度总结的通知"));
        assertTrue(rows(list).get("关于报送年度总结的通知"));

        click(list, "关于报送年度总结的通知");
        Intent browser = waitForStarted(notices, X5Browser.class);
        assertEquals("通知公告", browser.getStringExtra("medi"));
        waitFor("the notice shown read", () -> !rows(list).get("关于报送年度总结的通知"));
        assertTrue(browse(browser).contains("关于报送年度总结的通知"));

        // The search entry is a TextView placed among the list's children and found by its hint
        // "搜索". Every such child is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TextView && "搜索".equals(((TextView) list.getChildAt(i)).getHint().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        SeekTongZiActivity seek = follow(notices, SeekTongZiActivity.class);
        RecyclerView found = seek.findViewById(R.id.xListView);
        ((TextView) seek.findViewById(R.id.key)).setText("关于开展");
        seek.findViewById(R.id.get_verify).performClick();
        waitFor("3 matching notices", () -> rows(found).size() == 3);

        // On the notices screen, right (not right2) is mark-all-read.
        notices.findViewById(R.id.right).performClick();
        toast("一键已读成功");
        assertFalse(rows(list).containsValue(true));
        // The first and last seeded notices both carry the read mark, so the whole set was marked,
        // including rows loaded by the pull.
        assertTrue(readBy("o1", "20001") && readBy("o13", "20001"));
    }

    @Test
    public void theOtherNewsAndNoticeColumnsListTheirOwnItems() {
        RootMenuActivity menu = LoginTest.signIn();
        // 企业文化 reuses the News screen; only the column and title differ.
        News culture = open(menu, "企业文化", News.class);
        waitFor("企业文化 items", () -> culture.data.size() == 3);
        assertEquals("企业文化", ((TextView) culture.findViewById(R.id.medi)).getText().toString());
        NewsJJ jj = open(menu, "锦江文化", NewsJJ.class);
        waitFor("锦江文化 items", () -> jj.data.size() == 3);
        assertEquals("锦江文化", ((TextView) jj.findViewById(R.id.medi)).getText().toString());
        jj.findViewById(R.id.right).performClick();
        JJSeekNewsActivity jjSeek = follow(jj, JJSeekNewsActivity.class);
        ((TextView) jjSeek.findViewById(R.id.key)).setText("读书");
        jjSeek.findViewById(R.id.get_verify).performClick();
        waitFor("one match", () -> jjSeek.data.size() == 1);
        ((TextView) jjSeek.findViewById(R.id.key)).setText("锦江");
        jjSeek.findViewById(R.id.get_verify).performClick();
        waitFor("the new search's 3 matches in place of the last", () -> jjSeek.data.size() == 3);

        JJTongziActivity jjNotices = open(menu, "锦江公告", JJTongziActivity.class);
        RecyclerView list = jjNotices.findViewById(R.id.listView);
        waitFor("锦江公告 rows", () -> rows(list).size() == 3);
        // Both titles are read from the data before the click, so the check below can show that
        // opening one notice leaves the other unread.
        String first = jjNotices.data.get(0).getTitle(), second = jjNotices.data.get(1).getTitle();
        click(list, first);
        waitForStarted(jjNotices, X5Browser.class);
        waitFor("the opened notice shown read", () -> !rows(list).get(first));
        assertTrue(rows(list).get(second));
        jjNotices.findViewById(R.id.right2).performClick();
        toast("一键已读成功");
        // right2 is mark-all-read on this screen. k3 is checked as the notice that was not opened.
        assertTrue(readBy("k3", "20001"));

        TorteTro kj = open(menu, "科技文化", TorteTro.class);
        waitFor("科技文化 items", () -> kj.data.size() == 3);
        // The first item must be this title, which checks the order the column is listed in.
        assertEquals("科技公司专利墙揭幕", kj.data.get(0).getTitle());
        KjTongziActivity kjNotices = open(menu, "科技公告", KjTongziActivity.class);
        waitFor("科技公告 items", () -> kjNotices.data.size() == 3);
        assertEquals("科技公告", ((TextView) kjNotices.findViewById(R.id.medi)).getText().toString());
    }

    @Test
    public void serviceColumnsListOpenMarkReadAndTheUpMenuOpensTheSquare() throws Exception {
        RootMenuActivity menu = LoginTest.signIn();
        AdServiceActivity service = open(menu, "家平台", AdServiceActivity.class);
        RecyclerView list = service.findViewById(R.id.listView);
        waitFor("the first 10 services", () -> service.data.size() == 10);
        pullUp(list);
        // The service column pages 10 at a time: 10 first, then the remaining 2 for 12.
        waitFor("all 12 services", () -> service.data.size() == 12);
        list.scrollToPosition(0);
        waitFor("rows", () -> rows(list).containsKey("门禁卡补办流程"));
        click(list, "门禁卡补办流程");
        Intent browser = waitForStarted(service, X5Browser.class);
        // The browser URL points at the detail page for the item's id, s11 here.
        assertTrue(browser.getStringExtra("weburl").endsWith("/cms/detail.html?id=s11"));
        waitFor("the item marked read on the server", () -> readBy("s11", "20001"));

        UpMenuView up = service.findViewById(R.id.adservice_up_menu);
        waitFor("the up menu", () -> up.getChildCount() == 3);
        // Child 1 of the three-child up menu opens a popup. It is read back as the latest popup
        // window the application shadow has seen.
        up.getChildAt(1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) popup.getContentView();
        assertEquals(Arrays.asList("永荣广场", "FUN 活动"), LoginTest.texts(items, 0));
        // The first popup entry, 永荣广场, opens the square screen.
        items.getChildAt(0).performClick();
        AdYrgcActivity square = follow(service, AdYrgcActivity.class);
        waitFor("the square's items", () -> square.data.size() == 3);
        assertEquals("示例广场", ((TextView) square.findViewById(R.id.medi)).getText().toString());

        AdYjcActivity fun = open(menu, "娱精彩", AdYjcActivity.class);
        waitFor("娱精彩 items", () -> fun.data.size() == 3);
        // This column has no mark-all-read button.
        assertEquals(View.GONE, fun.findViewById(R.id.right2).getVisibility());

        NewsTest admin = open(menu, "行政服务", NewsTest.class);
        // All 12 items arrive at once, with no pull needed, and mark-all covers s1 through s12.
        waitFor("行政服务 items", () -> admin.data.size() == 12);
        admin.findViewById(R.id.right2).performClick();
        toast("一键已读成功");
        assertTrue(readBy("s1", "20001") && readBy("s12", "20001"));
    }

    @Test
    public void voteGridShowsItsColumnsPicturesAndOpensOne() {
        VoteActivity vote = open("投票平台", VoteActivity.class);
        RecyclerView list = vote.findViewById(R.id.listView);
        waitFor("10 cards", () -> vote.data.size() == 10);
        // The vote list is a two-column grid.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        View card = null;
        // The first child that has a tag is taken as a card. Untagged children, such as the
        // refresh header, are passed over.
        for (int i = 0; i < list.getChildCount() && card == null; i++) {
            card = list.getChildAt(i).getTag() != null ? list.getChildAt(i) : null;
        }
        // card is reassigned in the loop, so the lambda below needs this effectively-final copy.
        View shown = card;
        // The picture counts as loaded once the image view holds a BitmapDrawable.
        waitFor("a picture", () -> ((ImageView) shown.findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);
        // The card's tag is the item it shows. Its detail URL and id are what the browser and the
        // read mark must match.
        WrapNewsInfo.NewsInfo item = (WrapNewsInfo.NewsInfo) card.getTag();
        card.performClick();
        Intent browser = waitForStarted(vote, X5Browser.class);
        assertEquals(item.getDetailUrl(), browser.getStringExtra("weburl"));
        waitFor("the card's item read", () -> readBy(item.getId(), "20001"));
    }

    @Test
    public void rosterFindsPeopleByNamePagedWithTheCountAndOpensAResume() throws Exception {
        NameList roster = open("花名册", NameList.class);
        RecyclerView list = roster.findViewById(R.id.xListView);
        TextView hint = roster.findViewById(R.id.hint);
        EditText key = roster.findViewById(R.id.key);
        // The roster starts empty; only a search fills it.
        key.setText("王");
        roster.findViewById(R.id.get_verify).performClick();
        // Here the list has one added header, and a page holds 10 rows of the 13 matches.
        waitFor("the first page of 王", () -> count(list, 1) == 10);
        // The hint reports the total matches, not the rows loaded.
        assertEquals("当前有13条匹配", hint.getText().toString());
        pullUp(list);
        waitFor("the second page", () -> count(list, 1) == 13);

        key.setText("王芳");
        roster.findViewById(R.id.get_verify).performClick();
        waitFor("one 王芳", () -> count(list, 1) == 1 && rows(list).containsKey("王芳"));
        assertEquals("当前有1条匹配", hint.getText().toString());
        click(list, "王芳");
        Intent browser = waitForStarted(roster, X5Browser.class);
        assertEquals("王芳", browser.getStringExtra("medi"));
        // A resume opens with zoom enabled and titled with the person's name.
        assertTrue(browser.getBooleanExtra("zoom", false));
        String page = browse(browser);
        assertTrue(page, page.contains("王芳的简历") && page.contains("综合办公室"));

        key.setText("");
        roster.findViewById(R.id.get_verify).performClick();
        // An empty keyword empties the list and hides the count hint.
        assertEquals(0, count(list, 1));
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void aListAskedForAfterTheSessionExpiredSignsInAgainAndArrives() {
        RootMenuActivity menu = LoginTest.signIn();
        State st = StandIn.state();
        for (int i = 0; i < 3; i++) { // each sign-in again gives its connection back
            synchronized (st) {
                // Clearing the server's sessions makes the app's next list request meet an expired
                // session. Opening the notices must then sign in again and still show the first 10
                // rows.
                st.sessions.clear();
            }
            TongziActivity notices = open(menu, "通知公告", TongziActivity.class);
            waitFor("the notices after signing in again", () -> ((TextView) notices.findViewById(R.id.medi)).getText()
                    .toString().startsWith("通知公告(10/"));
        }
    }
}
