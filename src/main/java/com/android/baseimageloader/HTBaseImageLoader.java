/*
 * Loads network images into ImageViews with Volley. One shared instance holds a request queue and
 * a bitmap cache, and each load call builds an ImageLoader over both and requests the URL.
 */
package com.android.baseimageloader;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 从网络获取图片管理类。
 * 
 */
public class HTBaseImageLoader {
	private static HTBaseImageLoader instance;
	private RequestQueue requestQueue;// 请求队列(图片)
	private ImageLoader imageLoader;// 加载图片请求队列
	private BitmapCache bitmapCache;

	public static HTBaseImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new HTBaseImageLoader(context);
		}
		return instance;
	}

	public HTBaseImageLoader(Context context) {
		requestQueue = Volley.newRequestQueue(context);
		bitmapCache = new BitmapCache();
	}

	/** 加载网络图片 */
	public void loadImage(String url, ImageView imageView, int resImageId) {
		// A new ImageLoader is made on every call, but each one wraps the same requestQueue and
		// bitmapCache.
		imageLoader = new ImageLoader(requestQueue, bitmapCache);
		// resImageId is used both as the placeholder and as the image shown on error.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
				resImageId, resImageId);
		imageLoader.get(url, listener);
	}

}
