/*
 * Provides a string check and a method that opens a file in another app through an Android
 * ACTION_VIEW intent, with the file's kind given by the caller or looked up by FileType. OpenFile
 * switches on that bare, dotless kind: most keys become a MIME type for one shared intent built
 * after the switch, "apk" and "edc" launch their own intents and return, and document kinds first
 * rename the file to carry the kind as an extension and try a fixed external activity. A failed
 * fixed launch falls back to the shared intent, and any exception that escapes ends in a toast
 * posted to FNApplication.handler. From Android N on, the file is shared as a FileProvider content
 * URI.
 */
package tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.fn.FNApplication;

import java.io.File;

public class StringUtil2 {
    /**
     * Treats null, "" and the text "null" as empty; other strings, blanks included, are not. The
     * null-safe equals calls on the literals mean a null argument returns true without throwing.
     */
    public static boolean isNull(String str) {
        return "null".equals(str) || str == null || "".equals(str);
    }

    /**
     * fileclazz is a kind key such as "docx" or "PDF", matched case-insensitively; null lets
     * FileType decide. Nothing is returned: the outcome is a started activity or a toast. For
     * document kinds this method can rename fl on disk, and the new name stays after it returns.
     */
    public static void OpenFile(File fl, final Context context, String fileclazz ) {
        Intent intent = new Intent();
        String type;
        try {
            // Concatenating with "" turns a null fileclazz into "null", so both null and the
            // literal text "null" take the FileType branch. That result is used as is, without
            // lowercasing, and must match the dotless keys below, e.g. "pdf". If it is null, the
            // String switch throws NullPointerException and only the toast in the outer catch
            // follows.
            if ("null".equals(""+fileclazz)){
                type = FileType.getFileType(fl);
            }else {
                type = fileclazz.toLowerCase();
            }

            /* 依扩展名的类型决定MimeType */
            switch (type) {
                case "3gp":
                    type = "video/3gpp";
                    break;
                // Packages are viewed through their own intent, started here and returned from, so
                // the shared intent is never built for this kind.
                case "apk": {
                    String type2 = "application/vnd.android.package-archive";
                    Intent in = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // setFlags replaces any flags, so it must come before the addFlags below;
                        // in this order the intent ends with both the read grant and NEW_TASK.
                        // Before N no grant is set, since a file URI carries no content
                        // permission.
                        in.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The application context is passed to FileProvider here; the authority is
                        // the same one the other branches use.
                        Uri apkFileUri = FileProvider.getUriForFile(context.getApplicationContext(), "com.yr.fileprovider", fl);
                        in.setDataAndType(apkFileUri, type2);
                    } else {
                        in.setDataAndType(Uri.fromFile(fl), type2);
                    }
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(in);
                    return;
                }
                case "asf":
                    type = "video/x-ms-asf";
                    break;
                case "avi":
                    type = "video/x-msvideo";
                    break;
                case "bin":
                    type = "application/octet-stream";
                    break;
                case "bmp":
                    type = "image/bmp";
                    break;
                case "c":
                    type = "text/plain";
                    break;
                case "class":
                    type = "application/octet-stream";
                    break;
                case "conf":
                    type = "text/plain";
                    break;
                case "cpp":
                    type = "text/plain";
                    break;
                case "exe":
                    type = "application/octet-stream";
                    break;
                case "gif":
                    type = "image/gif";
                    break;
                case "gtar":
                    type = "application/x-gtar";
                    break;
                case "gz":
                    type = "application/x-gzip";
                    break;
                case "h":
                    type = "text/plain";
                    break;
                case "jar":
                    type = "application/java-archive";
                    break;
                case "java":
                    type = "text/plain";
                    break;
                case "jpeg":
                    type = "image/jpeg";
                    break;
                case "jpg":
                    type = "image/jpeg";
                    break;
                case "js":
                    type = "application/x-javascript";
                    break;
                case "log":
                    type = "text/plain";
                    break;
                case "m3u":
                    type = "audio/x-mpegurl";
                    break;
                case "m4a":
                    type = "audio/mp4a-latm";
                    break;
                case "mp3":
                    type = "audio/x-mpeg";
                    break;
                case "ogg":
                    type = "audio/ogg";
                    break;
                case "wav":
                    type = "audio/x-wav";
                    break;
                case "mid":
                    type = "audio/*";
                    break;
                case "xmf":
                    type = "audio/*";
                    break;
                case "m4b":
                    type = "audio/mp4a-latm";
                    break;
                case "m4p":
                    type = "audio/mp4a-latm";
                    break;
                case "m4u":
                    type = "video/vnd.mpegurl";
                    break;
                case "m4v":
                    type = "video/x-m4v";
                    break;
                case "mov":
                    type = "video/quicktime";
                    break;
                case "mp2":
                    type = "audio/x-mpeg";
                    break;
                case "mp4":
                    type = "video/mp4";
                    break;
                case "mpc":
                    type = "application/vnd.mpohun.certificate";
                    break;
                case "mpe":
                    type = "video/mpeg";
                    break;
                case "mpeg":
                    type = "video/mpeg";
                    break;
                case "mpg":
                    type = "video/mpeg";
                    break;
                case "mpg4":
                    type = "video/mp4";
                    break;
                case "mpga":
                    type = "audio/mpeg";
                    break;
                case "msg":
                    type = "application/vnd.ms-outlook";
                    break;
                case "png":
                    type = "image/png";
                    break;
                case "pdf": {
                    // The absolute path also rides along as a "path" extra on the shared intent,
                    // which keeps it through to the launch; e.g. "/x/a.pdf" gets that file as
                    // data, type "application/pdf" and the extra.
                    intent.putExtra("path",fl.getAbsolutePath());
                    type = "application/pdf";
                    break;
                }
                case "prop":
                    type = "text/plain";
                    break;
                case "rar":
                    type = "application/x-rar-compressed";
                    break;
                case "rc":
                    type = "text/plain";
                    break;
                case "rmvb":
                    type = "audio/x-pn-realaudio";
                    break;
                case "sh":
                    type = "text/plain";
                    break;
                case "tar":
                    type = "application/x-tar";
                    break;
                case "tgz":
                    type = "application/x-compressed";
                    break;
                case "wma":
                    type = "audio/x-ms-wma";
                    break;
                case "wmv":
                    type = "video/x-ms-wmv";
                    break;
                case "z":
                    type = "application/x-compress";
                    break;
                case "zip":
                    type = "application/zip";
                    break;
                // Document kinds, which here do not include "pdf", first try a fixed external
                // activity; on success the method returns and the shared intent is never built.
                case "wps":
                case "doc":
                case "txt":
                case "pps":
                case "xml":
                case "htm":
                case "html":
                case "ppt":
                case "pptx":
                case "xlsx":
                case "docx":
                case "rtf":
                case "xls":
                case "dot":
                case "wpt":
                case "dotx":
                case "docm":
                case "dotm":
                case "xlt":
                case "et":
                case "ett":
                case "xltx":
                case "csv":
                case "xlsb":
                case "xlsm":
                case "dps":
                case "pot":
                case "dpt":
                case "potx":
                case "ppsx":
                case "pptm":
                case "potm":
                case "ppsm":{
                    // A failing URI lookup or launch reaches the catch below; renameTo returns
                    // false rather than throwing, and then fl keeps its old name. The kind is
                    // appended as an extension: "/data/f/123" with kind "docx" becomes
                    // "/data/f/123.docx", and "r.docx" becomes "r.docx.docx".
                    try {
                        // 给文件加上扩展名后再交给 WPS 打开
                        File file2 = new File(fl.getAbsolutePath() + "."+type);
                        // When the rename succeeds, fl names the new path from here, so the
                        // fallback below also opens the renamed file.
                        if (fl.renameTo(file2)) {
                            fl = file2;
                        }

                        Intent intent2 = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("OpenMode", "ReadOnly");
                        bundle.putString("ThirdPackage", context.getPackageName());
                        bundle.putBoolean("ClearTrace", true);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent2.setAction(Intent.ACTION_VIEW);

                        // setClassName fixes the receiver; if that package is not installed,
                        // startActivity throws ActivityNotFoundException and the catch below maps
                        // the kind to a MIME type.
                        intent2.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.documentmanager.PreStartActivity2");
                        intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Content URI from N on, file URI before, built from fl after any rename.
                        intent2.setData(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, "com.yr.fileprovider", fl) : Uri.fromFile(fl));

                        intent2.putExtras(bundle);
                        context.startActivity(intent2);
                        return;
                    } catch (Exception e) {
                        switch (type) {

                            case "wps":
                                type = "application/vnd.ms-works";
                                break;
                            case "doc":
                                type = "application/msword";
                                break;
                            case "txt":
                                type = "text/plain";
                                break;
                            case "pps":
                                type = "application/vnd.ms-powerpoint";
                                break;
                            case "xml":
                                type = "text/xml";
                                break;
                            case "htm":
                                type = "text/html";
                                break;
                            case "html":
                                type = "text/html";
                                break;
                            case "ppt":
                                type = "application/vnd.ms-powerpoint";
                                break;
                            case "pptx":
                                type = "application/vnd.ms-powerpoint";
                                break;
                            case "xlsx":
                                type = "application/vnd.ms-excel";
                                break;
                            case "docx":
                                type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                                break;
                            case "rtf":
                                type = "application/rtf";
                                break;
                            case "xls":
                                type = "application/vnd.ms-excel";
                                break;
                            case "pdf":
                                type = "application/pdf";
                                break;
                            default:
                                type = "*/*";
                                break;
                        }
                        // Leaves the outer switch for the shared intent; without it control would
                        // fall into the "edc" case and launch that reader.
                        break;
                    }
                }
                // Passes the path as the "ktpath" extra to one fixed component and returns; no URI
                // or read grant is used, and a missing component sends its exception to the outer
                // catch.
                case "edc": {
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
            // The read grant lets the receiver open the content URI, and NEW_TASK lets a
            // non-Activity context start the intent.
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Data and type are set in one call because setData and setType each clear the other
            // field.
            intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, "com.yr.fileprovider", fl) : Uri.fromFile(fl),
                    type);
            //跳转
            context.startActivity(intent);
        } catch (Exception e) {
            // The toast runs later on the handler's thread, which has the Looper a Toast needs; no
            // further launch is tried and the exception is dropped, so the caller is not told of
            // the failure.
            FNApplication.handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "程序没找到可以打开的应用", Toast.LENGTH_LONG).show();


                }
            });


        }
    }
}
