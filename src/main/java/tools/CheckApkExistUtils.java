/*
 * Decides whether a given app is installed and, if so, opens it through a custom-scheme link;
 * otherwise it sends the user to a download page in a browser.
 */
package tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class CheckApkExistUtils {
    private static String exePkgName = "com.xmexe.exe";
    private static String exeBrowserUrl = "http://dl.exemall.cn/exeApk"  ;



    /**
     * 检查包是否存在
     */
    public static boolean checkApkExist(Context context, String packageName) {

        // An empty or null package name is reported as not installed without asking the
        // PackageManager.
        if (TextUtils.isEmpty(packageName)) return false;
        try {
            // The lookup throws NameNotFoundException when the package is unknown, which becomes
            // false below.
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }
        return false;
    }

    /**
     *  跳转到浏览器
     */

    public static void openBrowser(Context context, final String url) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // If no app can handle the URL, nothing is started and the call returns silently.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            Intent chooser = Intent.createChooser(intent,"请选择浏览器");
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
        }
    }

    /**
     * 检测是否有EXE，如果有打开，如果没有跳转到浏览器地址
     */
    public static void checkEXEExist(Context context,String code){
        if(checkApkExist(context,exePkgName)){
            // The code argument is appended as-is as the ticket query value of the link.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("exeexeco://exe/sso?name=eversun&ticket=" + code));
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
             context.startActivity(i);
        }else{
            openBrowser(context,exeBrowserUrl);
        }
    }
}
