/*
 * Gathers app-wide constants and static helpers: the WeChat app id, a debug flag, a cache path and
 * integer codes for request methods. The helpers build image loader options, format a date as
 * relative or absolute text, check connectivity and decode Base64 images. They share no state, and
 * the connectivity check shows a message through ToastUtil when nothing is connected.
 */
package com.welnonor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.welnonor.imageloaders.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Constants {

    public static final String APP_ID = "YOUR_WX_APP_ID";
    
	public static class Config {
		// 是否为调试模式
		public final static boolean DEVELOPER_MODE = false;
	}

	/* 各种缓存存放位置 */
	public static final String CAHCE_ROOT = "/wkxd_photo/Cache/";

	// get方法获取Json
	public static final int METHOD_JSONOBJECT_GET = 1;
	// post方法获取Json
	public static final int METHOD_JSONOBJECT_POST = 2;
	// get方法获取原文
	public static final int METHOD_RESPONSE_GET = 3;
	// post方法获取原文
	public static final int METHOD_RESPONSE_POST = 4;
	// put方法获取原文
	public static final int METHOD_PUTJSON_RESPONSE_POST = 5;

	/**
	 * 提供通用的类似于网络图片加载用的DisplayImageOptions配置 这里只是在加载之前和加载错误时显示一张图片
	 * 
	 * @param emptyRes
	 *            用来显示的图片资源
	 */
	public static DisplayImageOptions getDisplayImageOptions(Context context,
			int emptyRes) {
		return CommonUtils.getDisplayImageOptions(context, emptyRes, 1);

	}


	/**
	 * 转化时间
	 * 
	 * @param ctime
	 *            传递时间
	 * @param format
	 *            时间格式(yyyy-MM-dd HH:mm)
	 */
	public static String showTime(Date ctime, String format) {
		String r = "";
		if (ctime == null)
			return r;
		// 默认格式时间
		if (format == null) {
			format = "yyyy-MM-dd HH:mm";
		}

		long nowtimelong = System.currentTimeMillis();
		long ctimelong = ctime.getTime();
		// The difference is absolute, so a future date is measured the same way as a past one, for
		// example 90000 ms ahead gives 90000/60000 = 1 and reads 1分钟前.
		long result = Math.abs(nowtimelong - ctimelong);

		// Under a minute gives fixed text, then whole minutes below an hour, whole hours below 24
		// hours, and the formatted date otherwise, for example 150000 ms gives 2 minutes and
		// 7200000 ms gives 2 hours.
		if (result < 60000) {
			r = "1分钟内";
		} else if (result >= 60000 && result < 60000 * 60) {
			long minutes = result / 60000;
			r = minutes + "分钟前";
		} else if (result >= 60000 * 60 && result < 24 * 60 * 60 * 1000) {
			long hours = result / (3600000);
			r = hours + "小时前";
		} else {
			// A new SimpleDateFormat is made on each call with the default locale and time zone,
			// and an invalid pattern throws IllegalArgumentException.
			r = new SimpleDateFormat(format).format(ctime);
		}
		return r;
	}
	
	public static boolean NetIsWoking(Context context) {
		ConnectivityManager mConnectivity;
		mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true as soon as any network reports CONNECTED, and if none does or the array is
		// null, the user sees a message and false is returned.
		NetworkInfo[] info1 = mConnectivity.getAllNetworkInfo();
		if (info1 != null) {
			for (int i = 0; i < info1.length; i++) {
				if (info1[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}

		ToastUtil.toast(context,
				"当前功能需要网络支持，请检查你的网络设置");
		return false;
	}
	
	public static Bitmap base64ToBitmap(String base64Data) {  
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not a decodable image.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);  
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);  
    } 
    
}
