/*
 * Tests the home tab of the main screen against the test server, under Robolectric. Each test
 * seeds the stored shop, the device location or a server answer through the base class, builds the
 * activity, and polls with waitFor, because every server answer arrives asynchronously. The tests
 * cover the version dialog, picking the nearest community from a location, the banners and the
 * two-per-row product list, the buttons that start other screens, and the location demo toast. The
 * last two tests use reflection to read the location client's private state and the shared request
 * queue's counters.
 */
package com.welnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.welnonor.basedialog.ConfirmDialog;
import com.welnonor.basehttp.HTBaseJsonObjectHttpRequest;
import com.welnonor.flow.ViewFlow;
import com.welnonor.main.AutoLocationActviity;
import com.welnonor.main.HotProductActivity;
import com.welnonor.main.LocationDemo;
import com.welnonor.main.MainActivity;
import com.welnonor.main.MyWebView;
import com.welnonor.main.R;
import com.welnonor.main.SeachActivity;
import com.welnonor.main.TeJiaProductActivity;
import com.welnonor.utils.SharedPreferencesUtils;
import com.welnonor.utils.VersionUpgrade;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** The version check, the home tab with its buttons, and the location demo. */
public class HomeJobTest extends AppTestBase {

	/**
	 * Scans the dialogs shown since the last ShadowDialog.reset and returns the first
	 * ConfirmDialog, or null when none is up yet; callers poll it through waitFor because the
	 * version check shows its dialog only after an answer arrives.
	 */
	private static ConfirmDialog confirmDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ConfirmDialog) {
				return (ConfirmDialog) d;
			}
		}
		return null;
	}

	@Test
	public void versionCheckOffersUpdateBelowCode2() {
		storeShop("1", "1", "西溪花园");
		// setupActivity runs create, start and resume, and the version check starts from this
		// lifecycle, so the dialog can appear without any click.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> confirmDialog() != null);
		ConfirmDialog dialog = confirmDialog();
		assertEquals("版本更新", ((TextView) dialog.findViewById(R.id.confirm_dialog_title_text)).getText().toString());
		dialog.findViewById(R.id.confirm_dialog_sure).performClick();
		// The confirm button must dismiss the dialog itself; the test then reaches the second case
		// without leftover dialogs.
		assertFalse(dialog.isShowing());

		// installed code 2: no dialog
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 2;
		// Clearing the list of shown dialogs makes the next assertNull see only what the direct
		// upgradeVersion call shows, not the dialog from the launch above.
		ShadowDialog.reset();
		// Calls the check directly with the installed code raised to 2, which the test name marks
		// as the point where no update is offered.
		new VersionUpgrade().upgradeVersion(main);
		assertNull(confirmDialog());
	}

	@Test
	public void homeWithoutShopLocatesNearestCommunity() throws Exception {
		setLocation(29.811, 121.561); // beside 南苑小区 (community 6, shop 2)
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		TextView address = main.findViewById(R.id.address);
		// The address text changes only after the location is read and the community list is
		// answered, so the test polls for the community name.
		waitFor(() -> "南苑小区".equals(address.getText().toString()));
		// The chosen shop and community are persisted in preferences; later tabs read these keys
		// rather than asking for the location again.
		assertEquals("2", SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.shopId, ""));
		assertEquals("6", SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.communityId, ""));
		assertEquals("南苑小区", SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.xiaoQuName, ""));

		// the carousel holds shop 2's two type-1 banners; tapping the one shown opens its link
		ViewFlow flow = main.findViewById(R.id.viewflow);
		waitFor(() -> flow.getAdapter() != null);
		// The side buffer equals the number of banners in the carousel, two for this shop and
		// three for shop 1 in the next test.
		assertEquals(2, flow.getmSideBuffer());
		assertEquals(View.VISIBLE, main.findViewById(R.id.img1_layout).getVisibility());
		flow.getSelectedView().performClick(); // position 2000 → banner 0
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(MyWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/shop/2/news", web.getStringExtra("link"));

		// Shop details come from a separate request, so the test waits for one key and then reads
		// the other four, which that same answer stores.
		waitFor(() -> "50".equals(SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.reachFreeFreight, "")));
		assertEquals("09:00", SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.openTime, ""));
		assertEquals("21:30", SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.closeTime, ""));
		assertEquals("0574-87005678", SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.contactNumber, ""));
		assertEquals("5", SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.freight, ""));

		// home products, two per row, with their hot / sale tags
		JSONArray expected = call("GET", "/juhe/home-product-list", "shopId=2").getJSONArray("data");
		ListView list = main.findViewById(R.id.product_list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Products are laid out two per row, so the row count is the product count halved and
		// rounded up: 5 products give (5 + 1) / 2 = 3 rows.
		assertEquals((expected.length() + 1) / 2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		for (int i = 0; i < 2; i++) {
			JSONObject p = expected.getJSONObject(i);
			int name = i == 0 ? R.id.name1 : R.id.name2, tag = i == 0 ? R.id.tag1 : R.id.tag2;
			assertEquals(p.getString("name"), ((TextView) row.findViewById(name)).getText().toString());
			ImageView tagView = row.findViewById(tag);
			// A product with hotFlag set must show the hot tag, and any other product the sale
			// tag; getCreatedFromResId identifies which drawable was loaded.
			int res = p.getBoolean("hotFlag") ? R.drawable.tags_hotpro : R.drawable.tags_sale;
			assertEquals(res, shadowOf(tagView.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void storedShopLoadsAtOnce() {
		storeShop("1", "1", "西溪花园");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals("西溪花园", ((TextView) main.findViewById(R.id.address)).getText().toString());
		ListView list = main.findViewById(R.id.product_list);
		ViewFlow flow = main.findViewById(R.id.viewflow);
		// Shop 1 has 5 product rows and a free-freight threshold of 30; all three loads must
		// finish before the asserts below.
		waitFor(() -> list.getAdapter().getCount() == 5 && flow.getAdapter() != null
				&& "30".equals(SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.reachFreeFreight, "")));
		assertEquals(3, flow.getmSideBuffer());
		assertEquals("0571-88001234", SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.contactNumber, ""));
	}

	@Test
	public void homeButtonsOpenTheirScreens() {
		storeShop("1", "1", "西溪花园");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The buttons array and the screens array are parallel: the button at index i must start
		// the screen at index i.
		int[] buttons = { R.id.seach_btn, R.id.tejia_btn_layout, R.id.hot_btn_layout, R.id.freeopenshop_btn_layout, R.id.right };
		Class<?>[] screens = { SeachActivity.class, TeJiaProductActivity.class, HotProductActivity.class, MyWebView.class,
				AutoLocationActviity.class };
		for (int i = 0; i < buttons.length; i++) {
			click(main, buttons[i]);
			// getNextStartedActivity removes the intent it returns, so each iteration sees only
			// the screen started by its own click.
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (screens[i] == MyWebView.class) {
				assertEquals("http://www.shop-app.example/wap2/index2.html", next.getStringExtra("link"));
			}
		}
	}

	@Test
	public void locationDemoToastsTheFix() {
		setLocation(30.2741, 120.1062);
		Robolectric.setupActivity(LocationDemo.class);
		// The toast appears only after a location is delivered, so the test polls until it carries
		// the latitude, then checks the longitude.
		waitFor(() -> lastToast() != null && lastToast().contains("30.2741"));
		assertTrue(lastToast().contains("120.1062"));
	}

	@Test
	public void emptyBannerListLeavesHomeWorking() throws Exception {
		// Overrides the banner endpoint with an empty data list while every other endpoint answers
		// normally.
		answer("/v1/show/list", "{code:1,data:[]}");
		storeShop("1", "1", "西溪花园");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ViewFlow flow = main.findViewById(R.id.viewflow);
		ListView list = main.findViewById(R.id.product_list);
		waitFor(() -> flow.getAdapter() != null && list.getAdapter().getCount() == 5);
		// With no banners, the carousel gets an adapter but no child views, and the layout holding
		// it is hidden.
		assertEquals(0, flow.getChildCount());
		assertEquals(View.GONE, main.findViewById(R.id.img1_layout).getVisibility());
	}

	/**
	 * Reads a private field by name; getDeclaredField looks only at the object's own class, not
	 * its superclasses. Reflection errors are rethrown unchecked so the helper can be used inside
	 * waitFor lambdas.
	 */
	private static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The location stand-in stops at destroy, and once its fix is looked up, even when that fails. */
	@Test
	public void locationClientStops() throws Exception {
		// No location is set here, so the client never gets a position and stays started until the
		// activity is torn down.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// The home fragment is looked up by the tag the main screen registers it under; its
		// mLocClient field holds the client.
		Object client = field(c.get().getSupportFragmentManager().findFragmentByTag("homeFragment"), "mLocClient");
		assertEquals(true, field(client, "started")); // no fix yet
		// Only the full pause, stop and destroy sequence is expected to clear the started flag.
		c.pause().stop().destroy();
		assertEquals(false, field(client, "started"));

		// A null answer makes the community list request fail; the client must still stop once a
		// position has been delivered and looked up.
		answer("/v1/community/list", null);
		setLocation(29.811, 121.561);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Object located = field(main.getSupportFragmentManager().findFragmentByTag("homeFragment"), "mLocClient");
		// The started flag turns false only after the failed lookup returns, so the test polls it
		// rather than asserting once.
		waitFor(() -> !(Boolean) field(located, "started"));
	}

	/** Answers that arrive after main has closed are dropped by the home and shop tabs. */
	@Test
	public void answersAfterLeavingAreDropped() throws Exception {
		storeShop("1", "1", "西溪花园");
		// The request queue is held behind a private static accessor, so reflection fetches the
		// same queue the app sends through.
		Method m = HTBaseJsonObjectHttpRequest.class.getDeclaredMethod("getRequestQueue", Context.class);
		m.setAccessible(true);
		RequestQueue queue = (RequestQueue) m.invoke(null, RuntimeEnvironment.getApplication());
		queue.stop(); // requests wait until main is gone
		// Sequence numbers issued after this one belong to this test's requests, which keeps
		// earlier tests' requests out of the count below.
		int before = queue.getSequenceNumber();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Opening the shop tab queues that tab's requests too, so answers reach both tabs after
		// the activity is gone.
		click(c.get(), R.id.shop_layout);
		waitFor(() -> c.get().findViewById(R.id.type_list) != null);
		c.pause().stop().destroy();
		// Restarting the queue sends the held requests only now, after destroy, so every answer
		// arrives late.
		queue.start();
		waitFor(() -> {
			int[] open = { 0 };
			// The filter only counts: the increment makes the count positive, so the comparison
			// with zero is false and no request is cancelled. cancelAll visits only the requests
			// the queue still holds.
			queue.cancelAll(r -> r.getSequence() > before && ++open[0] < 0); // counts this test's open requests
			// A count of zero means all of this test's requests have left the queue, with their
			// late answers delivered.
			return open[0] == 0;
		});
	}
}
