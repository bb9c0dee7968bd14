/*
 * Checks push and chat-socket behaviour against the running test servers, with each test starting
 * from its own sign-in. An opened-notification broadcast is routed through RootMenuActivity to a
 * browser page, or turned into a toast once the stored ID is gone. A second device signing in to
 * the same account sends the app back to Login with its socket and alias cleared. A connectivity
 * broadcast reopens a dropped chat socket, and frames from a Peer raise the launcher badge through
 * the stub Launcher provider. The tests share static state (Global.cc, Global.connectSucceed,
 * JPushInterface.alias), so each reads it only after its own sign-in.
 */
package com.yr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.xiaomi.mipush.sdk.MiPushMessage;

import constant.Global;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import push.xiaomi.XiaomiPushMessageReceiver;
import root_menu.RootMenuActivity;
import standin.State;
import ui.Login;
import web.Browser.X5Browser;

/** Push: the alias after sign-in, a notification opened, being sent offline, the network coming back. */
public class PushTest extends AppTest {

    /**
     * Builds the broadcast the notification-opened receiver reacts to. The extra is a JSON object
     * whose targetType names the module; for example, opened("cpdt") carries
     * {"targetType":"cpdt"}. The value is concatenated without escaping, so it must not contain a
     * quote.
     */
    static Intent opened(String targetType) {
        return new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"targetType\":\"" + targetType + "\"}");
    }

    @Test
    public void openedNotificationOpensTheModuleItNames() {
        LoginTest.signIn();
        // The push alias is set to the signed-in user's code as part of sign-in.
        assertEquals("20001", JPushInterface.alias);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(opened("cpdt"));
        // Idling the main looper delivers the broadcast; before this, no receiver has run and no
        // activity has been started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RootMenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cpdt", next.getStringExtra("jpush"));
        // Building the menu from the started intent lets it act on the "jpush" extra, which in
        // turn starts X5Browser with the page title in "medi".
        RootMenuActivity menu = Robolectric.buildActivity(RootMenuActivity.class, next).setup().get();
        Intent page = waitForStarted(menu, X5Browser.class);
        assertEquals("产品动态", page.getStringExtra("medi"));
    }

    @Test
    public void notificationAfterSignOutAsksToSignInAgain() {
        LoginTest.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Removing "ID" from the "config" preferences is how the app sees a signed-out user, so
        // the same broadcast must toast instead of opening anything.
        app.getSharedPreferences("config", 0).edit().remove("ID").commit();
        app.sendBroadcast(opened("cpdt"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("该用户已注销，请重新登录", ShadowToast.getTextOfLatestToast());
        // The MiPush receiver is given the same targetType payload and must likewise start no
        // activity.
        MiPushMessage mi = new MiPushMessage();
        mi.getExtra().put("targetType", "cpdt");
        new XiaomiPushMessageReceiver().onNotificationMessageClicked(app, mi);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void signingInOnAnotherPhoneSendsThisOneBackToLogin() throws Exception {
        LoginTest.signIn();
        // The kick from the server arrives over this socket, so it has to be open before the
        // second sign-in.
        waitFor("the chat socket", () -> Global.cc != null && Global.cc.isOpen());
        // Signs in the same account as a different device over plain HTTP, taking the server
        // addresses from system properties. Only the session part of Set-Cookie is kept, to
        // authorise the second socket.
        HttpURLConnection login = (HttpURLConnection) new URL(System.getProperty("yr.ip")
                + "/mobile/login/login.do?userCode=13800000001&equip=android&userPwd=" + State.encrypt("zw123456")).openConnection();
        String session = login.getHeaderField("Set-Cookie").split(";")[0];
        WebSocketClient other = new WebSocketClient(new URI(System.getProperty("yr.imip")
                + "/websocket/servlet/WebSocketServlet.socket?dev=HUAWEI"), new Draft_17(), Collections.singletonMap("Cookie", session), 0) {
            public void onOpen(ServerHandshake h) {
            }

            public void onMessage(String m) {
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception e) {
            }
        };
        // Opening a socket under another device name is what makes the server tell the app's
        // socket to give up the session.
        other.connectBlocking();
        Application app = RuntimeEnvironment.getApplication();
        Intent[] back = new Intent[1];
        waitFor("Login again", () -> {
            // Drains every started activity and keeps a Login intent if one is among them, since
            // other activities may have been started first.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
                if (Login.class.getName().equals(i.getComponent().getClassName())) {
                    back[0] = i;
                }
            }
            return back[0] != null;
        });
        // The second socket is closed before the checks, so a failing assertion does not leave its
        // session open.
        other.close();
        // NEW_TASK together with CLEAR_TASK means Login replaces the whole back stack instead of
        // sitting on top of the old screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back[0].getFlags());
        assertNull(Global.cc);
        assertEquals("", JPushInterface.alias);
        Login again = Robolectric.buildActivity(Login.class, back[0]).setup().get();
        // Login comes back with the account's mobile filled in and the password field empty.
        assertEquals("13800000001", LoginTest.texts(again.findViewById(R.id.ID).getRootView(), R.id.ID).get(0));
        assertEquals("", LoginTest.texts(again.findViewById(R.id.PW).getRootView(), R.id.PW).get(0));
    }

    @Test
    public void chatSocketComesBackWithTheNetwork() {
        RootMenuActivity menu = ImTest.signIn(); // this sign-in's own socket, not an earlier test's still open
        // The dropped socket object is kept so that the wait below can tell a fresh socket from
        // it.
        Object lost = Global.cc;
        // An abnormal close (1006) stands in for losing the network; the app records the close
        // code in Global.connectSucceed, which the next wait reads.
        Global.cc.closeConnection(CloseFrame.ABNORMAL_CLOSE, "网络断开");
        waitFor("the socket to drop", () -> Global.connectSucceed == CloseFrame.ABNORMAL_CLOSE);
        // Reports the menu as the top running task through the shadow ActivityManager, as it would
        // appear with the app in the foreground.
        android.app.ActivityManager.RunningTaskInfo top = new android.app.ActivityManager.RunningTaskInfo();
        top.topActivity = menu.getComponentName();
        shadowOf((android.app.ActivityManager) menu.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        // The JPush CONNECTION broadcast plays the network coming back and starts the reconnect.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.CONNECTION"));
        waitFor("the socket to reconnect", () -> {
            // A value of 1000 (normal close) while the old socket is still current means the retry
            // stopped without replacing it. Setting the code back and broadcasting again starts a
            // new round.
            if (Global.cc == lost && Global.connectSucceed == 1000) {
                // a socket of an earlier test's app (this JVM holds several) opened and ended the retry loop
                Global.connectSucceed = CloseFrame.ABNORMAL_CLOSE;
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.CONNECTION"));
            }
            // The test passes only on a different, open socket, not on the one that was dropped.
            return Global.cc != lost && Global.cc != null && Global.cc.isOpen();
        });
    }

    /** The launcher of the phone's maker, which takes the badge number through its settings provider. */
    public static class Launcher extends android.content.ContentProvider {
        /**
         * Volatile because the provider call may come from a thread other than the one polling it;
         * -1 means no badge has been set yet.
         */
        static volatile int badge = -1;

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            // Only the "change_badge" call is recorded, taking its "badgenumber" extra; every
            // other method is ignored and null is returned.
            if ("change_badge".equals(method)) {
                badge = extras.getInt("badgenumber");
            }
            return null;
        }

        public boolean onCreate() {
            return true;
        }

        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(android.net.Uri u) {
            return null;
        }

        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
            return null;
        }

        public int delete(android.net.Uri u, String s, String[] a) {
            return 0;
        }

        public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void appBadgeShowsTheUnreadCount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.content.pm.ResolveInfo home = new android.content.pm.ResolveInfo();
        home.activityInfo = new android.content.pm.ActivityInfo();
        home.activityInfo.packageName = "com.huawei.android.launcher";
        home.activityInfo.name = "com.huawei.android.launcher.Launcher";
        // Registers a home-screen activity under the launcher package, so ShortcutBadger picks the
        // badger that writes through that launcher's settings provider.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        // Mounts the stub Launcher under the authority that badger calls, so the badge number ends
        // up in Launcher.badge.
        Robolectric.setupContentProvider(Launcher.class, "com.huawei.android.launcher.settings");
        // ShortcutBadger caches its chosen badger in a static field; clearing it by reflection
        // forces the launcher lookup above to take effect in this JVM.
        java.lang.reflect.Field badger = me.leolin.shortcutbadger.ShortcutBadger.class.getDeclaredField("sShortcutBadger");
        badger.setAccessible(true);
        badger.set(null, null); // this phone's launcher is looked up afresh, as in a new process
        // The peer signs in first, and the app's sign-in follows, so the app's socket is the
        // newest one for its user when frames arrive.
        Peer ln = Peer.signIn("13800000002", "ln123456");
        try {
            ImTest.signIn();
            // Two chat frames with status 200 addressed to the app's user should leave two unread
            // messages, hence a badge of 2.
            ln.say(200, "20001", "在吗");
            ln.say(200, "20001", "下午开会");
            waitFor("the app badge", () -> Launcher.badge == 2);
        } finally {
            // Closing in finally drops the peer's socket even when the badge wait times out.
            ln.close();
        }
    }
}
