// Stand-in for the Baidu map SDK's initializer: the stand-in map classes need no set-up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/** Nothing to prepare: the stand-in holds no map engine or key check. */
	public static void initialize(Context context) {
	}
}
