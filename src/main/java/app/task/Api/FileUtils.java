/*
 * Turns a Uri into a local file path. File-scheme Uris give their path directly, and others are
 * queried through the ContentResolver for the MediaStore DATA column of the first row.
 */
package app.task.Api;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 把选择文件返回的 Uri 换成本地路径：file 直接取路径，content 查其 _data 列。
 */
public class FileUtils {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return getRealPathFromURI(context, uri);
    }

    public static String getRealPathFromURI(Context context, Uri uri) {
        // The same check is repeated here so direct calls with file Uris also skip the query.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] proj = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor on every path, including the early return.
        try (Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            // If the DATA column is missing, getColumnIndexOrThrow throws and the method returns
            // null; a null cursor or no rows also return null.
            return null;
        }
        return null;
    }
}
