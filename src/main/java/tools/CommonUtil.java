/*
 * Miscellaneous helpers: a Xiaomi-only status-bar dark-text toggle done through MIUI reflection,
 * saving voice bytes to the audio cache directory, dollar-sign padding of strings, and sending a
 * JSON status message over the shared Global.cc connection. SendMsg reads Global.userInfo and
 * Global.cc, so both must be set up before it can send anything.
 */
package tools;

import android.os.Build;
import android.view.Window;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import constant.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {

    public static void SetStatusBarLightMode(Window mWindow, boolean isLightMode) {
        try {
            // Only models whose name starts with MI or HM are treated as MIUI; on other devices
            // this does nothing.
            if (Build.MODEL.startsWith("MI") || Build.MODEL.startsWith("HM")) {
                MIUISetStatusBarLightMode(mWindow, isLightMode);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置MIUI状态栏文字及图标的深色模式
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏文字及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // The flag value is read from a MIUI-only class, so on other ROMs this throws and
                // the method returns false.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if(dark){
                    // setExtraFlags takes a value and a mask: passing the flag in both sets it,
                    // while passing 0 with the flag as mask clears it.
                    extraFlagField.invoke(window,darkModeFlag, darkModeFlag);//状态栏黑色字体
                }else{
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result=true;
            }catch (Exception e){

            }
        }
        return result;
    }

    public static String SaveFile(byte[] bytes) {
        FileOutputStream fos = null;
        String url = null;
        if (bytes != null) {
            try {
                // Creates the cache directory first so the FileOutputStream does not fail on a
                // missing parent.
                new File(AudioPlayManager.CACHE_VOICE_FILE_PATH).mkdirs();
                // Files are named by the current millisecond, so two saves in the same millisecond
                // write to the same file; any write error leaves the result null.
                File f = new File(AudioPlayManager.CACHE_VOICE_FILE_PATH, System.currentTimeMillis() + ".amr");
                fos = new FileOutputStream(f);
                fos.write(bytes, 0, bytes.length);
                fos.flush();
                url = f.getAbsolutePath();
            } catch (Exception e) {
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return url;
    }

    public static String paddingStr(String record,int byteSize){
        // Pads by character count: ("ab", 5) gives "ab$$$", while a record already at or beyond
        // byteSize is returned unchanged.
        int padLength = byteSize - record.length();
        String pad = "$";
        for(int i=0;i<padLength;i++){
            record+=pad;
        }
        return record;
    }

    public static void SendMsg(int type,String msgTo,String msgString){
        // Without a connection the message is dropped silently.
        if(Global.cc != null) {
            try {

                com.google.gson.internal.LinkedTreeMap<String,Object> m = new LinkedTreeMap<>();
                m.put("status",type);
                m.put("from",Global.userInfo.getUsercode());
                m.put("time",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
                m.put("target", msgTo);
                m.put("msg",msgString);
                // The map is serialized as a JSON object with keys status, from, time, target and
                // msg.
                Global.cc.send(new Gson().toJson(m));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
