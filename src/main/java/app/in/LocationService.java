/*
 * Wraps one Baidu LocationClient configured with default options. Listeners are registered on the
 * client and receive fixes after start(), and stop() ends locating. Changing options through
 * setLocationOption stops the client first, so a new start() call is needed before the new options
 * apply.
 */
package app.in;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位封装：一个 LocationClient 加默认参数，签到、外勤和网页的 location 命令共用。
 * 每次 start() 定位一次，结果在主线程交给注册的监听。
 */
public class LocationService {
    private final LocationClient client;

    public LocationService(Context context) {
        // The client is built from the application context, so it does not hold on to the Activity
        // or Service that passed the context in.
        client = new LocationClient(context.getApplicationContext());
        client.setLocOption(getDefaultLocationClientOption());
    }

    /** 默认参数：低功耗（只用网络定位），百度经纬度坐标 bd09ll */
    public LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType("bd09ll");
        return option;
    }

    /** 换参数前先停止定位，新参数在下次 start() 时生效 */
    public void setLocationOption(LocationClientOption option) {
        client.stop();
        client.setLocOption(option);
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void start() {
        client.start();
    }

    /** 可在监听回调里调用 */
    public void stop() {
        client.stop();
    }
}
