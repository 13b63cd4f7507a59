/*
 * Each uncached call starts its own thread that downloads and decodes the image; the result goes
 * back through a main-looper Handler, which stores it in a soft-reference cache and then calls the
 * callback. loadDrawable must be called on the UI thread, because it reads the same map.
 */
package com.rallara.async;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * Loads images in the background. A cached image is returned at once; otherwise null is returned
 * and the callback gets the image, or null if it could not be loaded, on the UI thread.
 */
public class AsyncImageLoader {
	// only touched on the UI thread
	private HashMap<String, SoftReference<Drawable>> imageCache;
	private Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader() {
		imageCache = new HashMap<String, SoftReference<Drawable>>();
	}

	public Drawable loadDrawable(Context context, final String imageUrl,
			final ImageCallback imageCallback) {
		// 没有图片地址则不加载
		if (imageUrl == null || imageUrl.trim().length() == 0
				|| imageUrl.equals("null")) {
			return null;
		}
		if (imageCache.containsKey(imageUrl)) {
			// The garbage collector may clear a soft reference under memory pressure; a cleared
			// entry falls through to a fresh download.
			Drawable drawable = imageCache.get(imageUrl).get();
			if (drawable != null) {
				return drawable;
			}
		}
		final Resources resources = context.getResources();
		// Two calls for the same URL before the first finishes each download it.
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(resources, imageUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (drawable != null) {
							// Failed loads are not cached, so the next call for that URL tries
							// again.
							imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						}
						imageCallback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(Resources resources, String url) {
		InputStream in = null;
		try {
			URLConnection conn = new URL(url.trim()).openConnection();
			// With a 5 s connect and 10 s read timeout a stalled server ends in null rather than a
			// thread waiting for ever.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap != null) {
				return new BitmapDrawable(resources, bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
		// Reached when decoding gives no bitmap or any step throws.
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
