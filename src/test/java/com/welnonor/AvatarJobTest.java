/*
 * Drives both avatar paths inside Robolectric and plays every outside app by hand: a test reads
 * the intent an activity started, writes the file the camera or crop would write, and hands the
 * result back with receiveResult. MediaRows answers media-store queries from an in-memory SQLite
 * table registered under MediaStore.AUTHORITY, and its static latch lets a test hold the folder
 * scan until the screen is showing. avatarDialog logs a member in and opens the avatar dialog, and
 * each test ends by reading the width of yasuotemp.png.
 */
package com.welnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnonor.main.MainActivity;
import com.welnonor.main.PicActivity;
import com.welnonor.main.PickImgDirActivity;
import com.welnonor.main.R;
import com.welnonor.utils.CameraPhoto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The avatar from the camera (turned as its EXIF says) or from an album folder, cropped.
 * Legacy graphics: native BitmapFactory.decodeFile needs --add-opens java.base/java.io on Java 17.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AvatarJobTest extends AppTestBase {

	/** The device's media store: image rows, answering queries as SQLite does. */
	public static class MediaRows extends ContentProvider {
		/**
		 * An in-memory database, since create(null) gives no file, new for each provider instance.
		 */
		private SQLiteDatabase db;
		/** A query waits for this: a scan held until the screen is up. */
		static CountDownLatch scan = new CountDownLatch(0);

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// The column names match MediaStore's _ID, DATA, BUCKET_DISPLAY_NAME, SIZE and
			// DATE_ADDED, so a projection, selection or order written with those constants runs as
			// it is.
			db.execSQL("create table images (_id integer primary key, _data text, bucket_display_name text, _size integer, date_added integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			try {
				// A bounded wait: when nothing counts the latch down, the query goes on after five
				// seconds, and the default latch of 0 lets it through at once.
				scan.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// The uri is ignored; every query reads the one images table.
			return db.query("images", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Returns the uri with the new row id appended.
			return Uri.withAppendedPath(uri, "" + db.insert("images", null, values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// No test changes or removes rows, so update and delete report 0 rows affected.
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	@Test
	public void cameraShotIsTurnedCompressedAndCropped() throws Exception {
		MainActivity main = avatarDialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.paizhao).performClick();
		// Robolectric records started activities instead of running them, which leaves the
		// camera's part to the test.
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app saves a 2000x1000 shot taken a quarter turn off
		String shot = output(camera);
		assertEquals(CameraPhoto.uphandpath + "temp.png", shot);
		picture(shot, 2000, 1000);
		ExifInterface exif = new ExifInterface(shot);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		// The data is null because the shot lives in the file, not in the intent.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// scaled to a quarter (longest side at most 960), then turned upright
		Bitmap turned = BitmapFactory.decodeFile(crop.getData().getPath());
		// The shot was 2000x1000; 2000 and 1000 are both above 960 and 500 is not, so a sample of
		// 4 gives 500x250, and the quarter turn swaps that to 250 wide by 500 high.
		assertEquals(250, turned.getWidth());
		assertEquals(500, turned.getHeight());
		cropAnswer(crop);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
		// cropAnswer wrote a square of the requested outputX, so this width is the side the camera
		// path asks for; 480 is below 960, so compression keeps it.
		assertEquals(480, BitmapFactory.decodeFile(CameraPhoto.uphandpath + "yasuotemp.png").getWidth());
	}

	@Test
	public void albumPictureIsCroppedAndCompressed() throws Exception {
		// Without a mounted state, external storage reads as unavailable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registering under the media store authority routes the app's content-resolver queries to
		// MediaRows.
		Robolectric.buildContentProvider(MediaRows.class).create(MediaStore.AUTHORITY);
		String root = Environment.getExternalStorageDirectory().getPath();
		// The two camera photos differ in size and date_added, so thumbnails and order can tell
		// them apart.
		String older = photo(root + "/DCIM/Camera/a.jpg", 64, 48, 100);
		String newer = photo(root + "/DCIM/Camera/b.jpg", 48, 64, 300);
		photo(root + "/Pictures/Screenshots/s.jpg", 40, 40, 200);
		MainActivity main = avatarDialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.choosephoto).performClick();
		Intent album = shadowOf(main).getNextStartedActivityForResult().intent;

		// Replaced before the screen opens, so its scan blocks until the count-down below.
		MediaRows.scan = new CountDownLatch(1);
		PickImgDirActivity dirs = open(album, PickImgDirActivity.class);
		AdapterView<?> folders = dirs.findViewById(R.id.pic_img_dir_list);
		// the scanned folders reach the adapter's list with the scan's message, on the main thread
		MediaRows.scan.countDown();
		// Sleeps until the main looper has work queued, meaning the scan's message has arrived,
		// for at most about five seconds.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		// The message is queued but has not run, so the adapter is still empty: the list is filled
		// only on the main thread.
		assertEquals(0, folders.getAdapter().getCount());
		// waitFor idles the looper, which runs the message.
		waitFor(() -> folders.getAdapter().getCount() == 2);
		View cameraRow = folders.getAdapter().getView(0, null, folders);
		assertEquals("Camera", ((TextView) cameraRow.findViewById(R.id.dir_name)).getText().toString());
		assertEquals("2张", ((TextView) cameraRow.findViewById(R.id.img_count)).getText().toString());
		ImageView first = cameraRow.findViewById(R.id.first_img);
		// The thumbnail's 64x48 identifies a.jpg rather than b.jpg (48x64) or the 40x40
		// screenshot.
		waitFor(() -> isPicture(first.getDrawable(), 64, 48));
		View shotsRow = folders.getAdapter().getView(1, null, folders);
		assertEquals("Screenshots", ((TextView) shotsRow.findViewById(R.id.dir_name)).getText().toString());
		assertEquals("1张", ((TextView) shotsRow.findViewById(R.id.img_count)).getText().toString());

		// A null view is enough to click position 0, the Camera folder.
		folders.performItemClick(null, 0, 0);
		Intent folder = shadowOf(dirs).getNextStartedActivityForResult().intent;
		PicActivity pics = open(folder, PicActivity.class);
		AdapterView<?> grid = pics.findViewById(R.id.pic_gridView);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// The photo with date_added 300 comes before the one with 100.
		assertEquals(newer, grid.getAdapter().getItem(0));
		assertEquals(older, grid.getAdapter().getItem(1));
		grid.performItemClick(null, 0, 0);
		Intent crop = shadowOf(pics).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(newer, crop.getData().getPath());
		cropAnswer(crop);
		shadowOf(pics).receiveResult(crop, Activity.RESULT_OK, null);
		// The picture screen finishes once the crop is back.
		assertTrue(pics.isFinishing());
		// Robolectric does not pass results back up on its own, so each result code is carried to
		// the screen that started the next one.
		shadowOf(dirs).receiveResult(folder, shadowOf(pics).getResultCode(), null);
		assertTrue(dirs.isFinishing());
		shadowOf(main).receiveResult(album, shadowOf(dirs).getResultCode(), null);
		// The album path's crop asked for a 450 side.
		assertEquals(450, BitmapFactory.decodeFile(CameraPhoto.uphandpath + "yasuotemp.png").getWidth());
	}

	/** The My tab of a logged-in member, its avatar tapped. */
	private MainActivity avatarDialog() throws Exception {
		storeShop("1", "1", "西溪花园");
		loginMember("13900000001", "abc123");
		// Deleted so a file left by an earlier test cannot satisfy the final width assertion.
		new File(CameraPhoto.uphandpath + "yasuotemp.png").delete();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.my_layout);
		// The My tab's content appears later, so the avatar view is waited for before it is
		// clicked.
		waitFor(() -> main.findViewById(R.id.face_img) != null);
		click(main, R.id.face_img);
		return main;
	}

	/** The crop app writes the square it was asked for where it was asked to. */
	private static void cropAnswer(Intent crop) throws Exception {
		// A missing outputX gives 0, which Bitmap.createBitmap rejects, so the test fails here.
		int side = crop.getIntExtra("outputX", 0);
		picture(output(crop), side, side);
	}

	/** A file in a folder of the media store, with its row. */
	private static String photo(String path, int w, int h, long added) throws Exception {
		picture(path, w, h);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, path);
		// The folder's display name is the parent directory's name, such as Camera.
		row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, new File(path).getParentFile().getName());
		// Read after picture has written the file, so the size is real.
		row.put(MediaStore.Images.Media.SIZE, new File(path).length());
		// date_added sets the newest-first order the grid is checked against.
		row.put(MediaStore.Images.Media.DATE_ADDED, added);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		return path;
	}

	/** A w x h JPEG. */
	private static void picture(String path, int w, int h) throws Exception {
		// A blank bitmap is enough, since only the dimensions are checked.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static String output(Intent intent) {
		// EXTRA_OUTPUT names the file that the camera or crop app must write.
		return ((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
	}

	private static boolean isPicture(Drawable d, int w, int h) {
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == w
				&& ((BitmapDrawable) d).getBitmap().getHeight() == h;
	}

	private static <T extends Activity> T open(Intent intent, Class<T> c) {
		// Checks that the intent targets the expected screen, then builds that screen with the
		// intent, as the system would start it.
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}
}
