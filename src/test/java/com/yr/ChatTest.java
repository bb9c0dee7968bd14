/*
 * Drives the app end to end under Robolectric while a second account, held by a Peer, is signed in
 * at the same time. chatWith walks from the contacts tab into ChatingActivity, and bubbles and
 * bubble lay out the chat list and find shown messages by a field of the Map each bubble carries
 * as its tag. frame and pad build the binary frames a Peer sends, and nextBytes waits for one the
 * Peer receives. picture and scan feed a rendered QR code to the scanner through the yr.scan
 * system property. Every test that signs a Peer in closes it, and every system property a test
 * sets is cleared, in a finally block.
 */
package com.yr;

import static com.yr.ImTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.zxing.activity.CActivity;
import bean.Colleagues;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ralvevan.im.bean.Friend;
import constant.Global;
import root_menu.RootMenuActivity;
import root_menu.im.ChatingActivity;
import root_menu.im.FriendImgActivity;
import standin.StandIn;
import standin.State;
import tools.AudioPlayManager;

/** Chat, the messages tab, offline messages and scan, with a second user signed in at once (Peer). */
public class ChatTest extends AppTest {

    /** Opens the chat with a friend from the contacts row's message icon. */
    static ChatingActivity chatWith(RootMenuActivity menu, String name) {
        // Switches to the contacts tab so list_view holds the friends. The row click is awaited as
        // a FriendImgActivity start before the message icon is used.
        menu.findViewById(R.id.address).performClick();
        ListView list = menu.findViewById(R.id.list_view);
        clickRow(list, name);
        waitForStarted(menu, FriendImgActivity.class);
        // The message icon is the second child of the row's second child, a RelativeLayout, and it
        // is handed straight to the menu's onClick.
        menu.onClick(((RelativeLayout) ((LinearLayout) row(list, name)).getChildAt(1)).getChildAt(1));
        return open(ChatingActivity.class, waitForStarted(menu, ChatingActivity.class));
    }

    /** The chat's shown bubbles (the visible content views; their tag is the message). */
    static List<TextView> bubbles(Activity chat) {
        ViewGroup list = chat.findViewById(R.id.chat_list);
        // A list adds its child views only during layout, so the list gets a fixed 1080 by 4000
        // pass; rows that fall outside that height are not counted.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        List<TextView> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row may hold either content view; the tests below show received messages landing
            // in textview_content1.
            for (int id : new int[] {R.id.textview_content1, R.id.textview_content2}) {
                TextView t = list.getChildAt(i).findViewById(id);
                // Hidden views and views without a message tag are skipped, so only shown bubbles
                // are returned.
                if (t != null && t.getVisibility() == View.VISIBLE && t.getTag() != null) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    /**
     * Returns the first bubble whose tag map has field equal to value. The equals call is made on
     * value, so its type must match the map's: status is looked up as 209.0, and an int 209 would
     * never match.
     */
    static TextView bubble(Activity chat, String field, Object value) {
        for (TextView t : bubbles(chat)) {
            if (value.equals(((Map<?, ?>) t.getTag()).get(field))) {
                return t;
            }
        }
        // Null when nothing matches, which the waitFor conditions below test for.
        return null;
    }

    /** A binary frame as Global reads it: the 101-byte header, then the payload. */
    static byte[] frame(int status, String from, String target, byte[] body) {
        // The header is status, from and target each padded to 20 with '$', then a timestamp, all
        // joined by '-'. For example, 203 with two five-digit ids gives 46 characters plus a
        // 23-character timestamp, 69 in all.
        StringBuilder h = new StringBuilder(status + "-" + pad(from, 20) + "-" + pad(target, 20) + "-"
                + new java.text.SimpleDateFormat("yyyy$MM$dd HH:mm:ss:SSS").format(new java.util.Date()));
        // The 69 characters are padded with '$' to the fixed 101 bytes, and the payload is copied
        // in after them.
        byte[] head = pad(h.toString(), 101).getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        byte[] all = Arrays.copyOf(head, 101 + body.length);
        System.arraycopy(body, 0, all, 101, body.length);
        return all;
    }

    /**
     * Appends '$' until the length reaches n. It never truncates, so a longer string comes back
     * unchanged.
     */
    static String pad(String s, int n) {
        StringBuilder b = new StringBuilder(s);
        while (b.length() < n) {
            b.append('$');
        }
        return b.toString();
    }

    static byte[] nextBytes(Peer p) throws InterruptedException {
        // Blocks up to ten seconds. A null on timeout fails the test, and the message names the
        // Peer's usercode.
        byte[] b = p.bytes.poll(10, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull(p.usercode + " got no binary frame", b);
        return b;
    }

    @Test
    public void chatSendsAndReceivesTextWithEmojiPicturesAndVoice() throws Exception {
        // The second account signs in first, so the chat's partner is online, and the finally
        // block closes it.
        Peer ln = Peer.signIn("13800000002", "ln123456");
        try {
            RootMenuActivity menu = signIn();
            ChatingActivity chat = chatWith(menu, "李娜");
            EditText input = chat.findViewById(R.id.chat_input);
            input.setText("你好");
            // Puts the caret at the end so the face code is appended after the typed text.
            input.setSelection(input.length());
            chat.findViewById(R.id.chat_emoji).performClick();
            GridView faces = chat.findViewById(R.id.chat_faces);
            // Clicking the face at position 1 inserts its code, "[f001]", at the caret.
            faces.performItemClick(faces.getAdapter().getView(1, null, faces), 1, 1);
            assertEquals("你好[f001]", input.getText().toString());
            chat.findViewById(R.id.chat_send).performClick();
            Map<String, Object> got = ln.next(200);
            assertEquals("你好[f001]", got.get("msg"));
            assertEquals("20001", got.get("target"));
            assertNotNull(bubble(chat, "msg", "你好[f001]"));

            ln.say(200, "20001", "收到[f002]");
            waitFor("the reply", () -> bubble(chat, "msg", "收到[f002]") != null);
            TextView reply = bubble(chat, "msg", "收到[f002]");
            assertEquals(R.id.textview_content1, reply.getId());
            // The reply's face code is drawn as an image, so the text holds exactly one ImageSpan.
            assertEquals(1, ((Spanned) reply.getText()).getSpans(0, reply.length(), ImageSpan.class).length);

            File pic = new File(chat.getCacheDir(), "photo.png");
            Files.copy(Paths.get("src/main/res/drawable-xhdpi/man.png"), pic.toPath());
            chat.findViewById(R.id.chat_pic).performClick();
            Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // Answers the ACTION_PICK request with RESULT_OK and the file's URI, which makes the
            // app send the picture as a binary frame.
            shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
            String head = new String(nextBytes(ln), 0, 101, "US-ASCII");
            // Both the from and the target fields of the sent header are 20001, each padded with
            // '$'.
            assertTrue(head, head.matches("203-20001\\$+-20001\\$+-.*"));
            waitFor("the sent picture", () -> bubble(chat, "status", 209.0) != null);

            File amr = new File(chat.getCacheDir(), "said.amr");
            byte[] voice = "#!AMR\n0123456789".getBytes("US-ASCII");
            Files.write(amr.toPath(), voice);
            // The yr.voice property points the recorder at the prepared AMR file. The first click
            // starts recording; after the second, the test expects a voice frame.
            System.setProperty("yr.voice", amr.getPath());
            chat.findViewById(R.id.chat_voice).performClick();
            chat.findViewById(R.id.chat_voice).performClick();
            byte[] clip = nextBytes(ln);
            assertTrue(new String(clip, 0, 101, "US-ASCII").startsWith("204-20001$"));
            // The payload after the 101-byte header must equal the file's bytes exactly.
            assertArrayEquals(voice, Arrays.copyOfRange(clip, 101, clip.length));
            waitFor("the sent voice", () -> bubble(chat, "status", 210.0) != null);
            String path = "" + ((Map<?, ?>) bubble(chat, "status", 210.0).getTag()).get("filepath");
            // Registers a 1000 ms clip with no preparation delay for the bubble's file path, so
            // the shadow player can play that source when the bubble is clicked.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
            bubble(chat, "status", 210.0).performClick();
            assertEquals(path, AudioPlayManager.getInstance(chat).getPlaying());

            // The Peer pushes a picture frame to 20001, and it must appear as a received bubble.
            ln.send(frame(203, "20002", "20001", Files.readAllBytes(Paths.get("src/main/res/drawable-xhdpi/woman.png"))));
            waitFor("the received picture", () -> bubble(chat, "status", 203.0) != null);
            assertEquals(R.id.textview_content1, bubble(chat, "status", 203.0).getId());
        } finally {
            System.clearProperty("yr.voice");
            ln.close();
        }
    }

    @Test
    public void messagesTabShowsEachConversationWithItsLastMessageAndUnreadCount() throws Exception {
        Peer ln = Peer.signIn("13800000002", "ln123456");
        try {
            RootMenuActivity menu = signIn();
            menu.findViewById(R.id.msg).performClick();
            // The messages tab is opened before anything arrives, so rows appear live.
            ln.say(200, "20001", "在吗");
            waitFor("the first message", () -> msgRow(menu, "在吗") != null);
            ln.say(200, "20001", "下午开会");
            // Both messages fall into one conversation row. Its text becomes the last message and
            // its count becomes "2", so no row shows "在吗" any more.
            waitFor("the conversation's last message", () -> "2".equals(count(menu, "下午开会")));
            assertNull(msgRow(menu, "在吗"));
            assertTrue(LoginTest.texts(msgRow(menu, "下午开会"), 0).contains("李娜"));
            TextView sign = menu.findViewById(R.id.sign);
            // The tab badge sums the unread messages, here 2.
            assertEquals("2", sign.getText().toString());
            msgRow(menu, "下午开会").performClick();
            Intent i = waitForStarted(menu, ChatingActivity.class);
            assertEquals("20002", i.getStringExtra("target"));
            open(ChatingActivity.class, i);
            // Opening the conversation resets its count to an empty string.
            waitFor("the count cleared", () -> "".equals(count(menu, "下午开会")));
        } finally {
            ln.close();
        }
    }

    @Test
    public void messagesSentWhileAwayArriveAtTheNextSignIn() throws Exception {
        if (Global.cc != null) {
            // Waits briefly after the close before the messages are sent.
            Global.cc.close(); // the app is closed: its chat socket is gone
            sleep(300);
        }
        Peer ln = Peer.signIn("13800000002", "ln123456");
        try {
            ln.say(200, "20001", "昨天的会议纪要");
            ln.say(200, "20001", "请查收");
            ln.next(130); // both kept by the server
            ln.next(130);
            RootMenuActivity menu = signIn();
            menu.findViewById(R.id.msg).performClick();
            waitFor("the messages sent while away", () -> "2".equals(count(menu, "请查收")));
            msgRow(menu, "请查收").performClick();
            ChatingActivity chat = open(ChatingActivity.class, waitForStarted(menu, ChatingActivity.class));
            // The chat opens with no shown bubbles even though two messages are stored.
            assertTrue(bubbles(chat).isEmpty());
            ((XRecyclerView) chat.findViewById(R.id.chat_list)).setRefreshing(true);
            // The refresh is what pulls the earlier messages into the list, and both must appear.
            waitFor("the earlier messages", () -> bubble(chat, "msg", "昨天的会议纪要") != null && bubble(chat, "msg", "请查收") != null);
        } finally {
            ln.close();
        }
    }

    /** A grayscale (PGM) picture of the QR code of text, as the camera would see a phone screen. */
    static String picture(String text) throws Exception {
        java.util.Hashtable<EncodeHintType, String> hints = new java.util.Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Encodes with a UTF-8 character set so the Chinese names survive, and returns a 300 by
        // 300 module matrix.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
        // A binary PGM header: magic P5, then width and height, then the maximum grey value 255.
        byte[] head = "P5\n300 300\n255\n".getBytes("US-ASCII");
        byte[] all = Arrays.copyOf(head, head.length + 300 * 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Pixels are stored row by row, with y selecting the row; dark modules become 0
                // (black) and light ones 255.
                all[head.length + y * 300 + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        // The file goes to the app's cache directory, and only its path is passed on.
        File f = File.createTempFile("frame", ".pgm", RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(f.toPath(), all);
        return f.getPath();
    }

    static CActivity scan(RootMenuActivity menu, String text) throws Exception {
        // The scanner reads the picture at the path given in yr.scan, so the property must be set
        // before the scan menu item opens CActivity.
        System.setProperty("yr.scan", picture(text));
        popup(menu, R.id.scan);
        return open(CActivity.class, waitForStarted(menu, CActivity.class));
    }

    @Test
    public void scanningAColleaguesCodeOpensTheProfileAndOtherCodesSignInOnTheWeb() throws Exception {
        try {
            RootMenuActivity menu = signIn();
            CActivity c = scan(menu, "20002,李娜,F,BLIM");
            // A code whose id is an existing friend opens the profile carrying a Friend extra.
            assertEquals("20002", ((Friend) waitForStarted(c, FriendImgActivity.class).getSerializableExtra("Friend")).getId());

            // An id that is not a friend opens the profile with a Colleagues extra instead,
            // carrying the name and department.
            c = scan(menu, "20006,赵敏,F,BLIM");
            Colleagues colleague = (Colleagues) waitForStarted(c, FriendImgActivity.class).getSerializableExtra("Colleagues");
            assertEquals("赵敏", colleague.getName());
            assertEquals("研发部", colleague.getDeptname());

            CActivity web = scan(menu, "WEBLOGIN:7f3a9c");
            // A WEBLOGIN code finishes the scanner instead of opening a profile.
            waitFor("the web sign-in", web::isFinishing);
            assertEquals("扫码登录成功", toast());
            State st = StandIn.state();
            // Reads user 20001's qrLogins list while holding the state object's monitor.
            synchronized (st) {
                assertTrue(State.list(st.user("20001"), "qrLogins").contains("WEBLOGIN:7f3a9c"));
            }
        } finally {
            System.clearProperty("yr.scan");
        }
    }
}
