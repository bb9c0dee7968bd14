/*
 * Drives the app's in-app browsers from a Robolectric test, calling the page bridge the way a page
 * script would and checking what the activities do in return. `openWebModule` signs in and opens
 * the product page in an `X5Browser`. `cmd` calls the bridge object named "APP" by reflection. The
 * tests then check image viewing, location, upload, back handling, opening files and downloads.
 * Each started activity is read from the shadow's recorded intents, and asynchronous answers are
 * awaited with `waitFor`.
 */
package com.yr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import root_menu.RootMenuActivity;
import web.Browser.WebBrowserY;
import web.Browser.X5Browser;
import zoom_img.ViewPagerActivity;

/** The in-app browsers with their page bridge, file download and opening. */
public class WebFilesTest extends AppTest {
    /**
     * The file served from stubs/server/data/files under this name is used by the download URLs
     * and copied as the picked upload picture.
     */
    static final String PLAN = "厂区平面图.png";

    static WebView web(Activity a) {
        return find(a.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first `WebView` in child order, or null when the tree
     * holds none.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** What the page's script does: window.APP.cmd(command, json). */
    static Object cmd(Activity browser, String command, String json) throws Exception {
        // Robolectric's shadow keeps the objects added with `addJavascriptInterface`, so the
        // bridge is reached by the name the page uses.
        Object app = shadowOf(web(browser)).getJavascriptInterface("APP");
        java.lang.reflect.Method cmd = app.getClass().getMethod("cmd", String.class, String.class);
        // Without this, `invoke` can fail when the bridge's class is not public, even though the
        // method is.
        cmd.setAccessible(true);
        return cmd.invoke(app, command, json);
    }

    static String download(String name) throws Exception {
        // The name is URL-encoded as UTF-8 so the Chinese file names survive as a query value.
        return System.getProperty("yr.ip") + "/mobile/file/download.do?name=" + java.net.URLEncoder.encode(name, "UTF-8");
    }

    static X5Browser openWebModule() {
        RootMenuActivity menu = LoginTest.signIn();
        clickTile("产品动态");
        // Robolectric only records started intents, so the browser is built from the recorded
        // intent rather than launched.
        Intent intent = waitForStarted(menu, X5Browser.class);
        return Robolectric.buildActivity(X5Browser.class, intent).setup().get();
    }

    @Test
    public void webModulePageRunsItsBridgeInX5Browser() throws Exception {
        X5Browser browser = openWebModule();
        String url = browser.getIntent().getStringExtra("weburl");
        assertEquals(url, shadowOf(web(browser)).getLastLoadedUrl());
        assertEquals("产品动态", ((TextView) browser.findViewById(R.id.medi)).getText().toString());
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(url).contains("JSESSIONID="));

        // One source with index 0 must start the picture viewer with that URL as the first
        // `picPath` entry.
        cmd(browser, "viewImg", "{\"srcs\":[\"" + download(PLAN) + "\"],\"index\":0}");
        Intent pictures = shadowOf(browser).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(download(PLAN), pictures.getStringArrayExtra("picPath")[0]);

        cmd(browser, "location", "{\"cb\":\"here\"}");
        // The answer comes back as a `javascript:` URL calling the named callback. These figures
        // are the location stub's default position, used when yr.location is unset.
        waitFor("the position handed to the page", () -> String.valueOf(shadowOf(web(browser)).getLastLoadedUrl())
                .matches("javascript:here\\(\\{\"lng\":118\\.0894,\"lat\":24\\.4798\\}\\)"));

        // upload: the page names the address and the callback; the user picks a picture
        cmd(browser, "upload", "{\"url\":\"" + System.getProperty("yr.ip") + "/mobile/file/upload.do\",\"cb\":\"done\"}");
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Files.copy(Paths.get("stubs/server/data/files", PLAN), picked.toPath());
        // The view's id alone selects the branch in `onClick`: `R.id.map` makes the browser ask
        // for a picture with `ACTION_PICK`.
        browser.onClick(new View(browser) {
            @Override
            public int getId() {
                return R.id.map;
            }
        });
        Intent pick = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands back the copied file as the user's choice. The upload then posts it to the address
        // given earlier, and the page's "done" callback receives a JSON answer with code 200.
        shadowOf(browser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor("the upload's answer handed to the page", () -> String.valueOf(shadowOf(web(browser)).getLastLoadedUrl())
                .startsWith("javascript:done({\"code\":200"));

        // back goes back while the page has history, then closes
        shadowOf(web(browser)).setCanGoBack(true);
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Runs the work posted to the main thread by the back key before the counts are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web(browser)).getGoBackInvocations());
        assertTrue(!browser.isFinishing());
        cmd(browser, "close", "{}");
        assertTrue(browser.isFinishing());
    }

    @Test
    public void pageFileIsDownloadedAndHandedToTheViewerForItsType() throws Exception {
        X5Browser x5 = openWebModule();
        // "NativeHead" "0" asks for no native header, which the next check sees as `head3` being
        // `GONE`.
        cmd(x5, "HScreen", "{\"url\":\"" + System.getProperty("yr.ip") + "/pages/plain.html\",\"medi\":\"资料\",\"NativeHead\":\"0\"}");
        Intent plain = shadowOf(x5).getNextStartedActivity();
        WebBrowserY browser = Robolectric.buildActivity(WebBrowserY.class, plain).setup().get();
        assertEquals(View.GONE, browser.findViewById(R.id.head3).getVisibility());

        cmd(browser, "openFile", "{\"url\":\"" + download(PLAN) + "\"}");
        // A one-element array lets the polling lambda keep the intent it found.
        Intent[] view = new Intent[1];
        waitFor("the viewer", () -> (view[0] = shadowOf(browser).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("image/png", view[0].getType());
        // The file is handed over through a content URI, and its bytes must match the served file
        // exactly.
        assertEquals("content", view[0].getData().getScheme());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files", PLAN)), read(browser, view[0].getData()));

        cmd(browser, "openFile", "{\"url\":\"" + download("不存在.pdf") + "\"}");
        // A name the server does not have must end in the failure toast, not a viewer.
        waitFor("the failure toast", () -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void downloadOpensTheFileUnderTheNameTheServerGives() throws Exception {
        X5Browser browser = openWebModule();
        // The URL is the only value given: user agent, content disposition and MIME type are empty
        // and the length is 0. So the type and the file name checked below must come from the
        // server's answer.
        shadowOf(web(browser)).getDownloadListener().onDownloadStart(download(PLAN), "", "", "", 0);
        Intent[] view = new Intent[1];
        waitFor("the viewer", () -> (view[0] = shadowOf(browser).getNextStartedActivity()) != null);
        assertEquals("image/png", view[0].getType());
        assertTrue(view[0].getData().getPath(), view[0].getData().getPath().endsWith("/" + PLAN));
        assertNotNull(read(browser, view[0].getData()));
    }

    static byte[] read(Activity a, Uri uri) throws Exception {
        try (InputStream in = a.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Copies in 4096-byte chunks until `read` reports the end of the stream.
            for (int n; (n = in.read(b)) > 0;) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        }
    }
}
