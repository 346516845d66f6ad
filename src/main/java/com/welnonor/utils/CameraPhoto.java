package com.welnonor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The avatar photo files: the camera and the crop both write uphandpath + "temp.png".
 */
public class CameraPhoto {

	public static final String uphandpath = Environment.getExternalStorageDirectory().getPath()
			+ "/welnonor/photo/";

	/** Longest side, in pixels, of a photo after compressPhoto. */
	private static final int MAX_SIDE = 960;

	private static File tempFile() {
		return new File(uphandpath + "temp.png");
	}

	public static void deleteFile() {
		tempFile().delete();
	}

	/** Creates the folder and an empty temp.png in it. */
	public static void CreateImageFile() {
		new File(uphandpath).mkdirs();
		try {
			tempFile().createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Opens the camera, which saves its shot as temp.png. */
	public static void launchCamera(Activity activity, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile()));
		activity.startActivityForResult(intent, requestCode);
	}

	/** The rotation in degrees that the photo's EXIF orientation asks for. */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** A copy of the bitmap turned by angle degrees. */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Decodes uphandpath + inName scaled down so its longest side is at most MAX_SIDE, and writes
	 * it again, JPEG-compressed, as uphandpath + outName.
	 */
	public static void compressPhoto(Context context, String outName, String inName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(uphandpath + inName, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(uphandpath + inName, options);
		try {
			FileOutputStream out = new FileOutputStream(uphandpath + outName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmap.recycle();
	}

	/** Asks the system crop screen for a w x h square of the image, written to temp.png. */
	public static void CropUserInfoPhoto(Activity activity, Uri uri, int w, int h, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", w);
		intent.putExtra("outputY", h);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile()));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		activity.startActivityForResult(intent, requestCode);
	}

	/** The same crop, started from the album screens. */
	public static void CropPhoto_480(Activity activity, Uri uri, int w, int h, int requestCode) {
		CropUserInfoPhoto(activity, uri, w, h, requestCode);
	}

	/** The file path of a media content URI (its MediaStore DATA column). */
	public static String getPath(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return path;
	}
}
