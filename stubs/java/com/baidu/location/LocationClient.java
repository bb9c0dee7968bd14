package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Baidu's LocationClient. The phone's position is the Java system property
 * "yr.location", "lat,lng" (default 24.4798,118.0894), and its address "yr.address"; each start()
 * of a stopped client reports it on the main thread as a network fix (161), or as TypeServerError
 * (167) when the setting cannot be read, once or, with a scan span of 1000 ms or more, at that
 * interval until stop().
 */
public class LocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private volatile boolean started;
    private int scanSpan;

    public LocationClient(Context context) {
    }

    /** The fix does not depend on the options, only its schedule (see LocationClientOption). */
    public void setLocOption(LocationClientOption option) {
        scanSpan = option.scanSpan;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation fix = readFix();
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(fix);
                }
                if (started && scanSpan >= 1000) {
                    main.postDelayed(this, scanSpan);
                }
            }
        });
    }

    public void stop() {
        started = false;
        main.removeCallbacksAndMessages(null);
    }

    private static BDLocation readFix() {
        String[] latLng = System.getProperty("yr.location", "24.4798,118.0894").split(",");
        try {
            return new BDLocation(BDLocation.TypeNetWorkLocation,
                    Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()),
                    System.getProperty("yr.address", "福建省厦门市思明区鹭江道8号"));
        } catch (RuntimeException e) {
            // Baidu's "no value" coordinate.
            return new BDLocation(BDLocation.TypeServerError, Double.MIN_VALUE, Double.MIN_VALUE, null);
        }
    }
}
