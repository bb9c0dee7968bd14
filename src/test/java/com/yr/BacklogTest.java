package com.yr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.backlog.ApprovalActivity;
import app.backlog.DaibanChildActivity;
import app.backlog.DaibanZuye;
import app.backlog.Details;
import app.backlog.RejectActivity;
import app.backlog.ZipaiActivity;
import root_menu.RootMenuActivity;
import standin.StandIn;
import standin.State;
import web.Browser.X5Browser;

/** 待办事项: the list's tabs and filters, a bill's detail, approving, refusing, rejecting, and the history. */
public class BacklogTest extends AppTest {
    private static final Gson GSON = new Gson();
    private String flows, backlog;

    /** Each test acts on the seeded bills; the others (and MainMenuTest's badge) find them as seeded. */
    @Before
    public void keepSeed() {
        State st = StandIn.state();
        synchronized (st) {
            flows = GSON.toJson(st.flows);
            backlog = GSON.toJson(st.area("backlog", Map.class));
        }
    }

    @After
    @SuppressWarnings("unchecked")
    public void restoreSeed() {
        State st = StandIn.state();
        synchronized (st) {
            st.flows.clear();
            st.flows.addAll(GSON.fromJson(flows, new TypeToken<List<Map<String, Object>>>() { }.getType()));
            Map<String, Object> area = st.area("backlog", Map.class);
            area.clear();
            area.putAll(GSON.fromJson(backlog, Map.class));
        }
    }

    static ActivityController<DaibanZuye> openBacklog() {
        // Signing in leaves the main menu open. The tile click only records the module's intent,
        // which is then built into a running activity.
        RootMenuActivity menu = LoginTest.signIn();
        clickTile("待办事项");
        Intent intent = waitForStarted(menu, DaibanZuye.class);
        ActivityController<DaibanZuye> ctl = Robolectric.buildActivity(DaibanZuye.class, intent).setup();
        // Returns once at least one row is laid out, meaning the first page of the list has
        // arrived.
        waitFor("the to-do list", () -> !titles(ctl.get()).isEmpty());
        return ctl;
    }

    static XRecyclerView list(Activity a) {
        return a.findViewById(R.id.listView);
    }

    /** Titles of the rows shown (laid out) in the list. */
    static List<String> titles(Activity a) {
        // Runs pending main-thread work first, so rows from a reply just received are laid out.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return LoginTest.texts(list(a), R.id.code);
    }

    /** Rows the list holds (laid out or not): the adapter's rows less the refresh header and load-more footer. */
    static int rows(Activity a) {
        return list(a).getAdapter().getItemCount() - 2;
    }

    static View row(Activity a, String title) {
        XRecyclerView lv = list(a);
        // Only laid-out children are searched, so a row scrolled out of view is not found. The
        // error lists the titles that are shown.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (LoginTest.texts(lv.getChildAt(i), R.id.code).contains(title)) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + titles(a));
    }

    static void tab(DaibanZuye zuye, int id, String firstTitle) {
        zuye.findViewById(id).performClick();
        // A tab click reloads asynchronously. Waiting for a title known to belong to the new tab
        // shows that its rows have replaced the old ones.
        waitFor("the tab's rows", () -> titles(zuye).contains(firstTitle));
    }

    /** Opens a bill from the list as the user taps it, and waits for its detail to load. */
    static ActivityController<DaibanChildActivity> openBill(DaibanZuye zuye, String title) {
        row(zuye, title).performClick();
        Intent intent = waitForStarted(zuye, DaibanChildActivity.class);
        ActivityController<DaibanChildActivity> ctl = Robolectric.buildActivity(DaibanChildActivity.class, intent).setup();
        // More than three texts means the bill's header fields have been filled from the reply.
        waitFor("the bill's header", () -> texts(ctl.get()).size() > 3);
        return ctl;
    }

    static List<String> texts(Activity a) {
        return LoginTest.texts(a.findViewById(R.id.elv), 0);
    }

    static String submitAndWaitForToast(Activity a) {
        // Counting toasts before the click tells a new toast apart from an earlier one with the
        // same text.
        int shown = ShadowToast.shownToastCount();
        a.findViewById(R.id.commit).performClick();
        waitFor("a toast", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    static Map<String, Object> task(String pk) {
        State st = StandIn.state();
        synchronized (st) {
            return State.find(st.flows, "pk_task", pk);
        }
    }

    /**
     * One test walks the tabs, paging and the query dialog in order, each step starting from the
     * list the previous step left.
     */
    @Test
    public void toDoListShowsEachTabWithTheCountAndFiltersByTypeAndTitle() {
        DaibanZuye zuye = openBacklog().get();
        assertEquals("待办事项", ((TextView) zuye.findViewById(R.id.medi)).getText().toString());
        assertEquals(2, rows(zuye));
        assertTrue(titles(zuye).containsAll(List.of("办公用品采购申请", "差旅费报销单")));
        waitFor("the waiting count", () -> "待办事项(2)".equals(((TextView) zuye.findViewById(R.id.T)).getText().toString()));
        List<String> first = LoginTest.texts(row(zuye, "办公用品采购申请"), 0);
        // The row shows urgency, system, drafter, bill type and time. The assertion message lists
        // everything it showed.
        assertTrue(first.toString(), first.containsAll(List.of("加急", "[财务共享]", "拟稿人:李娜", "采购申请", "2024-01-19 10:12:00")));
        assertTrue(LoginTest.texts(row(zuye, "差旅费报销单"), 0).contains("来自:刘洋"));

        // The handled tab (Tys) also holds two seeded bills.
        tab(zuye, R.id.Tys, "市场推广费报销");
        assertEquals(2, rows(zuye));

        // 办结: 12 ended bills, shown 10 at a time; scrolling to the end shows the rest.
        tab(zuye, R.id.Tyz, "合同用印申请（11）");
        assertEquals(10, rows(zuye));
        XRecyclerView lv = list(zuye);
        // Scrolls to the last adapter position, the load-more footer, and reports the scroll as
        // idle so the next page is requested. The remaining 2 rows bring the list from 10 to 12.
        lv.scrollToPosition(lv.getAdapter().getItemCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        lv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor("more rows", () -> rows(zuye) == 12);

        // 查询: system type and title keyword, applied to the current tab (back on 待办).
        tab(zuye, R.id.T, "差旅费报销单");
        zuye.findViewById(R.id.right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The query dialog is the latest dialog shown after the right-hand button is pressed.
        assertTrue(dialog.isShowing());
        TextView type = dialog.findViewById(R.id.tv_select_input);
        assertEquals("全部", type.getText().toString());
        type.performClick();
        // The type picker opens as a popup window whose content is a ListView with five entries.
        ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(5, types.getAdapter().getCount());
        // getView builds row 1, and clicking it runs the click listener set there, the same path
        // as a tap in the popup.
        types.getAdapter().getView(1, null, types).performClick();
        assertEquals("财务共享", type.getText().toString());
        ((EditText) dialog.findViewById(R.id.tv_dialog)).setText(" 差旅 ");
        // The keyword is typed with surrounding spaces, and the single match shows they do not
        // stop the filter. The dialog_cancel button is the one that applies the query: it closes
        // the dialog and the list reloads.
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        waitFor("the filtered list", () -> rows(zuye) == 1);
        assertEquals(List.of("差旅费报销单"), titles(zuye));

        // A system with nothing waiting leaves the list empty and shows the empty hint.
        zuye.findViewById(R.id.right).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.tv_select_input).performClick();
        ListView types2 = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The type at index 3 has nothing waiting. The list empties, the hint shows and the tab
        // count drops to 0.
        types2.getAdapter().getView(3, null, types2).performClick();
        again.findViewById(R.id.dialog_cancel).performClick();
        waitFor("the empty list", () -> rows(zuye) == 0);
        assertEquals(View.VISIBLE, zuye.findViewById(R.id.hint_view).getVisibility());
        waitFor("the count of that system", () -> "待办事项(0)".equals(((TextView) zuye.findViewById(R.id.T)).getText().toString()));
    }

    /** With no task types from the server the page shows its empty list, not a progress dialog that never closes. */
    @Test
    public void noTaskTypesLeaveNoProgressDialogOpen() {
        // Emptying the seeded systems list before sign-in makes the task-type reply come back with
        // none.
        State st = StandIn.state();
        synchronized (st) {
            ((List<?>) st.area("backlog", Map.class).get("systems")).clear();
        }
        RootMenuActivity menu = LoginTest.signIn();
        clickTile("待办事项");
        Robolectric.buildActivity(DaibanZuye.class, waitForStarted(menu, DaibanZuye.class)).setup();
        // Passes only if the loading dialog has closed even though there were no types.
        waitFor("the progress dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void approvingWithTheAskedFieldsAssignsTheNextPeopleAndLeavesTheList() {
        ActivityController<DaibanZuye> list = openBacklog();
        DaibanChildActivity bill = openBill(list.get(), "办公用品采购申请").get();
        assertEquals("采购申请", ((TextView) bill.findViewById(R.id.medi)).getText().toString());
        assertEquals(View.VISIBLE, bill.findViewById(R.id.testtext).getVisibility());
        assertEquals("预算科目", ((TextView) bill.findViewById(R.id.colnametext)).getText().toString());
        assertEquals("集中采购", ((TextView) bill.findViewById(R.id.chooseText)).getText().toString());
        // This bill asks for a text field (预算科目) and shows a fixed choice; the number field stays
        // hidden.
        assertEquals(View.GONE, bill.findViewById(R.id.testint).getVisibility());

        // The bill asks for 预算科目: the code refuses to send without it.
        ((EditText) bill.findViewById(R.id.opinion)).setText("同意采购，注意比价");
        assertEquals("预算科目不能为空", submitAndWaitForToast(bill));
        assertEquals("todo", task("t1").get("state"));

        ((EditText) bill.findViewById(R.id.edt_txt)).setText("办公费");
        // With the field filled, commit opens the people picker instead of sending.
        bill.findViewById(R.id.commit).performClick();
        // 财务审核 has two people: the approver picks whom it goes to.
        Intent pick = waitForStarted(bill, ZipaiActivity.class);
        ZipaiActivity zipai = Robolectric.buildActivity(ZipaiActivity.class, pick).setup().get();
        LinearLayout people = zipai.findViewById(R.id.tabcontent);
        // Child 2 of the picker's list is the person checked here and picked below.
        assertEquals("刘洋", ((TextView) people.getChildAt(2).findViewById(R.id.name)).getText().toString());
        zipai.findViewById(R.id.right).performClick();
        // Confirming with nobody picked is refused by the picker itself.
        assertEquals("请至少选择一个对象", ShadowToast.getTextOfLatestToast());
        people.getChildAt(2).performClick();
        zipai.findViewById(R.id.right).performClick();
        assertTrue(zipai.isFinishing());
        // Picked ids come back as one string, each id followed by a comma.
        assertEquals("20004,", shadowOf(zipai).getResultIntent().getStringExtra("id"));

        int shown = ShadowToast.shownToastCount();
        // Robolectric does not pass results between the activities built here, so the picker's
        // result is handed to the bill by hand.
        shadowOf(bill).receiveResult(pick, shadowOf(zipai).getResultCode(), shadowOf(zipai).getResultIntent());
        waitFor("the approval to be sent", () -> ShadowToast.shownToastCount() > shown);
        assertEquals("审批提交成功", ShadowToast.getTextOfLatestToast());
        // Success closes the bill page, and the task records action A.
        assertTrue(bill.isFinishing());
        assertEquals("A", task("t1").get("action"));
        State st = StandIn.state();
        synchronized (st) {
            // The newest flow entry is the step the approval created: the same bill, assigned to
            // the picked person, waiting, from user 20001.
            Map<String, Object> next = st.flows.get(st.flows.size() - 1);
            assertEquals(List.of("B1", "20004", "todo", "20001"),
                List.of(next.get("billPk"), next.get("assignee"), next.get("state"), next.get("from")));
        }

        // Back on the list (it reloads the 待办 tab): the bill no longer waits, and shows among the handled ones.
        list.pause().stop().restart().resume(); // restart() also starts it
        // The reloaded to-do tab holds only the other bill, and its count falls to 1.
        waitFor("the list without the bill", () -> titles(list.get()).equals(List.of("差旅费报销单")));
        waitFor("the new count", () -> "待办事项(1)".equals(((TextView) list.get().findViewById(R.id.T)).getText().toString()));
        // The approved bill now shows on the handled tab.
        tab(list.get(), R.id.Tys, "办公用品采购申请");
    }

    @Test
    public void billDetailShowsItsFieldsBodyLinesLinkAndFiles() {
        DaibanChildActivity bill = openBill(openBacklog().get(), "办公用品采购申请").get();
        List<String> shown = texts(bill);
        // Fields are shown as name, colon, two spaces and value; file names are indented by four
        // spaces.
        assertTrue(shown.toString(), shown.containsAll(List.of("基本信息", "单据编号:  CG20240119001", "申请人:  李娜", "详情",
            "查看采购申请原单", "附件", "    采购报价单.txt", "采购明细")));

        // A body line opens the 明细 pager on that line.
        ExpandableListView elv = bill.findViewById(R.id.elv);
        elv.expandGroup(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int child = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        elv.performItemClick(null, child, 0);
        Intent details = waitForStarted(bill, Details.class);
        // The pager opens on the tapped line: location 1, page 1 of 2.
        assertEquals(1, details.getIntExtra("location", -1));
        Details pager = Robolectric.buildActivity(Details.class, details).setup().get();
        android.support.v4.view.ViewPager vp = pager.findViewById(R.id.viewpager);
        assertEquals(2, vp.getAdapter().getCount());
        assertEquals(1, vp.getCurrentItem());
        List<String> page = LoginTest.texts(vp, 0);
        assertTrue(page.toString(), page.containsAll(List.of("明细2", "    名称:  签字笔", "    数量:  300支")));

        // The link opens in the browser; an attachment is downloaded and handed to a viewer.
        viewWithText(elv, "查看采购申请原单").performClick();
        Intent web = waitForStarted(bill, X5Browser.class);
        // Flow links open inside the app's browser with the bill's page address.
        assertTrue(web.getStringExtra("weburl").endsWith("/pages/flow/bill.html?billPk=B1"));
        viewWithText(elv, "    采购报价单.txt").performClick();
        Intent[] view = new Intent[1];
        // The file is fetched in the background, and the viewer intent shows it has been saved.
        waitFor("the downloaded file to open", () -> (view[0] = shadowOf(bill).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        // The file may be saved in the internal or the external cache directory, so both are
        // tried.
        java.io.File file = new java.io.File(bill.getCacheDir(), "采购报价单.txt");
        if (!file.exists()) {
            file = new java.io.File(bill.getExternalCacheDir(), "采购报价单.txt");
        }
        assertTrue(file.getPath(), file.length() > 0);
    }

    @Test
    public void rejectingSendsTheBillBackToThePickedNode() {
        DaibanChildActivity bill = openBill(openBacklog().get(), "差旅费报销单").get();
        bill.findViewById(R.id.reject).performClick();
        Intent pick = waitForStarted(bill, RejectActivity.class);
        RejectActivity reject = Robolectric.buildActivity(RejectActivity.class, pick).setup().get();
        LinearLayout nodes = reject.findViewById(R.id.tabcontent);
        // The earlier nodes load after the page opens, hence the wait.
        waitFor("the earlier nodes", () -> nodes.getChildCount() == 2);
        assertEquals("提交（王强）", ((TextView) nodes.getChildAt(0).findViewById(R.id.name)).getText().toString());
        reject.findViewById(R.id.right).performClick();
        // As in the people picker, confirming with no node chosen is refused.
        assertEquals("请至少选择一个驳回对象", ShadowToast.getTextOfLatestToast());
        nodes.getChildAt(1).performClick();
        reject.findViewById(R.id.right).performClick();
        assertTrue(reject.isFinishing());

        shadowOf(bill).receiveResult(pick, shadowOf(reject).getResultCode(), shadowOf(reject).getResultIntent());
        ViewGroup group = bill.findViewById(R.id.radioGroup);
        // After the pick, the radio group's fourth child names the chosen node and its person.
        assertEquals("到：部门初审（刘洋）", ((TextView) group.getChildAt(3)).getText().toString());
        ((EditText) bill.findViewById(R.id.opinion)).setText("住宿费超标，请核对");
        // The reject path sends through the same commit button and success toast as approval.
        assertEquals("审批提交成功", submitAndWaitForToast(bill));
        assertTrue(bill.isFinishing());
        assertEquals("R", task("t2").get("action"));
        State st = StandIn.state();
        synchronized (st) {
            Map<String, Object> back = st.flows.get(st.flows.size() - 1);
            assertEquals(List.of("B2", "20004", "todo"), List.of(back.get("billPk"), back.get("assignee"), back.get("state")));
            // The new entry sends B2 back to node 1, the picked node, waiting again.
            assertEquals(1, ((Number) back.get("node")).intValue());
        }
    }

    @Test
    public void historyShowsARefusalOnTopOfTheEarlierSteps() {
        ActivityController<DaibanZuye> list = openBacklog();
        DaibanChildActivity bill = openBill(list.get(), "差旅费报销单").get();
        // Refuse is chosen before the opinion is typed and the bill is sent.
        bill.findViewById(R.id.refuse).performClick();
        ((EditText) bill.findViewById(R.id.opinion)).setText("超出差旅标准");
        assertEquals("审批提交成功", submitAndWaitForToast(bill));

        // The refused bill has ended: it is among the 办结 ones, read only.
        list.pause().stop().restart().resume(); // restart() also starts it
        // The refused bill leaves the waiting list as soon as the list reloads.
        waitFor("the list without the bill", () -> titles(list.get()).equals(List.of("办公用品采购申请")));
        tab(list.get(), R.id.Tyz, "差旅费报销单");
        DaibanChildActivity ended = openBill(list.get(), "差旅费报销单").get();
        // An ended bill is read only: its layout has no commit button at all.
        assertEquals(null, ended.findViewById(R.id.commit));

        ended.findViewById(R.id.right).performClick();
        Intent his = waitForStarted(ended, ApprovalActivity.class);
        ApprovalActivity history = Robolectric.buildActivity(ApprovalActivity.class, his).setup().get();
        LinearLayout rows = history.findViewById(R.id.tabcontent);
        // Rows 2 to 4 hold the refusal, the earlier approval and the submission, newest first. Row
        // 1's text is hidden.
        waitFor("the history", () -> rows.getChildCount() == 5);
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.text).getVisibility());
        assertEquals(List.of("张伟", "不同意:超出差旅标准"), List.of(
            ((TextView) rows.getChildAt(2).findViewById(R.id.userName)).getText().toString(),
            ((TextView) rows.getChildAt(2).findViewById(R.id.nodeName)).getText().toString()));
        assertEquals("同意:情况属实", ((TextView) rows.getChildAt(3).findViewById(R.id.nodeName)).getText().toString());
        assertEquals("刘洋", ((TextView) rows.getChildAt(3).findViewById(R.id.userName)).getText().toString());
        assertEquals("提交:请审批", ((TextView) rows.getChildAt(4).findViewById(R.id.nodeName)).getText().toString());
        // The oldest row shows the submission with its seeded time.
        assertEquals("2024-01-19 16:30:00", ((TextView) rows.getChildAt(4).findViewById(R.id.appTime)).getText().toString());
    }

    @Test
    public void anActionTheServerRefusesShowsItsMessage() {
        DaibanChildActivity bill = openBill(openBacklog().get(), "差旅费报销单").get();
        // Meanwhile the bill was handled elsewhere (on the web, say).
        State st = StandIn.state();
        synchronized (st) {
            task("t2").put("state", "done");
        }
        // The server's refusal text is shown as the toast, and the bill stays open.
        assertEquals("该事项已处理，不能重复提交", submitAndWaitForToast(bill));
        assertFalse(bill.isFinishing());
    }

    @Test
    public void billsOfOtherSystemsOpenTheirPageOrTheirApp() throws Exception {
        DaibanZuye list = openBacklog().get();
        // A bill from the network reimbursement system on the handled tab opens its mobile page in
        // the app's browser.
        tab(list, R.id.Tys, "市场推广费报销");
        row(list, "市场推广费报销").performClick();
        Intent web = waitForStarted(list, X5Browser.class);
        assertEquals("网上报销", web.getStringExtra("medi"));
        assertTrue(web.getStringExtra("weburl").endsWith("/pages/flow/mobile.html?billPk=B16"));
        assertEquals("1", web.getStringExtra("NativeHead"));

        // The office app is not installed: its web page opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checks on, Robolectric fails a start that no activity resolves. A browser
        // is therefore registered for the page address.
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example:9109/oa/yroa.html"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(list.getPackageManager()).addResolveInfoForIntent(page, browser);
        row(list, "关于年度培训计划的请示").performClick();
        // Without the office app installed, the row starts a view intent on the page address.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(page.getData(), next.getData());

        // Installed: it starts with the task and the user's token.
        ComponentName oa = new ComponentName("com.seeyon.mobile.android.appyr", "com.seeyon.mobile.android.appyr.HomeActivity");
        shadowOf(list.getPackageManager()).addActivityIfNotPresent(oa);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        // The launcher filter makes the app's home activity resolvable, so it counts as installed.
        shadowOf(list.getPackageManager()).addIntentFilterForActivity(oa, launcher);
        row(list, "关于年度培训计划的请示").performClick();
        next = shadowOf(list).getNextStartedActivity();
        // Once installed, the app's component is started directly instead of the page.
        assertEquals(oa, next.getComponent());
        // The task travels as a JSON string extra named param. It carries the source, the task id,
        // a data type, the user's ids and the token.
        JSONObject param = new JSONObject(next.getStringExtra("param"));
        assertEquals(List.of("BeliYr", "t18", "2", "tu_t18", "070002", "oa-7f3a18"), List.of(param.optString("fromurl"),
            param.optString("flowId"), param.optString("dataType"), param.optString("memberId"), param.optString("username"),
            param.optString("token")));
    }

    @Test
    public void aNoticeIsOnlyReadAndAContractCannotBeRefused() {
        // 李娜 has a 知会 (for-information) bill and a contract from the contract system waiting.
        ui.Login login = LoginTest.openLogin();
        LoginTest.submit(login, "13800000002", "ln123456");
        RootMenuActivity menu = Robolectric.buildActivity(RootMenuActivity.class, waitForStarted(login, RootMenuActivity.class))
            .setup().get();
        clickTile("待办事项");
        DaibanZuye list = Robolectric.buildActivity(DaibanZuye.class, waitForStarted(menu, DaibanZuye.class)).setup().get();
        // Waits for a title only this user's list has.
        waitFor("李娜's list", () -> titles(list).contains("关于春节放假安排的知会"));

        DaibanChildActivity notice = openBill(list, "关于春节放假安排的知会").get();
        // A notice has no opinion field; its only action is the read button.
        assertEquals(null, notice.findViewById(R.id.opinion));
        Button read = notice.findViewById(R.id.commit);
        assertEquals("已阅", read.getText().toString());
        read.performClick();
        assertTrue(notice.isFinishing());
        assertEquals("todo", task("t20").get("state"));

        DaibanChildActivity contract = openBill(list, "办公家具采购合同审批").get();
        // A contract can be rejected, but its refuse action is hidden.
        assertEquals(View.GONE, contract.findViewById(R.id.refuse).getVisibility());
        assertEquals(View.VISIBLE, contract.findViewById(R.id.reject).getVisibility());
    }

    static View viewWithText(View v, String text) {
        // Searches the view tree depth first and returns the first exact text match in child
        // order, leading spaces included, or null.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
