/*
 * Caches bitmaps in two levels under the decimal string of the URL's hashCode: a map of soft
 * references in memory and files in cachedDir. downloadImage checks memory, then disk, and
 * otherwise passes the URL to FNApplication's NetRequest2 with type "Bitmap". getBitmapFromUrl
 * fetches through the shared httpClient, decodes a scaled copy and stores it through addBitmap in
 * both levels.
 */
package com.fn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;

public class LoaderImpl {
	private Map<String, SoftReference<Bitmap>> imageCache;

	private String cachedDir;

	public LoaderImpl(Context context) {
		this.imageCache = new HashMap<String, SoftReference<Bitmap>>();
		this.cachedDir = context.getExternalFilesDir("ImageCache")
				.getAbsolutePath();
	}

	/**
	 * The given map is used as is, so loaders built from the same map share one memory cache.
	 */
	public LoaderImpl(Map<String, SoftReference<Bitmap>> imageCache,
			String cacheDir) {
		this.imageCache = imageCache;
		this.cachedDir = cacheDir;
	}

	public Bitmap getBitmapFromUrl(String imgUrl) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			HttpResponse httpRes = FNApplication.httpClient.execute(new HttpGet(
					imgUrl));
			// The body is held in memory so that the reset below can rewind the stream for the
			// second, full decode after the bounds-only pass.
			BufferedHttpEntity httpEntity = new BufferedHttpEntity(
					httpRes.getEntity());
			in = httpEntity.getContent();
			
			BitmapFactory.Options options = new BitmapFactory.Options();
            //这个属性是true只会去解码图片的边界信息，而不需要把整张图片加载到内存中，比较节约内存
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in,null,options);
			int widthRatio = options.outWidth / 540;
			int heightRatio = options.outHeight / 960;
			options.inJustDecodeBounds = false;
			// The sample size is the larger of the integer ratios against 540 by 960. A 2160 by
			// 1920 image gives max(4, 2) = 4. Anything under 540 by 960 gives 0, which
			// BitmapFactory treats as 1.
			options.inSampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;
			in.reset();
			bitmap = BitmapFactory.decodeStream(in,null, options);
			
			if (bitmap != null) {
				addBitmap(imgUrl, bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returning from finally gives null on any failure and discards the exception after it
			// is printed.
			return bitmap;
		}

	}

	/**
	 * A cache hit is delivered as a message with the caller's what code, or dropped when handler
	 * is null. A miss is left entirely to NetRequest2.
	 */
	public void downloadImage(String url, final int what, final Handler handler) {
		Bitmap bitmap = getBitmapFromMemory(url);
		if (bitmap != null) {
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.obj = bitmap;
				msg.what = what;
				handler.sendMessage(msg);
			}
		} else {
			FNApplication.getContext().NetRequest2(url, what, handler, "Bitmap");
		}
	}

	/**
	 * A soft reference whose bitmap has been collected is removed before falling back to disk. A
	 * bitmap read from disk is put back into memory so later calls skip the file.
	 */
	public Bitmap getBitmapFromMemory(String url) {
		String key = "" + url.hashCode();
		
		SoftReference<Bitmap> sr = imageCache.get(key);
		if (sr != null) {
			Bitmap bitmap = sr.get();
			if (bitmap != null) {
				return bitmap;
			} else {
				imageCache.remove(key);
			}
		}
		
		Bitmap bitmap = BitmapFactory.decodeFile(cachedDir + "/" + key);
		if (bitmap != null) {
			imageCache.put(key, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}

	public void addBitmap(String url, Bitmap bitmap) {
		BufferedOutputStream bos = null;
		try {
			String key = "" + url.hashCode();
			imageCache.put(key, new SoftReference<Bitmap>(bitmap));
			
			bos = new BufferedOutputStream(
					new FileOutputStream(cachedDir + "/" + key));
			// PNG is lossless, so the quality of 100 has no effect. An existing file with the same
			// key is overwritten.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
