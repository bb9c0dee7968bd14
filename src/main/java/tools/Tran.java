package tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image uri into a readable file path.
 */
public class Tran {

    /**
     * file: uris give their path; content: uris give MediaStore's DATA column, or, when the
     * provider has none, a copy of the stream in the cache dir. Null when nothing can be read.
     */
    public static String imgUriToAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        try {
            c = cr.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (c != null && c.moveToFirst()) {
                int i = c.getColumnIndex(MediaStore.Images.Media.DATA);
                if (i >= 0 && c.getString(i) != null) {
                    return c.getString(i);
                }
            }
        } catch (Exception e) {
            // Providers without a DATA column may refuse the projection: copy the stream instead.
        } finally {
            if (c != null) {
                c.close();
            }
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = cr.openInputStream(uri);
            if (in == null) {
                return null;
            }
            File f = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis());
            out = new FileOutputStream(f);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return f.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
        }
    }
}
