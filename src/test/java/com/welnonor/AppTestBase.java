package com.welnonor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnonor.basehttp.HttpUrl;
import com.welnonor.database.DBHelper;
import com.welnonor.main.R;
import com.welnonor.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import shopserver.ShopServer;

/** Starts the shop server's replacement for each test and points the app at it; shared waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopServer.start();
		HttpUrl.SCHEME = "http";
		HttpUrl.SERVER_IP = "127.0.0.1:" + server.port();
		HttpUrl.IMG_SERVER_IP = "127.0.0.1:" + server.port() + "/upload";
		// the app keeps its database helper in a static; each test has a fresh application
		setStatic(DBHelper.class, "dbHelper", null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Answers the app's requests to this path (as "/v1/...") with the body, or with HTTP 500 when
	 * it is null, ahead of the server replacement: for replies its data never gives. Remove the
	 * context returned to restore the server's own answers.
	 */
	protected HttpContext answer(String path, String body) throws Exception {
		Field f = ShopServer.class.getDeclaredField("server");
		f.setAccessible(true);
		return ((HttpServer) f.get(server)).createContext(path, ex -> {
			byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Idles the main looper until the condition holds (bounded), then asserts it. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	/** The text of the latest ToastUtil popup, or of the latest plain Toast. */
	protected static String lastToast() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			TextView text = popup.getContentView().findViewById(R.id.toast_dialog_text);
			if (text != null) {
				return text.getText().toString();
			}
		}
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		v.performClick();
	}

	/** Gives the device this last known GPS fix, which the location stand-in reports. */
	protected static void setLocation(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Stores the shop and community the way HomeFragment does after the location fix. */
	protected static void storeShop(String shopId, String communityId, String name) {
		SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.shopId, shopId);
		SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.communityId, communityId);
		SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.xiaoQuName, name);
	}

	/** Calls the server as the app does, for set-up steps that are not the job under test. */
	protected JSONObject call(String method, String path, String params) throws Exception {
		String url = "http://127.0.0.1:" + server.port() + "/v1" + path;
		if ("GET".equals(method)) {
			url += "?" + params;
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if ("POST".equals(method)) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(params.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Registers a member with the given phone and password and stores its session, as login does. */
	protected String loginMember(String phone, String password) throws Exception {
		String md5 = com.welnonor.utils.MD5.GetMD5Code(password);
		call("GET", "/captcha/get", "key=t");
		String code = server.captchaCode("t");
		call("POST", "/sms/send", "codeKey=t&codeData=" + code + "&mobilephone=" + phone
				+ "&type=USER_REGISTER&content=x");
		call("POST", "/member/register", "username=" + phone + "&password=" + md5 + "&smscode="
				+ server.smsCode(phone) + "&codeKey=t&codeData=" + code + "&shopId=1");
		String sid = call("POST", "/member/login", "username=" + phone + "&password=" + md5
				+ "&codeKey=t&codeData=" + code).getString("data");
		SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.sessionId, sid);
		return sid;
	}

	protected static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** ToastUtil keeps its popup in a static: one an earlier test left showing makes the next toast fail. */
	@Before
	public void forgetToastPopup() throws Exception {
		setStatic(com.welnonor.utils.ToastUtil.class, "popupWindow", null);
	}

	/** The footer row of a VListView (its last row). */
	protected static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Pulls the list down from its top far enough to refresh. */
	protected static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		for (int y = 100; y <= 450; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 450, 0));
	}
}
