/*
 * Measures and empties the app's internal cache directory, and the external cache directory when
 * one exists, by walking each tree recursively. Sizes sum the file lengths; deletion removes
 * children before their parent. The total is shown in 1024-based units with one decimal place.
 */
package com.fn;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache dirs (internal and external cache).
 */
public class DataCleanManager {

    /**
     * Total size of both cache dirs, e.g. "0B", "12.3KB", "1.2MB".
     */
    public static String getAppDataCacheSize(Context context) throws Exception {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            size += sizeOf(dir);
        }
        // Totals under 1024 bytes are shown as whole bytes.
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double v = size / 1024.0;
        int u = 0;
        // For example, 1,572,864 bytes gives 1536 KB, then 1.5 MB. Growth stops at TB.
        while (v >= 1024 && u < units.length - 1) {
            v /= 1024;
            u++;
        }
        // Locale.US keeps a dot as the decimal separator regardless of the device language.
        return String.format(Locale.US, "%.1f%s", v, units[u]);
    }

    /**
     * Deletes everything inside both cache dirs; the dirs themselves stay.
     */
    public static void cleanAppDataCache(Context context) {
        for (File dir : cacheDirs(context)) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    delete(f);
                }
            }
        }
    }

    private static File[] cacheDirs(Context context) {
        File ext = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable; then only the
        // internal cache is used.
        return ext == null ? new File[]{context.getCacheDir()} : new File[]{context.getCacheDir(), ext};
    }

    private static long sizeOf(File f) {
        File[] files = f.listFiles();
        // listFiles returns null for a plain file, so its length is counted.
        if (files == null) {
            return f.length();
        }
        long size = 0;
        for (File c : files) {
            size += sizeOf(c);
        }
        return size;
    }

    private static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null) {
            for (File c : files) {
                delete(c);
            }
        }
        // Runs after the children are gone, because a non-empty directory cannot be deleted.
        f.delete();
    }
}
