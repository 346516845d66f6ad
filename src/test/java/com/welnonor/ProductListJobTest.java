/*
 * Exercises the product lists, the web screen and session expiry against the server that
 * AppTestBase runs in the field server. products reaches the live list behind each list view, and
 * the tests poll it with waitFor because loading is asynchronous: a footer click appends the next
 * page and pullDown reloads the first. Some tests change the server's data through reflection on
 * ShopServer's products map, or override one path with answer, to get empty, refused, failing or
 * unreadable responses. A session id the server does not know checks that the order list closes
 * and starts LoginActivity.
 */
package com.welnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpContext;
import com.welnonor.adapters.ProductAdapter;
import com.welnonor.listviews.VListView;
import com.welnonor.main.HotProductActivity;
import com.welnonor.main.LoginActivity;
import com.welnonor.main.MyWebView;
import com.welnonor.main.OrderListActivity;
import com.welnonor.main.R;
import com.welnonor.main.TeJiaProductActivity;
import com.welnonor.model.ProductModel;
import com.welnonor.utils.SharedPreferencesUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import shopserver.ShopServer;

/** The home tab's lists (热卖 / 特价), MyWebView and the rule that a -2 answer opens login. */
public class ProductListJobTest extends AppTestBase {

	private static List<ProductModel> products(VListView list) {
		// The list view wraps its adapter with header and footer, so getWrappedAdapter is needed
		// to reach the ProductAdapter; its list is live, which lets the waits see it grow.
		return ((ProductAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).list;
	}

	@Test
	public void hotListPagesTwentyAtATime() {
		storeShop("1", "1", "西溪花园");
		HotProductActivity hot = Robolectric.setupActivity(HotProductActivity.class);
		VListView list = hot.findViewById(R.id.vlistview);
		List<ProductModel> shown = products(list);
		// Pages hold 20, so the first load shows 20 of the 28.
		waitFor(() -> shown.size() == 20);
		for (ProductModel p : shown) {
			assertTrue(p.isHotFlag());
		}
		footer(list).performClick(); // shop 1 has 28 hot products
		// The second page adds the remaining 8: 20 + 8 = 28.
		waitFor(() -> shown.size() == 28);
		footer(list).performClick();
		waitFor(() -> "没有更多数据".equals(lastToast()));
		assertEquals(28, shown.size());
		pullDown(list);
		// A refresh replaces the list instead of appending to it, so it drops back to one page of
		// 20.
		waitFor(() -> shown.size() == 20);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void specialListAndItsNoDataView() throws Exception {
		storeShop("1", "1", "西溪花园");
		TeJiaProductActivity tejia = Robolectric.setupActivity(TeJiaProductActivity.class);
		VListView list = tejia.findViewById(R.id.vlistview);
		List<ProductModel> shown = products(list);
		waitFor(() -> shown.size() == 18);
		for (ProductModel p : shown) {
			assertTrue(p.isCheapFlag());
		}
		// 18 is less than one page of 20, and the footer's content is hidden.
		assertEquals(View.GONE, footer(list).findViewById(R.id.xlistview_footer_content).getVisibility());

		// the shop's back office takes every product off special, then the user refreshes
		Field f = ShopServer.class.getDeclaredField("products");
		// getDeclaredField with setAccessible reads the server's map whatever the field's access
		// is.
		f.setAccessible(true);
		for (JsonObject p : ((Map<Integer, JsonObject>) f.get(server)).values()) {
			p.addProperty("cheapFlag", false);
		}
		pullDown(list);
		// An empty answer hides the list and shows the no-data layout in its place.
		waitFor(() -> tejia.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("真抱歉，没有相关商品", ((TextView) tejia.findViewById(R.id.nodata_textView)).getText().toString());
		assertEquals("没有数据", lastToast());
	}

	@Test
	public void webViewLoadsLinkOrHtml() {
		Intent i = new Intent().putExtra("link", "http://127.0.0.1/shop/1/news");
		MyWebView web = Robolectric.buildActivity(MyWebView.class, i).setup().get();
		WebView view = web.findViewById(R.id.webview);
		// With only the link extra set, the URL itself is loaded.
		assertEquals("http://127.0.0.1/shop/1/news", shadowOf(view).getLastLoadedUrl());

		// The same intent now holds both extras; the HTML from data is loaded and no URL is loaded
		// (see the assertNull).
		i.putExtra("data", "<p>鲜牛奶</p>");
		web = Robolectric.buildActivity(MyWebView.class, i).setup().get();
		view = web.findViewById(R.id.webview);
		assertEquals("<p>鲜牛奶</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
		assertNull(shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void unknownSessionOpensLogin() {
		// The server does not know this session id, so the list request answers -2.
		SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.sessionId, "gone");
		OrderListActivity orders = Robolectric.setupActivity(OrderListActivity.class);
		// the caller's onHttpFailed("-2") closes the screen
		waitFor(orders::isFinishing);
		Intent login = shadowOf(orders).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("Back", login.getStringExtra("goFlag"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void specialPageAfterAFailedOrRefusedOneAndAnUnreadableRefresh() throws Exception {
		storeShop("1", "1", "西溪花园");
		Field f = ShopServer.class.getDeclaredField("products");
		f.setAccessible(true);
		for (JsonObject p : ((Map<Integer, JsonObject>) f.get(server)).values()) {
			// Makes every hot product special too, which gives 42 special products, more than two
			// pages.
			p.addProperty("cheapFlag", p.get("cheapFlag").getAsBoolean() || p.get("hotFlag").getAsBoolean());
		} // 42 of shop 1
		TeJiaProductActivity tejia = Robolectric.setupActivity(TeJiaProductActivity.class);
		VListView list = tejia.findViewById(R.id.vlistview);
		List<ProductModel> shown = products(list);
		waitFor(() -> shown.size() == 20);
		View progress = footer(list).findViewById(R.id.xlistview_footer_progressbar);
		// A null body and a code-0 answer in turn; after each, the progress bar must hide, and
		// neither may count as a loaded page.
		for (String body : new String[] { null, "{\"code\":0,\"msg\":\"系统繁忙\"}" }) {
			HttpContext ctx = answer("/v1/product/list", body);
			footer(list).performClick();
			waitFor(() -> progress.getVisibility() != View.VISIBLE);
			// Removing the context ends the override, so later requests no longer get this body.
			ctx.getServer().removeContext(ctx);
		}
		footer(list).performClick();
		// 40 and not 60 shows the failed tries added nothing: the next click still fetches page 2,
		// and 20 + 20 = 40.
		waitFor(() -> shown.size() == 40);

		// list is a string here, not an array, so this refresh answer cannot be read as products.
		answer("/v1/product/list", "{\"code\":1,\"data\":{\"list\":\"?\"}}");
		pullDown(list);
		// With the header at child 0, the footer at child 1 means no product row is left from the
		// old list.
		waitFor(() -> shown.isEmpty() && list.getChildAt(1) == footer(list)); // no stale row left
	}
}
