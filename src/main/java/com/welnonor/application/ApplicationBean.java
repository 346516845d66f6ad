/*
 * Sets up process-wide services when the Android application starts. It records itself as a static
 * instance, initializes the shared-preferences helper and the Baidu map SDK, and then configures
 * the Universal Image Loader singleton. The image loader's disk cache lives in a directory chosen
 * by createAppCacheDir. That method prefers the SD card path, falls back to internal storage, and
 * creates any missing directories one level at a time.
 */
package com.welnonor.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.welnonor.imageloaders.CommonUtils;
import com.welnonor.utils.Constants;
import com.welnonor.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;

public class ApplicationBean extends Application {
	
    /**
     * Assigned in onCreate, so getAppInstance returns null until the application has been created.
     */
    private static ApplicationBean application;
    public static ApplicationBean getAppInstance() {
        return application;
    }

	@Override
	public void onCreate() {
		application = this;
		
		super.onCreate();
		
		//初始化SharedPreferences
		SharedPreferencesUtils.init(getApplicationContext());
		
		SDKInitializer.initialize(this);
        initImageLoader(getApplicationContext());
	}

	public void initImageLoader(Context context) {
		File cacheDir = createAppCacheDir(context);
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + cacheDir);
		DiskCache discCache;
		try {
			// Prefers a size-bounded LRU cache of 50 × 1024 × 1024 = 52,428,800 bytes; if it
			// cannot be opened, the catch falls back to an unbounded cache in the same directory.
			discCache = new LruDiscCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024);
		} catch (IOException e) {
			discCache = new UnlimitedDiscCache(cacheDir);
		}
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(3)
				.threadPriority(Thread.MIN_PRIORITY + 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				// 设置缓存容量为50M
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.discCache(discCache)
				.writeDebugLogs()
				.build();
		// The loader singleton must be initialized once with this configuration before any image
		// is loaded through it.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 创建程序图片缓存文件夹
	 */
	private static File createAppCacheDir(Context mContext) {
		String cachePathString = CommonUtils.getSdCardDir(mContext); // 获取SD卡目录
		if (cachePathString == null) { // 当SD卡未插入时
			// Without a card path, the cache goes under the app's private files directory instead.
			cachePathString = mContext.getFilesDir().getPath();
		}

		File fileDir = new File(cachePathString + Constants.CAHCE_ROOT); // 创建File对象
		Log.d("createAppCacheDir", "file dir path = "+fileDir.getPath().toString() +"\ufffd\u013c\ufffd\ufffd\u01f7\ufffd\ufffd\ufffd\ufffd>>>"+ fileDir.exists());
		if (!fileDir.exists()) { // 当文件目录不存在时
			fileDir = makeRootDirectory(fileDir.getPath());
		}
		return fileDir;
	}

	private static File makeRootDirectory(String filePath) {
		File file = null;
		String path = null;
		String[] arrayOfPath = filePath.split("/"); // 用/切分路径

		// Rebuilds each path prefix and creates it if absent, so "/a/b" is handled as "/a" then
		// "/a/b". The results of mkdir are not checked, and the File for the full path is
		// returned.
		for (int i = 0; i < arrayOfPath.length; i++) { // 逐级创建目录
			if (path == null) {
				path = arrayOfPath[i];
			} else {
				path = path + "/" + arrayOfPath[i];
			}
			file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}
		}
		return file;
	}
	
	

}
