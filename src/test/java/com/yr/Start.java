/*
 * Drives the app from a launcher start to its login screen and saves that screen as a PNG. The
 * Welcome activity is built from a MAIN/LAUNCHER intent, and the main looper is advanced by two
 * seconds. The intent Welcome started is then used to build Login. Login's decor view is drawn
 * into a bitmap and written to target/start.png.
 */
package com.yr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import ui.Login;
import ui.Welcome;

/**
 * The start (README): the server stand-in runs, the phone launches ui.Welcome from the launcher, the
 * main looper runs on to Login, and the reached screen is saved as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Welcome welcome = Robolectric.buildActivity(Welcome.class, launcher).setup().get();
        // Advancing the clock lets delayed work posted on the main looper run, so Welcome has
        // started its next activity before it is read below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // getNextStartedActivity hands back the intent Welcome started, and Login is built from
        // it. If nothing was started it returns null.
        Login login = Robolectric.buildActivity(Login.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = login.getWindow().getDecorView();
        // The size comes from the decor view as laid out by setup(). Bitmap.createBitmap throws if
        // either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels are drawn only because the class runs in NATIVE graphics mode.
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // target/ does not exist.
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + login.getClass().getName() + "; screenshot: " + png.getAbsolutePath());
    }
}
