/*
 * Base for the app's activities. It shares the application object and the "config" preferences
 * with every screen. A static count of started activities tells when the whole app goes to the
 * background and comes back; if the return comes at least GestureTime ms later, the gesture lock
 * screen opens. It also wraps runtime permission requests in a listener, places direct calls, and
 * shows failure toasts.
 */
package com.fn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import root_menu.gesture.GestureLockActivity;

import tools.PermissionListener;

/**
 * 所有页面的基类：应用对象、"config"配置、权限申请、拨号，以及退到后台再回来时的手势锁。
 * 子类可以在 super.onCreate 之前调用 setContentView。
 */
public class BarterActivity extends Activity {
    /**
     * Taken from FNApplication when the activity is constructed; application refers to the same
     * object.
     */
    public FNApplication app = FNApplication.getContext();
    public FNApplication application = app;
    /**
     * Static, and reassigned by each new instance to the same preferences file.
     */
    public static SharedPreferences config;
    /**
     * 为 true 时，页面停止即视为整个应用退到后台；打开拨号、相机等外部页面前置为 false。
     */
    public boolean isNoBackground = true;
    /**
     * Shared by all screens. A new activity's onStart runs before the previous one's onStop, so
     * moving between screens does not drop the count to zero.
     */
    private static int startedCount;
    /**
     * 0 means no background stop is recorded, so no lock check is pending.
     */
    private static long backgroundTime;
    private PermissionListener permissionListener;

    {
        config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // For example, with GestureTime 30000, coming back after 40 s opens the lock. If the key
        // is missing it reads as 0, so every return opens the lock.
        if (startedCount++ == 0 && backgroundTime > 0
                && System.currentTimeMillis() - backgroundTime >= config.getInt("GestureTime", 0)) {
            // Cleared first, so the lock opens only once per return.
            backgroundTime = 0;
            GestureLock();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // With isNoBackground false, the last stop is not recorded, so no lock appears on return.
        if (--startedCount == 0 && isNoBackground) {
            backgroundTime = System.currentTimeMillis();
        }
    }

    /**
     * 当前账号设置了手势密码（"config"里以账号为键）时打开手势解锁页。
     */
    public void GestureLock() {
        String iD = config.getString("ID", null);
        // The first comma-separated field of ID is the key; the lock opens only if a value is
        // stored under that key.
        if (iD != null && config.getString(iD.split(",")[0], null) != null) {
            startActivity(new Intent(this, GestureLockActivity.class));
        }
    }

    public void call(String phone) {
        // ACTION_CALL dials at once, without the dialer's confirmation, and needs the phone-call
        // permission.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }

    /**
     * 提示失败原因 title，服务器给了说明 errmsg 时一并显示。
     */
    public void showEerrmsg(String errmsg, String title) {
        // An empty string or the literal text "null" from the server counts as having no detail.
        boolean none = errmsg == null || errmsg.isEmpty() || "null".equals(errmsg);
        Toast.makeText(this, none ? title : title + "：" + errmsg, Toast.LENGTH_SHORT).show();
    }

    public void requestRunPermisssion(String[] permissions, PermissionListener listener) {
        permissionListener = listener;
        List<String> denied = new ArrayList<>();
        // Below Android M, permissions are granted at install, so the list stays empty and
        // onGranted runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            // Uses request code 1; onRequestPermissionsResult does not check the code.
            requestPermissions(denied.toArray(new String[0]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (permissionListener != null) {
            // An empty result, as when the request is interrupted, is reported to the listener as
            // a denial with an empty list.
            if (grantResults.length > 0 && denied.isEmpty()) {
                permissionListener.onGranted();
            } else {
                permissionListener.onDenied(denied);
            }
        }
    }
}
