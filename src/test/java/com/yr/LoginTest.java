/*
 * Checks the start and sign-in flow: the welcome screen's timed hand-off to Login, a successful
 * sign-in that opens the main menu, the messages shown for wrong or empty input, the account saved
 * for the next start, and the screens reached with an initial password or from another device.
 * Other tests reuse its helpers. openLogin grants permissions and builds Login, submit fills both
 * fields and taps login, signIn builds RootMenuActivity from the intent Login starts, and texts
 * gathers TextView texts from a view tree.
 */
package com.yr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import root_menu.RootMenuActivity;
import root_menu.view.AppView;
import setPassword.SetDevice;
import setPassword.SetPassword1;
import ui.Login;
import ui.Welcome;

/** Opening the app and signing in, as a user does it. */
public class LoginTest extends AppTest {

    static Login openLogin() {
        // Permissions are granted before Login is built, so its setup already sees them granted.
        grantPermissions();
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    static void submit(Login login, String account, String password) {
        ((EditText) login.findViewById(R.id.ID)).setText(account);
        ((EditText) login.findViewById(R.id.PW)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    /** Signs in the seeded user 张伟 and opens the main menu that Login starts. */
    static RootMenuActivity signIn() {
        Login login = openLogin();
        submit(login, "13800000001", "zw123456");
        // Login only asks for the menu to start, so the test builds RootMenuActivity itself from
        // the captured intent.
        Intent next = waitForStarted(login, RootMenuActivity.class);
        return Robolectric.buildActivity(RootMenuActivity.class, next).setup().get();
    }

    static List<String> texts(View view, int id) {
        List<String> out = new ArrayList<>();
        // id 0 takes every TextView; any other id takes only TextViews with that id. A view comes
        // before its children, in depth-first order.
        if (view instanceof TextView && (id == 0 || view.getId() == id)) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return out;
    }

    @Test
    public void welcomeShowsStartImageThenOpensLogin() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        assertNotNull(((ImageView) welcome.findViewById(R.id.gif_image)).getDrawable());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // Before any clock advance nothing has started; one second of looper time lets the welcome
        // timer fire and start Login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Login.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // left with back before the timer: Login is not opened afterwards
        Welcome left = Robolectric.buildActivity(Welcome.class).setup().pause().stop().destroy().get();
        // pause, stop and destroy all happen before the clock moves, so the timer's task would
        // already be due here if destroy had left it scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void signInOpensMainMenuWithTheUsersModulesAndName() {
        RootMenuActivity menu = signIn();
        // AppView.appview holds the apps grid, which fills after sign-in, so the test waits for
        // one module name first.
        waitFor("the apps grid", () -> texts(AppView.appview, R.id.name).contains("待办事项"));
        List<String> apps = texts(AppView.appview, R.id.name);
        assertTrue(apps.toString(), apps.containsAll(List.of("新闻", "通知公告", "我的邮箱", "任务管理", "员工服务")));
        menu.findViewById(R.id.me).performClick();
        View page = menu.getWindow().getDecorView();
        assertTrue(texts(page, R.id.name).contains("张伟"));
        assertEquals("综合办公室", ((TextView) menu.findViewById(R.id.section)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        Login login = openLogin();
        // Counting toasts before submitting lets the wait spot a new toast even when an earlier
        // one had the same text.
        int shown = ShadowToast.shownToastCount();
        submit(login, "13800000001", "wrong");
        waitFor("a toast", () -> ShadowToast.shownToastCount() > shown);
        assertEquals("户名密码错误或者停用：用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreCheckedBeforeAnyRequest() {
        Login login = openLogin();
        submit(login, "", "zw123456");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        submit(login, "13800000001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Running the looper's pending work shows that the empty-field checks left nothing queued
        // that starts a screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void nextStartFillsInTheSavedAccount() {
        signIn();
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        // The successful sign-in stored both the account and the password, and a fresh Login fills
        // both fields from them.
        assertEquals("13800000001", ((EditText) again.findViewById(R.id.ID)).getText().toString());
        assertEquals("zw123456", ((EditText) again.findViewById(R.id.PW)).getText().toString());
    }

    @Test
    public void initialPasswordAndOtherDeviceLeadToTheirScreens() {
        Login login = openLogin();
        // The same Login handles both submissions: an initial password leads to SetPassword1 with
        // the phone number as tel, and a sign-in from another device leads to SetDevice with equip
        // "android".
        submit(login, "13800000004", "123456");
        assertEquals("13800000004", waitForStarted(login, SetPassword1.class).getStringExtra("tel"));
        submit(login, "13800000003", "wq123456");
        assertEquals("android", waitForStarted(login, SetDevice.class).getStringExtra("equip"));
    }
}
