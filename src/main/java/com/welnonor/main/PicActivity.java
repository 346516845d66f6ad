/*
 * Shows in a grid each existing image whose stored path contains the folder name passed as
 * "dirName", newest first, and starts a crop of the tapped image. onCreate wires the grid to
 * PicAdapter, then initPicData fills picList, which the adapter reads for its count and cells and
 * the click listener reads for the tapped path. A successful result finishes with
 * MyFragment.MY_CROP_PHOTO_DATA and the back key finishes with -2; PickImgDirActivity tells these
 * two codes apart.
 */
package com.welnonor.main;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.welnonor.baseui.BaseActivity;
import com.welnonor.fragments.MyFragment;
import com.welnonor.utils.AsyncImageLoader;
import com.welnonor.utils.CameraPhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicActivity extends BaseActivity implements View.OnClickListener {
	private static final int GETLOCALIMAGE_SUCCESS = 1;
	private Context context = this;
	private String dirName;
	private GridView gridView;
	private ContentResolver resolver;
	private List<String> picList = new ArrayList<String>();
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContent(R.layout.eh_act_pic);
		Intent intent = getIntent();
		dirName = intent.getStringExtra("dirName");
		setTitleStr(dirName);
		hideFooter();
		getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		inflater = LayoutInflater.from(context);
		asyncImageLoader = new AsyncImageLoader();
		gridView = (GridView) findViewById(R.id.pic_gridView);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(PicAdapter);
		gridView.setOnItemClickListener(onitemClick);
		resolver = getContentResolver();
		initPicData();
	}

	/**
	 * Created while the activity is constructed on the main thread, so anything posted to it also
	 * runs on the main thread.
	 */
	Handler handler = new Handler();

	private void initPicData() {
		if (!sdCardIsAvailable()) {
			Toast.makeText(this, "sd卡不可用", Toast.LENGTH_LONG).show();
		} else {
			// The post only defers the scan until onCreate has returned; the query and file checks
			// still run on the main thread before the grid is refreshed.
			handler.post(new Runnable() {

				@Override
				public void run() {
					initImageData();
					PicAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	private void initImageData() {
		// 查询路径中包含目录名的图片，按添加时间倒序
		String likePattern = "%" + dirName + "%";
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, "_data like ?", new String[]{likePattern}, "date_added desc");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String path = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			// Rows with no path, or whose file no longer exists, are skipped, so picList holds
			// only files present at scan time.
			if (path != null) {
				File file = new File(path);
				if (file.exists()) {
					picList.add(path);
				}
			}
			cursor.moveToNext();
		}
		cursor.close();
	}

	AdapterView.OnItemClickListener onitemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			CameraPhoto.CreateImageFile();
			// The grid position indexes picList directly; the path at that index becomes a file
			// Uri for the crop call.
			Uri picUri = Uri.fromFile(new File(picList.get(position)));
			CameraPhoto.CropPhoto_480(PicActivity.this, picUri, 450, 450, 1);
		}
	};

	BaseAdapter PicAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public Object getItem(int position) {
			return picList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String picPath = picList.get(position);
			ViewHolder viewHolder;
			// A new cell stores its ImageView in a ViewHolder tag, so recycled cells skip
			// findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.eh_act_pic_item, parent, false);
				viewHolder.pic = (ImageView) convertView
						.findViewById(R.id.pic_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Drawable cachedImage = asyncImageLoader
					.loadDrawable(picPath, viewHolder.pic, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
							imageView
									.setImageDrawable(imageDrawable);
						}
					});
			// A non-null return is a drawable that can be shown now; otherwise the default photo
			// stays until the callback sets an image on the ImageView it is given.
			if (cachedImage != null) {
				viewHolder.pic.setImageDrawable(cachedImage);
			} else {
				viewHolder.pic.setImageResource(R.drawable.default_photo);
			}
			return convertView;
		}
	};

	class ViewHolder {
		public ImageView pic;
	}

	/**
	 * Only the fully mounted state counts; read-only or absent storage makes initPicData show a
	 * toast and load nothing.
	 */
	public static boolean sdCardIsAvailable() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {// "mounted"
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// Passes success up as MY_CROP_PHOTO_DATA so the folder list can close as well.
		if (resultCode == RESULT_OK) {
			setResult(MyFragment.MY_CROP_PHOTO_DATA);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before finishing, so PickImgDirActivity sees -2 rather than a cancel
		// and stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// -2 表示按返回键退出
			setResult(-2);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}
}
