/*
 * Lists the image folders found in the media store, one row per folder with its first image,
 * folder name and image count, and opens PicActivity for the tapped folder. initPicData scans on a
 * worker thread into scanList, then a message to handler copies that into picList on the main
 * thread; picList is the only list the adapter and the click listener read. When PicActivity
 * reports anything other than a back exit or a cancel, this activity passes MY_CROP_PHOTO_DATA on
 * and finishes, so both screens close together.
 */
package com.welnonor.main;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnonor.baseui.BaseActivity;
import com.welnonor.fragments.MyFragment;
import com.welnonor.utils.AsyncImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickImgDirActivity extends BaseActivity implements View.OnClickListener {
	private static final int GETLOCALIMAGE_SUCCESS = 1;
	private static final int PIC_IMG_REQUEST = 10011;
	private Context context = this;
	private ContentResolver resolver;
	private List<Map<String, String>> picList = new ArrayList<Map<String, String>>();
	/**
	 * Written only by the worker thread and never read by the adapter, so the shown list changes
	 * only on the main thread.
	 */
	private List<Map<String, String>> scanList = new ArrayList<Map<String, String>>();
	private LayoutInflater inflater;
	private ListView listView;
	private AsyncImageLoader asyncImageLoader;
	private String dirName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContent(R.layout.pic_imgdir_listview);
		setTitleStr("照片");
		hideFooter();
		getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		inflater = LayoutInflater.from(context);
		asyncImageLoader = new AsyncImageLoader();
		listView = (ListView) findViewById(R.id.pic_img_dir_list);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(onitemClick);
		resolver = getContentResolver();
		initPicData();
	}

	private void initPicData() {
		if (!sdCardIsAvailable()) {
			Toast.makeText(this, "sd卡不可用", Toast.LENGTH_LONG).show();
		} else {
			// The full image scan runs off the main thread. The handler then fills and refreshes the
			// list on the main thread.
			new Thread() {
				public void run() {
					initImageData();
					handler.sendEmptyMessage(GETLOCALIMAGE_SUCCESS);
				}
			}.start();
		}
	}

	/**
	 * The no-argument Handler binds to the thread that builds the activity, so handleMessage runs
	 * on the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GETLOCALIMAGE_SUCCESS:
					// Appends rather than replaces; since onCreate starts a single scan, each
					// folder is added once.
					picList.addAll(scanList);
					listAdapter.notifyDataSetChanged();
					break;
			}
		}
	};

	private void initImageData() {
		// 查询全部图片，按所在目录名排序后按目录分组
		Cursor cursor = resolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		cursor.moveToFirst();
		// tempDirs and tempfiles run in parallel: the folder name at index j owns the path list at
		// index j.
		List<String> tempDirs = new ArrayList<String>();
		List<List<String>> tempfiles = new ArrayList<List<String>>();
		while (!cursor.isAfterLast()) {
			String path = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			String[] temp = path.split("/");

			// The folder is the path's second-to-last segment, e.g.
			// /storage/emulated/0/DCIM/Camera/a.jpg gives Camera.
			String dir = temp[temp.length - 2];
			if (tempDirs.size() == 0) {
				tempDirs.add(dir);
			}
			int dirSize = tempDirs.size();
			// Rows arrive sorted by bucket name, so a folder's images come together. A row
			// matching the newest entry at the last index joins its list, and a row differing from
			// the last entry starts a new folder with its path as the first image; e.g. Camera/a,
			// Camera/b, Screenshots/c give [Camera: a, b] and [Screenshots: c].
			for (int i = 0; i < dirSize; i++) {
				if (dir.equals(tempDirs.get(i))) {
					// Only the first row reaches here with no lists yet; it creates list 0 to pair
					// with the folder added just above.
					if (tempfiles.size() == 0) {
						List<String> imgFiles = new ArrayList<String>();
						tempfiles.add(imgFiles);
					}
					tempfiles.get(i).add(path);
				} else {
					if (i == dirSize - 1) {
						tempDirs.add(dir);
						List<String> imgFiles = new ArrayList<String>();
						imgFiles.add(path);
						tempfiles.add(imgFiles);
					}
				}
			}
			cursor.moveToNext();
		}
		for (int j = 0; j < tempfiles.size(); j++) {
			String dirFirstImgPath = tempfiles.get(j).get(0);
			String dirName = tempDirs.get(j);
			int imgCount = tempfiles.get(j).size();
			Map<String, String> temp = new HashMap<String, String>();
			temp.put("dirFirstImgPath", dirFirstImgPath);
			temp.put("dirName", dirName);
			// The count is stored as text with the 张 suffix, e.g. three images give "3张".
			temp.put("imgCount", String.valueOf(imgCount) + "张");
			File file = new File(dirFirstImgPath);
			// A folder is dropped when its first image file is missing, even if other files in it
			// still exist.
			if (file.exists()) {
				if (dirFirstImgPath != null) {
					scanList.add(temp);
				}
			}
		}
		cursor.close();
	}

	AdapterView.OnItemClickListener onitemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Stores the tapped folder's name, which PicActivity uses as its path pattern and
			// title.
			dirName = picList.get(position).get("dirName");
			Intent intent = new Intent(PickImgDirActivity.this, PicActivity.class);
			intent.putExtra("dirName", dirName);
			startActivityForResult(intent, PIC_IMG_REQUEST);
		}
	};

	BaseAdapter listAdapter = new BaseAdapter() {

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
			String picPath = picList.get(position).get("dirFirstImgPath");
			String dirName = picList.get(position).get("dirName");
			String imgCount = picList.get(position).get("imgCount");
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.pic_imgdir_listview_item, parent, false);
				viewHolder.pic = (ImageView) convertView.findViewById(R.id.first_img);
				viewHolder.dirName = (TextView) convertView.findViewById(R.id.dir_name);
				viewHolder.imgCount = (TextView) convertView.findViewById(R.id.img_count);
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
			// A cached drawable shows at once; otherwise the default photo stays until the
			// loader's callback sets an image.
			if (cachedImage != null) {
				viewHolder.pic.setImageDrawable(cachedImage);
			} else {
				viewHolder.pic.setImageResource(R.drawable.default_photo);
			}
			viewHolder.imgCount.setText(imgCount);
			viewHolder.dirName.setText(dirName);
			return convertView;
		}
	};

	class ViewHolder {
		public ImageView pic;
		public TextView dirName;
		public TextView imgCount;
	}

	/**
	 * Only the fully mounted state counts; anything else makes initPicData show a toast and skip
	 * the scan.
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
		// -2 表示图片页按返回键退出
		if(resultCode!=-2&&resultCode!=RESULT_CANCELED){
			setResult(MyFragment.MY_CROP_PHOTO_DATA);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes with -2 instead of a cancel result, matching the code PicActivity uses
			// for a back exit.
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
