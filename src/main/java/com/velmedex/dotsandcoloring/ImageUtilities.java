/*
 * Keeps decoded bitmaps in one process-wide LruCache, charging each entry its byte count. The
 * cache is built lazily: the get method builds it first, but the add method does not, so a get or
 * init must come before any add.
 */
package com.velmedex.dotsandcoloring;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * A memory cache of decoded bitmaps, sized to an eighth of the app's memory class.
 */
public class ImageUtilities {
	private static LruCache<String, Bitmap> mMemoryCache;

	public static void initMemCache(Context context) {
		if (mMemoryCache != null)
			return;
		int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// Sets the budget to an eighth of the memory class, in bytes. A 64 MB class gives 1024 ×
		// 1024 × 64 / 8 = 8 MiB.
		mMemoryCache = new LruCache<String, Bitmap>(1024 * 1024 * memClass / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static Bitmap getBitmapFromMemCache(Context context, String key) {
		initMemCache(context);
		return mMemoryCache.get(key);
	}

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (mMemoryCache.get(key) == null)
			mMemoryCache.put(key, bitmap);
	}
}
