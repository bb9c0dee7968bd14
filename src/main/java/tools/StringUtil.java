/*
 * Provides a string check and a method that opens a file in another app through an Android
 * ACTION_VIEW intent. OpenFile lowercases the file's path, takes the text from the last dot as a
 * key, and a switch turns that key into a MIME type; most keys then reach one shared intent built
 * after the switch. Document keys first try a fixed external activity and use the shared intent
 * only when starting it throws, while ".edc" goes straight to another fixed component. Any
 * exception that escapes lands in one outer catch, which posts a toast and a web page to
 * FNApplication.handler and retries with a wildcard type. From Android N on, the file is shared as
 * a FileProvider content URI.
 */
package tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.fn.FNApplication;

import java.io.File;

public class StringUtil {

    /**
     * Returns true for null, "" and the four-letter text "null"; any other string, blanks
     * included, gives false. The equals calls on the literals never dereference str, so a null
     * argument returns true without throwing.
     */
    public static boolean isNull(String str) {
        return "null".equals(str) || str == null || "".equals(str);
    }

    /**
     * The result is only a side effect: a started activity, or the handling in the catch. context
     * is final because the Runnable posted in the catch captures it. The path is lowercased only
     * to pick the key; fl itself is passed on unchanged, so the URI keeps the file's real case.
     */
    public static void OpenFile(File fl, final Context context) {
        Intent intent = new Intent();
        try {
            // The extension is everything from the last dot of the whole path, e.g.
            // "/sdcard/Report.DOCX" gives ".docx". With no dot at all, the key is empty and falls
            // to the default. A dot only in a folder name yields
            // a key like ".b/report", which falls to the default.
            String type;
            /* 取得小写的文件路径 */
            String end = fl.getAbsolutePath().toLowerCase();
            /* 依扩展名的类型决定MimeType */
            switch (end.lastIndexOf('.') < 0 ? "" : end.substring(end.lastIndexOf('.'))) {
                case ".3gp":
                    type = "video/3gpp";
                    break;
                case ".apk":
                    type = "application/vnd.android.package-archive";
                    break;
                case ".asf":
                    type = "video/x-ms-asf";
                    break;
                case ".avi":
                    type = "video/x-msvideo";
                    break;
                case ".bin":
                    type = "application/octet-stream";
                    break;
                case ".bmp":
                    type = "image/bmp";
                    break;
                case ".c":
                    type = "text/plain";
                    break;
                case ".class":
                    type = "application/octet-stream";
                    break;
                case ".conf":
                    type = "text/plain";
                    break;
                case ".cpp":
                    type = "text/plain";
                    break;
                case ".exe":
                    type = "application/octet-stream";
                    break;
                case ".gif":
                    type = "image/gif";
                    break;
                case ".gtar":
                    type = "application/x-gtar";
                    break;
                case ".gz":
                    type = "application/x-gzip";
                    break;
                case ".h":
                    type = "text/plain";
                    break;
                case ".jar":
                    type = "application/java-archive";
                    break;
                case ".java":
                    type = "text/plain";
                    break;
                case ".jpeg":
                    type = "image/jpeg";
                    break;
                case ".jpg":
                    type = "image/jpeg";
                    break;
                case ".js":
                    type = "application/x-javascript";
                    break;
                case ".log":
                    type = "text/plain";
                    break;
                case ".m3u":
                    type = "audio/x-mpegurl";
                    break;
                case ".m4a":
                    type = "audio/mp4a-latm";
                    break;
                case ".m4b":
                    type = "audio/mp4a-latm";
                    break;
                case ".m4p":
                    type = "audio/mp4a-latm";
                    break;
                case ".m4u":
                    type = "video/vnd.mpegurl";
                    break;
                case ".m4v":
                    type = "video/x-m4v";
                    break;
                case ".mov":
                    type = "video/quicktime";
                    break;
                case ".mp2":
                    type = "audio/x-mpeg";
                    break;
                case ".mp3":
                    type = "audio/x-mpeg";
                    break;
                case ".mp4":
                    type = "video/mp4";
                    break;
                case ".mpc":
                    type = "application/vnd.mpohun.certificate";
                    break;
                case ".mpe":
                    type = "video/mpeg";
                    break;
                case ".mpeg":
                    type = "video/mpeg";
                    break;
                case ".mpg":
                    type = "video/mpeg";
                    break;
                case ".mpg4":
                    type = "video/mp4";
                    break;
                case ".mpga":
                    type = "audio/mpeg";
                    break;
                case ".msg":
                    type = "application/vnd.ms-outlook";
                    break;
                case ".ogg":
                    type = "audio/ogg";
                    break;
                case ".wav":
                    type = "audio/x-wav";
                    break;
                case ".mid":
                    type = "audio/*";
                    break;
                case ".xmf":
                    type = "audio/*";
                    break;
                case ".png":
                    type = "image/png";
                    break;
                case ".prop":
                    type = "text/plain";
                    break;
                case ".rar":
                    type = "application/x-rar-compressed";
                    break;
                case ".rc":
                    type = "text/plain";
                    break;
                case ".rmvb":
                    type = "audio/x-pn-realaudio";
                    break;
                case ".sh":
                    type = "text/plain";
                    break;
                case ".tar":
                    type = "application/x-tar";
                    break;
                case ".tgz":
                    type = "application/x-compressed";
                    break;
                case ".wma":
                    type = "audio/x-ms-wma";
                    break;
                case ".wmv":
                    type = "video/x-ms-wmv";
                    break;
                case ".z":
                    type = "application/x-compress";
                    break;
                case ".zip":
                    type = "application/zip";
                    break;
                // Document keys first target one fixed external activity. Only a throwing
                // startActivity leads to the MIME lookup in the catch; a successful launch
                // returns, so the shared intent is never built for these keys.
                case ".pdf":
                case ".wps":
                case ".doc":
                case ".txt":
                case ".pps":
                case ".xml":
                case ".htm":
                case ".html":
                case ".ppt":
                case ".pptx":
                case ".xlsx":
                case ".docx":
                case ".rtf":
                case ".xls":
                case ".dot":
                case ".wpt":
                case ".dotx":
                case ".docm":
                case ".dotm":
                case ".xlt":
                case ".et":
                case ".ett":
                case ".xltx":
                case ".csv":
                case ".xlsb":
                case ".xlsm":
                case ".dps":
                case ".pot":
                case ".dpt":
                case ".potx":
                case ".ppsx":
                case ".pptm":
                case ".potm":
                case ".ppsm": {
                    Intent intent2 = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("OpenMode", "ReadOnly");
                    bundle.putString("ThirdPackage", context.getPackageName());
                    bundle.putBoolean("ClearTrace", true);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.setAction(Intent.ACTION_VIEW);
                    // The read grant lets the receiving app open the content URI set below;
                    // without it a FileProvider URI cannot be read by the other app.
                    intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // setClassName pins the receiver, so no chooser is involved; if that package
                    // is not installed, startActivity throws ActivityNotFoundException, which the
                    // catch below handles.
                    intent2.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // getUriForFile runs outside the inner try: if it throws, for example
                        // because the file lies outside the provider's configured paths, control
                        // goes to the outer catch, not to the MIME fallback.
                        intent2.setData(FileProvider.getUriForFile(context, "com.yr.fileprovider", fl));
                    } else {
                        intent2.setData(Uri.fromFile(fl));
                    }
                    intent2.putExtras(bundle);

                    try {
                        context.startActivity(intent2);
                        return;
                    } catch (Exception e) {
                        switch (end.substring(end.lastIndexOf('.'))) {
                            case ".pdf":
                                type = "application/pdf";
                                break;
                            case ".wps":
                                type = "application/vnd.ms-works";
                                break;
                            case ".doc":
                                type = "application/msword";
                                break;
                            case ".txt":
                                type = "text/plain";
                                break;
                            case ".pps":
                                type = "application/vnd.ms-powerpoint";
                                break;
                            case ".xml":
                                type = "text/xml";
                                break;
                            case ".htm":
                                type = "text/html";
                                break;
                            case ".html":
                                type = "text/html";
                                break;
                            case ".ppt":
                                type = "application/vnd.ms-powerpoint";
                                break;
                            case ".pptx":
                                type = "application/vnd.ms-powerpoint";
                                break;
                            case ".xlsx":
                                type = "application/vnd.ms-excel";
                                break;
                            case ".docx":
                                type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                                break;
                            case ".rtf":
                                type = "application/rtf";
                                break;
                            case ".xls":
                                type = "application/vnd.ms-excel";
                                break;
                            default:
                                type = "*/*";
                                break;
                        }
                        // The exception from the fixed launch is logged and then discarded; the
                        // method carries on with the shared intent.
                        Log.e("Z", "错误", e);

                        // This break leaves the outer switch, not the inner one; without it
                        // control would fall through into the ".edc" case and launch that reader
                        // instead.
                        break;
                    }
                }
                // Targets one fixed component and passes the path as the "ktpath" string extra
                // instead of as intent data, so no URI or read grant is involved. If the component
                // is absent, the ActivityNotFoundException goes to the outer catch.
                case ".edc": {
                    ComponentName readerComponent = new ComponentName("com.kinsec.readersim", "com.kinsec.pdfread.PdfKt");
                    Intent readerIntent = new Intent();
                    readerIntent.putExtra("key", "KTread");
                    readerIntent.putExtra("ktpath", fl.getAbsolutePath());
                    readerIntent.setComponent(readerComponent);
                    readerIntent.setAction("android.intent.action.VIEW");
                    context.startActivity(readerIntent);
                    return;
                }
                default:
                    //如果无法直接打开，就跳出软件列表给用户选择
                    type = "*/*";
                    break;
            }
            //设置intent的data和Type属性。
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Every path that reaches here has assigned type a MIME type, from the table, the
            // document fallback or default.
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Same URI choice as for the fixed launch. Data and type are set in one call because
            // setData alone clears the type and setType alone clears the data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setDataAndType(FileProvider.getUriForFile(context, "com.yr.fileprovider", fl), type);
            } else {
                intent.setDataAndType(Uri.fromFile(fl),
                        type);
            }
            //跳转
            context.startActivity(intent);
        } catch (Exception e) {
            // Any exception above ends here, including ActivityNotFoundException. The toast and the
            // download page are posted through FNApplication.handler
            // rather than run on the calling thread.
            FNApplication.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs later on the handler's thread: shows a long toast saying no app was
                    // found to open the file, then opens a fixed web address with ACTION_VIEW in a
                    // new task. A Toast needs a thread with a Looper, which the handler provides.
                    Toast.makeText(context, "程序没找到可以打开的应用", Toast.LENGTH_LONG).show();
                    Uri uri = Uri.parse("http://dl.op.wpscdn.cn/dl/wps/mobile/apk/moffice_11.2.3_2052_cn00563_multidex_ac15e3cb60.apk");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            try {
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setDataAndType(FileProvider.getUriForFile(context, "com.yr.fileprovider", fl), "*/*");
                } else {
                    intent.setDataAndType(Uri.fromFile(fl), "*/*");
                }
                context.startActivity(intent);
            } catch (Exception e1) {
                // A second failure, a FileProvider error included, is only printed; nothing is
                // rethrown to the caller.
                e1.printStackTrace();
            }

        }
    }
}
