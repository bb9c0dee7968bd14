package com.yr;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import root_menu.view.AppView;
import standin.StandIn;

/** Base of the app's tests: the server stand-in runs in this JVM and the app's addresses point at it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // one sandbox for all tests, so one stand-in and one set of addresses
public abstract class AppTest {
    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    /** Each test has its own app folders, which FileProvider would otherwise keep from the first test. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Requests still in flight end, and the app's other threads hand on their last results, while
     * this test's app is up, and its windows close: whatever they post later would run in the next
     * test's start, before its app exists.
     */
    @After
    public void letRequestsEnd() throws Exception {
        waitForRequests();
        long end = System.currentTimeMillis() + 3_000, quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 300 && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) { // a view a late thread changes then asks no layout
            windows.removeView(windows.getRootView(name), true);
        }
    }

    /** Waits for the app's requests in flight to be answered, as a user waits for a screen to load. */
    protected static void waitForRequests() throws Exception {
        com.fn.FNApplication app = com.fn.FNApplication.getContext();
        java.lang.reflect.Field pending = com.fn.FNApplication.class.getDeclaredField("responseTaget");
        pending.setAccessible(true);
        java.util.Map<?, ?> replies = (java.util.Map<?, ?>) pending.get(app);
        waitFor("the requests in flight", () -> app.Threadcomt.isEmpty() && replies.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Permissions the user grants when Login asks for them. */
    protected static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
    }

    /** Runs the main looper until the condition holds, as replies arrive from the server threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                Assert.fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns its intent. */
    protected static Intent waitForStarted(Activity from, Class<?> target) {
        Intent[] found = new Intent[1];
        waitFor(target.getSimpleName() + " to start", () -> {
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && target.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Clicks the apps grid's tile with this name, as the user opens a module from the main menu. */
    protected static void clickTile(String name) {
        waitFor("the tile " + name, () -> tile(name) != null);
        tile(name).performClick();
    }

    private static View tile(String name) {
        for (View tile : AppView.appview.getTouchables()) {
            if (tile.getTag() != null && tile.findViewById(R.id.name) != null
                    && name.equals(((TextView) tile.findViewById(R.id.name)).getText().toString())) {
                return tile;
            }
        }
        return null;
    }
}
