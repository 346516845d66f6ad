package com.welnonor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails of local image files off the main thread and keeps them in a soft cache.
 */
public class AsyncImageLoader {

	/** Longest side of a decoded thumbnail, in pixels (at most twice this after sampling). */
	private static final int THUMB_SIZE = 200;

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/** Read and written on the main thread only. */
	private final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}

	/**
	 * Returns the cached drawable of the file, or null after starting to decode it; the callback
	 * then gets the drawable on the main thread.
	 */
	public Drawable loadDrawable(final String imagePath, final ImageView imageView,
			final ImageCallback imageCallback) {
		SoftReference<Drawable> reference = imageCache.get(imagePath);
		if (reference != null && reference.get() != null) {
			return reference.get();
		}
		executor.execute(new Runnable() {

			@Override
			public void run() {
				final Bitmap bitmap = decodeThumbnail(imagePath);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						Drawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
						imageCache.put(imagePath, new SoftReference<Drawable>(drawable));
						imageCallback.imageLoaded(drawable, imageView, imagePath);
					}
				});
			}
		});
		return null;
	}

	private static Bitmap decodeThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
