/*
 * Loads bitmaps off the calling thread: LoaderImpl's memory cache is checked first, and on a miss
 * one download per URL is submitted to a fixed thread pool. Requests that arrive for a URL already
 * being fetched are grouped under that URL in callbackMap, keyed by their code. All of them are
 * called back on the pool thread once the download returns. The cache, pool and LoaderImpl are
 * static, so each new loader replaces those of the previous one and shuts down the old pool.
 */
package com.fn;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.internal.LinkedTreeMap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
    private static Map<String, SoftReference<Bitmap>> sImageCache;
    private static ExecutorService executorService;
    /**
     * Maps each URL to its waiting callbacks keyed by code; a second request with the same code
     * for the same URL replaces the earlier callback.
     */
    LinkedTreeMap<String, LinkedTreeMap<Integer, ImageCallback>> callbackMap = new LinkedTreeMap<>();
    public static LoaderImpl impl;

    public interface ImageCallback {
        void onImageLoaded(Bitmap bitmap, String url, int code);
    }

    public AsyncImageLoader(Context context) {
        sImageCache = new HashMap<>();
        impl = new LoaderImpl(sImageCache, context.getExternalFilesDir("ImageCache").getAbsolutePath());

        // shutdown lets the old pool finish queued downloads but accept no new ones.
        if (executorService != null) {
            executorService.shutdown();
        }
        // Three threads per core, e.g. 4 cores give 12 threads.
        int cpuNums = Runtime.getRuntime().availableProcessors();
        // 根据cpu数目初始化线程池
        executorService = Executors.newFixedThreadPool(cpuNums * 3);
    }

    /** Synchronized with the pool threads' removal below: both change callbackMap. */
    public synchronized void downloadImage(final String url, final ImageCallback callback, final int code) {
        Bitmap bitmap = impl.getBitmapFromMemory(url);
        // A cache hit calls back at once on the caller's thread.
        if (bitmap != null) {
            if (callback != null) {
                callback.onImageLoaded(bitmap, url, code);
            }
            return;
        }
        LinkedTreeMap<Integer, ImageCallback> data = callbackMap.get(url);
        if (data != null) {
            if (callback != null) {
                data.put(code, callback);
            }
        } else {
            if (callback != null) {
                LinkedTreeMap<Integer, ImageCallback> data1 = new LinkedTreeMap<>();
                data1.put(code, callback);
                callbackMap.put(url, data1);
            }
            executorService.submit(new Runnable() {
                public void run() {
                    // The download runs outside the lock, so other requests can add callbacks
                    // meanwhile; removing the entry under the lock means later requests for this
                    // URL start a new download.
                    final Bitmap bitmap = impl.getBitmapFromUrl(url);
                    LinkedTreeMap<Integer, ImageCallback> map;
                    synchronized (AsyncImageLoader.this) {
                        map = callbackMap.remove(url);
                    }
                    // map is null when the first request had no callback and none joined it; the
                    // download still ran.
                    if (map != null) {
                        for (Map.Entry<Integer, ImageCallback> entry : map.entrySet())
                            entry.getValue().onImageLoaded(bitmap, url, entry.getKey());
                    }
                }
            });
        }
    }
}
