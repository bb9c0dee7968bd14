/*
 * Drives the maintenance module against its test server: new orders, the to-do, sent and done
 * lists, handling, return visits, replies and evaluations. openRepair signs in, opens the module
 * from the apps grid and stores its controller in repair. backToLists reuses that controller, so
 * it works only after openRepair in the same test. The helpers find a tab's fragment, read its
 * adapter data, tap a row (dragging for further pages until the row appears) and choose from
 * option pickers. Tests open each started screen from the intent its predecessor started, then
 * check lists again after returning.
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
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.classic.adapter.CommonRecyclerAdapter;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.rear.CallBackActivity;
import app.rear.FlowkActivity;
import app.rear.MaintainCreateRepairActivity;
import app.rear.MaintainDetailsRepairActivity;
import app.rear.NewRepairActivity;
import app.rear.RemarkActivity;
import app.rear.RepairActivity;
import app.rear.SendMaintainCreateRepairActivity;
import app.rear.SendMaintainDetailsRepairActivity;
import app.rear.SendRemarkActivity;
import app.rear.VisitDetailsRepairActivity;
import app.rear.bean.DoneJsonBean;
import app.rear.repairfragment.AgendaFragment;
import app.rear.repairfragment.DoneFragment;
import app.rear.repairfragment.SendFragment;
import constant.Global;
import root_menu.RootMenuActivity;
import zoom_img.ViewPagerActivity;

/** 维护办理: new orders, the three lists, handling an order, its return visit, replies and evaluation. */
public class RepairTest extends AppTest {
    /**
     * Controller of the RepairActivity that openRepair built last; static so that backToLists can
     * replay its lifecycle without being handed the activity.
     */
    private static ActivityController<RepairActivity> repair;

    /** 张伟 opens 维护办理 from the apps grid; its lists load once the maintenance server's token is in. */
    static RepairActivity openRepair() {
        RootMenuActivity menu = LoginTest.signIn();
        clickTile("维护办理");
        repair = Robolectric.buildActivity(RepairActivity.class, waitForStarted(menu, RepairActivity.class)).setup();
        RepairActivity a = repair.get();
        // Only the to-do and sent tabs are waited for; a test that reads the done tab first waits
        // on it separately.
        waitFor("the lists", () -> !rows(tab(a, AgendaFragment.class)).isEmpty() && !rows(tab(a, SendFragment.class)).isEmpty());
        return a;
    }

    /** Back to the lists from another screen: they load again. */
    static void backToLists(Predicate<RepairActivity> loaded) {
        // Pausing and resuming is the step on which the lists load again. The predicate then waits
        // for the specific change, because the old rows are still present until the reload
        // replaces them.
        repair.pause().resume();
        waitFor("the lists again", () -> loaded.test(repair.get()));
    }

    /**
     * Returns the first attached fragment of that class and fails with an AssertionError when none
     * is attached.
     */
    static <F extends Fragment> F tab(RepairActivity a, Class<F> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    static List<DoneJsonBean.DataBean.ListBean> rows(Fragment f) {
        RecyclerView list = f.getView().findViewById(R.id.messageListView);
        return ((CommonRecyclerAdapter<DoneJsonBean.DataBean.ListBean>) list.getAdapter()).getData();
    }

    /**
     * A row matches on both formApp and formId; a formApp of null would throw here.
     */
    static boolean has(Fragment f, String formApp, int formId) {
        for (DoneJsonBean.DataBean.ListBean row : rows(f)) {
            if (row.getFormApp().equals(formApp) && row.getFormId() == formId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Robolectric views get no size of their own. Measuring exactly 480 wide and height tall lets
     * RecyclerView bind rows and gives drags a real area.
     */
    static void layout(View v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, height);
    }

    /** Taps the list row of this form (pulling up for more pages until it is there) and returns what it starts. */
    static Intent openRow(Fragment f, String formApp, int formId, Class<?> target) {
        RecyclerView list = f.getView().findViewById(R.id.messageListView);
        while (true) {
            List<DoneJsonBean.DataBean.ListBean> rows = rows(f);
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).getFormApp().equals(formApp) && rows.get(i).getFormId() == formId) {
                    // The 5000-pixel height binds enough rows for
                    // findViewHolderForAdapterPosition(i) to return a holder instead of null.
                    layout(list, 5000);
                    list.findViewHolderForAdapterPosition(i).itemView.performClick();
                    return waitForStarted(f.getActivity(), target);
                }
            }
            // Pulls up from 4000 to 200 on a 5000-tall layout and waits for more rows than before.
            // The loop ends only when the row turns up or a wait fails.
            int before = rows.size();
            layout(f.getView(), 5000);
            drag(f.getView(), 4000, 200);
            waitFor("the next page with " + formApp + " " + formId, () -> rows(f).size() > before);
        }
    }

    static <A extends Activity> A open(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitText(Activity a, int id, String expected) {
        waitFor(expected + " shown", () -> expected.equals(text(a, id)));
    }

    /** Clicks a row that opens an options picker (retrying until its choices have arrived) and picks one. */
    static void pick(View row, int index) {
        // The dialog showing before the click is remembered so that a newly opened picker can be
        // told apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        waitFor("the picker", () -> {
            // Clicks again on each round, because a click made before the choices arrive opens no
            // picker.
            row.performClick();
            return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing();
        });
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) picker.findViewWithTag("options1")).setValue(index);
        // The picker's views are found by their tags: "options1" takes the chosen index and
        // "btnSubmit" confirms it.
        picker.findViewWithTag("btnSubmit").performClick();
    }

    /**
     * Sends DOWN at from, ten MOVE events each a tenth of the way, then UP at to, all at x 200
     * over 200 ms. From 1500 to 200 the moves land at 1370, 1240, and so on down to 200.
     */
    static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, from, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200, from + (to - from) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 200, to, 0));
    }

    /**
     * The count taken beforehand stops an earlier toast with the same text from passing the wait.
     */
    static void waitToast(int before, String text) {
        waitFor("the toast " + text, () -> ShadowToast.shownToastCount() > before && text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newOrderWithPhotoGoesToTheMaintainersToDoAndTheSendersSent() throws Exception {
        RepairActivity a = openRepair();
        a.findViewById(R.id.right).performClick();
        Intent intent = waitForStarted(a, NewRepairActivity.class);
        NewRepairActivity form = open(NewRepairActivity.class, intent);
        // The name and phone fields come filled from the signed-in user.
        assertEquals("张伟", text(form, R.id.tv_name));
        assertEquals("13800000001", ((EditText) form.findViewById(R.id.edt_phone)).getText().toString());

        pick(form.findViewById(R.id.linear_company), 0);
        assertEquals("示例物业公司", text(form, R.id.tv_company));
        pick(form.findViewById(R.id.linear_local), 0);
        assertEquals("示例广场A座1楼", text(form, R.id.tv_local));
        pick(form.findViewById(R.id.linear_member), 0);
        assertEquals("张伟", text(form, R.id.tv_member));
        ((EditText) form.findViewById(R.id.edt_content)).setText("一楼大厅灯不亮");

        // The app's own icon is copied to a temporary file so the photo chooser has a real image
        // to return.
        File photo = File.createTempFile("lamp", ".png");
        Files.write(photo.toPath(), Files.readAllBytes(new File("src/main/res/drawable-xhdpi/icon.png").toPath()));
        form.findViewById(R.id.btn_photo).performClick();
        // The photo button starts a GET_CONTENT chooser for a result; receiveResult answers it
        // with the file Uri, as a gallery would.
        Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        LinearLayout photos = form.findViewById(R.id.linear_photo);
        // The thumbnail counts only once it has a click listener, not merely once it has been
        // added.
        waitFor("the uploaded photo", () -> photos.getChildCount() == 1 && photos.getChildAt(0).hasOnClickListeners());
        photos.getChildAt(0).performClick();
        String url = waitForStarted(form, ViewPagerActivity.class).getStringArrayExtra("picPath")[0];
        // The viewer is handed a URL under the maintenance server's upload path for maintain
        // photos.
        assertTrue(url, url.startsWith(Global.RWIP2 + "/upload/maintain/"));

        form.findViewById(R.id.ok).performClick();
        waitFor("the form to close", form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // The new order's id is not known in advance, so it is found by its location code and
        // sender name.
        Predicate<DoneJsonBean.DataBean.ListBean> isMine = x -> "示例广场A座1楼".equals(x.getCode()) && "张伟".equals(x.getSenderName());
        backToLists(r -> rows(tab(r, AgendaFragment.class)).stream().anyMatch(isMine));
        DoneJsonBean.DataBean.ListBean mine = rows(tab(a, AgendaFragment.class)).stream().filter(isMine).findFirst().get();
        assertEquals("日常维修（张伟）", mine.getSubject());
        // The newest order heads the sent list, so its first row must carry the same id.
        waitFor("the order in 已发", () -> rows(tab(a, SendFragment.class)).get(0).getId() == mine.getId());
        MaintainDetailsRepairActivity details = open(MaintainDetailsRepairActivity.class,
                openRow(tab(a, AgendaFragment.class), "MAINTAIN", mine.getFormId(), MaintainDetailsRepairActivity.class));
        waitText(details, R.id.persion_feedback_edt, "一楼大厅灯不亮");
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.re_photo)).getAdapter().getItemCount());
    }

    @Test
    public void formNeedsItsChoicesAndMaintainersFollowCompanyAndType() {
        RepairActivity a = openRepair();
        a.findViewById(R.id.right).performClick();
        NewRepairActivity form = open(NewRepairActivity.class, waitForStarted(a, NewRepairActivity.class));
        form.findViewById(R.id.linear_member).performClick();
        // Choosing a maintainer before a company only toasts.
        assertEquals("请先选择公司", ShadowToast.getTextOfLatestToast());

        pick(form.findViewById(R.id.linear_company), 1);
        assertEquals("示例商业管理公司", text(form, R.id.tv_company));
        pick(form.findViewById(R.id.linear_type), 2);
        assertEquals("空调维修", text(form, R.id.tv_type));
        pick(form.findViewById(R.id.linear_member), 1);
        assertEquals("李娜", text(form, R.id.tv_member));
        // Changing the type after a maintainer was chosen clears that maintainer, because the
        // maintainer choices depend on company and type.
        pick(form.findViewById(R.id.linear_type), 1);
        assertEquals("", text(form, R.id.tv_member));
        pick(form.findViewById(R.id.linear_member), 0);
        assertEquals("张伟", text(form, R.id.tv_member));

        // Submitting without location and description is refused with a toast, and the form stays
        // open.
        form.findViewById(R.id.ok).performClick();
        assertEquals("请选择公司、维修地点、维修人员并填写问题描述", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void listsArePagedRefreshAndOpenTheirRows() {
        RepairActivity a = openRepair();
        SendFragment sent = tab(a, SendFragment.class);
        // A page holds 10 rows.
        waitFor("the first page", () -> rows(sent).size() == 10);
        View pull = sent.getView();
        layout(pull, 2000);
        // Pulling up from 1500 to 200 appends the next page.
        drag(pull, 1500, 200);
        waitFor("the second page", () -> rows(sent).size() > 10);
        // Collecting the ids shows the second page repeats none of the first.
        HashSet<Integer> ids = new HashSet<>();
        rows(sent).forEach(r -> ids.add(r.getId()));
        assertEquals(rows(sent).size(), ids.size());
        layout(pull, 2000);
        // Pulling down from 200 to 1500 refreshes the list back to page 1.
        drag(pull, 200, 1500);
        waitFor("the list from page 1 again", () -> rows(sent).size() == 10);

        Intent order = openRow(tab(a, AgendaFragment.class), "MAINTAIN", 119, MaintainDetailsRepairActivity.class);
        assertEquals("0", order.getStringExtra("isfinish"));
        // The "id" extra is the row's id, not its formId: form 119 carries id 220.
        assertEquals(220, order.getIntExtra("id", 0));
        assertEquals("20001", order.getStringExtra("userId"));
        assertNotNull(order.getStringExtra("token"));
        Intent visit = openRow(tab(a, AgendaFragment.class), "MAINTAIN_VISIT", 304, VisitDetailsRepairActivity.class);
        // A visit opened from the to-do list gets type 1, while one opened from the sent list gets
        // type 2.
        assertEquals(1, visit.getIntExtra("type", 0));
        assertEquals(219, visit.getIntExtra("id", 0));
        assertEquals(2, openRow(sent, "MAINTAIN_VISIT", 303, VisitDetailsRepairActivity.class).getIntExtra("type", 0));
        // An order in the done list opens the sent-order details screen and passes its formApp
        // along.
        assertEquals("MAINTAIN", openRow(tab(a, DoneFragment.class), "MAINTAIN", 103,
                SendMaintainDetailsRepairActivity.class).getStringExtra("formApp"));
    }

    @Test
    public void maintainerAcceptsCallsAndHandsOnAnOrder() throws Exception {
        RepairActivity a = openRepair();
        Intent intent = openRow(tab(a, AgendaFragment.class), "MAINTAIN", 101, MaintainDetailsRepairActivity.class);
        MaintainDetailsRepairActivity d = open(MaintainDetailsRepairActivity.class, intent);
        waitText(d, R.id.edt_sqr, "李娜");
        assertEquals("示例广场A座3楼", text(d, R.id.edt_adr));
        assertEquals("示例物业公司", text(d, R.id.edt_com));
        assertEquals("日常维修", text(d, R.id.edt_type));
        RecyclerView photos = d.findViewById(R.id.re_photo);
        assertEquals(2, photos.getAdapter().getItemCount());
        layout(photos, 200);
        // Laid out again on each round, because the photos load after the screen and only bound
        // views hold a drawable.
        waitFor("the photos", () -> {
            layout(photos, 200);
            return ((ImageView) photos.getChildAt(1).findViewById(R.id.img_item)).getDrawable() != null;
        });
        photos.getChildAt(0).performClick();
        assertEquals(2, waitForStarted(d, ViewPagerActivity.class).getStringArrayExtra("picPath").length);

        // Tapping the phone field shows a dialog whose "delete" button places the call to the
        // applicant's number.
        d.findViewById(R.id.edt_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://13800000002", call.getDataString());

        // Accepting while the maintenance server can't be reached says so and keeps the accept button.
        String server = Global.RWIP2;
        // Binding port 0 yields a free local port; once the socket is closed, nothing listens
        // there and requests to it fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            Global.RWIP2 = "http://127.0.0.1:" + closed.getLocalPort();
        }
        try {
            d.findViewById(R.id.pass).performClick();
            waitFor("the accept button back", () -> d.findViewById(R.id.pass).getVisibility() == View.VISIBLE);
        } finally {
            // Restored in finally because Global.RWIP2 is static and later steps and tests need
            // the real server.
            Global.RWIP2 = server;
        }
        assertEquals(View.GONE, d.findViewById(R.id.back).getVisibility());
        // Handing on before any maintainers arrived (here refused for a stale token) says so.
        MaintainDetailsRepairActivity stale = open(MaintainDetailsRepairActivity.class, new Intent(intent).putExtra("token", "stale"));
        // Lets the stale screen's loads finish, so its maintainer list has been refused before the
        // taps.
        waitForRequests();
        stale.findViewById(R.id.pass).performClick();
        stale.findViewById(R.id.back).performClick();
        assertEquals("暂无可选维修人员", ShadowToast.getTextOfLatestToast());

        // A successful accept hides the accept button and shows the hand-on button.
        d.findViewById(R.id.pass).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.back).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.pass).getVisibility());
        // Opens the flow screen again on each round until the server reports the order as accepted
        // by the current user.
        waitFor("the flow to show it accepted", () -> {
            d.findViewById(R.id.right2).performClick();
            FlowkActivity flow = open(FlowkActivity.class, waitForStarted(d, FlowkActivity.class));
            waitFor("the flow", () -> !text(flow, R.id.tv_send_name).isEmpty());
            return "已接单".equals(text(flow, R.id.tv_isfinish)) && "张伟".equals(text(flow, R.id.tv_menber_name));
        });

        // Handing on to the first maintainer closes the details screen; the order then leaves the
        // to-do list and shows in done.
        pick(d.findViewById(R.id.back), 0);
        waitFor("the order to go to 王强", d::isFinishing);
        backToLists(r -> !has(tab(r, AgendaFragment.class), "MAINTAIN", 101) && has(tab(r, DoneFragment.class), "MAINTAIN", 101));
    }

    @Test
    public void returnVisitKeptAsDraftThenSentAndViewedReadOnly() throws Exception {
        RepairActivity a = openRepair();
        MaintainDetailsRepairActivity d = open(MaintainDetailsRepairActivity.class,
                openRow(tab(a, AgendaFragment.class), "MAINTAIN", 117, MaintainDetailsRepairActivity.class));
        // This order is already accepted, so no accept button is offered.
        assertEquals(View.GONE, d.findViewById(R.id.pass).getVisibility());
        waitText(d, R.id.edt_sqr, "李娜");
        d.findViewById(R.id.ok).performClick();
        Intent visitIntent = waitForStarted(d, MaintainCreateRepairActivity.class);
        assertEquals("070003", visitIntent.getStringExtra("sendid"));

        MaintainCreateRepairActivity v = open(MaintainCreateRepairActivity.class, visitIntent);
        // Waits for the first screen's requests so that the second open of the same visit later
        // gets its answer.
        waitForRequests(); // a second open of this visit asks the same address, which the app drops while this one is out
        assertEquals("张伟", text(v, R.id.edt_sqr));
        pick(v.findViewById(R.id.linear_maintain_change), 0);
        assertEquals("是", text(v, R.id.tv_ispart));
        ((EditText) v.findViewById(R.id.tv_feedback)).setText("窗户合页松动");
        ((EditText) v.findViewById(R.id.tv_feedback_details)).setText("更换合页并调整窗框");
        ((EditText) v.findViewById(R.id.tv_partname)).setText("合页");
        ((EditText) v.findViewById(R.id.tv_partnum)).setText("2");
        // "hold" keeps a draft without sending; reopening the same intent refills every field from
        // it.
        v.findViewById(R.id.hold).performClick();
        waitFor("the draft to be kept", v::isFinishing);

        MaintainCreateRepairActivity again = open(MaintainCreateRepairActivity.class, visitIntent);
        waitText(again, R.id.tv_feedback, "窗户合页松动");
        assertEquals("是", text(again, R.id.tv_ispart));
        assertEquals("2", text(again, R.id.tv_partnum));
        // A kept draft leaves the order in the to-do list.
        backToLists(r -> has(tab(r, AgendaFragment.class), "MAINTAIN", 117));
        again.findViewById(R.id.ok).performClick();
        waitFor("the visit to be sent", again::isFinishing);

        backToLists(r -> has(tab(r, DoneFragment.class), "MAINTAIN", 117) && !has(tab(r, AgendaFragment.class), "MAINTAIN", 117));
        SendMaintainDetailsRepairActivity sd = open(SendMaintainDetailsRepairActivity.class,
                openRow(tab(a, DoneFragment.class), "MAINTAIN", 117, SendMaintainDetailsRepairActivity.class));
        waitText(sd, R.id.edt_sqr, "李娜");
        sd.findViewById(R.id.ok).performClick();
        SendMaintainCreateRepairActivity view = open(SendMaintainCreateRepairActivity.class,
                waitForStarted(sd, SendMaintainCreateRepairActivity.class));
        waitText(view, R.id.tv_feedback_details, "更换合页并调整窗框");
        assertEquals("是", text(view, R.id.tv_ispart));
        assertEquals("合页", text(view, R.id.tv_partname));
        // Viewed from the done list the visit is read-only: the fields are disabled and the send
        // button is hidden.
        assertFalse(view.findViewById(R.id.tv_feedback).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.ok).getVisibility());
    }

    @Test
    public void repliesOnAVisitAreListedAndAdded() {
        RepairActivity a = openRepair();
        SendMaintainDetailsRepairActivity sd = open(SendMaintainDetailsRepairActivity.class,
                openRow(tab(a, DoneFragment.class), "MAINTAIN", 103, SendMaintainDetailsRepairActivity.class));
        waitText(sd, R.id.edt_type, "空调维修");
        sd.findViewById(R.id.ok).performClick();
        SendMaintainCreateRepairActivity view = open(SendMaintainCreateRepairActivity.class,
                waitForStarted(sd, SendMaintainCreateRepairActivity.class));
        waitText(view, R.id.tv_partname, "压缩机电容");
        view.findViewById(R.id.right2).performClick();
        Intent intent = waitForStarted(view, CallBackActivity.class);
        assertEquals(301, intent.getIntExtra("id", 0));

        CallBackActivity replies = open(CallBackActivity.class, intent);
        // Waits for at least two replies; the first is the applicant's own.
        waitFor("the replies", () -> replies.data.size() >= 2);
        assertEquals("维修很及时，谢谢！", replies.data.get(0).getContent());
        assertEquals("李娜", replies.data.get(0).getRealName());
        int before = replies.data.size();
        replies.findViewById(R.id.pass).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.tv_dialog)).setText("已回访，运行正常");
        // In this dialog the "dialog_cancel" button is the one that submits the reply, which then
        // appears at the end of the list.
        input.findViewById(R.id.dialog_cancel).performClick();
        waitFor("the new reply", () -> replies.data.size() == before + 1);
        assertEquals("已回访，运行正常", replies.data.get(before).getContent());
        assertEquals("张伟", replies.data.get(before).getRealName());
    }

    @Test
    public void applicantEvaluatesTheVisitAndThenSeesTheEvaluation() {
        RepairActivity a = openRepair();
        Intent intent = openRow(tab(a, AgendaFragment.class), "MAINTAIN_VISIT", 302, VisitDetailsRepairActivity.class);
        VisitDetailsRepairActivity visit = open(VisitDetailsRepairActivity.class, intent);
        waitText(visit, R.id.edt_sqr, "王强");
        assertEquals("已更换镇流器和灯管", text(visit, R.id.tv_feedback_details));
        visit.findViewById(R.id.ok).performClick();
        Intent remarkIntent = waitForStarted(visit, RemarkActivity.class);
        // The evaluation screen receives the visit's id as "visitId".
        assertEquals(302, remarkIntent.getIntExtra("visitId", 0));

        RemarkActivity remark = open(RemarkActivity.class, remarkIntent);
        ((RatingBar) remark.findViewById(R.id.ratingBar)).setRating(5);
        ((RatingBar) remark.findViewById(R.id.ratingBar2)).setRating(4);
        ((RatingBar) remark.findViewById(R.id.ratingBar3)).setRating(3);
        remark.findViewById(R.id.tv_num).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View choices = popup.getContentView().findViewById(R.id.address);
        layout(choices, 300);
        long t = SystemClock.uptimeMillis();
        // A short upward drag on the popup's choice list, then closing with "img_guanbi", leaves
        // the field showing the other answer.
        choices.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 150, 0));
        choices.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 100, 0));
        choices.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 100, 0));
        popup.getContentView().findViewById(R.id.img_guanbi).performClick();
        assertEquals("否", text(remark, R.id.tv_num));
        remark.findViewById(R.id.tv_num).performClick();
        // Opening the popup and closing it without a drag leaves the field back at the first
        // answer.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.img_guanbi).performClick();
        assertEquals("是", text(remark, R.id.tv_num));
        remark.findViewById(R.id.ok).performClick();
        // The screen finishes once the evaluation has been sent.
        waitFor("the evaluation and the finish", remark::isFinishing);

        backToLists(r -> has(tab(r, DoneFragment.class), "MAINTAIN_VISIT", 302) && !has(tab(r, AgendaFragment.class), "MAINTAIN_VISIT", 302));
        VisitDetailsRepairActivity done = open(VisitDetailsRepairActivity.class,
                openRow(tab(a, DoneFragment.class), "MAINTAIN_VISIT", 302, VisitDetailsRepairActivity.class));
        waitText(done, R.id.edt_sqr, "王强");
        done.findViewById(R.id.ok).performClick();
        SendRemarkActivity seen = open(SendRemarkActivity.class, waitForStarted(done, SendRemarkActivity.class));
        waitText(seen, R.id.tv_num, "是");
        // The read-only evaluation shows the three ratings exactly as they were given.
        assertEquals(5f, ((RatingBar) seen.findViewById(R.id.ratingBar)).getRating(), 0);
        assertEquals(4f, ((RatingBar) seen.findViewById(R.id.ratingBar2)).getRating(), 0);
        assertEquals(3f, ((RatingBar) seen.findViewById(R.id.ratingBar3)).getRating(), 0);
    }

    @Test
    public void evaluationSentAgainKeepsTheRatingsItShows() {
        RepairActivity a = openRepair();
        Intent intent = openRow(tab(a, SendFragment.class), "MAINTAIN_VISIT", 301, VisitDetailsRepairActivity.class);
        VisitDetailsRepairActivity visit = open(VisitDetailsRepairActivity.class, intent);
        waitText(visit, R.id.edt_sqr, "张伟");
        visit.findViewById(R.id.ok).performClick();
        Intent remarkIntent = waitForStarted(visit, SendRemarkActivity.class);
        SendRemarkActivity seen = open(SendRemarkActivity.class, remarkIntent);
        waitFor("the ratings", () -> ((RatingBar) seen.findViewById(R.id.ratingBar)).getRating() == 5f);
        seen.findViewById(R.id.ok).performClick();
        waitFor("sent again", seen::isFinishing);

        SendRemarkActivity again = open(SendRemarkActivity.class, remarkIntent);
        // A third rating above 0 is taken as the sign that the reopened screen has loaded.
        waitFor("the ratings again", () -> ((RatingBar) again.findViewById(R.id.ratingBar3)).getRating() > 0);
        assertEquals(5f, ((RatingBar) again.findViewById(R.id.ratingBar)).getRating(), 0);
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.ratingBar2)).getRating(), 0);
        // The reopened screen shows the ratings the resend carried, which for the third bar is 5.
        assertEquals(5f, ((RatingBar) again.findViewById(R.id.ratingBar3)).getRating(), 0);
    }

    @Test
    public void aSentOrdersSecondPhotoOpensTheViewerAtThatPhoto() {
        // Signs in through the login screen as the order's applicant, whose sent list holds order
        // 101.
        ui.Login login = LoginTest.openLogin();
        LoginTest.submit(login, "13800000002", "ln123456");
        RootMenuActivity menu = Robolectric.buildActivity(RootMenuActivity.class, waitForStarted(login, RootMenuActivity.class)).setup().get();
        clickTile("维护办理");
        RepairActivity a = Robolectric.buildActivity(RepairActivity.class, waitForStarted(menu, RepairActivity.class)).setup().get();
        waitFor("李娜's sent orders", () -> has(tab(a, SendFragment.class), "MAINTAIN", 101));
        SendMaintainDetailsRepairActivity sd = open(SendMaintainDetailsRepairActivity.class,
                openRow(tab(a, SendFragment.class), "MAINTAIN", 101, SendMaintainDetailsRepairActivity.class));
        waitText(sd, R.id.edt_adr, "示例广场A座3楼");
        RecyclerView photos = sd.findViewById(R.id.re_photo);
        layout(photos, 200);
        photos.getChildAt(1).performClick();
        // Tapping the second thumbnail opens the viewer at index 1.
        assertEquals(1, waitForStarted(sd, ViewPagerActivity.class).getIntExtra("index", 0));
    }

    @Test
    public void visitDetailsStayOpenBehindTheEvaluation() {
        RepairActivity a = openRepair();
        // The controller is kept so the screen can be paused and stopped, as it would be when the
        // evaluation screen covers it.
        ActivityController<VisitDetailsRepairActivity> details = Robolectric.buildActivity(VisitDetailsRepairActivity.class,
                openRow(tab(a, AgendaFragment.class), "MAINTAIN_VISIT", 304, VisitDetailsRepairActivity.class)).setup();
        VisitDetailsRepairActivity visit = details.get();
        waitText(visit, R.id.tv_feedback_details, "已清理并润滑电机");
        visit.findViewById(R.id.ok).performClick();
        waitForStarted(visit, RemarkActivity.class);
        details.pause().stop();
        // Going to the background must not finish the details screen.
        assertFalse(visit.isFinishing());
    }

    @Test
    public void stepsNotDoneYetAreToldInsteadOfOpened() {
        RepairActivity a = openRepair();
        VisitDetailsRepairActivity visit = open(VisitDetailsRepairActivity.class,
                openRow(tab(a, SendFragment.class), "MAINTAIN_VISIT", 303, VisitDetailsRepairActivity.class));
        waitText(visit, R.id.tv_feedback_details, "已更换锁芯");
        int toasts = ShadowToast.shownToastCount();
        // Evaluating a visit that is not yet evaluated only toasts and starts no screen.
        visit.findViewById(R.id.ok).performClick();
        waitToast(toasts, "单据还未评价");
        assertNull(shadowOf(visit).getNextStartedActivity());

        SendMaintainDetailsRepairActivity order = open(SendMaintainDetailsRepairActivity.class,
                openRow(tab(a, SendFragment.class), "MAINTAIN", 102, SendMaintainDetailsRepairActivity.class));
        waitText(order, R.id.edt_adr, "示例广场B座大堂");
        toasts = ShadowToast.shownToastCount();
        // Opening a visit for an order whose repair is not finished also only toasts and starts no
        // screen.
        order.findViewById(R.id.ok).performClick();
        waitToast(toasts, "维修还未完成");
        assertNull(shadowOf(order).getNextStartedActivity());
    }
}
