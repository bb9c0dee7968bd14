/*
 * Tests the task screens that report progress, show history, review reports and review the four
 * request kinds (initiation, stop, alteration, closure), plus signing for a task. Before each test
 * the user is signed in and the "task" area of the shared StandIn state is snapshotted. After the
 * test it is restored, so changes made by one test do not reach the next. Screens are built from
 * intents carrying a token fetched by token(), or reached by clicking through lists. Each test
 * asserts on TaskSeed records read while holding the StandIn.state() lock. Shared helpers wait on
 * private screen fields, drive the reviewer pop-up, open reports, and switch to user 20002's
 * pending-review tabs.
 */
package com.yr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.task.TaskActivity;
import app.task.TaskAuditActivity;
import app.task.TaskBgAuditActivity;
import app.task.TaskDaiActivity;
import app.task.TaskInActivity;
import app.task.TaskInPastProgressDetailsActivity;
import app.task.TaskInProgressDetailsActivity;
import app.task.TaskJaAuditActivity;
import app.task.TaskLxAuditActivity;
import app.task.TaskProgressActivity;
import app.task.TaskShProgressDetailsActivity;
import app.task.TaskZzAuditActivity;
import constant.Global;
import root_menu.RootMenuActivity;
import standin.StandIn;
import standin.State;
import standin.TaskSeed;

/** 任务管理, detail side: reporting progress, the history, reviewing reports, the four request reviews, sign-for. */
public class TaskReviewTest extends AppTest {
    /**
     * Serialized snapshot of the task area, taken in keepSeed and handed back to restore in
     * restoreSeed.
     */
    private String seed;
    /**
     * Root menu of the signed-in user. liNasReviews uses its "me" page to log out.
     */
    private RootMenuActivity menu;

    /** The user is signed in (the screens' requests go through the signed-in app); the seed is kept. */
    @Before
    public void keepSeed() {
        grantPermissions();
        menu = LoginTest.signIn();
        State st = StandIn.state();
        // Snapshot and restore lock the same State object as waiting() and task(), so they never
        // read it while another thread is changing it.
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

    /** The task server's token for a user, as zsylLogin gives it to the dashboard. */
    static String token(String usercode) throws Exception {
        // Asks the task server's login endpoint for this user. Scanner with the \A delimiter reads
        // the whole response as one token.
        try (InputStream in = new URL(Global.RWIP + "/api/user/zsylLogin?usercode=" + usercode).openStream()) {
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // The regex replaces the whole text with the captured lowercase-hex token. If the
            // pattern does not match, replaceAll returns the JSON unchanged.
            return json.replaceAll(".*\"token\":\"([0-9a-f]+)\".*", "$1");
        }
    }

    /**
     * Returns the first unfinished affair (isFinish 0) whose formApp equals formApp exactly and
     * whose memberId is user, or null if there is none. When several match, the list order decides
     * which is returned.
     */
    static TaskSeed.Affair waiting(String formApp, int user) {
        synchronized (StandIn.state()) {
            for (TaskSeed.Affair a : TaskTest.seed().affairs) {
                if (a.formApp.equals(formApp) && a.memberId == user && a.isFinish == 0) {
                    return a;
                }
            }
            return null;
        }
    }

    static TaskSeed.Task task(int id) {
        synchronized (StandIn.state()) {
            return TaskTest.seed().task(id);
        }
    }

    /** Waits until the screen has the list of users the next step may go to. */
    static void waitForReviewers(Activity screen) {
        // getDeclaredField looks only at the screen's own class. A missing field becomes an
        // AssertionError, so the test fails at once instead of waiting out the timeout.
        waitFor("the reviewers", () -> {
            try {
                java.lang.reflect.Field f = screen.getClass().getDeclaredField("datasBeanList");
                f.setAccessible(true);
                return f.get(screen) != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    static PopupWindow popup() {
        // The latest pop-up the shadow application has recorded. It is null until one has been
        // shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Confirms the reviewer pop-up with the reviewer at this row. */
    static void pickReviewer(int row) {
        waitFor("the reviewer pop-up", () -> popup() != null && popup().isShowing());
        View content = popup().getContentView();
        ListView names = content.findViewById(R.id.address);
        // Selects the row through the adapter's own view for it, passing the row as both position
        // and id. This happens before the close view is clicked, so the choice is in place when
        // the pop-up is dismissed.
        names.performItemClick(names.getAdapter().getView(row, null, names), row, row);
        content.findViewById(R.id.img_guanbi).performClick();
    }

    @Test
    public void reportingProgressUploadsAttachmentsAndWaitsOnTheReviewer() throws Exception {
        TaskActivity dash = TaskTest.openDashboard();
        // li_top1 leads to the running-tasks screen. Its first fragment holds the list used below.
        dash.findViewById(R.id.li_top1).performClick();
        TaskInActivity in = TaskTest.open(dash, TaskInActivity.class);
        Fragment running = in.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = running.getView().findViewById(R.id.messageListView);
        // The seed has two running tasks for this user. Row 0 is task 101.
        waitFor("the running tasks", () -> TaskTest.rows(list) == 2);
        TaskTest.row(list, 0).findViewById(R.id.tv_jind).performClick();
        TaskInProgressDetailsActivity report = TaskTest.open(in, TaskInProgressDetailsActivity.class);
        waitFor("the task", () -> TaskTest.text(report, R.id.audit_subject).equals("办公楼消防系统改造"));
        // Finish rate, content, and a file picked from the phone's files.
        SeekBar rate = report.findViewById(R.id.ratioSeekBar);
        rate.setProgress(55);
        // A programmatic setProgress reports fromUser as false and never calls
        // onStopTrackingTouch. The test calls that callback itself, as the end of a drag would.
        shadowOf(rate).getOnSeekBarChangeListener().onStopTrackingTouch(rate);
        ((EditText) report.findViewById(R.id.persion_feedback_edt)).setText("管网铺设完成过半");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "现场照片.jpg");
        // The file gets real bytes, so the upload can be checked against them at the end.
        Files.write(photo.toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
        Uri picked = Uri.parse("content://com.yr.test.documents/document/7");
        // The picked content URI resolves, through PathCursor, to the file's path in the _data
        // column.
        shadowOf(report.getContentResolver()).setCursor(picked, new PathCursor(photo.getAbsolutePath()));
        report.findViewById(R.id.tv_fujian).performClick();
        Intent choose = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, choose.getAction());
        // Hands the picked URI back as the chooser's result, just as a document picker would.
        shadowOf(report).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(picked));
        RecyclerView files = report.findViewById(R.id.list_fujian);
        // The row count moves to 1 only once the upload has answered.
        waitFor("the uploaded file", () -> TaskTest.rows(files) == 1);
        // Submit, picking the reviewer (李娜 heads the list).
        waitForReviewers(report);
        report.findViewById(R.id.pass).performClick();
        pickReviewer(0);
        waitFor("the report to be saved", report::isFinishing);
        // The saved report now waits on user 20002, and the affair's formId is the feedback
        // record's id.
        TaskSeed.Affair waits = waiting("YR_TASK_FEEDBACK", 20002);
        TaskSeed.Feedback saved;
        synchronized (StandIn.state()) {
            saved = TaskAuditCheck.feedback(waits.formId);
        }
        assertEquals(101, saved.taskId);
        assertEquals(55, saved.finishRate);
        // The seeded attachment comes first and the new one is appended, so the uploaded file sits
        // at index 1 of attachments.
        assertEquals("消防改造方案.pdf,现场照片.jpg", saved.attachmentsName);
        // Fetching the stored URL must give back the four bytes written at the start.
        try (InputStream body = new URL(saved.attachments.split(",")[1]).openStream()) {
            assertEquals("jpeg", new String(body.readAllBytes(), StandardCharsets.UTF_8));
        }
        // settle "1" marks task 101 as reported.
        assertEquals("1", task(101).settle);
    }

    @Test
    public void aPastedProgressNoteIsCutToFiveHundredCharacters() throws Exception {
        // Opens the report screen directly for task 101, as user 20001, at 40%.
        Intent intent = new Intent().putExtra("token", token("20001")).putExtra("id", 101).putExtra("finishRate", 40)
                .putExtra("mUserId", "20001");
        TaskInProgressDetailsActivity report = Robolectric.buildActivity(TaskInProgressDetailsActivity.class, intent)
                .setup().get();
        waitFor("the task", () -> TaskTest.text(report, R.id.audit_subject).equals("办公楼消防系统改造"));
        // The pasted text is 9 characters × 600 = 5400 characters. The field keeps the first 500,
        // and the counter shows 500/500.
        String pasted = "管网铺设完成过半，".repeat(600);
        ClipboardManager clipboard = (ClipboardManager) report.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("note", pasted));
        EditText content = report.findViewById(R.id.persion_feedback_edt);
        // Pastes through the text view's context-menu path, the same route a user's paste takes.
        content.onTextContextMenuItem(android.R.id.paste);
        assertEquals(pasted.substring(0, 500), content.getText().toString());
        assertEquals("500/500", TaskTest.text(report, R.id.feedback_edt));
    }

    @Test
    public void aFileAFileManagerHandsBackIsUploadedForTheReport() throws Exception {
        Intent intent = new Intent().putExtra("token", token("20001")).putExtra("id", 101).putExtra("finishRate", 40)
                .putExtra("mUserId", "20001");
        TaskInProgressDetailsActivity report = Robolectric.buildActivity(TaskInProgressDetailsActivity.class, intent)
                .setup().get();
        waitFor("the task", () -> TaskTest.text(report, R.id.audit_subject).equals("办公楼消防系统改造"));
        File plan = new File(RuntimeEnvironment.getApplication().getCacheDir(), "管网图.pdf");
        Files.write(plan.toPath(), "管网".getBytes(StandardCharsets.UTF_8));
        report.findViewById(R.id.tv_fujian).performClick();
        Intent choose = shadowOf(report).getNextStartedActivityForResult().intent;
        shadowOf(report).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plan)));
        RecyclerView files = report.findViewById(R.id.list_fujian);
        waitFor("the uploaded file", () -> TaskTest.rows(files) == 1);
        assertEquals("管网图.pdf", TaskTest.texts(TaskTest.row(files, 0), R.id.tv_fujian).get(0));
    }

    /** What the media store answers for a picked file: its path in the _data column. */
    static final class PathCursor extends org.robolectric.fakes.BaseCursor {
        private final String path;

        PathCursor(String path) {
            this.path = path;
        }

        @Override
        public boolean moveToFirst() {
            // Always reports a first row, whatever the query was.
            return true;
        }

        @Override
        public int getColumnIndexOrThrow(String column) {
            // Gives index 0 for the _data column and -1 for any other name.
            return MediaStore.MediaColumns.DATA.equals(column) ? 0 : -1;
        }

        @Override
        public String getString(int column) {
            // Returns the path for any column index.
            return path;
        }

        @Override
        public void close() {
        }
    }

    /** Reads reports from the task server's state. */
    static final class TaskAuditCheck {
        /**
         * Linear search of the seeded feedbacks by id. Returns null if none matches. Callers hold
         * the StandIn.state() lock.
         */
        static TaskSeed.Feedback feedback(int id) {
            for (TaskSeed.Feedback f : TaskTest.seed().feedbacks) {
                if (f.id == id) {
                    return f;
                }
            }
            return null;
        }
    }

    @Test
    public void theHistoryShowsReportsRepliesAndOpensAttachments() throws Exception {
        // The screen gets the finish rate as the string extra "Finish", and the rate text below is
        // built from it.
        Intent intent = new Intent().putExtra("token", token("20001")).putExtra("id", 101).putExtra("Finish", "40");
        TaskInPastProgressDetailsActivity history = Robolectric.buildActivity(TaskInPastProgressDetailsActivity.class, intent)
                .setup().get();
        waitFor("the history", () -> TaskTest.text(history, R.id.audit_subject).equals("办公楼消防系统改造"));
        assertEquals("已完成：40%", TaskTest.text(history, R.id.tv_pro));
        RecyclerView reports = history.findViewById(R.id.listView_history);
        // Row 0 of the history holds both the report text and the reviewer's reply, each found
        // among the row's texts.
        View report = TaskTest.row(reports, 0);
        assertTrue(TaskTest.texts(report, R.id.tv_hb_time).contains("完成消防管网设计评审。"));
        assertTrue(TaskTest.texts(report, R.id.tv_content).contains("同意，继续推进。"));
        RecyclerView files = history.findViewById(R.id.list_fujian);
        TaskTest.row(files, 0).performClick();
        // A one-element array lets the lambda store the intent, since a lambda can only capture
        // effectively final locals.
        Intent[] open = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the captured value is the one
        // checked below.
        waitFor("the file to open", () -> (open[0] = shadowOf(history).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, open[0].getAction());
        // The ACTION_VIEW data URI is read through the content resolver. It must yield the seeded
        // file's text.
        try (InputStream file = history.getContentResolver().openInputStream(open[0].getData())) {
            assertEquals("消防改造方案", new String(file.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Opens a report from 待审核进度 as the user whose token it is. */
    static TaskShProgressDetailsActivity openReport(String usercode, int row) throws Exception {
        // Builds the pending-progress list for this user. The token and userId extras decide whose
        // reviews are listed.
        Intent intent = new Intent().putExtra("token", token(usercode)).putExtra("userId", usercode);
        TaskProgressActivity list = Robolectric.buildActivity(TaskProgressActivity.class, intent).setup().get();
        RecyclerView reports = list.findViewById(R.id.recyclerview);
        // Waiting for more rows than the index ensures the clicked row exists.
        waitFor("the reports", () -> TaskTest.rows(reports) > row);
        TaskTest.row(reports, row).performClick();
        TaskShProgressDetailsActivity review = TaskTest.open(list, TaskShProgressDetailsActivity.class);
        // The report counts as loaded once its content field is non-empty.
        waitFor("the report", () -> TaskTest.text(review, R.id.persion_feedback_edt).length() > 0);
        return review;
    }

    /** 张伟 logs out; 李娜 signs in, opens 任务管理 from her apps grid and its 待审核 (the reviews waiting on her). */
    TaskDaiActivity liNasReviews() {
        // Logs out through the "me" page, then follows the Login intent the menu starts.
        menu.findViewById(R.id.me).performClick();
        menu.findViewById(R.id.btn_logout).performClick();
        ui.Login login = Robolectric.buildActivity(ui.Login.class, waitForStarted(menu, ui.Login.class)).setup().get();
        // Signs in as user 20002 with that account's phone and password.
        LoginTest.submit(login, "13800000002", "ln123456");
        Activity liNa = Robolectric.buildActivity(RootMenuActivity.class, waitForStarted(login, RootMenuActivity.class)).setup().get();
        TaskTest.signInSettles();
        clickTile("任务管理");
        TaskActivity dash = TaskTest.open(liNa, TaskActivity.class);
        // The dashboard's list must have loaded before the li_top4 tab is clicked, which opens the
        // pending-review screen.
        waitFor("her tasks", () -> TaskTest.rows(dash, R.id.messageListView) > 0);
        dash.findViewById(R.id.li_top4).performClick();
        return TaskTest.open(dash, TaskDaiActivity.class);
    }

    /** The tab's list of waiting reviews (0 reports, 1 立项, 2 中止, 3 变更, 4 结案). */
    static RecyclerView reviews(TaskDaiActivity dai, int tab) {
        View page = dai.getSupportFragmentManager().getFragments().get(tab).getView();
        // Tab 0 uses a RecyclerView with id recyclerview. The other tabs use id listView.
        return page.findViewById(tab == 0 ? R.id.recyclerview : R.id.listView);
    }

    @Test
    public void aReportGoesToTheNextReviewerThenIsApprovedOrReturned() throws Exception {
        // 张伟 approves 李娜's report on 103 at the first step and passes it to 李娜.
        TaskShProgressDetailsActivity first = openReport("20001", 1);
        assertEquals("系统测试完成，准备切换。", TaskTest.text(first, R.id.persion_feedback_edt));
        ((EditText) first.findViewById(R.id.persion_feedback_edt2)).setText("同意");
        waitForReviewers(first);
        // leng holds how many users the next step offers. Passing before it is above zero would
        // leave the pop-up empty.
        waitFor("the next step's users", () -> {
            try {
                java.lang.reflect.Field f = first.getClass().getDeclaredField("leng");
                f.setAccessible(true);
                return f.getInt(first) > 0;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        first.findViewById(R.id.pass).performClick();
        pickReviewer(0);
        waitFor("the approval", first::isFinishing);
        assertEquals("审批成功", ShadowToast.getTextOfLatestToast());
        TaskSeed.Affair second = waiting("YR_TASK_FEEDBACK", 20002);
        // seq 2 shows the report moved to the second step, now waiting on user 20002.
        assertEquals(2, second.seq);
        // 张伟 returns the other report (302): it leaves his list and 111 counts as not reported.
        TaskShProgressDetailsActivity other = openReport("20001", 0);
        other.findViewById(R.id.back).performClick();
        Dialog back = ShadowDialog.getLatestDialog();
        ((EditText) back.findViewById(R.id.tv_dialog)).setText("数据不全");
        // Clicking dialog_cancel is what sends the return with the typed note. The finishing check
        // that follows depends on it.
        back.findViewById(R.id.dialog_cancel).performClick();
        waitFor("the return", other::isFinishing);
        // With no pending feedback affair left for user 20001, the returned report is off that
        // user's list.
        assertEquals(null, waiting("YR_TASK_FEEDBACK", 20001));
        assertEquals("0", task(111).settle);
        // Returning it again is refused: the screen says so and stays.
        TaskShProgressDetailsActivity again = Robolectric.buildActivity(TaskShProgressDetailsActivity.class, other.getIntent()).setup().get();
        waitFor("the report", () -> TaskTest.text(again, R.id.persion_feedback_edt).length() > 0);
        again.findViewById(R.id.back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        waitFor("the refusal", () -> "该事项已处理".equals(ShadowToast.getTextOfLatestToast()));
        // The refused return keeps the screen open.
        assertFalse(again.isFinishing());
        // 李娜 approves it from her 待审核 as the last reviewer: the task takes the report's finish rate.
        TaskDaiActivity dai = liNasReviews();
        RecyclerView reports = reviews(dai, 0);
        // Exactly one report waits on user 20002: the one approved at the first step above.
        waitFor("the report waiting on her", () -> TaskTest.rows(reports) == 1);
        TaskTest.row(reports, 0).performClick();
        TaskShProgressDetailsActivity last = TaskTest.open(dai, TaskShProgressDetailsActivity.class);
        waitFor("the report", () -> TaskTest.text(last, R.id.persion_feedback_edt).equals("系统测试完成，准备切换。"));
        last.findViewById(R.id.pass).performClick();
        // No reviewer is picked here, because user 20002 is the last step.
        waitFor("the last approval", last::isFinishing);
        // Task 103 takes the report's finish rate of 50.
        assertEquals(50, task(103).finishRate);
    }

    @Test
    public void initiationStopAlterationAndClosureReviewsChangeTheTask() throws Exception {
        // One token for user 20001 serves every screen in this test.
        String tok = token("20001");
        // 立项: approved, the task waits for its manager's sign-for.
        Intent intent = new Intent().putExtra("Id", 203).putExtra("formId", 112).putExtra("token", tok)
                .putExtra("memberId", 20001).putExtra("code", "RW2026112");
        TaskLxAuditActivity initiation = Robolectric.buildActivity(TaskLxAuditActivity.class, intent).setup().get();
        waitFor("the initiation", () -> TaskTest.text(initiation, R.id.audit_subject).equals("供应商评估"));
        ((EditText) initiation.findViewById(R.id.persion_feedback_edt)).setText("同意立项");
        initiation.findViewById(R.id.pass).performClick();
        waitFor("the approval", initiation::isFinishing);
        // Status 8 is the state after approval, where the manager still has to sign for the task.
        // User 20002 now has the pending INFO affair for form 112.
        assertEquals(8, task(112).status);
        assertEquals(112, waiting("YR_TASK_INFO", 20002).formId);
        // 中止 and 变更: 张伟 takes the first step of each, to 李娜.
        intent = new Intent().putExtra("Id", 204).putExtra("formId", 111).putExtra("token", tok).putExtra("memberId", 20001)
                .putExtra("mUserId", "20001").putExtra("mCreateUser", "20002").putExtra("reason", "场地规划调整，申请中止")
                .putExtra("attachments", "").putExtra("attachmentsName", "");
        // The stop review gets its reason and empty attachment fields from the intent, not from
        // the server.
        TaskZzAuditActivity stop = Robolectric.buildActivity(TaskZzAuditActivity.class, intent).setup().get();
        waitFor("the stop request", () -> TaskTest.text(stop, R.id.audit_subject).equals("停车场改造"));
        waitForReviewers(stop);
        stop.findViewById(R.id.pass).performClick();
        pickReviewer(0);
        waitFor("the first step", stop::isFinishing);
        intent = new Intent().putExtra("Id", 205).putExtra("formId", 501).putExtra("token", tok).putExtra("memberId", 20001)
                .putExtra("mUserId", "20001").putExtra("mCreateUser", "20002");
        TaskBgAuditActivity alter = Robolectric.buildActivity(TaskBgAuditActivity.class, intent).setup().get();
        // The alteration screen is ready once end_time2 shows the requested new end date.
        waitFor("the alteration", () -> TaskTest.text(alter, R.id.end_time2).contains("2099-12-31"));
        waitForReviewers(alter);
        alter.findViewById(R.id.pass).performClick();
        pickReviewer(0);
        waitFor("the alteration's first step", alter::isFinishing);
        // 结案: returned with a note, the task runs again.
        intent = new Intent().putExtra("Id", 206).putExtra("formId", 113).putExtra("token", tok).putExtra("memberId", 20001)
                .putExtra("mUserId", "20001").putExtra("mCreateUser", "20002").putExtra("reason", "改造完成，申请结案")
                .putExtra("attachments", "").putExtra("attachmentsName", "");
        TaskJaAuditActivity close = Robolectric.buildActivity(TaskJaAuditActivity.class, intent).setup().get();
        waitFor("the closure", () -> TaskTest.text(close, R.id.audit_subject).equals("食堂升级改造"));
        close.findViewById(R.id.back).performClick();
        Dialog back = ShadowDialog.getLatestDialog();
        ((EditText) back.findViewById(R.id.tv_dialog)).setText("验收材料不全");
        back.findViewById(R.id.dialog_cancel).performClick();
        waitFor("the return", close::isFinishing);
        // After the closure is returned, task 113 is back at status 2, running again.
        assertEquals(2, task(113).status);
        assertEquals(null, waiting("YR_", 20001));
        // Rebuilt from the same intent to show that a second return is refused.
        TaskJaAuditActivity closeAgain = Robolectric.buildActivity(TaskJaAuditActivity.class, intent).setup().get();
        waitFor("the closure", () -> TaskTest.text(closeAgain, R.id.audit_subject).equals("食堂升级改造"));
        closeAgain.findViewById(R.id.back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        waitFor("the refused second return", () -> "该事项已处理".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(closeAgain.isFinishing());
        // 李娜 takes the last steps from her 待审核: the task is stopped, and the other takes the new end date.
        TaskDaiActivity dai = liNasReviews();
        // Tab 2 holds stop requests. subjects counts only real items, so 1 means the single
        // request.
        RecyclerView stops = reviews(dai, 2);
        waitFor("the stop request", () -> TaskTest.subjects(stops).size() == 1);
        TaskTest.row(stops, 2).performClick(); // after the refresh header and the tab's header
        TaskZzAuditActivity stop2 = TaskTest.open(dai, TaskZzAuditActivity.class);
        waitFor("the second step", () -> TaskTest.text(stop2, R.id.audit_subject).equals("停车场改造"));
        waitForReviewers(stop2);
        stop2.findViewById(R.id.pass).performClick();
        pickReviewer(0);
        waitFor("the last step", stop2::isFinishing);
        // Status 11 is the stopped state, reached after user 20002's last step.
        assertEquals(11, task(111).status);
        RecyclerView alterations = reviews(dai, 3);
        waitFor("the alteration", () -> TaskTest.subjects(alterations).size() == 1);
        // Row 2 again, past the same two header rows as the stop list.
        TaskTest.row(alterations, 2).performClick();
        TaskBgAuditActivity alter2 = TaskTest.open(dai, TaskBgAuditActivity.class);
        waitFor("the alteration's end date", () -> TaskTest.text(alter2, R.id.end_time2).contains("2099-12-31"));
        waitForReviewers(alter2);
        alter2.findViewById(R.id.pass).performClick();
        pickReviewer(0);
        waitFor("the alteration's last step", alter2::isFinishing);
        // Only the date prefix is compared, since plannedEndTime may carry a time after it.
        assertTrue(task(114).plannedEndTime.startsWith("2099-12-31"));
    }

    @Test
    public void signingForFromTheAuditScreen() throws Exception {
        // The same intent as the initiation review, but opened in TaskAuditActivity.
        Intent intent = new Intent().putExtra("Id", 203).putExtra("formId", 112).putExtra("token", token("20001"))
                .putExtra("memberId", 20001).putExtra("code", "RW2026112");
        TaskAuditActivity audit = Robolectric.buildActivity(TaskAuditActivity.class, intent).setup().get();
        waitFor("the task", () -> TaskTest.text(audit, R.id.audit_subject).equals("供应商评估"));
        // Passing here needs no reviewer choice and leads to the same status 8 and pending INFO
        // affair as the initiation approval.
        audit.findViewById(R.id.pass).performClick();
        waitFor("the sign-for", audit::isFinishing);
        assertEquals(8, task(112).status);
        assertEquals(112, waiting("YR_TASK_INFO", 20002).formId);
    }
}
