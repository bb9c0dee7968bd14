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
import android.view.View;
import android.widget.TextView;

import com.fn.FNApplication;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.news.News;
import app.news.SeekNewsActivity;
import root_menu.RootMenuActivity;
import standin.CmsSeed;
import standin.StandIn;
import standin.State;
import web.Browser.X5Browser;

/** News, notices, the column lists, votes and the roster, opened from the apps grid as 张伟. */
public class NewsReadingTest extends AppTest {

    /** Signs in, clicks the module's tile and builds the screen it starts. */
    static <T extends Activity> T open(String tile, Class<T> screen) {
        RootMenuActivity menu = LoginTest.signIn();
        clickTile(tile);
        return follow(menu, screen);
    }

    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, waitForStarted(from, screen)).setup().get();
    }

    /** Title → shown as unread (black) for the rows laid out now. */
    static Map<String, Boolean> rows(RecyclerView list) {
        Map<String, Boolean> out = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView tito = row.findViewById(R.id.tito);
            if (row.getTag() != null && tito != null) {
                out.put(tito.getText().toString(), tito.getCurrentTextColor() == Color.BLACK);
            }
        }
        return out;
    }

    /** Data rows in the list (all rows less the refresh row, the added headers and the footer). */
    static int count(RecyclerView list, int headers) {
        return list.getAdapter().getItemCount() - 2 - headers;
    }

    static void click(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView tito = row.findViewById(R.id.tito);
            if (row.getTag() != null && tito != null && title.equals(tito.getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + rows(list).keySet());
    }

    /** Pulls the list up at its end, as the user does to load more. */
    static void pullUp(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /** The page the browser shows, fetched with the app's session as X5Browser does. */
    static String browse(Intent browser) throws Exception {
        return EntityUtils.toString(FNApplication.httpClient.execute(new HttpGet(browser.getStringExtra("weburl"))).getEntity(), "UTF-8");
    }

    static void toast(String text) {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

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
        News news = open("新闻", News.class);
        RecyclerView list = news.findViewById(R.id.listView);
        waitFor("the first 21 news", () -> count(list, 1) == 21);
        assertEquals("新闻", ((TextView) news.findViewById(R.id.medi)).getText().toString());
        waitFor("the banner", () -> list.getChildAt(1) instanceof app.view.ImageViewPager
                && ((app.view.ImageViewPager) list.getChildAt(1)).viewpager.getAdapter() != null);
        pullUp(list);
        waitFor("the last 4 news", () -> count(list, 1) == 25);
        list.scrollToPosition(0);
        waitFor("rows", () -> !rows(list).isEmpty());
        Map<String, Boolean> shown = rows(list);
        assertTrue(shown.toString(), shown.get("集团启动数字化转型项目"));

        click(list, "集团启动数字化转型项目");
        Intent browser = waitForStarted(news, X5Browser.class);
        assertEquals("新闻", browser.getStringExtra("medi"));
        waitFor("the row shown read", () -> !rows(list).get("集团启动数字化转型项目"));
        assertTrue(browse(browser).contains("集团启动数字化转型项目"));
        assertTrue(readBy("n26", "20001"));

        news.findViewById(R.id.right2).performClick();
        toast("一键已读成功");
        assertFalse(rows(list).containsValue(true));
        assertTrue(readBy("n2", "20001") && readBy("p1", "20001"));
        assertFalse(readBy("n2", "20002"));
    }
}
