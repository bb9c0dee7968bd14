/*
 * Checks the crash reporter end to end. Each test installs ExceptionCollectionUtil over a default
 * handler that records what is passed on, then raises a crash through the installed handler. It
 * then reads the resulting mail from an IMAP store whose host and port come from the yr.mailhost
 * and yr.mailport system properties. One test runs online; the other takes the network away,
 * restores it, and sends a connection broadcast before checking the kept report.
 */
package com.fn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.yr.AppTest;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Crash reports: the application installs ExceptionCollectionUtil at start; here it is installed the same
 * way over a handler that records what is handed on.
 */
public class CrashReportTest extends AppTest {
    /**
     * This is the handler present before the test. It is put back afterwards so later tests do not
     * run with this test's chain.
     */
    private Thread.UncaughtExceptionHandler before;
    /**
     * A one-element holder the lambda can write to; it keeps the last throwable passed on.
     */
    private final Throwable[] handedOn = new Throwable[1];
    private Application app;

    @Before
    public void install() {
        before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        app = RuntimeEnvironment.getApplication();
        // The reporter is built after the recording handler is set, so that handler is the one it
        // hands crashes on to.
        new ExceptionCollectionUtil(app);
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    /** The newest mail in the mailbox with this address (seed data/mail.json), or null. */
    static Message newest(String address, String password) throws Exception {
        Properties p = new Properties();
        p.setProperty("mail.imap.host", System.getProperty("yr.mailhost"));
        p.setProperty("mail.imap.port", System.getProperty("yr.mailport"));
        Store store = Session.getInstance(p).getStore("imap");
        store.connect(address, password);
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_ONLY);
        // IMAP numbers messages from 1, so the message count is also the newest message's number.
        return inbox.getMessageCount() == 0 ? null : inbox.getMessage(inbox.getMessageCount());
    }

    static String attachment(Message m, String name) throws Exception {
        Multipart parts = (Multipart) m.getContent();
        for (int i = 0; i < parts.getCount(); i++) {
            // Each part's file name is decoded from its MIME encoded form before comparing, so a
            // Chinese name can match. The first matching part is returned as UTF-8 text, and null
            // is returned when none matches.
            if (parts.getBodyPart(i).getFileName() != null && name.equals(MimeUtility.decodeText(parts.getBodyPart(i).getFileName()))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                parts.getBodyPart(i).getDataHandler().writeTo(out);
                return out.toString("UTF-8");
            }
        }
        return null;
    }

    @Test
    public void crashIsMailedWithItsLogThenHandedOn() throws Exception {
        IllegalStateException crash = new IllegalStateException("测试崩溃一");
        // The installed handler is called directly rather than reached through a real crash, so
        // the test thread carries on.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // The online case is polled, unlike the offline test, which asserts the hand-on right
        // after the call.
        waitFor("the crash to be handed on", () -> handedOn[0] == crash);
        Message report = newest("crash-reports@mail.example", "report-1");
        assertEquals(app.getString(com.yr.R.string.app_name), report.getSubject());
        assertTrue(attachment(report, "异常日志.txt").contains("测试崩溃一"));
    }

    @Test
    public void crashWithoutNetworkIsSentWhenTheNetworkReturns() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        IllegalStateException crash = new IllegalStateException("测试崩溃二");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // With no network, the crash has been passed on before the call returns.
        assertSame(crash, handedOn[0]);

        shadowOf(cm).setActiveNetworkInfo(online);
        android.app.ActivityManager.RunningTaskInfo top = new android.app.ActivityManager.RunningTaskInfo();
        top.topActivity = new android.content.ComponentName(app, ui.Login.class);
        // The activity manager is given a running task with Login as its top activity before the
        // broadcast is sent.
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(top));
        app.sendBroadcast(new Intent("cn.jpush.android.intent.CONNECTION"));
        // The kept report counts as sent once its entry in the config preferences has been
        // removed.
        waitFor("the kept report to be sent", () -> app.getSharedPreferences("config", 0).getString("ThereAreAbnormalNotSend", null) == null);
        Message report = newest("reports@recipient.example", "report-2");
        assertEquals("补充异常报告", report.getSubject());
        assertTrue(attachment(report, "异常日志.txt").contains("测试崩溃二"));
    }
}
