/*
 * Keeps decoded bitmaps in memory, keyed by image URL, for Volley's ImageLoader, which looks up
 * getBitmap before a fetch and calls putBitmap after decoding; the LruCache drops least recently
 * used entries once the total size passes its limit.
 */
package com.android.baseimageloader;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 图片内存缓存: 最近使用的图片保存在LruCache中, 总大小不超过可用内存的八分之一。
 */
public class BitmapCache implements ImageLoader.ImageCache {

	private LruCache<String, Bitmap> cache;

	public BitmapCache() {
		// maxMemory is in bytes, so a 256 MB heap gives a 32 MB limit; sizeOf must also count
		// bytes for the two to agree.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Bytes per row times rows: a 100×200 ARGB_8888 bitmap has 400-byte rows, so it
				// counts as 80,000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}

}
