/*
 * Reports whether an active network is connected, returning false when the application context,
 * the connectivity service or the active network info is missing.
 */
package tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fn.FNApplication;

/**
 * Network state of the device, read through the application context.
 */
public class NetControl {

    public static boolean isNetworkConnected() {
        Context ctx = FNApplication.getContext();
        if (ctx == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
