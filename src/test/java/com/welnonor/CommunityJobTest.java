/*
 * Exercises choosing a community. The path runs from main's shop tab to AutoLocationActviity's
 * nearby list, on to HandLocationActviity's provinces and cities and SheQuActviity's districts and
 * communities, and back to MainActivity with FLAG_ACTIVITY_CLEAR_TOP. Picking a community of the
 * current shop switches at once. Picking one of another shop shows a ConfirmDialog warning about
 * the cart; on confirm the new shop and community are stored, the cart table is emptied and home
 * reloads. Each screen is built from the intent Robolectric recorded for the one before it, and
 * some tests rewire the server's community context to answer late, fail or return nothing.
 */
package com.welnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpContext;
import com.welnonor.basedialog.ConfirmDialog;
import com.welnonor.basedialog.HTBaseLoadingProgressDialog;
import com.welnonor.database.CartDao;
import com.welnonor.listviews.VListView;
import com.welnonor.main.AutoLocationActviity;
import com.welnonor.main.HandLocationActviity;
import com.welnonor.main.MainActivity;
import com.welnonor.main.R;
import com.welnonor.main.SheQuActviity;
import com.welnonor.model.AreaModel;
import com.welnonor.model.LocationModel;
import com.welnonor.model.ProductModel;
import com.welnonor.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import shopserver.ShopServer;

/** Choosing the community, nearby or by province, city and district; the cart rule. */
public class CommunityJobTest extends AppTestBase {

	/**
	 * Shared by each test to seed the cart table and to check whether a switch emptied it.
	 */
	private final CartDao cart = new CartDao();

	/** The main screen of 西溪花园 (shop 1) with one product in the cart; the fix is at 西溪花园. */
	private MainActivity mainWithCart() {
		storeShop("1", "1", "西溪花园");
		// The location fix sits at 西溪花园, so that community lists at 0m.
		setLocation(30.2741, 120.1062);
		ProductModel p = new ProductModel();
		p.setId(1);
		p.setName("p1");
		p.setPrice("2.50");
		// Id, name, price and stock are enough for one cart row that a later switch may or may not
		// clear.
		p.setQty(9);
		cart.saveProduct(p);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// closeTime reads "22:00" once home has loaded shop 1; a later change of this value marks
		// a reload for another shop.
		waitFor(() -> "22:00".equals(pref(SharedPreferencesUtils.closeTime)));
		return main;
	}

	private static String pref(String key) {
		return SharedPreferencesUtils.getUserInfos(key, "");
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The list position of the community with this name. */
	private static int row(ListView list, String name) {
		// Positions count the list's header too, so the index found can go straight to
		// performItemClick; items that are not LocationModel are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof LocationModel && name.equals(((LocationModel) o).getName())) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** The data rows of a list, without a pull list's header and footer. */
	private static int rows(ListView list) {
		// A pull list's adapter counts its header and footer as items, so both are taken off to
		// get the data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static ConfirmDialog confirmDialog() {
		ConfirmDialog found = null;
		// Scans every dialog shown so far and keeps the last ConfirmDialog still showing with the
		// cart-clearing warning; null means no such warning is up.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ConfirmDialog && d.isShowing()
					&& text(d.getWindow().getDecorView(), R.id.confirm_dialog_text).startsWith("切换小区会清空当前购物车")) {
				found = (ConfirmDialog) d;
			}
		}
		return found;
	}

	private static ListView nearby(AutoLocationActviity a) {
		ListView list = a.findViewById(R.id.address_list);
		// The fixed location yields eight nearby communities once the list has loaded.
		waitFor(() -> rows(list) == 8);
		return list;
	}

	@Test
	public void handChoiceOfAnotherShopsCommunityClearsCartAndReloads() {
		MainActivity main = mainWithCart();
		main.findViewById(R.id.shop_layout).performClick(); // the shop tab is there too
		// The right title button opens the nearby chooser.
		main.findViewById(R.id.right).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AutoLocationActviity.class.getName(), next.getComponent().getClassName());

		// nearby communities, nearest first, with their distance
		AutoLocationActviity auto = Robolectric.buildActivity(AutoLocationActviity.class, next).setup().get();
		ListView list = nearby(auto);
		// Position 1 is the first data row after the header: 西溪花园 at 0m, then 文鼎苑 2.4km away.
		assertEquals("西溪花园", text(list.getAdapter().getView(1, null, list), R.id.provice_name));
		assertEquals("0m", text(list.getAdapter().getView(1, null, list), R.id.juli));
		assertEquals("文鼎苑", text(list.getAdapter().getView(2, null, list), R.id.provice_name));
		assertEquals("2.4km", text(list.getAdapter().getView(2, null, list), R.id.juli));

		// 手动选择: provinces, then 江苏省's cities with their counts
		auto.findViewById(R.id.right_text).performClick();
		// The right text button leads to the hand-chooser screen.
		next = shadowOf(auto).getNextStartedActivity();
		HandLocationActviity hand = Robolectric.buildActivity(HandLocationActviity.class, next).setup().get();
		ListView provinces = hand.findViewById(R.id.provice_list);
		ListView cities = hand.findViewById(R.id.city_list);
		waitFor(() -> provinces.getCount() == 2);
		assertEquals("浙江省", text(provinces.getAdapter().getView(0, null, provinces), R.id.provice_name));
		// Clicking province row 1 (江苏省) fills the city list at once, so its one city and count of
		// 2 are read without waiting.
		provinces.getAdapter().getView(1, null, provinces).performClick();
		assertEquals(1, cities.getCount());
		assertEquals("南京市", text(cities.getAdapter().getView(0, null, cities), R.id.city_name));
		assertEquals("2", text(cities.getAdapter().getView(0, null, cities), R.id.city_count));
		cities.getAdapter().getView(0, null, cities).performClick();
		next = shadowOf(hand).getNextStartedActivity();

		// districts left, the chosen district's communities right
		SheQuActviity shequ = Robolectric.buildActivity(SheQuActviity.class, next).setup().get();
		ListView areas = shequ.findViewById(R.id.area_list);
		ListView communities = shequ.findViewById(R.id.shequ_list);
		// The districts start with 鼓楼区, whose single community 颐和苑 loads first; position 1 skips
		// the header.
		assertEquals("鼓楼区", text(areas.getAdapter().getView(0, null, areas), R.id.provice_name));
		waitFor(() -> rows(communities) == 1);
		assertEquals("颐和苑", ((LocationModel) communities.getItemAtPosition(1)).getName());
		// Choosing the second district replaces the right list with its single community, 清凉山庄.
		areas.performItemClick(null, 1, 1);
		waitFor(() -> rows(communities) == 1 && "清凉山庄".equals(((LocationModel) communities.getItemAtPosition(1)).getName()));

		// another shop's community: confirm, then the cart is emptied and home and shop reload
		communities.performItemClick(null, 1, 0);
		// 清凉山庄 belongs to shop 2, so the warning appears; confirming stores shop 2 and community 8
		// before main is started again.
		confirmDialog().findViewById(R.id.confirm_dialog_sure).performClick();
		assertEquals("2", pref(SharedPreferencesUtils.shopId));
		assertEquals("8", pref(SharedPreferencesUtils.communityId));
		next = shadowOf(shequ).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// closeTime turning "21:30" shows home reloaded for shop 2; by then the cart is empty and
		// both address labels show the new community.
		waitFor(() -> "21:30".equals(pref(SharedPreferencesUtils.closeTime)));
		assertTrue(cart.getProductList(0).isEmpty());
		assertEquals("清凉山庄", text(main.getWindow().getDecorView(), R.id.address));
		assertEquals("清凉山庄", text(main.getWindow().getDecorView(), R.id.address_xiaoqu));
	}

	@Test
	public void sameShopSwitchesAtOnceAnotherShopAsksAndClearsCart() {
		MainActivity main = mainWithCart();
		// by district (西湖区 of 杭州市): 文鼎苑 is shop 1's too
		AreaModel district = new AreaModel();
		// District 31 of city 11 is handed in directly, skipping the province and city screens.
		district.setId(31);
		district.setName("西湖区");
		Intent in = new Intent(main, SheQuActviity.class).putExtra("cityId", "11")
				.putExtra("shequlist", new ArrayList<AreaModel>(Collections.singletonList(district)));
		SheQuActviity shequ = Robolectric.buildActivity(SheQuActviity.class, in).setup().get();
		ListView communities = shequ.findViewById(R.id.shequ_list);
		waitFor(() -> rows(communities) == 2);
		// 文鼎苑 is shop 1's, so no warning appears and community 2 is stored at once.
		communities.performItemClick(null, row(communities, "文鼎苑"), 0);
		assertNull(confirmDialog());
		assertEquals("2", pref(SharedPreferencesUtils.communityId));
		assertTrue((shadowOf(shequ).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// nearby: 西溪花园 again, at once
		AutoLocationActviity auto = Robolectric.setupActivity(AutoLocationActviity.class);
		ListView list = nearby(auto);
		// Picking the current community, 西溪花园, also switches without asking.
		list.performItemClick(null, row(list, "西溪花园"), 0);
		assertNull(confirmDialog());
		Intent back = shadowOf(auto).getNextStartedActivity();
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Main built from the returned intent shows the stored community's name.
		MainActivity home = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		assertEquals("西溪花园", text(home.getWindow().getDecorView(), R.id.address));
		assertEquals("1", pref(SharedPreferencesUtils.communityId));
		assertEquals("西溪花园", pref(SharedPreferencesUtils.xiaoQuName));
		// Pending main-thread work is run first, so the single cart row is checked as still there
		// afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, cart.getProductList(0).size());

		// another shop's community: cancel keeps all; confirm switches and empties the cart
		auto = Robolectric.setupActivity(AutoLocationActviity.class);
		ListView list2 = nearby(auto);
		int other = row(list2, "东方花园");
		list2.performItemClick(null, other, 0);
		// Cancel keeps the chooser open and shop 1 stored.
		confirmDialog().findViewById(R.id.confirm_dialog_cancle).performClick();
		assertFalse(auto.isFinishing());
		assertEquals("1", pref(SharedPreferencesUtils.shopId));
		list2.performItemClick(null, other, 0);
		// Confirm finishes the chooser and stores shop 2 and community 5; the first main, still
		// alive, shows the new address and the cart is empty.
		confirmDialog().findViewById(R.id.confirm_dialog_sure).performClick();
		assertTrue(auto.isFinishing());
		assertEquals("2", pref(SharedPreferencesUtils.shopId));
		assertEquals("5", pref(SharedPreferencesUtils.communityId));
		TextView address = main.findViewById(R.id.address);
		waitFor(() -> "东方花园".equals(address.getText().toString()));
		assertTrue(cart.getProductList(0).isEmpty());
	}

	@Test
	public void fixesWhileTheNearbyAskIsPendingAskNoMore() throws Exception {
		setLocation(30.2741, 120.1062);
		// The server's real answer is fetched first so the slow handler can replay it.
		String found = call("GET", "/community/list", "lat=30.2741&lng=120.1062&pageNum=0&pageSize=20").toString();
		CountDownLatch slow = new CountDownLatch(1);
		// The community list's context is swapped for one that holds each answer until the latch
		// opens or five seconds pass, then sends the saved body.
		HttpContext ctx = answer("/v1/community/list", null);
		ctx.getServer().removeContext(ctx);
		ctx.getServer().createContext(ctx.getPath(), ex -> {
			try {
				slow.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			byte[] b = found.getBytes(StandardCharsets.UTF_8);
			// The length header takes the UTF-8 byte count, not the string length, since the names
			// are multibyte.
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		AutoLocationActviity auto = Robolectric.setupActivity(AutoLocationActviity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // three more fixes, no answer yet
		slow.countDown();
		// Exactly one loading dialog over the repeated fixes shows that the list was asked for
		// once while that ask was pending.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof HTBaseLoadingProgressDialog).count());
		// The held answer still fills the list with eight rows.
		nearby(auto);
	}

	@Test
	public void noProvincesAndAFailedPageOfCommunities() throws Exception {
		// With the endpoint returning an empty list, the province list stays empty once the
		// loading dialog closes.
		HttpContext none = answer("/v1/community/list", "{\"code\":1,\"data\":{\"list\":[]}}");
		HandLocationActviity hand = Robolectric.setupActivity(HandLocationActviity.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((ListView) hand.findViewById(R.id.provice_list)).getCount());
		// Dropping this context lets the list answer from the server's data again.
		none.getServer().removeContext(none);

		// 西湖区 with 22 communities: the page a failed load-more missed comes with the next one
		Field f = ShopServer.class.getDeclaredField("data");
		f.setAccessible(true);
		JsonArray all = ((JsonObject) f.get(server)).getAsJsonArray("communities");
		for (int i = 0; i < 20; i++) {
			JsonObject c = all.get(0).getAsJsonObject().deepCopy();
			c.addProperty("id", 100 + i);
			all.add(c);
		}
		AreaModel district = new AreaModel();
		district.setId(31);
		district.setName("西湖区");
		Intent in = new Intent(hand, SheQuActviity.class).putExtra("cityId", "11")
				.putExtra("shequlist", new ArrayList<AreaModel>(Collections.singletonList(district)));
		SheQuActviity shequ = Robolectric.buildActivity(SheQuActviity.class, in).setup().get();
		VListView communities = shequ.findViewById(R.id.shequ_list);
		// The first page holds 20 of the 22 communities.
		waitFor(() -> rows(communities) == 20);
		// With the endpoint failing, a footer click starts a load-more that ends with the progress
		// bar hidden.
		HttpContext down = answer("/v1/community/list", null);
		View progress = footer(communities).findViewById(R.id.xlistview_footer_progressbar);
		footer(communities).performClick();
		waitFor(() -> progress.getVisibility() != View.VISIBLE);
		// Once the failing context is removed, the next load-more brings the last two, reaching 22
		// rows.
		down.getServer().removeContext(down);
		footer(communities).performClick();
		waitFor(() -> rows(communities) == 22);
	}
}
