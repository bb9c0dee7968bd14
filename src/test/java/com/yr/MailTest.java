/*
 * Drives the mailbox screens under Robolectric and checks them against what a direct IMAP
 * connection to the mail host reports. The helpers sign a user in, open PostActivity from the apps
 * grid, and wait on FNApplication.MailInfo and the RadioGroup of mailboxes. Other helpers tap
 * rows, open menus and build touch gestures, and settle() then idles the main looper so layout and
 * animations run. serverMails reads a folder directly, so each test can compare the list, a sent
 * mail or a deletion with the server's own view. FNApplication.MailInfo is static and shared
 * across tests, so the sign-in helpers null it to force a fresh load.
 */
package com.yr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fn.FNApplication;
import com.ralvevan.im.bean.MailInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.mail.Addmailbox;
import app.mail.Addmailboxlogin;
import app.mail.MailSetActivity;
import app.mail.MessageContent;
import app.mail.PostActivity;
import app.mail.SetNabiActivity;
import app.mail.WriteMail;
import app.mail.bean.MmailBean;
import app.view.PullToRefreshListView;
import root_menu.RootMenuActivity;
import ui.Login;

/** 我的邮箱: mailbox list, reading, writing, deleting and the mailbox settings, against the stand-in's mail server. */
public class MailTest extends AppTest {

    /** Signs in 张伟 and opens 我的邮箱 from the apps grid; waits for the first page of the inbox. */
    static PostActivity openMailbox() {
        // MailInfo is static and outlives earlier tests. Clearing it makes the wait in
        // openMailbox(menu) block until this sign-in has loaded the mail settings again, instead
        // of passing at once on old data.
        FNApplication.MailInfo = null;
        PostActivity post = openMailbox(LoginTest.signIn());
        // The overload accepts an empty list when the user has no mailbox. This extra wait insists
        // on a loaded inbox, so it can only pass for a user with at least one mail.
        waitFor("the inbox", () -> !post.data.isEmpty());
        return post;
    }

    /** Signs in 李娜 (who may have any number of mailboxes by now); the mail list starts unloaded as in a new process. */
    static RootMenuActivity signInLiNa() {
        FNApplication.MailInfo = null;
        Login login = LoginTest.openLogin();
        // A non-empty password field means Login holds a saved account and signs it in by itself.
        // That first RootMenuActivity start is consumed here, so the later waitForStarted returns
        // the menu started by this submit.
        if (((EditText) login.findViewById(R.id.PW)).length() > 0) {
            // Login signs the saved user in again by itself; the menu that sign-in opens is not hers
            waitForStarted(login, RootMenuActivity.class);
        }
        LoginTest.submit(login, "13800000002", "ln123456");
        // Only the menu started by this submit is built and set up; the one from the automatic
        // sign-in is never created.
        RootMenuActivity menu = Robolectric.buildActivity(RootMenuActivity.class, waitForStarted(login, RootMenuActivity.class)).setup().get();
        // Unlike openMailbox(), the wait for MailInfo happens here, so callers can read
        // addresses() right after this returns.
        waitFor("the mail settings", () -> FNApplication.MailInfo != null);
        return menu;
    }

    /** Opens 我的邮箱 from the apps grid and waits until its menu lists the user's mailboxes. */
    static PostActivity openMailbox(RootMenuActivity menu) {
        // The tile is clicked only after the mail settings exist, because the account count check
        // below compares against MailInfo.size().
        waitFor("the mail settings", () -> FNApplication.MailInfo != null);
        clickTile("我的邮箱");
        PostActivity post = Robolectric.buildActivity(PostActivity.class, waitForStarted(menu, PostActivity.class)).setup().get();
        RadioGroup accounts = (RadioGroup) post.findViewById(R.id.existing_mail_box);
        // Done when the RadioGroup holds one button per MailInfo entry and, if there is any
        // mailbox, the first page of mail has arrived; with zero mailboxes an empty list is
        // accepted. For example, three saved boxes need three radio buttons and a non-empty
        // post.data.
        waitFor("the mailboxes", () -> FNApplication.MailInfo != null && accounts.getChildCount() == FNApplication.MailInfo.size()
                && (FNApplication.MailInfo.isEmpty() || !post.data.isEmpty()));
        return post;
    }

    /**
     * Runs create, start, resume and visible with an intent the caller captured, as the system
     * would launch it.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks an item of the side menu. */
    static Intent menuItem(PostActivity post, int id, Class<?> opens) {
        // R.id.right opens the sliding side menu, and settle() lets it lay out before the item
        // inside it is clicked.
        post.findViewById(R.id.right).performClick();
        settle();
        post.findViewById(id).performClick();
        return waitForStarted(post, opens);
    }

    /**
     * The order follows FNApplication.MailInfo, which the tests compare in order with the settings
     * list and with the list after adding a box.
     */
    static List<String> addresses() {
        List<String> out = new ArrayList<>();
        for (MailInfo mi : FNApplication.MailInfo) {
            out.add(mi.getMailaddress());
        }
        return out;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void waitForToast(String text) {
        // Only the latest toast is compared, so an older toast with the same text still satisfies
        // the wait; tests call ShadowToast.reset() first where that matters.
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the row as the user does and returns the intent it starts (MessageContent). */
    static Intent tapRow(PostActivity post, int row) {
        // ListView keeps child views only for visible rows, so the row is scrolled into view and
        // the child index is the row minus the first visible position. For example, row 9 with
        // first visible position 4 taps child 5.
        settle();
        ListView lv = ((PullToRefreshListView) post.findViewById(R.id.listView)).getRefreshableView();
        lv.setSelection(row);
        settle();
        lv.performItemClick(lv.getChildAt(row - lv.getFirstVisiblePosition()), row, row);
        return waitForStarted(post, MessageContent.class);
    }

    /** Opens the row's mail and waits for its body. */
    static String readBody(MessageContent mc) {
        WebView web = (WebView) mc.findViewById(R.id.mail_content);
        // The body is shown through loadDataWithBaseURL. The shadow records the last such call and
        // returns null until the mail has been loaded.
        waitFor("the mail body", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Clicks an entry of the mail's top-right menu (reply, intransit, delete). */
    static void mailMenu(MessageContent mc, int id) {
        mc.findViewById(R.id.right).performClick();
        // The menu is a PopupWindow, reached through the application shadow's latest popup, and
        // the entry is looked up by id inside its content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /**
     * The search starts at index from so tests can skip rows near the top. It only covers rows
     * already loaded in post.data and throws AssertionError when none of them lacks an attachment.
     */
    static int rowWithoutAttachment(PostActivity post, int from) {
        for (int i = from; i < post.data.size(); i++) {
            if (post.data.get(i).getAdjunctName().isEmpty()) {
                return i;
            }
        }
        throw new AssertionError("no mail without attachments");
    }

    /** Lets animations and layout passes run. */
    static void settle() {
        // Advances the main looper's clock by 400 ms and runs every message that falls due in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** A finger drag on the view from y0 to y1. */
    static void drag(View v, float y0, float y1) {
        // Sends a down, ten evenly spaced moves 10 ms apart and an up at 120 ms, all at the view's
        // horizontal centre. For a drag from 20 to 300 the moves land at 48, 76, … up to 300.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /**
     * A down and an up at the same point, 50 ms apart.
     */
    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void pullDown(PullToRefreshListView list) {
        // The list is scrolled to the top first, so the drag from y 20 to 300 starts at its head,
        // where a pull down triggers a refresh.
        list.getRefreshableView().setSelection(0);
        settle();
        drag(list, 20, 300);
    }

    static void pullUp(PullToRefreshListView list) {
        // The list is scrolled to its last row, then dragged upward from 20 px to 300 px above the
        // bottom, which asks for the next page.
        ListView lv = list.getRefreshableView();
        lv.setSelection(lv.getCount() - 1);
        settle();
        drag(list, list.getHeight() - 20, list.getHeight() - 300);
    }

    /**
     * The order of the beans is kept, because tests compare these values with the server's
     * subjects position by position.
     */
    static List<String> subjects(List<MmailBean> beans) {
        List<String> out = new ArrayList<>();
        for (MmailBean b : beans) {
            out.add(b.getMessage1());
        }
        return out;
    }

    /** Subjects of a folder as the mail server holds them, newest first. */
    static List<String> serverSubjects(String address, String password, String folder) throws Exception {
        // Keeps only element 0 of each serverMails entry, the subject, in the same newest-first
        // order.
        List<String> out = new ArrayList<>();
        for (Object[] m : serverMails(address, password, folder)) {
            out.add((String) m[0]);
        }
        return out;
    }

    /** Per mail of the folder, newest first: subject, cc addresses, {attachment name, text}… */
    static List<Object[]> serverMails(String address, String password, String folder) throws Exception {
        Properties p = new Properties();
        // The host and port come from the yr.mailhost and yr.mailport system properties.
        // Properties.setProperty throws NullPointerException if either property is missing.
        p.setProperty("mail.imap.host", System.getProperty("yr.mailhost"));
        p.setProperty("mail.imap.port", System.getProperty("yr.mailport"));
        Store store = Session.getInstance(p).getStore("imap");
        store.connect(address, password);
        try {
            Folder f = store.getFolder(folder);
            // Opening the folder read-only means reading the mails does not change their flags on
            // the server.
            f.open(Folder.READ_ONLY);
            List<Object[]> out = new ArrayList<>();
            for (Message m : f.getMessages()) {
                List<String> cc = new ArrayList<>();
                // getRecipients returns null when a mail has no Cc header, so an empty array is
                // used in its place.
                for (javax.mail.Address a : m.getRecipients(Message.RecipientType.CC) == null ? new javax.mail.Address[0]
                        : m.getRecipients(Message.RecipientType.CC)) {
                    cc.add(((InternetAddress) a).getAddress());
                }
                List<String> att = new ArrayList<>();
                // Only multipart mails are scanned for attachments. A part counts as one when it
                // has a file name, and it is recorded as the decoded name, '=', then the part's
                // content.
                if (m.getContent() instanceof Multipart) {
                    Multipart mp = (Multipart) m.getContent();
                    for (int i = 0; i < mp.getCount(); i++) {
                        Part part = mp.getBodyPart(i);
                        if (part.getFileName() != null) {
                            // MimeUtility.decodeText turns an encoded-word file name back into
                            // plain text, so it can equal the names the tests expect.
                            att.add(MimeUtility.decodeText(part.getFileName()) + "=" + part.getContent());
                        }
                    }
                }
                // Each entry is laid out as [subject, List of Cc addresses, List of name=content
                // strings]; the tests read it as got[0] and got[2].
                out.add(new Object[] {m.getSubject(), cc, att});
            }
            f.close(false);
            // getMessages returns mails in message-number order, oldest first. Reversing the list
            // gives the newest-first order that the app's list is compared with.
            Collections.reverse(out);
            return out;
        } finally {
            // Closing the store in finally releases the IMAP connection even when reading a mail
            // throws.
            store.close();
        }
    }

    @Test
    public void mailboxListShowsEightAtATimeWithReadMarksAndSwitchesFolder() throws Exception {
        PostActivity post = openMailbox();
        settle();
        List<String> inbox = serverSubjects("zhangwei@corp.example", "mail-zw-1", "INBOX");
        // The first page holds exactly the eight newest inbox subjects, in server order.
        assertEquals(inbox.subList(0, 8), subjects(post.data));
        assertEquals("收件箱", LoginTest.texts(post.findViewById(R.id.medi), 0).get(0));
        // R.drawable.weidu marks an unread row. The check needs a mix on the first page, so the
        // count must be between 1 and 7.
        int unread = 0;
        for (MmailBean b : post.data) {
            unread += b.getIcon() == R.drawable.weidu ? 1 : 0;
        }
        assertTrue(unread > 0 && unread < 8);

        PullToRefreshListView list = (PullToRefreshListView) post.findViewById(R.id.listView);
        pullUp(list);
        // After pulling up, the whole folder is expected to be loaded. This only holds while the
        // inbox fits in the first page plus one more.
        waitFor("the next page", () -> post.data.size() == inbox.size());
        assertEquals(inbox, subjects(post.data));

        // the sliding menu: the account and the sent folder
        post.findViewById(R.id.right).performClick();
        settle();
        RadioGroup accounts = (RadioGroup) post.findViewById(R.id.existing_mail_box);
        assertEquals("zhangwei@corp.example", ((RadioButton) accounts.getChildAt(0)).getText().toString());
        post.findViewById(R.id.send_mail).performClick();
        // The sent folder is chosen, then a tap near the left edge of the sliding layout returns
        // to the list, which must then match the Sent Items folder.
        tap(post.findViewById(R.id.slidingmenulayout), 10, 100);
        settle();
        List<String> sent = serverSubjects("zhangwei@corp.example", "mail-zw-1", "Sent Items");
        waitFor("the sent folder", () -> subjects(post.data).equals(sent));
        assertEquals("已发箱", LoginTest.texts(post.findViewById(R.id.medi), 0).get(0));
        // Rows of the sent folder carry R.drawable.yifa instead of read or unread marks.
        assertEquals(R.drawable.yifa, post.data.get(0).getIcon());
    }

    @Test
    public void readMailShowsTheBodyAndOpensAnAttachment() throws Exception {
        PostActivity post = openMailbox();
        // indexOf returns -1 when the subject is missing, which would make tapRow fail, so this
        // mail must be among the first page.
        int row = subjects(post.data).indexOf("合同审批提醒");
        MessageContent mc = open(MessageContent.class, tapRow(post, row));
        // Opening the mail turns its row's icon into R.drawable.yidu.
        assertEquals(R.drawable.yidu, post.data.get(row).getIcon());
        assertTrue(readBody(mc).contains("合同审批提醒，详见正文。"));
        assertEquals("王强<wangqiang@corp.example>", LoginTest.texts(mc.findViewById(R.id.Recipients).getRootView(), R.id.copy).get(0));

        TextView link = (TextView) ((LinearLayout) mc.findViewById(R.id.Adjunct)).getChildAt(0);
        assertEquals("附件0:合同条款.txt下载", link.getText().toString());
        Spanned sp = (Spanned) link.getText();
        // The attachment link is a ClickableSpan inside the TextView, and its onClick is called
        // directly, as a tap on the text would.
        sp.getSpans(0, sp.length(), ClickableSpan.class)[0].onClick(link);
        Intent[] view = new Intent[1];
        // The one-element array lets the lambda hand the found intent out of the wait.
        waitFor("the attachment to open", () -> (view[0] = shadowOf(mc).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("合同条款.txt", view[0].getData().getLastPathSegment());
        // The file is read back through the content URI the app handed out, so its bytes must
        // equal the attachment's text.
        try (java.io.InputStream in = mc.getContentResolver().openInputStream(view[0].getData())) {
            assertEquals("第一条 双方约定按期交付。", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void writtenMailArrivesWithCcAndAPickedAttachment() throws Exception {
        PostActivity post = openMailbox();
        WriteMail w = open(WriteMail.class, menuItem(post, R.id.write, WriteMail.class));
        String subject = "下周出差安排";
        type(w, R.id.mail_to, "李娜<lina@corp.example>");
        type(w, R.id.mail_cc, "wangqiang@corp.example");
        type(w, R.id.mail_subject, subject);
        type(w, R.id.mail_content, "周二出发，周四返回。");
        Uri uri = Uri.parse("content://com.example.files/docs/行程单.txt");
        // The content URI is registered with its bytes before the picker result arrives, so the
        // app finds these bytes when it reads the picked document. The result Intent carries only
        // the URI.
        shadowOf(w.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("北京 两晚".getBytes(StandardCharsets.UTF_8)));
        w.findViewById(R.id.mail_add_adjunct).performClick();
        Intent chooser = shadowOf(w).getNextStartedActivityForResult().intent;
        shadowOf(w).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        // The label text, including its two trailing spaces, is compared exactly.
        assertEquals("附件：行程单.txt  ", ((TextView) w.findViewById(R.id.mail_adjunct)).getText().toString());
        w.findViewById(R.id.mail_send).performClick();
        waitForToast("发送成功");
        assertTrue(w.isFinishing());

        // The Cc copy must reach the Cc recipient's inbox on the server, not only the To
        // recipient's.
        assertTrue(serverSubjects("wangqiang@corp.example", "mail-wq-1", "INBOX").contains(subject));

        // 李娜 finds it, sent today, at the top of her inbox and opens it
        PostActivity inbox = openMailbox(signInLiNa());
        // Index 0 is the newest mail, so the just-sent mail must lead her inbox.
        assertEquals(subject, inbox.data.get(0).getMessage1());
        MessageContent mc = open(MessageContent.class, tapRow(inbox, 0));
        assertTrue(readBody(mc).contains("周二出发，周四返回。"));
        assertEquals(subject, ((TextView) mc.findViewById(R.id.subject)).getText().toString());
        assertTrue(((TextView) mc.findViewById(R.id.copy)).getText().toString().contains("wangqiang@corp.example"));
        assertEquals("附件0:行程单.txt下载", ((TextView) ((LinearLayout) mc.findViewById(R.id.Adjunct)).getChildAt(0)).getText().toString());
    }

    @Test
    public void twoPickedFilesOfTheSameNameArriveBoth() throws Exception {
        PostActivity post = openMailbox();
        WriteMail w = open(WriteMail.class, menuItem(post, R.id.write, WriteMail.class));
        type(w, R.id.mail_to, "wangqiang@corp.example");
        type(w, R.id.mail_subject, "两家报价");
        // Both files have the same name but come from different URIs; each one is registered,
        // picked and returned in turn.
        String[][] picked = {{"content://com.example.files/a/报价单.txt", "甲公司 1200元"}, {"content://com.example.files/b/报价单.txt", "乙公司 980元"}};
        for (String[] file : picked) {
            Uri uri = Uri.parse(file[0]);
            shadowOf(w.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(file[1].getBytes(StandardCharsets.UTF_8)));
            w.findViewById(R.id.mail_add_adjunct).performClick();
            shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        }
        w.findViewById(R.id.mail_send).performClick();
        waitForToast("发送成功");
        Object[] got = serverMails("wangqiang@corp.example", "mail-wq-1", "INBOX").get(0);
        assertEquals("两家报价", got[0]);
        // got[2] lists both attachments in the order they were picked, each with its own content,
        // so neither replaced the other.
        assertEquals(Arrays.asList("报价单.txt=甲公司 1200元", "报价单.txt=乙公司 980元"), got[2]);
    }

    @Test
    public void replyGoesToTheSenderAndForwardCarriesTheAttachments() throws Exception {
        PostActivity post = openMailbox();
        MessageContent mc = open(MessageContent.class, tapRow(post, subjects(post.data).indexOf("合同审批提醒")));
        // readBody is called only to wait until the mail has loaded before its menu is used.
        readBody(mc);

        mailMenu(mc, R.id.reply);
        WriteMail reply = open(WriteMail.class, waitForStarted(mc, WriteMail.class));
        // Reply fills the To field with the sender in name<address> form.
        assertEquals("王强<wangqiang@corp.example>", ((EditText) reply.findViewById(R.id.mail_to)).getText().toString());
        type(reply, R.id.mail_content, "收到，今天处理。");
        reply.findViewById(R.id.mail_send).performClick();
        waitForToast("发送成功");
        assertTrue(serverSubjects("wangqiang@corp.example", "mail-wq-1", "INBOX").contains("回复:合同审批提醒"));

        mailMenu(mc, R.id.intransit);
        WriteMail forward = open(WriteMail.class, waitForStarted(mc, WriteMail.class));
        assertTrue(((EditText) forward.findViewById(R.id.mail_content)).getText().toString().contains("合同审批提醒，详见正文。"));
        type(forward, R.id.mail_to, "liuyang@corp.example");
        // The reply already left a 发送成功 toast. Resetting makes the next waitForToast wait for the
        // forward's own toast.
        ShadowToast.reset();
        forward.findViewById(R.id.mail_send).performClick();
        waitForToast("发送成功");
        Object[] got = serverMails("liuyang@corp.example", "mail-ly-1", "INBOX").get(0);
        // The server's subject carries the forward prefix, and the original attachment travels
        // with the forward along with its content.
        assertEquals("转发 :合同审批提醒", got[0]);
        assertEquals(Arrays.asList("合同条款.txt=第一条 双方约定按期交付。"), got[2]);
    }

    @Test
    public void longPressDeleteIsGoneAfterReloadAndRowsOpenTheirOwnMail() throws Exception {
        PostActivity post = openMailbox();
        // Row 0 is skipped, so the delete is not done on the top row.
        int row = rowWithoutAttachment(post, 1);
        String gone = post.data.get(row).getMessage1();
        settle();
        ListView lv = ((PullToRefreshListView) post.findViewById(R.id.listView)).getRefreshableView();
        // The long-click listener is called directly with the row's child view, as a long press
        // would.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(row - lv.getFirstVisiblePosition()), row, row);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) popup).getChildAt(0).performClick();
        waitFor("the row to go", () -> !subjects(post.data).contains(gone));

        // the row now in its place opens its own mail
        String next = post.data.get(row).getMessage1();
        MessageContent mc = open(MessageContent.class, tapRow(post, row));
        assertTrue(readBody(mc).contains(next + "，详见正文。"));

        pullDown((PullToRefreshListView) post.findViewById(R.id.listView));
        // After the pull down, the reload must match the server's first eight inbox subjects
        // without the deleted mail.
        waitForReloadWithout(post, gone);
    }

    @Test
    public void deletingFromTheMailReloadsTheList() throws Exception {
        PostActivity post = openMailbox();
        // Rows 0 to 2 are skipped; the row found is deleted from inside the opened mail.
        int row = rowWithoutAttachment(post, 3);
        String gone = post.data.get(row).getMessage1();
        Intent intent = tapRow(post, row);
        MessageContent mc = open(MessageContent.class, intent);
        readBody(mc);
        mailMenu(mc, R.id.delete);
        waitFor("the mail to close", mc::isFinishing);
        // Delete finishes MessageContent with result code 8.
        assertEquals(8, shadowOf(mc).getResultCode());
        // The test passes that code to PostActivity itself, as the system would on return, and
        // PostActivity then reloads.
        shadowOf(post).receiveResult(intent, 8, null);
        waitForReloadWithout(post, gone);
    }

    /** Waits until the mail is gone from the server's inbox and the list shows the inbox's first page. */
    static void waitForReloadWithout(PostActivity post, String gone) {
        // The IMAP read's checked exceptions are rethrown as AssertionError because the condition
        // cannot throw them. The condition holds only once the server no longer has the mail and
        // the list equals the new first eight.
        waitFor("the reload", () -> {
            try {
                List<String> inbox = serverSubjects("zhangwei@corp.example", "mail-zw-1", "INBOX");
                return !inbox.contains(gone) && subjects(post.data).equals(inbox.subList(0, 8));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void addCompanyMailboxChecksThePasswordAndSavesItOnTheServer() {
        PostActivity post = openMailbox(signInLiNa());
        Intent addIntent = menuItem(post, R.id.add_mail_box, Addmailbox.class);
        // Choosing corp_mail leads to the login screen for a company mailbox.
        Addmailbox add = open(Addmailbox.class, addIntent);
        add.findViewById(R.id.corp_mail).performClick();
        Addmailboxlogin login = open(Addmailboxlogin.class, waitForStarted(add, Addmailboxlogin.class));
        type(login, R.id.id, "liuyang");
        type(login, R.id.pw, "mail-ly-1");
        login.findViewById(R.id.login).performClick();
        waitForToast("添加成功");
        // A successful add finishes the login screen after the 添加成功 toast.
        assertTrue(login.isFinishing());
        add.findViewById(R.id.left).performClick();
        // After backing out of Addmailbox, the test hands PostActivity a cancelled result.
        // PostActivity then starts a new PostActivity, whose account list is checked.
        shadowOf(post).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
        PostActivity again = open(PostActivity.class, waitForStarted(post, PostActivity.class));
        RadioGroup accounts = (RadioGroup) again.findViewById(R.id.existing_mail_box);
        waitFor("the new box in the menu", () -> LoginTest.texts(accounts, 0).contains("liuyang@corp.example"));

        // A new sign-in reloads MailInfo from the server, so the box and its password must have
        // been saved there.
        signInLiNa();
        assertTrue(addresses().contains("liuyang@corp.example"));
        for (MailInfo mi : FNApplication.MailInfo) {
            if (mi.getMailaddress().equals("liuyang@corp.example")) {
                assertEquals("mail-ly-1", mi.getMailpassword());
            }
        }
    }

    @Test
    public void wrongPasswordLeadsToManualSettingsWhichSaveOnlyAfterAWorkingTest() {
        PostActivity post = openMailbox(signInLiNa());
        List<String> before = addresses();
        Addmailbox add = open(Addmailbox.class, menuItem(post, R.id.add_mail_box, Addmailbox.class));
        add.findViewById(R.id.corp_mail).performClick();
        Addmailboxlogin login = open(Addmailboxlogin.class, waitForStarted(add, Addmailboxlogin.class));
        type(login, R.id.id, "chenjing");
        type(login, R.id.pw, "wrong");
        login.findViewById(R.id.login).performClick();
        // A failed check opens MailSetActivity after the 验证失败 toast, with the address already
        // filled in.
        Intent manual = waitForStarted(login, MailSetActivity.class);
        assertEquals("验证失败", ShadowToast.getTextOfLatestToast());
        MailSetActivity set = open(MailSetActivity.class, manual);
        assertEquals("chenjing@corp.example", ((EditText) set.findViewById(R.id.mailaddress)).getText().toString());

        ShadowToast.reset();
        // Only the port is set first, so the password is still wrong; saving fails and MailInfo
        // keeps its old entries.
        type(set, R.id.popPort, System.getProperty("yr.mailport"));
        set.findViewById(R.id.save).performClick();
        waitForToast("验证失败");
        assertEquals(before, addresses());

        // With the right password and the SMTP port also set, the test passes and the box is
        // saved.
        type(set, R.id.mailpassword, "mail-cj-1");
        type(set, R.id.smtpPort, System.getProperty("yr.smtpport"));
        set.findViewById(R.id.save).performClick();
        waitForToast("添加成功");
        // The new box is expected at the end of MailInfo, after the boxes that were there before.
        List<String> expected = new ArrayList<>(before);
        expected.add("chenjing@corp.example");
        assertEquals(expected, addresses());

        signInLiNa();
        // Both lists are sorted, so the check does not depend on the order in which the reloaded
        // list arrives.
        Collections.sort(expected);
        List<String> saved = addresses();
        Collections.sort(saved);
        assertEquals(expected, saved);
    }

    @Test
    public void companyMailboxAlreadyAddedIsRefused() {
        PostActivity post = openMailbox();
        Addmailbox add = open(Addmailbox.class, menuItem(post, R.id.add_mail_box, Addmailbox.class));
        add.findViewById(R.id.corp_mail).performClick();
        Addmailboxlogin login = open(Addmailboxlogin.class, waitForStarted(add, Addmailboxlogin.class));
        type(login, R.id.id, "zhangwei");
        type(login, R.id.pw, "mail-zw-1");
        login.findViewById(R.id.login).performClick();
        // The refusal toast is already there right after the click, and the login screen stays
        // open.
        assertEquals("当前邮箱已添加", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void settingsListTheBoxesAndRemoveOneOnTheServer() {
        PostActivity post = openMailbox(signInLiNa());
        List<String> before = addresses();
        Intent setIntent = menuItem(post, R.id.setting, SetNabiActivity.class);
        SetNabiActivity set = open(SetNabiActivity.class, setIntent);
        ListView list = (ListView) set.findViewById(R.id.mail_box_list);
        settle();
        // The settings list shows the same addresses as MailInfo, in the same order.
        assertEquals(before, LoginTest.texts(list, R.id.mailaddress));
        String removed = before.get(0);
        // Removes the box in the first row through its delete button.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        waitForToast("删除成功");
        settle();
        assertFalse(LoginTest.texts(list, R.id.mailaddress).contains(removed));

        set.findViewById(R.id.left).performClick();
        // A cancelled result handed to PostActivity makes it start a new PostActivity, whose
        // account menu must no longer list the box.
        shadowOf(post).receiveResult(setIntent, Activity.RESULT_CANCELED, null);
        PostActivity again = open(PostActivity.class, waitForStarted(post, PostActivity.class));
        settle();
        assertFalse(LoginTest.texts(again.findViewById(R.id.existing_mail_box), 0).contains(removed));

        // After a reload from the server, exactly one box fewer remains, and the removed one is
        // gone.
        signInLiNa();
        assertFalse(addresses().contains(removed));
        assertEquals(before.size() - 1, addresses().size());
    }
}
