/*
 * Drives the contacts, colleague tree, people search, profile, friend request and group screens
 * through Robolectric, signing in as the seeded user 20001 each time. Each test checks both what
 * the screens show and what the shared State from StandIn.state() records. A screen's launch is
 * caught as an Intent with waitForStarted, and open then builds that activity from it, so each
 * step hands the next screen the extras it really sent. Peer objects sign in other users to send
 * or read numbered socket messages. Because all tests share State, finally blocks restore friend
 * lists and drop created groups. Lists are measured and laid out at 1080 by 1920 before rows are
 * searched, since a list that has not been laid out has no row views.
 */
package com.yr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.galtador.GaltaDorActivity;
import bean.Colleagues;
import bean.DeptInfo;
import bean.OverallBean;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ralvevan.im.bean.Friend;
import constant.Global;
import root_menu.RootMenuActivity;
import root_menu.TongShiChildActivity;
import root_menu.im.ChatingActivity;
import root_menu.im.CreateGroupActivity;
import root_menu.im.FriendImgActivity;
import root_menu.im.FriendRequst;
import root_menu.im.GroupActivity;
import root_menu.im.GroupInfoActivity;
import root_menu.im.GroupInviteActivity;
import root_menu.im.GroupRemoveMemberActivity;
import root_menu.im.LianXiRenActivity;
import root_menu.im.SendFriendRequestActivity;
import root_menu.im.TongShiActivity;
import root_menu.im.TongShiAdapter1;
import root_menu.view.CheckSwitchButton;
import standin.StandIn;
import standin.State;

/** Contacts, colleagues, people search, profiles, friend requests and groups, as the user reaches them from the main menu. */
public class ImTest extends AppTest {

    /** Signs in 张伟 and waits for the friends, groups and the chat socket. */
    static RootMenuActivity signIn() {
        Object earlier = Global.cc; // an earlier test's socket, closed once this sign-in connects its own
        RootMenuActivity menu = LoginTest.signIn();
        // Sign-in counts as ready only once the friend list has at least one entry, so an empty
        // list is taken as not yet loaded and a user without friends would time out here.
        waitFor("the friends", () -> Global.FriendsDataList != null && !Global.FriendsDataList.isEmpty());
        // Groups only need to be non-null, so an empty group list already passes.
        waitFor("the groups", () -> Global.GroupDataList != null);
        // Comparing against earlier rejects a socket left open by a previous test, which would
        // otherwise satisfy the check before this sign-in connects.
        waitFor("the chat socket", () -> Global.cc != null && Global.cc != earlier && Global.cc.isOpen());
        return menu;
    }

    /** Like waitFor, but lets the main looper's clock run too (for delayed posts). */
    static void waitClock(String what, BooleanSupplier condition) {
        // The budget is 15 s of wall-clock time; with at least 20 ms of real sleep per pass that
        // is at most 750 passes, so simulated time advances by no more than about 75 s before the
        // test fails.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            // Advances the paused main looper's clock by 100 ms and runs every task that comes
            // due, which is what lets postDelayed work on the screens happen between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (System.currentTimeMillis() > deadline) {
                Assert.fail("timed out waiting for " + what);
            }
            // The real sleep gives background threads, such as network replies, time to progress
            // between clock steps.
            sleep(20);
        }
    }

    /**
     * Rethrows an interrupt as an AssertionError so that callers, lambdas included, need not
     * declare InterruptedException.
     */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds the activity from the given intent and runs setup (create, start, resume, visible),
     * so a test can continue on a screen that an earlier screen only asked to start.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The list's row (a child view) whose texts include text. */
    static View row(ViewGroup list, String text) {
        // Searches direct children only and returns the first child whose collected texts contain
        // text as a whole element: a row with text "abc" matches "abc" but not "ab". Rows outside
        // the laid-out area are not children and never match.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (LoginTest.texts(list.getChildAt(i), 0).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static void clickRow(ListView list, String text) {
        // Each check measures and lays the list out again, so rows added by later adapter updates
        // become child views before they are searched.
        waitFor("the row " + text, () -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return row(list, text) != null;
        });
        // The row is looked up again because the wait's condition yields only a boolean.
        View v = row(list, text);
        // Converts the child view to its adapter position, which differs from the child index once
        // the list scrolls or has headers, so the item click listener receives the position it
        // expects.
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
    }

    /**
     * Returns the first adapter index whose item name equals name, reading getShortname for
     * OverallBean and getName for DeptInfo. Items of any other type have no name here and never
     * match, and the result is -1 when nothing matches.
     */
    static int position(Adapter a, String name) {
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            String n = o instanceof OverallBean ? ((OverallBean) o).getShortname() : o instanceof DeptInfo ? ((DeptInfo) o).getName() : null;
            if (name.equals(n)) {
                return i;
            }
        }
        return -1;
    }

    /** Clicks an entry of the main menu's top-right popup. */
    static void popup(RootMenuActivity menu, int id) {
        // Tapping the title bar's right button shows the popup, so the application shadow's latest
        // PopupWindow is the one just opened.
        menu.findViewById(R.id.right).performClick();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the top-right popup", p);
        // id must name a view inside the popup's content; otherwise findViewById returns null and
        // the click throws.
        p.getContentView().findViewById(id).performClick();
    }

    static String toast() {
        // Text of the most recently shown toast, or null if none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    static List<String> friendsOf(String usercode) {
        // Locks State because the app's request threads change it. Copying inside the lock gives
        // the caller a snapshot that later changes leave alone.
        State st = StandIn.state();
        synchronized (st) {
            return new ArrayList<>(State.list(st.user(usercode), "friends"));
        }
    }

    static void setFriends(String usercode, String... friends) {
        State st = StandIn.state();
        synchronized (st) {
            // Replaces the user's whole friends list with a fresh mutable list; finally blocks use
            // this to undo friendships that tests added or deleted.
            st.user(usercode).put("friends", new ArrayList<>(Arrays.asList(friends)));
        }
    }

    @Test
    public void contactsTabListsFriendsByLetterAndOpensProfileChatAndCall() {
        RootMenuActivity menu = signIn();
        menu.findViewById(R.id.address).performClick();
        ListView list = menu.findViewById(R.id.list_view);
        waitFor("李娜 in the contacts", () -> LoginTest.texts(list, 0).contains("李娜"));
        List<String> texts = LoginTest.texts(list, 0);
        // Letter headers sort ahead of their entries: the L header comes before the L entry, which
        // comes before the W header, which comes before the W entry. The list is therefore grouped
        // by initial letter.
        assertTrue(texts.toString(), texts.indexOf("L") < texts.indexOf("李娜") && texts.indexOf("W") < texts.indexOf("王强")
                && texts.indexOf("李娜") < texts.indexOf("W"));

        clickRow(list, "李娜");
        Intent profile = waitForStarted(menu, FriendImgActivity.class);
        // The profile receives the tapped contact as a serialized Friend extra whose id is the
        // usercode 20002.
        assertEquals("20002", ((Friend) profile.getSerializableExtra("Friend")).getId());

        // the icons' android:onClick goes to the main menu's onClick
        RelativeLayout content = (RelativeLayout) ((LinearLayout) row(list, "李娜")).getChildAt(1);
        // In the row's content layout, child 1 is the chat icon and child 2 the call icon, as the
        // activities they start show. Calling menu.onClick with those views does what the layout's
        // android:onClick would do.
        menu.onClick(content.getChildAt(1));
        assertEquals("20002", waitForStarted(menu, ChatingActivity.class).getStringExtra("target"));

        menu.onClick(content.getChildAt(2));
        Dialog d = ShadowDialog.getLatestDialog();
        // Before any call is placed, a confirmation dialog shows the contact's name in its content
        // text.
        assertTrue(LoginTest.texts(d.getWindow().getDecorView(), R.id.content).get(0).contains("李娜"));
        // The dialog's delete button confirms, and the next started intent is ACTION_CALL with the
        // contact's mobile as a tel: URI.
        d.findViewById(R.id.delete).performClick();
        Intent call = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
    }

    @Test
    public void colleaguesWalkTheOrgTreeDownToADepartmentsPeople() {
        RootMenuActivity menu = signIn();
        menu.findViewById(R.id.address).performClick();
        // The header views exist only once the contacts page is built, so the test waits before
        // clicking group.
        waitFor("the contacts header", () -> menu.findViewById(R.id.group) != null);
        menu.findViewById(R.id.group).performClick();
        Intent i = waitForStarted(menu, TongShiActivity.class);
        // The contacts header passes isTeacher "t" to the colleague tree.
        assertEquals("t", i.getStringExtra("isTeacher"));
        TongShiActivity tree = open(TongShiActivity.class, i);
        ListView lv = tree.findViewById(R.id.list_view);
        // Uses waitClock so the looper clock runs while the tree loads. A count above one means
        // more than a single top entry has arrived.
        waitClock("the org tree", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
        Adapter a = lv.getAdapter();
        int top = position(a, "示例控股");
        // Companies under the top group start collapsed, so they are not adapter items yet.
        assertEquals(-1, position(a, "示例物流"));
        // expand the group to see its companies; a company without departments says so
        ((TongShiAdapter1.Overall) a.getView(top, null, lv)).btn.performClick();
        // Positions are read only after expanding, because the expand inserts the group's
        // companies into the adapter.
        int empty = position(a, "示例物流");
        lv.performItemClick(a.getView(empty, null, lv), empty, a.getItemId(empty));
        // A company without departments shows a toast instead of opening a screen.
        waitFor("the empty-leaf toast", () -> "当前结点没有人".equals(toast()));

        // A company with departments opens TongShiChildActivity. Its Paren extra is the path from
        // that company up to the top group, child first.
        int sub = position(a, "示例科技");
        lv.performItemClick(a.getView(sub, null, lv), sub, a.getItemId(sub));
        Intent child = waitForStarted(tree, TongShiChildActivity.class);
        assertEquals(Arrays.asList("示例科技", "示例控股"), Arrays.asList((String[]) child.getSerializableExtra("Paren")));
        TongShiChildActivity depts = open(TongShiChildActivity.class, child);
        ListView dl = depts.findViewById(R.id.list_view);
        int dev = position(dl.getAdapter(), "研发部");
        // A sub-department is listed after the department above it.
        assertTrue(position(dl.getAdapter(), "测试组") > dev);
        dl.performItemClick(dl.getAdapter().getView(dev, null, dl), dev, dev);
        Intent people = waitForStarted(depts, LianXiRenActivity.class);
        LianXiRenActivity lx = open(LianXiRenActivity.class, people);
        ListView pl = lx.findViewById(R.id.lsComposer);
        waitFor("赵敏 in 研发部", () -> LoginTest.texts(pl, 0).contains("赵敏"));
        clickRow(pl, "赵敏");
        // The person arrives as a Colleagues extra with usercode 20006 and isFriend "N", since
        // 20001 has no friendship with 20006.
        Colleagues c = (Colleagues) waitForStarted(lx, FriendImgActivity.class).getSerializableExtra("Colleagues");
        assertEquals("20006", c.getUsercode());
        assertEquals("N", c.getIsFriend());

        // back from the people of a department right under the group stays on the group's departments
        lv.performItemClick(a.getView(top, null, lv), top, a.getItemId(top));
        TongShiChildActivity groupDepts = open(TongShiChildActivity.class, waitForStarted(tree, TongShiChildActivity.class));
        ListView gl = groupDepts.findViewById(R.id.list_view);
        int groupOffice = position(gl.getAdapter(), "综合办公室");
        gl.performItemClick(gl.getAdapter().getView(groupOffice, null, gl), groupOffice, groupOffice);
        // The people screen returns RESULT_CANCELED with no data. The departments adapter must
        // still hold the office afterwards, rather than being reset by the result.
        shadowOf(groupDepts).receiveResult(waitForStarted(groupDepts, LianXiRenActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(position(gl.getAdapter(), "综合办公室") >= 0);

        // 单位同事: the departments of the user's own company, after the session expired three times
        TongShiActivity own = null;
        // Each of the three rounds clears every session before opening the screen, so each load
        // meets a session the server no longer knows, and the departments must still appear.
        for (int n = 0; n < 3; n++) {
            // Uses the same State lock as the helpers, since app threads may be reading sessions
            // at the same moment.
            synchronized (StandIn.state()) {
                StandIn.state().sessions.clear();
            }
            menu.findViewById(R.id.tongshi).performClick();
            own = open(TongShiActivity.class, waitForStarted(menu, TongShiActivity.class));
            ListView departments = own.findViewById(R.id.list_view);
            waitClock("the company's departments", () -> departments.getAdapter() != null
                    && position(departments.getAdapter(), "综合办公室") >= 0);
        }
        // own is the screen opened in the last round.
        ListView ol = own.findViewById(R.id.list_view);
        int office = position(ol.getAdapter(), "综合办公室");
        ol.performItemClick(ol.getAdapter().getView(office, null, ol), office, office);
        // The people screen's url ends with the chosen department's key, pk_dept=D01.
        assertTrue(waitForStarted(own, LianXiRenActivity.class).getStringExtra("url").endsWith("pk_dept=D01"));
    }

    @Test
    public void findAColleagueByNameOrPhoneAndOpenTheProfile() {
        RootMenuActivity menu = signIn();
        // The popup's seek entry opens the people search screen.
        popup(menu, R.id.seek);
        GaltaDorActivity seek = open(GaltaDorActivity.class, waitForStarted(menu, GaltaDorActivity.class));
        ((EditText) seek.findViewById(R.id.key)).setText("13800000006");
        // get_verify runs the search for the key field's text; this first search is by mobile
        // number.
        seek.findViewById(R.id.get_verify).performClick();
        ViewGroup rows = seek.findViewById(R.id.xListView);
        waitFor("赵敏 found by phone", () -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 1920);
            return row(rows, "赵敏") != null;
        });
        ((EditText) seek.findViewById(R.id.key)).setText("李");
        seek.findViewById(R.id.get_verify).performClick();
        // Searching by a single character must show the matching person and drop the earlier
        // result, so each search replaces the list rather than appending to it.
        waitFor("李娜 found by name, alone", () -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 1920);
            return row(rows, "李娜") != null && row(rows, "赵敏") == null;
        });
        // Rows of this list handle clicks themselves, so performClick on the row view opens the
        // profile.
        row(rows, "李娜").performClick();
        Colleagues c = (Colleagues) waitForStarted(seek, FriendImgActivity.class).getSerializableExtra("Colleagues");
        assertEquals("20002", c.getUsercode());
        // The Colleagues extra also carries the person's company short name.
        assertEquals("示例控股", c.getOrgshortname());
    }

    @Test
    public void profileAsksAColleagueToBeAFriendAndDeletesAFriend() throws Exception {
        // Both other users sign in before the app does, so the socket messages the app sends them
        // can be read with next.
        Peer zm = Peer.signIn("13800000006", "zm123456"), ln = Peer.signIn("13800000002", "ln123456");
        try {
            RootMenuActivity menu = signIn();
            popup(menu, R.id.seek);
            GaltaDorActivity seek = open(GaltaDorActivity.class, waitForStarted(menu, GaltaDorActivity.class));
            ((EditText) seek.findViewById(R.id.key)).setText("赵敏");
            seek.findViewById(R.id.get_verify).performClick();
            ViewGroup rows = seek.findViewById(R.id.xListView);
            waitFor("赵敏 found", () -> {
                rows.measure(0, 0);
                rows.layout(0, 0, 1080, 1920);
                return row(rows, "赵敏") != null;
            });
            row(rows, "赵敏").performClick();
            FriendImgActivity stranger = open(FriendImgActivity.class, waitForStarted(seek, FriendImgActivity.class));
            // A non-friend's mobile field shows a notice in place of the number.
            assertEquals("加好友后可见", LoginTest.texts(stranger.findViewById(R.id.mobile), 0).get(0));
            stranger.findViewById(R.id.btn_send).performClick();
            SendFriendRequestActivity ask = open(SendFriendRequestActivity.class,
                    waitForStarted(stranger, SendFriendRequestActivity.class));
            ((EditText) ask.findViewById(R.id.msg)).setText("我是综合办公室的张伟");
            ask.findViewById(R.id.right).performClick();
            // Type 206 is the friend request, sent from 20001. Its msg begins with the typed note,
            // followed by further fields joined with #@bl;.
            Map<String, Object> request = zm.next(206);
            assertEquals("20001", request.get("from"));
            assertTrue(("" + request.get("msg")).startsWith("我是综合办公室的张伟#@bl;张伟#@bl;1#@bl;赵敏#@bl;2"));

            menu.findViewById(R.id.address).performClick();
            ListView list = menu.findViewById(R.id.list_view);
            clickRow(list, "李娜");
            FriendImgActivity friend = open(FriendImgActivity.class, waitForStarted(menu, FriendImgActivity.class));
            waitFor("the friend's company", () -> LoginTest.texts(friend.findViewById(R.id.company_name), 0)
                    .contains("示例控股集团有限公司"));
            // The profile's right button asks for confirmation, and the dialog's delete button
            // confirms the removal.
            friend.findViewById(R.id.right).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
            waitFor("李娜 deleted", () -> friend.isFinishing());
            // Deleting removes the friendship on both sides in State, and the deleted friend
            // receives a type 220 message from 20001.
            assertFalse(friendsOf("20001").contains("20002"));
            assertFalse(friendsOf("20002").contains("20001"));
            assertEquals("20001", ln.next(220).get("from"));
            // The app's in-memory friend list drops the entry too.
            for (Friend f : Global.FriendsDataList) {
                assertFalse(f.getId().equals("20002"));
            }
        } finally {
            // Restores the seeded friendships (20001 with 20002 and 20003, 20002 with 20001)
            // whether the test passed or failed.
            setFriends("20001", "20002", "20003");
            setFriends("20002", "20001");
            zm.close();
            ln.close();
        }
    }

    /** The row of the messages tab whose texts include text, or null. */
    static View msgRow(RootMenuActivity menu, String text) {
        // The messages page list is found inside the viewpager and laid out before searching, like
        // the other lists.
        ViewGroup list = findList(menu.findViewById(R.id.viewpager));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return row(list, text);
    }

    /** The messages page's list: the XRecyclerView first in its FrameLayout (app_list_view). */
    private static ViewGroup findList(View v) {
        // Matches only an XRecyclerView that is the first child of a FrameLayout, so other
        // XRecyclerViews in the pager are skipped. The search is depth-first and returns the first
        // hit.
        if (v instanceof XRecyclerView && v.getParent() instanceof FrameLayout && ((FrameLayout) v.getParent()).getChildAt(0) == v) {
            return (ViewGroup) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewGroup found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The unread count shown on the messages tab row with this text ("" when hidden, null without the row). */
    static String count(RootMenuActivity menu, String text) {
        View row = msgRow(menu, text);
        if (row == null) {
            return null;
        }
        TextView c = row.findViewById(R.id.msg_item_count);
        // A hidden count reads as "", which keeps it apart from a missing row (null) and from a
        // shown number.
        return c.getVisibility() == View.VISIBLE ? c.getText().toString() : "";
    }

    @Test
    public void friendRequestIsAcceptedFromTheMessagesTab() throws Exception {
        Peer zm = Peer.signIn("13800000006", "zm123456");
        try {
            RootMenuActivity menu = signIn();
            // The Peer sends a type 206 request addressed to 20001, which reaches the app over its
            // socket.
            zm.say(206, "20001", "我是研发部赵敏#@bl;赵敏#@bl;2#@bl;张伟#@bl;1");
            menu.findViewById(R.id.msg).performClick();
            waitFor("the request in the messages tab", () -> msgRow(menu, "我是研发部赵敏") != null);
            assertTrue(LoginTest.texts(msgRow(menu, "我是研发部赵敏"), 0).contains("赵敏"));
            msgRow(menu, "我是研发部赵敏").performClick();
            // The request row opens FriendRequst with the requester's usercode 20006 as target.
            Intent i = waitForStarted(menu, FriendRequst.class);
            assertEquals("20006", i.getStringExtra("target"));
            FriendRequst req = open(FriendRequst.class, i);
            waitFor("the requester's details", () -> LoginTest.texts(req.findViewById(R.id.name), 0).contains("赵敏"));
            assertEquals("研发部", LoginTest.texts(req.findViewById(R.id.deptname), 0).get(0));
            req.findViewById(R.id.btn_agree).performClick();
            waitFor("the agreement", () -> req.isFinishing());
            // Agreeing answers the requester with type 207, and its msg includes 同意.
            assertTrue(("" + zm.next(207).get("msg")).contains("同意"));
            waitFor("赵敏 among the friends", () -> {
                for (Friend f : Global.FriendsDataList) {
                    if (f.getId().equals("20006")) {
                        return true;
                    }
                }
                return false;
            });
            assertTrue(friendsOf("20006").contains("20001"));
            assertTrue(friendsOf("20001").contains("20006"));
            // Once accepted, the request row leaves the messages tab.
            waitFor("the request row gone", () -> msgRow(menu, "我是研发部赵敏") == null);
        } finally {
            setFriends("20001", "20002", "20003");
            // With no names given, 20006 is left with an empty friends list, as seeded.
            setFriends("20006");
            zm.close();
        }
    }

    @Test
    public void refusingAFriendRequestTellsTheReasonAndAddsNoFriend() throws Exception {
        Peer zm = Peer.signIn("13800000006", "zm123456");
        try {
            signIn();
            // Opened directly with a target extra; no request message is needed first.
            FriendRequst req = open(FriendRequst.class, new Intent().putExtra("target", "20006"));
            req.findViewById(R.id.btn_refuse).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.content)).setText("不认识");
            // The chang button submits the typed reason. The refusal reaches the requester as type
            // 208, with the reason after 理由：.
            d.findViewById(R.id.chang).performClick();
            waitFor("the refusal", () -> req.isFinishing());
            String msg = "" + zm.next(208).get("msg");
            assertTrue(msg, msg.contains("拒绝") && msg.contains("理由：不认识"));
            assertFalse(friendsOf("20001").contains("20006"));
            assertTrue(friendsOf("20006").isEmpty());
        } finally {
            zm.close();
        }
    }

    /** The group with this name in the stand-in's state, or null. */
    static Map<String, Object> group(String field, String value) {
        // Returns a shallow copy of the matching group map, or null, so callers can read it after
        // the lock is released.
        State st = StandIn.state();
        synchronized (st) {
            Map<String, Object> g = State.find(st.groups, field, value);
            return g == null ? null : new java.util.LinkedHashMap<>(g);
        }
    }

    static void dropGroup(String id) {
        State st = StandIn.state();
        synchronized (st) {
            // Removes the group with this id from State so later tests do not meet it.
            st.groups.remove(State.find(st.groups, "id", id));
        }
    }

    @Test
    public void groupsAreListedCreatedWithFriendsAndRenamed() throws Exception {
        Peer ln = Peer.signIn("13800000002", "ln123456");
        // id stays null until the group exists, so finally drops a group only if one was made.
        String id = null;
        try {
            RootMenuActivity menu = signIn();
            menu.findViewById(R.id.address).performClick();
            waitFor("the contacts header", () -> menu.findViewById(R.id.quzu) != null);
            menu.findViewById(R.id.quzu).performClick();
            GroupActivity groups = open(GroupActivity.class, waitForStarted(menu, GroupActivity.class));
            ListView gl = groups.findViewById(R.id.group_list);
            waitFor("项目协调群 listed", () -> LoginTest.texts(gl, 0).contains("项目协调群"));
            groups.findViewById(R.id.right).performClick();
            CreateGroupActivity create = open(CreateGroupActivity.class, waitForStarted(groups, CreateGroupActivity.class));
            ListView fl = create.findViewById(R.id.list);
            // Submitting with nothing chosen shows a toast and creates no group.
            create.findViewById(R.id.right).performClick();
            assertEquals("请至少选择两个好友", toast());
            clickRow(fl, "李娜");
            clickRow(fl, "王强");
            create.findViewById(R.id.right).performClick();
            // The new group's name is the chosen names joined by a comma. Its members start with
            // the creator 20001, followed by 20002 and 20003.
            waitFor("the new group", () -> group("gName", "李娜,王强") != null);
            Map<String, Object> g = group("gName", "李娜,王强");
            id = "" + g.get("id");
            assertEquals("20001,20002,20003", g.get("members"));
            // Type 224 announces the invitation to members.
            assertTrue(("" + ln.next(224).get("msg")).contains("邀请李娜,王强加入了群聊"));
            waitFor("the chat offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            // A dialog offers to open the new chat, and its delete button accepts.
            ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
            Intent chatIntent = waitForStarted(create, ChatingActivity.class);
            assertEquals(id, chatIntent.getStringExtra("target"));
            assertTrue(chatIntent.getBooleanExtra("isGroup", false));

            ChatingActivity chat = open(ChatingActivity.class, chatIntent);
            // the chat first loads the members' names and heads; the app drops a request for the same
            // address while one is in flight, so 群信息 opened before that would never get its members
            String members = String.format(Global.mapUrl.get("getGroupsMembers.do"), id);
            // Threadcomt holds the addresses of requests in flight, so the key disappearing means
            // the chat's members request has finished.
            waitFor("the chat's members", () -> !com.fn.FNApplication.getContext().Threadcomt.containsKey(members));
            chat.findViewById(R.id.right).performClick();
            GroupInfoActivity info = open(GroupInfoActivity.class, waitForStarted(chat, GroupInfoActivity.class));
            waitFor("the member count", () -> LoginTest.texts(info.getWindow().getDecorView(), R.id.count).contains("群成员（共3名）"));
            info.findViewById(R.id.group_name).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.content)).setText("新项目组");
            // Renaming updates gName in State and sends type 225 to members with the new name.
            d.findViewById(R.id.chang).performClick();
            waitFor("the new name", () -> group("gName", "新项目组") != null);
            assertTrue(("" + ln.next(225).get("msg")).contains("新项目组"));
            CheckSwitchButton receive = info.findViewById(R.id.slipSwitch);
            // Turning the receive switch off adds 20001 to the group's shield list in State.
            receive.setChecked(false);
            // An effectively final copy of id for the lambda below.
            final String gid = id;
            waitFor("the group muted", () -> State.list(group("id", gid), "shield").contains("20001"));
        } finally {
            if (id != null) {
                dropGroup(id);
            }
            ln.close();
        }
    }

    @Test
    public void groupOwnerInvitesRemovesAndDissolvesAndEveryoneHearsOfIt() throws Exception {
        // Seeds group G0900, owned by 20001 with member 20002, directly in State before signing
        // in, so the app loads it with the other groups.
        State st = StandIn.state();
        synchronized (st) {
            st.groups.add(new java.util.LinkedHashMap<>(Map.of("id", "G0900", "userId", "20001", "gName", "临时群",
                    "members", "20001,20002", "shield", new ArrayList<String>())));
        }
        Peer ln = Peer.signIn("13800000002", "ln123456");
        try {
            RootMenuActivity menu = signIn();
            // The app must know the group before a message to it can appear as a conversation.
            waitFor("the group", () -> bean.Group.class.isInstance(root_menu.MsgAdapter.findGroup("G0900")));
            menu.findViewById(R.id.msg).performClick();
            // A type 200 message from the member to G0900 becomes a conversation row in the
            // messages tab.
            ln.say(200, "G0900", "大家好");
            waitFor("the group's conversation", () -> msgRow(menu, "大家好") != null);
            ChatingActivity chat = open(ChatingActivity.class, new Intent().putExtra("target", "G0900").putExtra("isGroup", true));
            // In a group chat, each bubble's parent shows its sender's name in name1.
            waitFor("the group message under its sender's name", () -> ChatTest.bubble(chat, "msg", "大家好") != null
                    && LoginTest.texts((View) ChatTest.bubble(chat, "msg", "大家好").getParent(), R.id.name1).contains("李娜"));
            chat.findViewById(R.id.right).performClick();
            GroupInfoActivity info = open(GroupInfoActivity.class, waitForStarted(chat, GroupInfoActivity.class));
            XRecyclerView gv = info.findViewById(R.id.gv);
            // Tiles are tagged with a Friend. The add and remove tiles have head images jia0 and
            // jia1.
            waitFor("the member tiles", () -> tile(gv, "jia0") != null);

            tile(gv, "jia0").performClick();
            GroupInviteActivity invite = open(GroupInviteActivity.class, waitForStarted(info, GroupInviteActivity.class));
            clickRow(invite.findViewById(R.id.list), "王强");
            invite.findViewById(R.id.right).performClick();
            waitFor("王强 invited", () -> invite.isFinishing());
            // Inviting appends 20003 to members and notifies the others with type 224.
            assertEquals("20001,20002,20003", group("id", "G0900").get("members"));
            assertTrue(("" + ln.next(224).get("msg")).contains("王强"));

            tile(gv, "jia1").performClick();
            GroupRemoveMemberActivity remove = open(GroupRemoveMemberActivity.class, waitForStarted(info, GroupRemoveMemberActivity.class));
            clickRow(remove.findViewById(R.id.list), "李娜");
            remove.findViewById(R.id.right).performClick();
            waitFor("李娜 removed", () -> remove.isFinishing());
            assertEquals("20001,20003", group("id", "G0900").get("members"));
            // Type 221 reports the removal and names the removed usercode 20002.
            assertTrue(("" + ln.next(221).get("msg")).contains("20002"));

            // The owner's delete dissolves the group. State marks it dissolved, the screen
            // finishes with result code 3, and the app forgets both the group and its
            // conversation.
            info.findViewById(R.id.delete).performClick();
            waitFor("the group dissolved", () -> info.isFinishing());
            assertEquals(Boolean.TRUE, group("id", "G0900").get("dissolved"));
            assertEquals(3, shadowOf(info).getResultCode());
            assertNull(root_menu.MsgAdapter.findGroup("G0900"));
            waitFor("its conversation gone from the messages tab", () -> msgRow(menu, "大家好") == null);
        } finally {
            dropGroup("G0900");
            ln.close();
        }
    }

    /** 王强 (20003) is no member of a group whose members are 20001 and 120003, so he can be invited. */
    @Test
    public void aFriendWhoseIdIsOnlyPartOfAMembersIdCanBeInvited() {
        signIn();
        // The invite screen takes the group as a serialized Group extra instead of loading it,
        // with members given as the string 20001,120003.
        Intent intent = new Intent().putExtra("Group", new bean.Group("G0901", "20001", "临时群", "20001,120003", true));
        GroupInviteActivity invite = open(GroupInviteActivity.class, intent);
        clickRow(invite.findViewById(R.id.list), "王强");
        // The names field collects the chosen members, so its text shows that the pick was
        // accepted.
        assertTrue(((TextView) invite.findViewById(R.id.names)).getText().toString().contains("王强"));
    }

    /**
     * Lays the grid out, then returns the first child tagged with a Friend whose head image name
     * equals headImg, or null.
     */
    static View tile(ViewGroup gv, String headImg) {
        gv.measure(0, 0);
        gv.layout(0, 0, 1080, 1920);
        for (int i = 0; i < gv.getChildCount(); i++) {
            Object tag = gv.getChildAt(i).getTag();
            if (tag instanceof Friend && headImg.equals(((Friend) tag).getuHeadImg())) {
                return gv.getChildAt(i);
            }
        }
        return null;
    }
}
