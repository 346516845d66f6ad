/*
 * Keeps user and shop values in one private preferences file whose handle sits in a static field
 * set by init. The public strings are mostly key names passed to addUserInfos and getUserInfos,
 * while codeKey and merchantId hold values rather than key names. init must run before
 * clearUserInfos, getUserInfosEditor or addUserInfos, which use the field without a null check,
 * and only getUserInfos falls back to its default.
 */
package com.welnonor.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

	private static final String APP_USER_CACHE = "WKXDUserCache";
	private static SharedPreferences sp;
	
	public static String sessionId = "sessionId";
	// 用户ID
	public static String userId = "userId";
	// 用户昵称
	public static String nickName = "nickName";
	// 用户性别
	public static String gender = "gender";
	// 店铺ID
	public static String shopId = "shopId";
	// 小区ID
	public static String communityId = "communityId";
	// 小区名称
	public static String xiaoQuName = "xiaoQuName";
	// 动态码基础字符串
	public static String codeKey = "YOUR_CODE_KEY";
	// 商家ID 写死=1
	public static String merchantId = "1";
	// 配送费
	public static String freight = "freight";
	// 满免配送费金额
	public static String reachFreeFreight = "reachFreeFreight";  
	// 开始营业时间
	public static String openTime = "openTime";
	// 结束营业时间
	public static String closeTime = "closeTime";
	// 联系电话
	public static String contactNumber = "contactNumber";
	
	public static void init(Context context) {
		sp = context.getSharedPreferences(APP_USER_CACHE,
				Context.MODE_PRIVATE);
	}

	/**
	 * 清除用户信息缓存
	 */
	public static void clearUserInfos() { 
		SharedPreferences.Editor sysEdit = sp.edit();
		sysEdit.clear();
		// commit writes synchronously and its boolean result is dropped.
		sysEdit.commit();
	}

	/**
	 * The caller must commit or apply the returned editor for its changes to be saved.
	 */
	public static SharedPreferences.Editor getUserInfosEditor() {
		return sp.edit();
	}

	public static void addUserInfos(String key, String value) {
		SharedPreferences.Editor sysEdit = sp.edit();
		sysEdit.putString(key, value);
		sysEdit.commit();
	}
	
	public static String getUserInfos(String key, String defValue) {
		return sp != null ? sp.getString(key, defValue) : defValue;

	}
	
}
