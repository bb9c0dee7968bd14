package com.yr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fn.FNApplication;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.in.MCalendar;
import app.in.SignInActivity;
import app.outdoor.OurDoorbean;
import app.outdoor.OutDoorActivity;
import app.outdoor.OutDoorAddActivity;
import app.outdoor.OutDoorDetailActivity;
import standin.StandIn;
import standin.State;

/** Outdoor customer visits (客户) and the day's location sign-in (外勤管理). */
public class OutdoorTest extends AppTest {
    /** The sign-in point of the seed; the customer 鹭江贸易 is 147 m from it. */
    static final String HERE = "24.4798,118.0894";

    /**
     * Runs after each test, so a test that moved the device leaves the next one at the seed point.
     */
    @After
    public void backHome() {
        System.setProperty("yr.location", HERE);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> seed(String name) {
        // Unchecked cast of one named list in the "outdoor" area. Callers lock the State before
        // touching it.
        return (List<Map<String, Object>>) StandIn.state().area("outdoor", Map.class).get(name);
    }

    static Map<String, Object> customer(String company) {
        State st = StandIn.state();
        synchronized (st) {
            // "companynmae" is the key as the seed spells it, and the first customer with that
            // company is returned.
            return State.find(seed("customers"), "companynmae", company);
        }
    }

    static ActivityController<OutDoorActivity> openCustomers() {
        // The location is set before signing in, so the list's distances are measured from HERE.
        System.setProperty("yr.location", HERE);
        Activity menu = LoginTest.signIn();
        clickTile("客户");
        Intent intent = waitForStarted(menu, OutDoorActivity.class);
        // The controller is returned, not just the activity, so a test can pause, stop and later
        // restart the list.
        ActivityController<OutDoorActivity> c = Robolectric.buildActivity(OutDoorActivity.class, intent).setup();
        waitFor("the nearby customers", () -> c.get().data.size() > 0);
        return c;
    }

    static List<String> companies(OutDoorActivity a) {
        return LoginTest.texts(a.findViewById(R.id.listView), R.id.company_tv);
    }

    /** Taps the customer's row in the list and opens the screen it starts. */
    static <T extends Activity> T openRow(OutDoorActivity a, String company, Class<T> target) {
        // The row is awaited first, because the list fills asynchronously.
        waitFor("the row of " + company, () -> companies(a).contains(company));
        ViewGroup list = a.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows laid out now are searched. A customer further down must first be scrolled
            // into view.
            if (LoginTest.texts(row, R.id.company_tv).contains(company)) {
                row.performClick();
                return Robolectric.buildActivity(target, waitForStarted(a, target)).setup().get();
            }
        }
        throw new AssertionError("no row " + company);
    }

    static void waitForToast(String text) {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void tap(View v, float x, float y) {
        // Down and up share the same point and down time, 50 ms apart, so the map sees a short tap
        // rather than a long press or drag.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void customersOfAnAreaNearestFirstAndSearchByCompany() {
        OutDoorActivity a = openCustomers().get();
        List<Integer> distances = new java.util.ArrayList<>();
        for (OurDoorbean.DataBean c : a.data) {
            distances.add(c.getDistance());
            if (c.getCompanynmae().equals("鹭江贸易有限公司")) {
                assertEquals(147, c.getDistance());
            }
        }
        assertTrue(distances.size() >= 3);
        // The list must already be sorted nearest first: the distances read in data order must
        // equal their sorted copy.
        assertEquals(distances.stream().sorted().collect(java.util.stream.Collectors.toList()), distances);
        // A distance is shown rounded as "<metres>米左右", for example 147 gives "147米左右".
        waitFor("the distances shown", () -> LoginTest.texts(a.findViewById(R.id.listView), R.id.distance_tv).contains("147米左右"));

        a.findViewById(R.id.cb_first).performClick();
        // cb_first opens the area filter panel; its second entry is 企业客户.
        assertEquals(View.VISIBLE, a.findViewById(R.id.popwindow_order_activity).getVisibility());
        ViewGroup areas = a.findViewById(R.id.pop_order_re);
        waitFor("the areas", () -> areas.getChildCount() == 2);
        areas.getChildAt(1).findViewById(R.id.details_item_tv).performClick();
        assertEquals("企业客户", text(a, R.id.cb_first));
        // After picking the area, only that area's single customer remains.
        waitFor("the customers of 企业客户", () -> companies(a).equals(java.util.Arrays.asList("海沧物流股份公司")));

        ((EditText) a.findViewById(R.id.search_edt)).setText("贸易");
        // The search filters within the chosen area, so a term found only in another area gives an
        // empty list.
        waitFor("no 贸易 customer in 企业客户", () -> a.data.isEmpty());
        ((EditText) a.findViewById(R.id.search_edt)).setText("物流");
        waitFor("the 物流 customer", () -> a.data.size() == 1);
        assertEquals("吴敏", a.data.get(0).getCustomname());
    }

    @Test
    public void addACustomerAtATappedPointThenItIsInTheList() {
        ActivityController<OutDoorActivity> list = openCustomers();
        list.get().findViewById(R.id.right).performClick();
        Intent intent = waitForStarted(list.get(), OutDoorAddActivity.class);
        assertEquals("添加", intent.getStringExtra("type"));
        // Pausing and stopping the list lets restart().resume() below show whether it reloads on
        // return.
        list.pause().stop();
        OutDoorAddActivity add = Robolectric.buildActivity(OutDoorAddActivity.class, intent).setup().get();
        // A new customer defaults to the area 个体客商, and its address field is filled from the
        // device position.
        assertEquals("个体客商", text(add, R.id.btn_addr));
        waitFor("the device address", () -> text(add, R.id.edt_spaceaddr).equals("福建省厦门市思明区鹭江道8号"));

        View map = ((MapView) add.findViewById(R.id.bmapView)).getChildAt(0);
        // The tap 100 px east of the map's centre sets the customer's point.
        tap(map, map.getWidth() / 2f + 100, map.getHeight() / 2f);
        add.findViewById(R.id.right).performClick();
        // Saving without a company name is refused with a toast and the screen stays open.
        waitForToast("公司名称不能为空");
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.edt_spacename)).setText("同安茶叶店");
        ((EditText) add.findViewById(R.id.edt_phone)).setText("13900000009");
        add.findViewById(R.id.right).performClick();
        waitForToast("添加成功");
        assertTrue(add.isFinishing());

        Map<String, Object> c = customer("同安茶叶店");
        // The stored customer gets the area id, the creator code and the contact name from the
        // seed's current user, not from the form.
        assertEquals("2100", c.get("areaid"));
        assertEquals("070002", c.get("creatby"));
        assertEquals("张伟", c.get("customname"));
        double east = DistanceUtil.getDistance(new LatLng(24.4798, 118.0894),
                new LatLng(Double.parseDouble((String) c.get("latitude")), Double.parseDouble((String) c.get("longitude"))));
        // Only a range is checked, because how far 100 px reaches depends on the map's projection.
        assertTrue("tapped 100 px east at zoom 20: " + east, east > 10 && east < 20);

        list.restart().resume();
        // The list reloads when the user returns to it, so the new customer appears without a
        // manual refresh.
        waitFor("the new customer in the list", () -> companies(list.get()).contains("同安茶叶店"));
    }

    @Test
    public void editACustomerFromItsVisitScreen() {
        OutDoorActivity list = openCustomers().get();
        OutDoorDetailActivity visit = openRow(list, "中山路百货商行", OutDoorDetailActivity.class);
        assertEquals("中山路百货商行", text(visit, R.id.medi));
        visit.findViewById(R.id.right).performClick();
        // right on the visit screen opens the same add screen, prefilled with the customer for
        // editing.
        Intent intent = waitForStarted(visit, OutDoorAddActivity.class);
        OutDoorAddActivity edit = Robolectric.buildActivity(OutDoorAddActivity.class, intent).setup().get();
        assertEquals("林芳", text(edit, R.id.edt_name));
        // out_add_btn reveals the further fields in `linear`, where the phone is edited.
        edit.findViewById(R.id.out_add_btn).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.linear).getVisibility());
        ((EditText) edit.findViewById(R.id.edt_phone)).setText("0592-2100099");
        edit.findViewById(R.id.right).performClick();
        waitForToast("保存成功");
        // Unlike adding, saving an edit leaves the screen open.
        assertFalse(edit.isFinishing());
        Map<String, Object> c = customer("中山路百货商行");
        assertEquals("0592-2100099", c.get("customphone"));
        // Changing only the phone keeps the stored position. The latitude still starts with
        // "24.46", checked to 5 characters.
        assertEquals("24.46", c.get("latitude").toString().substring(0, 5));
    }

    @Test
    public void aPhoneWithTheCountryCodePlusIsSavedAsTyped() {
        OutDoorActivity list = openCustomers().get();
        OutDoorDetailActivity visit = openRow(list, "湖里机械制造厂", OutDoorDetailActivity.class);
        visit.findViewById(R.id.right).performClick();
        OutDoorAddActivity edit = Robolectric.buildActivity(OutDoorAddActivity.class,
                waitForStarted(visit, OutDoorAddActivity.class)).setup().get();
        edit.findViewById(R.id.out_add_btn).performClick();
        ((EditText) edit.findViewById(R.id.edt_phone)).setText("+86 592 2100003");
        edit.findViewById(R.id.right).performClick();
        waitForToast("保存成功");
        // The phone is stored exactly as typed, with its plus and spaces.
        assertEquals("+86 592 2100003", customer("湖里机械制造厂").get("customphone"));
    }

    @Test
    public void signTappedAtTheCustomersDoorBeforeTheStateHasCome() {
        State st = StandIn.state();
        synchronized (st) {
            seed("customers").add(new java.util.HashMap<>(Map.of("customid", "C901", "companynmae", "鹭江道茶行",
                    "customname", "陈静", "address", "福建省厦门市思明区鹭江道8号", "customarea", "个体客商",
                    "creatby", "070002", "customphone", "0592-2100901", "latitude", "24.4798", "longitude", "118.0894",
                    "areaid", "2100")));
        }
        OutDoorActivity list = openCustomers().get();
        TextView sign;
        synchronized (st) { // a slow server: the visit's state is not in yet when the user taps
            // The visit screen is opened and tapped while this test holds the State lock.
            OutDoorDetailActivity visit = openRow(list, "鹭江道茶行", OutDoorDetailActivity.class);
            sign = visit.findViewById(R.id.sign_tv);
            sign.performClick();
        }
        // Once the lock is released and the state arrives, the button must show the 未签到
        // background, so the early tap must not have left it stuck.
        waitFor("the state 未签到", () -> shadowOf(sign.getBackground()).getCreatedFromResId() == R.drawable.bt_shape_deep);
        sign.performClick();
        waitForToast("签到成功");
    }

    @Test
    public void visitSignInThenSignOutWithinRange() {
        OutDoorActivity list = openCustomers().get();
        OutDoorDetailActivity visit = openRow(list, "鹭江贸易有限公司", OutDoorDetailActivity.class);
        TextView sign = visit.findViewById(R.id.sign_tv);
        // bt_shape_deep is the background of the 未签到 state.
        waitFor("the state 未签到", () -> shadowOf(sign.getBackground()).getCreatedFromResId() == R.drawable.bt_shape_deep);
        assertEquals("点击签到", sign.getText().toString());

        sign.performClick();
        waitForToast("签到成功");
        // Waits for the app's Threadcomt to empty. Idling the main looper then applies the queued
        // update before the text is read.
        waitFor("the state 已签到", () -> FNApplication.getContext().Threadcomt.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("点击签退", sign.getText().toString());
        sign.performClick();
        waitForToast("签退成功");
        waitFor("signed out", () -> "已签退".equals(sign.getText().toString()));
        State st = StandIn.state();
        synchronized (st) {
            Map<String, Object> v = State.find(seed("visits"), "customid", "C001");
            // A sign-out within range stores status "2" and an empty message.
            assertEquals("2", v.get("statues"));
            assertEquals("", v.get("message"));
        }
    }

    @Test
    public void outOfRangeSignOutAsksForAReasonAndNeedsASignIn() {
        State st = StandIn.state();
        // The date uses the yyyy-MM-dd form, so the seeded visit T1 counts as signed in today.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        synchronized (st) {
            seed("visits").add(new java.util.HashMap<>(Map.of("signid", "T1", "customid", "C003", "usercode", "20001",
                    "date", today, "statues", "1")));
        }
        OutDoorActivity list = openCustomers().get();
        OutDoorDetailActivity far = openRow(list, "中山路百货商行", OutDoorDetailActivity.class);
        TextView sign = far.findViewById(R.id.sign_tv);
        // A distance beyond the range turns the button text into "<metres>米超出签到范围".
        waitFor("the out-of-range state", () -> sign.getText().toString().endsWith("米超出签到范围"));
        sign.performClick();
        // Out of range, a tap asks for a reason in a dialog; its preset text is 忘记签退.
        Dialog reason = ShadowDialog.getLatestDialog();
        assertEquals("忘记签退", ((TextView) reason.findViewById(R.id.tv_select_input)).getText().toString());
        reason.findViewById(R.id.dialog_cancel).performClick();
        // With no sign-in today, the sign-out is refused even after a reason is given.
        waitForToast("尚未签到，不能签退");

        OutDoorDetailActivity signedIn = openRow(list, "湖里机械制造厂", OutDoorDetailActivity.class);
        TextView sign2 = signedIn.findViewById(R.id.sign_tv);
        waitFor("the out-of-range state", () -> sign2.getText().toString().endsWith("米超出签到范围"));
        sign2.performClick();
        reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.tv_dialog)).setText(" 客户临时外出 ");
        reason.findViewById(R.id.dialog_cancel).performClick();
        // The toast joins the preset reason and the typed text with those spaces trimmed: 忘记签退 +
        // 客户临时外出.
        waitForToast("签退成功：忘记签退客户临时外出");
        synchronized (st) {
            // Signing out here flips the seeded visit T1 to status "2", which shows that T1
            // belongs to this customer.
            assertEquals("2", State.find(seed("visits"), "signid", "T1").get("statues"));
        }
    }

    static SignInActivity openSignIn() {
        Activity menu = LoginTest.signIn();
        clickTile("外勤管理");
        Intent intent = waitForStarted(menu, SignInActivity.class);
        return Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
    }

    /** Leaving the sign-in screen ends the minute clock it runs on the app's handler. */
    @Test
    public void leavingSignInEndsItsClock() throws Exception {
        Activity menu = LoginTest.signIn();
        clickTile("外勤管理");
        // The screen runs its full lifecycle through destroy before the queue is inspected.
        Robolectric.buildActivity(SignInActivity.class, waitForStarted(menu, SignInActivity.class)).setup().pause().stop().destroy();
        // Reflection on MessageQueue.mMessages and Message.next walks the main looper's pending
        // messages as a linked list from the head.
        Field first = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
        first.setAccessible(true);
        next.setAccessible(true);
        for (Message m = (Message) first.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            // No pending message may carry a callback whose class name starts with
            // app.in.SigninView once the screen is gone.
            assertFalse(m.getCallback() != null && m.getCallback().getClass().getName().startsWith("app.in.SigninView"));
        }
    }

    @Test
    public void signInForTheDayInsideTheRange() {
        // This point is just north-west of the sign-in point, close enough to be inside the range.
        System.setProperty("yr.location", "24.4800,118.0890");
        SignInActivity a = openSignIn();
        waitFor("the range check", () -> "已进入签到范围".equals(text(a, R.id.signinIsOk)));
        a.findViewById(R.id.botton_view).performClick();
        waitForToast("签到成功");
        String time = "签到时间 " + new SimpleDateFormat("HH:mm").format(new Date());
        waitFor("today's new entry", () -> LoginTest.texts(a.findViewById(R.id.recyclerview0), R.id.time).size() > 0);
        List<String> times = LoginTest.texts(a.findViewById(R.id.recyclerview0), R.id.time);
        // Only the first 7 characters are compared, "签到时间 " plus the hour. For example "签到时间
        // 09:41" becomes "签到时间 09", so a minute passing mid-test does not fail it.
        assertTrue(times.toString(), times.get(times.size() - 1).substring(0, 7).equals(time.substring(0, 7)));
    }

    @Test
    public void signInOutsideTheRangeIsRefused() {
        // About 0.015° north of the sign-in point, outside the range.
        System.setProperty("yr.location", "24.4950,118.0894");
        SignInActivity a = openSignIn();
        waitFor("the range check", () -> "未进入签到范围".equals(text(a, R.id.signinIsOk)));
        int records;
        State st = StandIn.state();
        synchronized (st) {
            // The sign-in count is taken first; a refused sign-in must not add a record.
            records = seed("signins").size();
        }

        // The screen keeps the sign-in point it fetched; the server checks against its own.
        System.setProperty("yr.location", HERE);
        @SuppressWarnings("unchecked")
        Map<String, Object> point = (Map<String, Object>) st.area("outdoor", Map.class).get("signPoint");
        synchronized (st) {
            // Moving the server's point south of HERE means the server refuses, while the screen
            // still checks against the point it fetched earlier.
            point.put("lat", "24.4700");
        }
        try {
            a.findViewById(R.id.botton_view).performClick();
            waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast().startsWith("签到失败：不在签到范围内（距签到点"));
        } finally {
            synchronized (st) {
                // Restored in finally, because the seed point is shared by later tests.
                point.put("lat", "24.4798");
            }
        }
        synchronized (st) {
            assertEquals(records, seed("signins").size());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h900dp")
    public void signInCalendarMarksTheDaysOfAPickedMonth() {
        SignInActivity a = openSignIn();
        a.findViewById(R.id.tongji).performClick();
        MCalendar calendar = a.findViewById(R.id.view1);
        assertEquals(View.VISIBLE, calendar.getVisibility());
        TextView month = calendar.findViewById(R.id.selector_month);
        Date now = new Date();
        // The month title uses the "yyyy年 M月" form, with no zero padding.
        assertEquals(new SimpleDateFormat("yyyy年 M月").format(now), month.getText().toString());

        month.performClick();
        // The month picker is the latest dialog. Its NumberPickers are found by the tags "year"
        // and "month".
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) picker.findViewWithTag("year")).setValue(2026);
        ((NumberPicker) picker.findViewWithTag("month")).setValue(11);
        picker.findViewById(R.id.tv_finish).performClick();
        // Month value 11 gives "11月", so the picker's months count from 1.
        assertEquals("2026年 11月", month.getText().toString());

        View grid = calendar.findViewById(R.id.calendar);
        // Day cells are tagged "yyyy-M-d" with no padding, for example "2026-11-3".
        waitFor("the marked days", () -> grid.findViewWithTag("2026-11-3") != null
                && dot(grid, "2026-11-3") == View.VISIBLE);
        assertEquals(View.VISIBLE, dot(grid, "2026-11-10"));
        assertEquals(View.INVISIBLE, dot(grid, "2026-11-4"));
        ((View) grid.findViewWithTag("2026-11-3").getParent()).performClick();
        // The 3rd has 2 entries; the 10th has 1; the 4th has none, so its dot is invisible.
        assertEquals("2次", ((TextView) calendar.findViewById(R.id.cont)).getText().toString());
        waitFor("the day's entries", () -> List.of(" 08:52", " 18:05").equals(
                LoginTest.texts(calendar.findViewById(R.id.data_list), R.id.time)));
    }

    @Test
    @Config(qualifiers = "w360dp-h900dp")
    public void signInCalendarKeepsTheTappedDayWhileTheMonthReloads() throws Exception {
        SignInActivity a = openSignIn();
        a.findViewById(R.id.tongji).performClick();
        MCalendar calendar = a.findViewById(R.id.view1);
        View grid = calendar.findViewById(R.id.calendar);
        TextView count = calendar.findViewById(R.id.cont);
        // Round 0 picks 2026-11-10 and waits until its count shows and every request has answered.
        // Round 1 picks the same day again, which asks for the month once more.
        for (int round = 0; round < 2; round++) {
            ((TextView) calendar.findViewById(R.id.selector_month)).performClick();
            View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((NumberPicker) picker.findViewWithTag("year")).setValue(2026);
            ((NumberPicker) picker.findViewWithTag("month")).setValue(11);
            ((NumberPicker) picker.findViewWithTag("day")).setValue(10);
            picker.findViewById(R.id.tv_finish).performClick();
            if (round == 0) {
                waitFor("the picked day", () -> grid.findViewWithTag("2026-11-10") != null && "1次".equals(count.getText().toString()));
                waitForRequests();
            }
        }
        // the month is asked for again; the 3rd is tapped before the answer comes
        ((View) grid.findViewWithTag("2026-11-3").getParent()).performClick();
        // The tap on the 3rd applies at once, before the reload answers.
        assertEquals("2次", count.getText().toString());
        waitForRequests();
        // After the reload's answer and 400 ms of main-looper time, the tapped day must still be
        // shown, not reset to the picked 10th.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertEquals("2次", count.getText().toString());
        assertEquals(List.of(" 08:52", " 18:05"), LoginTest.texts(calendar.findViewById(R.id.data_list), R.id.time));
    }

    static int dot(View grid, String day) {
        // The dot is the is_null view inside the day cell, which is the parent of the tagged view.
        return ((View) grid.findViewWithTag(day).getParent()).findViewById(R.id.is_null).getVisibility();
    }
}
