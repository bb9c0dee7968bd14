package com.yr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.mail.PostActivity;
import app.mail.bean.MmailBean;
import app.view.PullToRefreshListView;
import root_menu.RootMenuActivity;

/** 我的邮箱: mailbox list, reading, writing, deleting and the mailbox settings, against the stand-in's mail server. */
public class MailTest extends AppTest {

    /** Signs in 张伟 and opens 我的邮箱 from the apps grid; waits for the first page of the inbox. */
    static PostActivity openMailbox() {
        RootMenuActivity menu = LoginTest.signIn();
        clickTile("我的邮箱");
        PostActivity post = Robolectric.buildActivity(PostActivity.class, waitForStarted(menu, PostActivity.class)).setup().get();
        waitFor("the inbox", () -> !post.data.isEmpty());
        return post;
    }

    /** Lets animations and layout passes run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** A finger drag on the view from y0 to y1. */
    static void drag(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y1, 0));
    }

    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void pullDown(PullToRefreshListView list) {
        settle();
        drag(list, 20, 300);
    }

    static void pullUp(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        lv.setSelection(lv.getCount() - 1);
        settle();
        drag(list, list.getHeight() - 20, list.getHeight() - 300);
    }

    static List<String> subjects(List<MmailBean> beans) {
        List<String> out = new ArrayList<>();
        for (MmailBean b : beans) {
            out.add(b.getMessage1());
        }
        return out;
    }

    /** Subjects of a folder as the mail server holds them, newest first. */
    static List<String> serverSubjects(String address, String password, String folder) throws Exception {
        Properties p = new Properties();
        p.setProperty("mail.imap.host", System.getProperty("yr.mailhost"));
        p.setProperty("mail.imap.port", System.getProperty("yr.mailport"));
        Store store = Session.getInstance(p).getStore("imap");
        store.connect(address, password);
        try {
            Folder f = store.getFolder(folder);
            f.open(Folder.READ_ONLY);
            List<String> out = new ArrayList<>();
            for (Message m : f.getMessages()) {
                if (!m.isExpunged()) {
                    out.add(m.getSubject());
                }
            }
            f.close(false);
            Collections.reverse(out);
            return out;
        } finally {
            store.close();
        }
    }

    @Test
    public void mailboxListShowsEightAtATimeWithReadMarksAndSwitchesFolder() throws Exception {
        PostActivity post = openMailbox();
        List<String> inbox = serverSubjects("zhangwei@corp.example", "mail-zw-1", "INBOX");
        assertEquals(inbox.subList(0, 8), subjects(post.data));
        assertEquals("收件箱", LoginTest.texts(post.findViewById(R.id.medi), 0).get(0));
        int unread = 0;
        for (MmailBean b : post.data) {
            unread += b.getIcon() == R.drawable.weidu ? 1 : 0;
        }
        assertTrue(unread > 0 && unread < 8);

        PullToRefreshListView list = (PullToRefreshListView) post.findViewById(R.id.listView);
        pullUp(list);
        waitFor("the next page", () -> post.data.size() == inbox.size());
        assertEquals(inbox, subjects(post.data));

        // the sliding menu: the account and the sent folder
        post.findViewById(R.id.right).performClick();
        settle();
        RadioGroup accounts = (RadioGroup) post.findViewById(R.id.existing_mail_box);
        assertEquals("zhangwei@corp.example", ((RadioButton) accounts.getChildAt(0)).getText().toString());
        post.findViewById(R.id.send_mail).performClick();
        tap(post.findViewById(R.id.slidingmenulayout), 10, 100);
        settle();
        List<String> sent = serverSubjects("zhangwei@corp.example", "mail-zw-1", "Sent Items");
        waitFor("the sent folder", () -> subjects(post.data).equals(sent));
        assertEquals("已发箱", LoginTest.texts(post.findViewById(R.id.medi), 0).get(0));
        assertEquals(R.drawable.yifa, post.data.get(0).getIcon());
    }
}
