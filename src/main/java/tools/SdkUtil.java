/*
 * Reads the device's EMUI version and manufacturer to decide whether Huawei push can be used, and
 * checks for a Xiaomi model by name.
 */
package tools;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * android sdk
 */
public enum SdkUtil {
    /**
     * 单例
     */
    INSTANSE;

    /**
     * get EMUI
     */
    public String getEMUI(){
        // Returned only when the reflective read of the system property throws.
        String defaultValue = "EmotionUI_4.0";
        try {
            @SuppressLint("PrivateApi")
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod =classType.getDeclaredMethod("get",String.class);
            // Invokes the hidden static SystemProperties.get, so the class argument passed to
            // invoke is ignored.
            return (String) getMethod.invoke(classType, "ro.build.version.emui");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * get MANUFACTURER
     */
    public String getMANUFACTURER(){
        if(Build.MANUFACTURER.compareToIgnoreCase("HUAWEI")==0){
            Log.e("Z","MANUFACTURER " + getEMUI() + " SDK_INT=" + Build.VERSION.SDK_INT + " RELEASE=" + Build.VERSION.RELEASE);
            // Compares the first 13 characters as text: for "EmotionUI_3.1" the comparison is
            // positive, so the result becomes "lowHUAWEI"; a value shorter than 13 characters
            // throws here.
            if("EmotionUI_4.1".compareToIgnoreCase(getEMUI().substring(0,13)) > 0){
                Log.e("Z","MANUFACTURER EmotionUI < 4.1");
                return "low"+Build.MANUFACTURER;
            }
        }
        return Build.MANUFACTURER;
    }

    /**
     * 判断Huawei push是否支持
     */
    public boolean isHuaweiPushSupport(){
        // Because older EMUI versions are reported with the "low" prefix, only Huawei devices on
        // EmotionUI 4.1 or later pass this check.
        return getMANUFACTURER().compareToIgnoreCase("HUAWEI")==0;
    }

    /**
     * 是否为小米设备
     */
    public boolean isXiaomi() {
        // Uses the same MI/HM model-prefix test as CommonUtil.SetStatusBarLightMode.
        return Build.MODEL.startsWith("MI") || Build.MODEL.startsWith("HM");
    }
}
