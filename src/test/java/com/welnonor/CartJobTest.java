/*
 * Drives the cart end to end under Robolectric. Products come either from the server's product
 * list or from the home grid, and go into the local cart table through CartDao. The tests check
 * the footer badge, the cart tab's totals and freight line, and the intents that the detail screen
 * and the cart hand to the order screen. Each test opens MainActivity through main(), which holds
 * until home has stored shop 1's free-freight threshold, so freight text is settled before any
 * total is read. Rows are fetched again from the adapter before each click so that they carry the
 * current data.
 */
package com.welnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnonor.database.CartDao;
import com.welnonor.main.MainActivity;
import com.welnonor.main.MyWebView;
import com.welnonor.main.OrderCommitActivity;
import com.welnonor.main.ProductDetialActivity;
import com.welnonor.main.R;
import com.welnonor.model.ProductModel;
import com.welnonor.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Adding to the cart from a grid and from the detail screen; the cart tab. */
public class CartJobTest extends AppTestBase {

	/** The adapter's view of a list row, with the listeners the row is bound with. */
	static View row(ListView list, int position) {
		// With no view to recycle, the adapter binds a row afresh on each call, so re-fetching
		// after a change shows the new values; the row is not attached to the list.
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Throws NullPointerException if the id is absent from the current layout, and
	 * ClassCastException if the view is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The one product of shop 1 whose name holds the keyword, as the server lists it. */
	private ProductModel product(String keyword, int count, int selected) throws Exception {
		// Takes the first hit of the first page, so the keyword must match a single product of
		// shop 1; an empty list makes getJSONObject(0) throw.
		String json = call("GET", "/product/list", "shopId=1&pageNum=0&pageSize=20&keyword=" + enc(keyword))
				.getJSONObject("data").getJSONArray("list").getJSONObject(0).toString();
		// Gson fills the model from the server's field names; count and selected are set
		// afterwards so the caller picks the cart quantity and whether the row starts checked (1)
		// or not (0).
		ProductModel p = new Gson().fromJson(json, ProductModel.class);
		p.setCount(count);
		p.setSelected(selected);
		return p;
	}

	/** Main with shop 1 stored, once home has stored the shop's freight (3, free from 30). */
	private static ActivityController<MainActivity> main() {
		// Stored before setup so MainActivity starts with shop 1 already chosen.
		storeShop("1", "1", "西溪花园");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Later freight assertions compare totals against this threshold of 30, so they must not
		// run before it is stored.
		waitFor(() -> "30".equals(SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.reachFreeFreight, "")));
		return c;
	}

	private static ListView openCart(MainActivity main) {
		click(main, R.id.shopcart_layout);
		// The cart tab's list exists only once the cart view has been shown, so the lookup waits
		// for it.
		waitFor(() -> main.findViewById(R.id.cart_list) != null);
		return main.findViewById(R.id.cart_list);
	}

	@Test
	public void addFromHomeGridUpToStock() {
		MainActivity main = main().get();
		ListView grid = main.findViewById(R.id.product_list);
		// Row 1 can be bound only after the adapter holds at least two rows.
		waitFor(() -> grid.getAdapter().getCount() >= 2);
		assertEquals("曲奇饼干", ((TextView) row(grid, 1).findViewById(R.id.name2)).getText().toString());
		// The same button view is clicked four times; three adds match stock 3 and the fourth is
		// refused.
		View cookies = row(grid, 1).findViewById(R.id.addcart_btn2); // product 6, stock 3
		for (int i = 1; i <= 3; i++) {
			cookies.performClick();
			assertEquals("添加到购物车成功", lastToast());
			// Copied into a final local because the lambda may only capture effectively final
			// values; the badge is checked after each add.
			final String n = "" + i;
			waitFor(() -> n.equals(text(main, R.id.cart_count)));
		}
		cookies.performClick();
		assertEquals("商品库存不足", lastToast());
		// Product 1 from row 0 adds one more, so the badge reads 3 + 1 = 4 and its layout becomes
		// visible.
		row(grid, 0).findViewById(R.id.addcart_btn1).performClick();
		waitFor(() -> "4".equals(text(main, R.id.cart_count)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.cart_count_layout).getVisibility());
		// Newest first: product 1, added last, comes before product 6, whose three adds merged
		// into one row with count 3.
		List<ProductModel> cart = new CartDao().getProductList(0);
		assertEquals(2, cart.size());
		assertEquals(1, cart.get(0).getId());
		assertEquals(6, cart.get(1).getId());
		assertEquals(3, cart.get(1).getCount());
	}

	@Test
	public void productDetail() throws Exception {
		ActivityController<MainActivity> mc = main();
		Intent open = new Intent(mc.get(), ProductDetialActivity.class);
		// The detail screen takes the product under the productInfo extra, here with count 1 and
		// unselected.
		open.putExtra("productInfo", product("曲奇饼干", 1, 0)); // stock 3
		ProductDetialActivity d = Robolectric.buildActivity(ProductDetialActivity.class, open).setup().get();
		assertEquals("曲奇饼干", text(d, R.id.p_name));
		assertEquals("¥18.00", text(d, R.id.p_price));
		assertEquals("400g", text(d, R.id.p_unit));
		assertEquals("1", text(d, R.id.count));
		// Minus at count 1 leaves it at 1, so the count does not drop below one.
		click(d, R.id.jian_btn);
		assertEquals("1", text(d, R.id.count));
		// Plus goes 1 → 2 → 3, and the third press is refused at stock 3, leaving 3 on screen.
		click(d, R.id.jia_btn);
		click(d, R.id.jia_btn);
		click(d, R.id.jia_btn);
		assertEquals("商品库存不足", lastToast());
		assertEquals("3", text(d, R.id.count));

		// The memo button opens MyWebView with the product's HTML description in the data extra.
		click(d, R.id.memo_btn);
		Intent memo = shadowOf(d).getNextStartedActivity();
		assertEquals(MyWebView.class.getName(), memo.getComponent().getClassName());
		assertEquals("<p>曲奇饼干，400g</p>", memo.getStringExtra("data"));
		click(d, R.id.share_btn); // the WeChat stand-in sends nothing
		assertNull(shadowOf(d).getNextStartedActivity());
		assertFalse(d.isFinishing());

		// Buy now skips the cart: items holds this product's id with the on-screen count as qty.
		click(d, R.id.buy_btn);
		Intent buy = shadowOf(d).getNextStartedActivity();
		assertEquals(OrderCommitActivity.class.getName(), buy.getComponent().getClassName());
		JSONArray items = new JSONArray(buy.getStringExtra("items"));
		assertEquals(6, items.getJSONObject(0).getInt("id"));
		assertEquals(3, items.getJSONObject(0).getInt("qty"));
		// cartprice is 18.00 × 3 = 54.0, and isfree carries the freight, "0" because 54 passes the
		// threshold of 30.
		assertEquals("54.0", buy.getStringExtra("cartprice"));
		assertEquals("0", buy.getStringExtra("isfree"));

		// Adding from the detail screen stores count 3 and finishes the screen; the badge on main
		// then reads 3.
		click(d, R.id.addcart_btn);
		assertEquals("添加到购物车成功", lastToast());
		assertTrue(d.isFinishing());
		waitFor(() -> "3".equals(text(mc.get(), R.id.cart_count)));
		MainActivity main = mc.pause().resume().get(); // back from the detail screen
		// After resuming, main shows the cart tab, which lists the single stored row with count 3.
		waitFor(() -> main.findViewById(R.id.cart_list) != null);
		assertEquals("购物车", text(main, R.id.title));
		ListView cart = main.findViewById(R.id.cart_list);
		assertEquals(1, cart.getAdapter().getCount());
		assertEquals("3", ((TextView) row(cart, 0).findViewById(R.id.count)).getText().toString());
	}

	@Test
	public void cartTab() throws Exception {
		CartDao dao = new CartDao();
		dao.saveProduct(product("黑巧克力", 1, 0)); // 16.80, stock 2
		dao.saveProduct(product("曲奇饼干", 1, 0)); // 18.00, newest: row 0
		MainActivity main = main().get();
		ListView cart = openCart(main);
		// Both saved rows start unselected, so the total reads 0.0 and the full freight of 3 is
		// shown.
		waitFor(() -> cart.getAdapter().getCount() == 2);
		assertEquals("曲奇饼干", ((TextView) row(cart, 0).findViewById(R.id.p_name)).getText().toString());
		assertEquals("¥0.0", text(main, R.id.cartprice));
		assertEquals("运费:¥3", text(main, R.id.isfree));
		// Ordering with nothing selected only toasts and starts no activity.
		click(main, R.id.gobuytoorder_btn);
		assertEquals("请选择购物车的商品", lastToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Row 1 is the chocolate, the older entry; checking it puts 16.80 in the total.
		row(cart, 1).findViewById(R.id.check_img).performClick();
		assertEquals("¥16.8", text(main, R.id.cartprice));
		// Its count goes to 2: 16.8 × 2 = 33.6 passes 30, so freight turns free, and the badge
		// sums 2 + 1 = 3.
		row(cart, 1).findViewById(R.id.jia_btn).performClick();
		assertEquals("¥33.6", text(main, R.id.cartprice));
		assertEquals("免运费", text(main, R.id.isfree));
		waitFor(() -> "3".equals(text(main, R.id.cart_count)));
		// A third unit is refused, since the chocolate's stock is 2.
		row(cart, 1).findViewById(R.id.jia_btn).performClick();
		assertEquals("商品库存不足", lastToast());
		// Back to one unit: 16.8 is under 30, so the freight of 3 returns.
		row(cart, 1).findViewById(R.id.jian_btn).performClick();
		assertEquals("¥16.8", text(main, R.id.cartprice));
		assertEquals("运费:¥3", text(main, R.id.isfree));
		// With one row still unchecked, select-all checks every row: 16.80 + 18.00 = 34.8.
		click(main, R.id.select_btn);
		assertEquals("¥34.8", text(main, R.id.cartprice));

		// Long-pressing row 0 (the cookies) asks for confirmation; confirming deletes that row and
		// leaves the chocolate, selected, at count 1.
		cart.getOnItemLongClickListener().onItemLongClick(cart, row(cart, 0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_sure).performClick();
		waitFor(() -> cart.getAdapter().getCount() == 1 && "1".equals(text(main, R.id.cart_count)));
		assertEquals("¥16.8", text(main, R.id.cartprice));
		// The order carries only selected rows: id 10, qty 1, total 16.8, and isfree holds the
		// freight 3 because 16.8 is under 30.
		click(main, R.id.gobuytoorder_btn);
		Intent order = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderCommitActivity.class.getName(), order.getComponent().getClassName());
		JSONArray items = new JSONArray(order.getStringExtra("items"));
		assertEquals(1, items.length());
		assertEquals(10, items.getJSONObject(0).getInt("id"));
		assertEquals(1, items.getJSONObject(0).getInt("qty"));
		assertEquals("16.8", order.getStringExtra("cartprice"));
		assertEquals("3", order.getStringExtra("isfree"));

		// Deleting the last row shows the empty view and hides the badge; the empty view's button
		// then shows the shop fragment.
		cart.getOnItemLongClickListener().onItemLongClick(cart, row(cart, 0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_sure).performClick();
		waitFor(() -> main.findViewById(R.id.nodatacart).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.cart_count_layout).getVisibility());
		click(main, R.id.gotobuy_btn);
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("shopFragment") != null
				&& main.getSupportFragmentManager().findFragmentByTag("shopFragment").isVisible());
	}

	/** Free freight from the shop's threshold on (30 = 15.00 × 2), in the cart and for buy now. */
	@Test
	public void freightThreshold() throws Exception {
		// Two selected units at 15.00 total exactly 30.0, which already counts as free freight.
		ProductModel pills = product("感冒灵颗粒", 2, 1);
		new CartDao().saveProduct(pills);
		ActivityController<MainActivity> mc = main();
		MainActivity main = mc.get();
		ListView cart = openCart(main);
		waitFor(() -> cart.getAdapter().getCount() == 1);
		assertEquals("¥30.0", text(main, R.id.cartprice));
		assertEquals("免运费", text(main, R.id.isfree));
		// One unit left: 15.0 is under 30, so the freight of 3 comes back.
		row(cart, 0).findViewById(R.id.jian_btn).performClick();
		assertEquals("¥15.0", text(main, R.id.cartprice));
		assertEquals("运费:¥3", text(main, R.id.isfree));

		ProductDetialActivity d = Robolectric.buildActivity(ProductDetialActivity.class,
				new Intent(main, ProductDetialActivity.class).putExtra("productInfo", pills)).setup().get();
		// The detail screen starts at 1 even though the model passed in carries count 2.
		assertEquals("1", text(d, R.id.count));
		click(d, R.id.jia_btn);
		// Buy now with 2 units: 30.0 reaches the threshold, so isfree is "0".
		click(d, R.id.buy_btn);
		Intent buy = shadowOf(d).getNextStartedActivity();
		assertEquals("30.0", buy.getStringExtra("cartprice"));
		assertEquals("0", buy.getStringExtra("isfree"));
	}

	/** The footer's cart badge is the sum of the stored counts (2 + 3), recounted when main opens. */
	@Test
	public void badgeIsTheSumOfStoredCounts() throws Exception {
		CartDao dao = new CartDao();
		dao.saveProduct(product("曲奇饼干", 2, 0));
		dao.saveProduct(product("黑巧克力", 3, 0));
		MainActivity main = main().get();
		// The badge sums the stored counts, 2 + 3 = 5, rather than counting the two rows.
		waitFor(() -> "5".equals(text(main, R.id.cart_count)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.cart_count_layout).getVisibility());
	}

	/** A cart loaded with every row selected: select-all clears the selection. */
	@Test
	public void selectAllClearsACartLoadedAllSelected() throws Exception {
		// Saved with selected 1, so the only row loads checked and the total opens at 15.0.
		new CartDao().saveProduct(product("感冒灵颗粒", 1, 1));
		MainActivity main = main().get();
		ListView cart = openCart(main);
		waitFor(() -> cart.getAdapter().getCount() == 1);
		assertEquals("¥15.0", text(main, R.id.cartprice));
		// With every row already checked, select-all unchecks them all and writes selected 0 back
		// to the table.
		click(main, R.id.select_btn);
		assertEquals("¥0.0", text(main, R.id.cartprice));
		assertEquals(0, new CartDao().getProductList(0).get(0).getSelected());
	}
}
