/*
 * Wraps android.util.Log at the v, d, i, w and e levels, each with and without a Throwable, and
 * writes only when HttpUrl.MODEL equals DEV, so otherwise every call does nothing. The tag is
 * built as from>>tag, so callers pass a source name and a tag separately.
 */
package com.welnonor.utils;

import android.util.Log;

import com.welnonor.basehttp.HttpUrl;

public class LogUtil {
	public static void v(String from, String tag, String msg) {
		// MODEL is read on every call, so changing it at runtime turns logging on or off, and the
		// guard covers only the single statement that follows.
		if(HttpUrl.MODEL.equals("DEV"))
		Log.v(from + ">>" + tag, msg);
	}

	public static void v(String from, String tag, String msg, Throwable tr) {
		if(HttpUrl.MODEL.equals("DEV"))
		Log.v(from + ">>" + tag, msg, tr);
	}

	public static void d(String from, String tag, String msg) {
		if(HttpUrl.MODEL.equals("DEV"))
		Log.d(from + ">>" + tag, msg);
	}

	public static void d(String from, String tag, String msg, Throwable tr) {
		if(HttpUrl.MODEL.equals("DEV"))
		Log.d(from + ">>" + tag, msg, tr);
	}

	public static void i(String from, String tag, String msg) {
		if(HttpUrl.MODEL.equals("DEV"))
		Log.i(from + ">>" + tag, msg);
	}

	public static void i(String from, String tag, String msg, Throwable tr) {
		if(HttpUrl.MODEL.equals("DEV"))
		Log.i(from + ">>" + tag, msg, tr);
	}

	public static void w(String from, String tag, String msg) {
		if(HttpUrl.MODEL.equals("DEV"))
		Log.w(from + ">>" + tag, msg);
	}

	public static void w(String from, String tag, String msg, Throwable tr) {
		if(HttpUrl.MODEL.equals("DEV"))
		Log.w(from + ">>" + tag, msg, tr);
	}

	public static void e(String from, String tag, String msg) {
		if(HttpUrl.MODEL.equals("DEV"))
		Log.e(from + ">>" + tag, msg);
	}

	public static void e(String from, String tag, String msg, Throwable tr) {
		if(HttpUrl.MODEL.equals("DEV"))
		Log.e(from + ">>" + tag, msg, tr);
	}
}
