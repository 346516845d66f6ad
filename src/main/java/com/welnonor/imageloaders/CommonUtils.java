/*
 * Helpers for checking whether external storage is mounted, reading its root path, and building
 * image-loader display options that cache in memory and on disk and draw bitmaps with rounded
 * corners, using one drawable resource for the loading, empty-URI and failure placeholders.
 */
package com.welnonor.imageloaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class CommonUtils {

	public static boolean isSD() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	public static String getSdCardDir(Context mContext) {
		boolean hassdFlag = isSD();
		// Stays null when storage is not mounted, so callers must handle a null path.
		String sdPath = null;
		if (hassdFlag) {
			sdPath = Environment.getExternalStorageDirectory().getPath();
			Log.d("getSdCardDir", "sd dir path = " + sdPath);
		}
		return sdPath;
	}

	public static DisplayImageOptions getDisplayImageOptions(Context mContext,
			int res, int cornerRadius) {
		// A cornerRadius of 0 falls back to a radius of 20, so callers pass 0 for the default;
		// RGB_565 stores each pixel in two bytes instead of four.
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageOnLoading(mContext.getResources().getDrawable(res))
				.showImageForEmptyUri(res) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(res) // 设置图片加载或解码过程中发生错误显示的图片
				.displayer(
						new RoundedBitmapDisplayer(cornerRadius == 0 ? 20
								: cornerRadius)).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

}
