/*
 * Drives the task-management screens end to end under Robolectric, asserting on row counts, texts,
 * started intents, toasts and the records held in StandIn.state(). Each test reaches the dashboard
 * through openDashboard, then clicks through list, review, sign-for and form screens from there.
 * Shared helpers read labels and list sizes, lay a RecyclerView out so its row views exist, and
 * send a pull gesture to a SmartRefreshLayout. Tests edit the "task" area of that state, so
 * keepSeed snapshots it before each test and restoreSeed puts it back afterwards, both while
 * holding the State object's monitor, the same lock the tests take whenever they read or change
 * seeded tasks.
 */
package com.yr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupWindow;
import org.robolectric.shadows.ShadowToast;

import app.task.SelectActivity;
import app.task.SubProActivity;
import app.task.TaskActivity;
import app.task.TaskDaiActivity;
import app.task.TaskInActivity;
import app.task.TaskInPastProgressDetailsActivity;
import app.task.TaskInProgressDetailsActivity;
import app.task.TaskLxAuditActivity;
import app.task.TaskNewDetailsActivity;
import app.task.TaskShProgressDetailsActivity;
import app.task.TaskSignActivity;
import app.task.TaskSignDetailsActivity;
import app.task.TaskYJAActivity;
import app.task.TaskYYQActivity;
import app.task.TestActivity;
import app.task.infragment.MessageAdapter;
import root_menu.TongShiChildActivity;
import standin.StandIn;
import standin.State;
import standin.TaskSeed;
import web.Browser.X5Browser;

/** 任务管理, list side: dashboard, my tasks by state, waiting reviews, overdue and closed, sign-for, the new-task form. */
public class TaskTest extends AppTest {
    /**
     * Snapshot from keepSeed, handed back by restoreSeed; JUnit 4 makes a new instance for each
     * test method, so every test restores the snapshot taken just before it.
     */
    private String seed;

    /** Each test starts from the seeded tasks and affairs. */
    @Before
    public void keepSeed() {
        State st = StandIn.state();
        // Holding the State monitor keeps the snapshot from interleaving with other threads that
        // lock the same object, as the tests do around every seed() read or write.
        synchronized (st) {
            seed = st.area("task", TaskSeed.class).snapshot();
        }
    }

    @After
    public void restoreSeed() {
        State st = StandIn.state();
        synchronized (st) {
            st.area("task", TaskSeed.class).restore(seed);
        }
    }

    /** Signs in 张伟, opens 任务管理 from the apps grid and waits for the task-server login and the first list. */
    static TaskActivity openDashboard() {
        grantPermissions();
        Activity menu = LoginTest.signIn();
        // Must come before clickTile: the dashboard's own token request goes to the same address,
        // and signInSettles waits until the sign-in's request is no longer in flight.
        signInSettles();
        clickTile("任务管理");
        Intent next = waitForStarted(menu, TaskActivity.class);
        // setup() takes the activity through create, start and resume, so the dashboard starts its
        // login and list requests right away.
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, next).setup().get();
        // Both conditions are needed: rows alone can show up before the counters do. The seeded
        // closed count is 1, so "0" means the counters have not been filled in yet.
        waitFor("the dashboard's tasks", () -> rows(task, R.id.messageListView) > 0 && !text(task, R.id.tv_jiean).equals("0"));
        return task;
    }

    /**
     * The sign-in's own request for the task server's token ends, as the menu settles, before 任务管理
     * opens: the dashboard's request for it has the same address, and one still in flight drops it.
     */
    static void signInSettles() {
        // An empty Threadcomt is taken to mean no sign-in request is still pending.
        waitFor("the sign-in's requests", () -> com.fn.FNApplication.getContext().Threadcomt.isEmpty());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int rows(Activity a, int id) {
        // The id must name a RecyclerView, or the cast fails.
        return rows((RecyclerView) a.findViewById(id));
    }

    static int rows(RecyclerView list) {
        // A list whose adapter is not set yet counts as zero rows, so waits can poll a list before
        // it is bound.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static List<String> texts(View v, int id) {
        return LoginTest.texts(v, id);
    }

    /** The row views of a list, laid out. */
    static View row(RecyclerView list, int position) {
        // Measures at an exact 20000 px height so far more rows get laid out than a phone screen
        // shows. findViewByPosition returns a view only for positions that were actually laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The subjects a list shows (all its rows laid out). */
    static List<String> subjects(RecyclerView list) {
        // Called only for its layout side effect: the rows must exist as views before texts can
        // gather the progress_subject labels beneath the list.
        row(list, 0);
        return texts(list, R.id.progress_subject);
    }

    /** A finger pull on a refresh layout: dy > 0 pulls down to refresh, dy < 0 pulls up for more. */
    static void pull(SmartRefreshLayout srl, float dy) {
        long t = SystemClock.uptimeMillis();
        // A pull down starts near the top (y 100) and a pull up starts low (y 1500), so the finger
        // stays on the layout. For dy = -600, it moves from 1500 to 1200 and then to 900.
        float y = dy > 0 ? 100 : 1500;
        // A DOWN, two MOVEs at half and full distance 50 ms apart, then an UP: the layout sees a
        // drag, not a tap, before release.
        srl.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        srl.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y + dy / 2, 0));
        srl.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
        srl.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Builds the activity from the very intent `from` started, so it gets the same extras the
        // real navigation passed.
        return Robolectric.buildActivity(type, waitForStarted(from, type)).setup().get();
    }

    /**
     * Callers hold the StandIn.state() lock around any use of the returned area.
     */
    static TaskSeed seed() {
        return StandIn.state().area("task", TaskSeed.class);
    }

    @Test
    public void dashboardCountsListsSearchesAndOpensTasks() {
        TaskActivity task = openDashboard();
        // 张伟 manages 101 and 102 (running; 102 overdue) and 108 (closed); 109 and 110 wait for his sign-for.
        assertEquals("2", text(task, R.id.tv_zhengc));
        assertEquals("1", text(task, R.id.tv_yuqi));
        assertEquals("1", text(task, R.id.tv_jiean));
        assertEquals("(2)", text(task, R.id.task_tv_qiang1));
        // The review badge arrives later than the other counters, so it is waited for rather than
        // read at once.
        waitFor("the review badges", () -> text(task, R.id.task_tv_dai1).equals("(6)"));
        assertEquals("(2)", text(task, R.id.task_tv_jing1));
        // 13 running tasks he takes part in: a page of 10, then pulling up brings the other 3.
        RecyclerView list = task.findViewById(R.id.messageListView);
        assertEquals(10, rows(list));
        assertTrue(texts(row(list, 0), R.id.progress_subject).contains("[ 示例控股集团 ] 办公楼消防系统改造"));
        assertTrue(texts(row(list, 0), 0).contains("消防设备采购"));
        // Scrolling to position 9, the last row of the first page, puts the list at its end, so
        // the upward pull that follows asks for the next page (10 + 3 = 13).
        list.scrollToPosition(9);
        pull(task.findViewById(R.id.untreated_list_srl), -600);
        waitFor("the second page", () -> rows(list) == 13);
        // Search by company and title.
        task.findViewById(R.id.right2).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        search.findViewById(R.id.tv_select_input).performClick();
        ListView corps = (ListView) latestPopup().getContentView();
        // Picks the second entry of the company popup; together with the title keyword "巡检" the
        // list narrows to 3 rows.
        corps.getAdapter().getView(1, null, corps).performClick();
        ((EditText) search.findViewById(R.id.tv_dialog)).setText("巡检");
        // dialog_cancel is the button that submits the search here; the result replaces the 13
        // rows.
        search.findViewById(R.id.dialog_cancel).performClick();
        waitFor("the search result", () -> rows(list) == 3);
        assertTrue(texts(row(list, 0), R.id.progress_subject).get(0).startsWith("[ 示例物流公司 ] 设备巡检"));
        // A row opens its progress history.
        row(list, 0).performClick();
        Intent history = waitForStarted(task, TaskInPastProgressDetailsActivity.class);
        // 121 is the id of the first search result, which the row passes to the history screen.
        assertEquals(121, history.getIntExtra("id", 0));
        // The report tile opens the report page.
        task.findViewById(R.id.li_top5).performClick();
        Intent report = waitForStarted(task, X5Browser.class);
        assertEquals("报表", report.getStringExtra("medi"));
        // The report URL must carry the single sign-on path; the id that follows it is not
        // checked.
        assertTrue(report.getStringExtra("weburl").contains("/sso/ssomobile.do?id="));
    }

    static PopupWindow latestPopup() {
        // Robolectric's shadow application keeps the PopupWindow shown most recently; callers cast
        // its content view to the type they expect.
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void myTasksByStateShowChildrenAndReportButtonsOnOwnTasks() {
        TaskActivity task = openDashboard();
        task.findViewById(R.id.li_top1).performClick();
        TaskInActivity in = open(task, TaskInActivity.class);
        // Fragments are assumed to come back in pager order: running, 审核中, 变更中, 结案中.
        List<Fragment> tabs = in.getSupportFragmentManager().getFragments();
        RecyclerView running = tabs.get(0).getView().findViewById(R.id.messageListView);
        waitFor("the running tasks", () -> rows(running) == 2);
        View own = row(running, 0);
        assertTrue(texts(own, R.id.progress_subject).contains("[ 示例控股集团 ] 办公楼消防系统改造"));
        // Only a task the user reports on gets the visible tv_jind report button; the other tabs
        // assert GONE.
        assertEquals(View.VISIBLE, own.findViewById(R.id.tv_jind).getVisibility());
        assertTrue(texts(own, R.id.progress_subject).contains("消防设备采购[已汇报]"));
        own.findViewById(R.id.tv_jind).performClick();
        Intent report = waitForStarted(in, TaskInProgressDetailsActivity.class);
        assertEquals(101, report.getIntExtra("id", 0));
        // The report screen receives the task's current completion, 40, as the finishRate extra.
        assertEquals(40, report.getIntExtra("finishRate", 0));
        // The other tabs: 审核中 105, 变更中 106, 结案中 107, without report buttons.
        int[] expected = {0, 105, 106, 107};
        for (int i = 1; i < 4; i++) {
            ((ViewPager) in.findViewById(R.id.main_viewpager)).setCurrentItem(i);
            RecyclerView tab = tabs.get(i).getView().findViewById(R.id.messageListView);
            // Each pass creates a new effectively final `tab`, which the lambda captures.
            waitFor("tab " + i, () -> rows(tab) == 1);
            assertEquals(View.GONE, row(tab, 0).findViewById(R.id.tv_jind).getVisibility());
            row(tab, 0).performClick();
            assertEquals(expected[i], waitForStarted(in, TaskInPastProgressDetailsActivity.class).getIntExtra("id", 0));
        }
    }

    @Test
    public void waitingReviewsListByTypeAndApproveReportsTogether() {
        TaskActivity task = openDashboard();
        task.findViewById(R.id.li_top4).performClick();
        TaskDaiActivity dai = open(task, TaskDaiActivity.class);
        List<Fragment> tabs = dai.getSupportFragmentManager().getFragments();
        RecyclerView reports = tabs.get(0).getView().findViewById(R.id.recyclerview);
        waitFor("the progress reports", () -> rows(reports) == 2);
        // Each other tab lists its one waiting affair; a row opens its review screen.
        XRecyclerView initiations = tabs.get(1).getView().findViewById(R.id.listView);
        // subjects rather than rows: an XRecyclerView's adapter count includes header rows, so
        // counting subject labels gives the real item count.
        waitFor("the initiation", () -> subjects(initiations).size() == 1);
        // an XRecyclerView's rows come after its refresh header and the one header the tab adds
        row(initiations, 2).performClick();
        Intent lx = waitForStarted(dai, TaskLxAuditActivity.class);
        assertEquals(112, lx.getIntExtra("formId", 0));
        // Tabs 2 to 4 each wait for exactly one affair; none of them is opened.
        for (int i = 2; i < 5; i++) {
            XRecyclerView tab = tabs.get(i).getView().findViewById(R.id.listView);
            waitFor("tab " + i, () -> subjects(tab).size() == 1);
        }
        // A tap outside edit mode opens the report's review.
        row(reports, 0).performClick();
        assertEquals(302, waitForStarted(dai, TaskShProgressDetailsActivity.class).getIntExtra("formId", 0));
        // Edit mode: select all, approve both.
        dai.findViewById(R.id.right).performClick();
        assertEquals("取消", text(dai, R.id.right));
        View page = tabs.get(0).getView();
        page.findViewById(R.id.select_all).performClick();
        assertEquals("2", ((TextView) page.findViewById(R.id.tv_select_num)).getText().toString());
        // In edit mode btn_delete submits the selected reports for approval; success empties the
        // list and shows 审核成功.
        page.findViewById(R.id.btn_delete).performClick();
        waitFor("the approval", () -> "审核成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(reports));
        synchronized (StandIn.state()) {
            // Approval writes each report's rate into its task: 103 becomes 50 and 111 becomes 35.
            assertEquals(50, seed().task(103).finishRate);
            assertEquals(35, seed().task(111).finishRate);
        }
    }

    @Test
    public void backOnWaitingReviewsTheClosuresStayListed() throws Exception {
        TaskActivity task = openDashboard();
        task.findViewById(R.id.li_top4).performClick();
        org.robolectric.android.controller.ActivityController<TaskDaiActivity> screen =
                Robolectric.buildActivity(TaskDaiActivity.class, waitForStarted(task, TaskDaiActivity.class)).setup();
        // Fragment index 4 is the closure tab.
        XRecyclerView closures = screen.get().getSupportFragmentManager().getFragments().get(4).getView()
                .findViewById(R.id.listView);
        waitFor("the closure", () -> subjects(closures).size() == 1);
        // Coming back from another screen refreshes the tabs; the closure is still there.
        screen.pause().resume();
        waitForRequests();
        assertEquals(1, subjects(closures).size());
    }

    @Test
    public void leavingEditModeShowsEachWaitingReportOnce() throws Exception {
        TaskActivity task = openDashboard();
        task.findViewById(R.id.li_top4).performClick();
        TaskDaiActivity dai = open(task, TaskDaiActivity.class);
        View page = dai.getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView reports = page.findViewById(R.id.recyclerview);
        waitFor("the progress reports", () -> rows(reports) == 2);
        // Pulling up finds no more reports; then edit and cancel, which loads the list again.
        pull(page.findViewById(R.id.untreated_list_srl), -600);
        waitForRequests();
        // Two taps enter and then leave edit mode; leaving reloads the list.
        dai.findViewById(R.id.right).performClick();
        dai.findViewById(R.id.right).performClick();
        waitForRequests();
        // Two rows, not four: the reload after edit mode must replace the rows rather than add to
        // them.
        assertEquals(2, rows(reports));
    }

    @Test
    public void overdueAndClosedListsOpenHistories() {
        TaskActivity task = openDashboard();
        task.findViewById(R.id.li_top2).performClick();
        TaskYYQActivity overdue = open(task, TaskYYQActivity.class);
        waitFor("the overdue tasks", () -> rows(overdue, R.id.messageListView) == 1);
        RecyclerView list = overdue.findViewById(R.id.messageListView);
        assertTrue(texts(row(list, 0), R.id.progress_subject).get(0).endsWith("年度预算编制"));
        row(list, 0).performClick();
        assertEquals(102, waitForStarted(overdue, TaskInPastProgressDetailsActivity.class).getIntExtra("id", 0));
        // The edit happens before the closed list is opened, so its request already sees 104 as a
        // child of 108.
        synchronized (StandIn.state()) {
            seed().task(104).parentTaskId = 108; // a sub-task, shown under its company's name
        }
        task.findViewById(R.id.li_top3).performClick();
        TaskYJAActivity closed = open(task, TaskYJAActivity.class);
        waitFor("the closed tasks", () -> rows(closed, R.id.messageListView) == 1);
        RecyclerView done = closed.findViewById(R.id.messageListView);
        // The closed row lists the parent's title first, then the sub-task with its company
        // prefix.
        assertEquals(List.of("档案数字化", "[ 示例控股集团 ] 消防设备采购"), texts(row(done, 0), R.id.progress_subject));
        row(done, 0).performClick();
        Intent history = waitForStarted(closed, TaskInPastProgressDetailsActivity.class);
        assertEquals(108, history.getIntExtra("id", 0));
        // The history screen takes completion as a String extra, "100" for a closed task.
        assertEquals("100", history.getStringExtra("Finish"));
    }

    @Test
    public void signingForATaskTakesItOffTheList() {
        TaskActivity task = openDashboard();
        task.findViewById(R.id.li_top6).performClick();
        TaskSignActivity sign = open(task, TaskSignActivity.class);
        XRecyclerView list = sign.findViewById(R.id.listView);
        // Two tasks, 109 and 110, wait for sign-for.
        waitFor("the tasks to sign for", () -> subjects(list).size() == 2);
        assertEquals("[ 示例控股集团 ] 新员工培训计划", subjects(list).get(1));
        // Position 3 is the second item after the two header rows, the task whose subject is index
        // 1 above.
        row(list, 3).performClick();
        TaskSignDetailsActivity details = open(sign, TaskSignDetailsActivity.class);
        waitFor("the task's details", () -> text(details, R.id.audit_subject).equals("新员工培训计划"));
        assertEquals("RW2026109", text(details, R.id.audit_code));
        assertTrue(texts(details.findViewById(R.id.list_fujian), R.id.tv_fujian).contains("培训大纲.pdf"));
        details.findViewById(R.id.pass).performClick();
        // The details screen closes itself once the sign-for succeeds.
        waitFor("the sign-for", () -> details.isFinishing());
        assertEquals("签收成功", ShadowToast.getTextOfLatestToast());
        synchronized (StandIn.state()) {
            // Signing for sets the task's status to 2.
            assertEquals(2, seed().task(109).status);
        }
        // Back on the list and the dashboard, the task is gone and the counter dropped.
        Robolectric.buildActivity(TaskSignActivity.class, sign.getIntent()).setup();
        TaskActivity again = Robolectric.buildActivity(TaskActivity.class).setup().get();
        waitFor("the counter", () -> text(again, R.id.task_tv_qiang1).equals("(1)"));
        // Six to sign for: a page of five, then pulling up at its end brings the sixth.
        synchronized (StandIn.state()) {
            // Picks the remaining unfinished sign-for affair with these member, status and form
            // values, to use as a template.
            TaskSeed.Affair left = seed().affairs.stream().filter(a -> a.memberId == 20001 && a.status == 8
                    && a.isFinish == 0 && "YR_TASK_INFO".equals(a.formApp)).findFirst().get();
            for (int i = 1; i <= 5; i++) {
                // A Gson round trip gives a separate deep copy, so setting its id leaves the
                // template alone. Ids 9001 to 9005 are distinct: one left plus five copies makes
                // six.
                TaskSeed.Affair copy = new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(left), TaskSeed.Affair.class);
                copy.id = 9000 + i;
                seed().affairs.add(copy);
            }
        }
        TaskSignActivity six = Robolectric.buildActivity(TaskSignActivity.class, sign.getIntent()).setup().get();
        XRecyclerView sixList = six.findViewById(R.id.listView);
        waitFor("the first five", () -> subjects(sixList).size() == 5);
        // Unlike row(), this measures only 600 px high, so not all rows fit and scrolling to the
        // last position really moves the list.
        sixList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        sixList.layout(0, 0, 1080, 600);
        sixList.scrollToPosition(sixList.getAdapter().getItemCount() - 1);
        // Runs the main-looper work the scroll posted before the idle state is reported.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Reporting SCROLL_STATE_IDLE directly is what makes the list check whether it sits at its
        // end and load the next page.
        sixList.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor("the sixth", () -> subjects(sixList).size() == 6);
    }

    @Test
    public void newTaskFormPicksCompanyPriorityDatesAndColleagues() {
        TaskActivity task = openDashboard();
        // The form is built directly, so it needs the dashboard's token, read by reflection, as
        // its extra.
        Intent intent = new Intent().putExtra("token", tokenOf(task));
        TaskNewDetailsActivity form = Robolectric.buildActivity(TaskNewDetailsActivity.class, intent).setup().get();
        form.findViewById(R.id.linearLayout).performClick();
        android.widget.ListPopupWindow corps = shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestListPopupWindow();
        // Three companies; performItemClick(2) picks the third.
        waitFor("the companies", () -> corps.getListView().getAdapter().getCount() == 3);
        corps.performItemClick(2);
        assertEquals("示例科技公司", text(form, R.id.chooseText));
        form.findViewById(R.id.details_b_tv).performClick();
        ((EditText) form.findViewById(R.id.edt_mome)).setText("十二月启动");
        // "十二月启动" is 5 characters, and tv_no reports that count as the text changes.
        assertEquals("您输入了5个字符", text(form, R.id.tv_no));
        form.findViewById(R.id.new_start).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Confirms the picker's preset date, so the check below tests only the date format, not a
        // specific day.
        picker.findViewById(R.id.tv_finish).performClick();
        assertTrue(text(form, R.id.new_start).matches("\\d{4}年 \\d{1,2}月\\d{1,2}日"));
        form.findViewById(R.id.new_cbr).performClick();
        SelectActivity select = open(form, SelectActivity.class);
        ListView tree = select.findViewById(R.id.list_view);
        // the screen shows the tree a second after it arrives
        waitFor("the org tree", () -> {
            // Each poll moves the main looper 200 ms forward, so after enough polls the one-second
            // delay has passed and the adapter holds more than one node.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return tree.getAdapter() != null && tree.getAdapter().getCount() > 1;
        });
        // Taps the node at position 1, which opens the colleague screen with that node's members.
        tree.performItemClick(tree.getAdapter().getView(1, null, tree), 1, 1);
        Intent people = waitForStarted(select, TongShiChildActivity.class);
        assertTrue(((Map<?, ?>) people.getSerializableExtra("Value")).size() > 0);
    }

    /**
     * Reads TaskActivity's private token field by reflection; any reflection failure is rethrown
     * as an AssertionError, so the test fails instead of passing on a checked exception.
     */
    static String tokenOf(TaskActivity task) {
        try {
            java.lang.reflect.Field f = TaskActivity.class.getDeclaredField("token");
            f.setAccessible(true);
            return (String) f.get(task);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void screensNothingStartsOpenWithTheirExtras() {
        TaskActivity task = openDashboard();
        // Activities no flow starts here are built directly, with the extras they read: token,
        // task id and completion as a String.
        Intent intent = new Intent().putExtra("token", tokenOf(task)).putExtra("id", 101).putExtra("Finish", "40");
        TestActivity test = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        waitFor("the task's history", () -> text(test, R.id.audit_subject).equals("办公楼消防系统改造"));
        // The completion extra "40" appears as the percentage label.
        assertEquals("已完成：40%", text(test, R.id.tv_pro));
        SubProActivity sub = Robolectric.buildActivity(SubProActivity.class).setup().get();
        assertEquals("待审核进度", text(sub, R.id.medi));
    }

    /** The dashboard's manual sign-in (a long press away) takes no other user's code. */
    @Test
    public void manualSignInTakesNoOtherUsersCode() throws Exception {
        TaskActivity task = openDashboard();
        String token = tokenOf(task);
        // A long press on btn reveals the manual sign-in fields.
        task.findViewById(R.id.btn).performLongClick();
        ((EditText) task.findViewById(R.id.edi_name)).setText("070003");
        task.findViewById(R.id.btn_ok).performClick();
        waitForRequests();
        // The code entered belongs to another user, and the token must be unchanged once the
        // requests end.
        assertEquals(token, tokenOf(task));
    }

    @Test
    public void aStaleTokenShowsTheServersMessage() {
        // "stale" is a token the server rejects; its message reaches the user as a toast.
        Intent intent = new Intent().putExtra("token", "stale").putExtra("userId", "20001");
        AppCompatActivity in = Robolectric.buildActivity(TaskInActivity.class, intent).setup().get();
        waitFor("the message", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The list screen stays open after the rejection instead of finishing.
        assertFalse(in.isFinishing());
    }

    @Test
    public void messageListShowsAPlaceholderWhileEmptyThenItsMessages() {
        List<Map<String, Object>> messages = new ArrayList<>();
        MessageAdapter adapter = new MessageAdapter(messages, RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // With an empty list, the view type at position 0 is the placeholder type, and binding it
        // shows 暂无数据.
        RecyclerView.ViewHolder empty = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(empty, 0);
        assertEquals(List.of("暂无数据"), texts(empty.itemView, R.id.progress_subject));
        messages.add(Map.of("title", "进度提醒", "content", "请于周五前汇报"));
        // After the message is added to the list given to the adapter, a new view type and holder
        // are asked for, so position 0 binds as a message row with its title and content.
        RecyclerView.ViewHolder message = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(message, 0);
        assertEquals(List.of("进度提醒"), texts(message.itemView, R.id.title));
        assertEquals(List.of("请于周五前汇报"), texts(message.itemView, R.id.content));
    }
}
