/*
 * Saves, checks and reads cached bitmaps as files under InitConfig.imagepath, and each does so
 * only when external storage is mounted. The name is appended to that path with no separator
 * inserted. Saving first creates each missing directory level, then writes PNG when the name
 * contains ".png" and JPEG otherwise. Errors are printed, not thrown.
 */
package com.android.baseimageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.android.baseconfig.InitConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 缓存图片的保存与读取
 * 
 */
public class PhotoUtils {
	/**
	 * 保存图片
	 * 
	 */
	public static void saveCatchImage(Bitmap bm, String imageName) {
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				makeRootDirectory(InitConfig.imagepath);
				File f = new File(InitConfig.imagepath + imageName);
				bm = Bitmap.createBitmap(bm);
				FileOutputStream fos = new FileOutputStream(f);
				if (imageName.contains(".png")) {
					// PNG is lossless and ignores the quality value; for JPEG, 100 is the highest
					// quality.
					bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
				} else {
					bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				}
				fos.flush();
				fos.close();
			}
		} catch (OutOfMemoryError e) {
			System.out.println("PhotoUtils>>>" + e);
		} catch (FileNotFoundException e) {
			System.out.println("PhotoUtils>>>" + e);
		} catch (Exception e) {
			System.out.println("PhotoUtils>>>" + e);
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否有缓存图片
	 * 
	 */
	public static boolean ISexistsCatchImage(String imageName) {
		boolean isHasCatchImg = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File f = new File(InitConfig.imagepath + imageName);
			if (f.exists()) {
				isHasCatchImg = true;
			}
		} else {
			isHasCatchImg = false;
		}
		return isHasCatchImg;
	}

	/**
	 * 加载缓存图片
	 * 
	 */
	public static Bitmap LoadCatchImage(String imageName) {
		Bitmap bitmap = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// decodeFile returns null when the file is missing or cannot be decoded, so
				// callers get null in those cases as well as when storage is unmounted.
				bitmap = BitmapFactory.decodeFile(InitConfig.imagepath + imageName);
			}
		} catch (OutOfMemoryError e) {
			bitmap = null;
			System.gc();
			System.out.println(e);
		} catch (Exception e) {
			System.out.println(e);
		}
		return bitmap;
	}

	// 逐级创建路径中的各层目录
	private static File makeRootDirectory(String filePath) {
		File file = null;
		String newfilePath = null;
		// For "/sdcard/a", the split gives "", "sdcard" and "a". The loop builds "", then
		// "/sdcard", then "/sdcard/a", and calls mkdir on each one that does not exist.
		String[] path = filePath.split("/");
		for (int i = 0; i < path.length; i++) {
			if (newfilePath == null) {
				newfilePath = path[i];
			} else {
				newfilePath = newfilePath + "/" + path[i];
			}
			file = new File(newfilePath);
			if (!file.exists()) {
				file.mkdir();
			}
		}
		return file;
	}
}
