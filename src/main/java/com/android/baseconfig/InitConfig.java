/*
 * Builds the image cache directory once: the value read from the XML resource is appended to the
 * external storage root and kept in the shared static imagepath.
 */
package com.android.baseconfig;

import android.content.Context;
import android.os.Environment;

/**
 * 相关配置初始化，
 * 
 */
public class InitConfig {
	private static InitConfig instance;
	/** 图片缓存路径 */
	public static String imagepath = Environment.getExternalStorageDirectory().getPath();

	public InitConfig(Context context, String item, int xmlid) {
		String path = ConfigParser.getConfig(context, item, xmlid);
		// Appending is skipped when imagepath already contains path, so a second construction does
		// not add it twice.
		if (!imagepath.contains(path)) {
			imagepath = imagepath + path;
		}
		System.out.println("网络图片缓存本地路径>>" + imagepath);
	}

	public static InitConfig getInstance(Context context, String item, int xmlid) {
		if (instance == null) {
			instance = new InitConfig(context, item, xmlid);
		}
		return instance;
	}

}
