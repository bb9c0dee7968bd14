package com.yr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.zxing.activity.CActivity;
import bean.Colleagues;
import com.ralvevan.im.bean.Friend;
import root_menu.RootMenuActivity;
import root_menu.im.FriendImgActivity;
import standin.StandIn;
import standin.State;

/** Scan from the main menu's popup; the camera's frame is a picture file (setting yr.scan). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest extends AppTest {

    /** A picture of the QR code of text, as a phone screen would show it. */
    static String picture(String text) throws Exception {
        Hashtable<EncodeHintType, String> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
        int[] px = new int[300 * 300];
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                px[y * 300 + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        File f = File.createTempFile("frame", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(px, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    static CActivity scan(RootMenuActivity menu, String text) throws Exception {
        System.setProperty("yr.scan", picture(text));
        ImTest.popup(menu, R.id.scan);
        return Robolectric.buildActivity(CActivity.class, waitForStarted(menu, CActivity.class)).setup().get();
    }

    @After
    public void noFrame() {
        System.clearProperty("yr.scan");
    }

    @Test
    public void scanningAColleaguesCodeOpensTheProfileAndOtherCodesSignInOnTheWeb() throws Exception {
        RootMenuActivity menu = ImTest.signIn();
        CActivity c = scan(menu, "20002,李娜,F,BLIM");
        Intent friend = waitForStarted(c, FriendImgActivity.class);
        assertEquals("20002", ((Friend) friend.getSerializableExtra("Friend")).getId());

        c = scan(menu, "20006,赵敏,F,BLIM");
        Colleagues colleague = (Colleagues) waitForStarted(c, FriendImgActivity.class).getSerializableExtra("Colleagues");
        assertEquals("赵敏", colleague.getName());
        assertEquals("研发部", colleague.getDeptname());

        CActivity web = scan(menu, "WEBLOGIN:7f3a9c");
        ImTest.waitClock("the web sign-in", web::isFinishing);
        assertEquals("扫码登录成功", ImTest.toast());
        State st = StandIn.state();
        synchronized (st) {
            assertTrue(State.list(st.user("20001"), "qrLogins").contains("WEBLOGIN:7f3a9c"));
        }
    }
}
