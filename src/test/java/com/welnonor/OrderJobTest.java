/*
 * Tests order submission, the delivery time picker, the coupon picker, the order list and the
 * order detail against the test server. Helpers log a member in with or without an address, add
 * cart rows through CartDao, place orders with direct server calls, and open screens from the
 * intents the app builds. Pickers started for a result do not return on their own here, so answer
 * hands each picker's result code and intent back to the screen that asked. Amounts are checked as
 * text with worked sums; for example, a cart of 12.5 with the third extra set to 3 shows 15.50.
 */
package com.welnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnonor.database.CartDao;
import com.welnonor.main.OrderCommitActivity;
import com.welnonor.main.OrderDetailActivity;
import com.welnonor.main.OrderListActivity;
import com.welnonor.main.PayTypeActivity;
import com.welnonor.main.PeiSongTimeActivity;
import com.welnonor.main.R;
import com.welnonor.main.TicketActivity;
import com.welnonor.model.PeiSongTimeModel;
import com.welnonor.model.ProductModel;
import com.welnonor.model.TicketModel;
import com.welnonor.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.sun.net.httpserver.HttpContext;

/** Order commit (time, coupon, amount), the order list and the order detail. */
public class OrderJobTest extends AppTestBase {

	/**
	 * A single piece of product 17 at 12.5, the smallest cart used by several tests.
	 */
	private static final String LITRE = "[{\"id\":17,\"qty\":1,\"price\":12.5}]";

	@Test
	public void orderCommitPicksTimeAndCouponThenSubmits() throws Exception {
		String sid = member(true);
		SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.openTime, "08:00");
		SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.closeTime, "22:00");
		// Three selected rows; only the first two go into cartId, so the third must remain in the
		// cart after submission.
		int box = cartRow(16, "39.90"), litre = cartRow(17, "12.50"), other = cartRow(1, "6.50");
		// cartId is a comma-terminated list of row keys; cartprice 52.4 is 39.9 + 12.5; the third
		// extra "0" adds nothing to the shown amount.
		OrderCommitActivity commit = commit("[{\"id\":16,\"qty\":1,\"price\":39.9},{\"id\":17,\"qty\":1,\"price\":12.5}]",
				box + "," + litre + ",", "0", "52.4");
		assertEquals("13900000002", text(commit, R.id.phone_num));
		assertEquals("西溪花园", text(commit, R.id.gps_address));
		assertEquals("3幢101室", text(commit, R.id.xiangxi_address));
		assertEquals("¥52.40", text(commit, R.id.shiji_price));

		click(commit, R.id.songTime_layout);
		// The picker was started for a result, so its intent is read from the for-result list, not
		// from the plain started list.
		Intent timeAsked = shadowOf(commit).getNextStartedActivityForResult().intent;
		PeiSongTimeActivity picker = open(timeAsked, PeiSongTimeActivity.class);
		ListView slots = picker.findViewById(R.id.vlistview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < slots.getAdapter().getCount(); i++) {
			names.add(((PeiSongTimeModel) slots.getAdapter().getItem(i)).getName());
		}
		// Every slot before the first tomorrow slot must be a today slot.
		int tomorrow = find(slots, o -> ((PeiSongTimeModel) o).getName().startsWith("明日"));
		for (String today : names.subList(0, tomorrow)) {
			assertTrue(today, today.startsWith("今日\t"));
		}
		// Shop hours 08:00 to 22:00 give 14 hours of half-hour slots, 28 for tomorrow.
		assertEquals(28, names.size() - tomorrow);
		assertEquals("明日\t08:00-08:30", names.get(tomorrow));
		assertEquals("明日\t21:30-22:00", names.get(names.size() - 1));
		// tomorrow + 2 is the third slot: 08:00, 08:30, then 09:00, so the chosen time is
		// 09:00-09:30 and trueTime ends in 09:00:00.
		slots.performItemClick(null, tomorrow + 2, tomorrow + 2);
		String trueTime = shadowOf(picker).getResultIntent().getStringExtra("trueTime");
		assertTrue(trueTime, trueTime.endsWith(" 09:00:00"));
		answer(commit, timeAsked, picker);
		assertEquals("明日\t09:00-09:30", text(commit, R.id.timename));

		click(commit, R.id.youhui_layout);
		Intent couponAsked = shadowOf(commit).getNextStartedActivityForResult().intent;
		TicketActivity tickets = open(couponAsked, TicketActivity.class);
		tapCoupon(tickets, "满50减10元券");
		answer(commit, couponAsked, tickets);
		assertEquals("满50减10元券", text(commit, R.id.youhuiquan_name));
		// The 10 coupon applies because the amount of 52.40 meets its minimum of 50: 52.40 - 10 =
		// 42.40.
		assertEquals("¥42.40", text(commit, R.id.shiji_price));

		((EditText) commit.findViewById(R.id.memo)).setText("放门口");
		click(commit, R.id.gobuytoorder_btn);
		waitFor(commit::isFinishing);
		Intent pay = shadowOf(commit).getNextStartedActivity();
		assertEquals(PayTypeActivity.class.getName(), pay.getComponent().getClassName());
		// Only the row left out of cartId is still in the cart; the two ordered rows were removed
		// on submission.
		List<ProductModel> left = new CartDao().getProductList(0);
		assertEquals(1, left.size());
		assertEquals(other, left.get(0).getAutoId());
		JSONObject order = call("GET", "/order/get", "sid=" + sid + "&id=" + pay.getStringExtra("orderId"))
				.getJSONObject("data");
		assertEquals(42.40, order.getDouble("paidPrice"), 0.001);
		assertEquals(10, order.getDouble("couponPrice"), 0.001);
		// The stored delivery time must equal the picker's trueTime parsed in the default time
		// zone, in milliseconds.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(trueTime).getTime(), order.getLong("deliveryTime"));
		assertEquals("张三", order.getString("receiverName"));
		assertEquals("西溪花园3幢101室", order.getString("address"));
		assertEquals("放门口", order.getString("memo"));
	}

	@Test
	public void couponsExpiredOrUnderMinimumAreRefusedAndTheChosenOneIsDeducted() throws Exception {
		member(true);
		// The third extra "3" is added to the amount: 12.5 + 3 gives 15.50.
		OrderCommitActivity commit = commit(LITRE, "", "3", "12.5");
		assertEquals("¥15.50", text(commit, R.id.shiji_price));
		click(commit, R.id.youhui_layout);
		Intent couponAsked = shadowOf(commit).getNextStartedActivityForResult().intent;
		TicketActivity tickets = open(couponAsked, TicketActivity.class);
		tapCoupon(tickets, "满50减10元券");
		// This coupon needs a minimum of 50, far above the 12.5 cart, so it is refused with a
		// toast and the picker stays open.
		assertEquals("最小消费50.0金额才可以使用该优惠券", lastToast());
		// the coupon runs out while the list is open
		ListView list = tickets.findViewById(R.id.vlistview);
		Object full = list.getAdapter().getItem(find(list, o -> "满50减10元券".equals(((TicketModel) o).getName())));
		Field expiration = TicketModel.class.getDeclaredField("expiration");
		expiration.setAccessible(true);
		// Sets the model's expiration one second in the past through reflection, so the next tap
		// on the same list item finds it expired.
		expiration.setLong(full, System.currentTimeMillis() - 1000);
		tapCoupon(tickets, "满50减10元券");
		assertEquals("该优惠券已经过期，请重新选择", lastToast());
		assertFalse(tickets.isFinishing());
		tapCoupon(tickets, "新人5元券");
		answer(commit, couponAsked, tickets);
		assertEquals("¥5.0", text(commit, R.id.youhuiquanview));
		// The 5 coupon is deducted from the amount that includes the extra 3: 15.50 - 5 = 10.50.
		assertEquals("¥10.50", text(commit, R.id.shiji_price));

		click(commit, R.id.youhui_layout);
		couponAsked = shadowOf(commit).getNextStartedActivityForResult().intent;
		tickets = open(couponAsked, TicketActivity.class);
		// The right-hand button returns without a coupon, which restores the full 15.50.
		click(tickets, R.id.right_text);
		answer(commit, couponAsked, tickets);
		assertEquals("不使用优惠券", text(commit, R.id.youhuiquan_name));
		assertEquals("¥15.50", text(commit, R.id.shiji_price));
	}

	@Test
	public void submitWithAnEmptyFieldNamesIt() throws Exception {
		// This member's stored address has an empty phone and an empty detail address; the name is
		// cleared below, so every field check runs.
		member(false);
		OrderCommitActivity commit = commit(LITRE, "", "3", "12.5");
		String[] toasts = {"请输入收货人姓名", "请输入收货人手机号", "请输入小区地址", "请输入具体收货地址"};
		int[] fields = {R.id.recept_username, R.id.phone_num, R.id.gps_address, R.id.xiangxi_address};
		((EditText) commit.findViewById(R.id.recept_username)).setText("");
		for (int i = 0; i < fields.length; i++) {
			click(commit, R.id.gobuytoorder_btn);
			// The toast is read right after the click with no wait, so these checks must run
			// before any request is sent.
			assertEquals(toasts[i], lastToast());
			((EditText) commit.findViewById(fields[i])).setText("1");
		}
		assertFalse(commit.isFinishing());
	}

	@Test
	public void orderListPagesShowsStatesAndActsOnThem() throws Exception {
		String sid = member(true);
		// Creates 21 orders, one more than the 20-row first page, so the load-more request fetches
		// the last one.
		for (int i = 0; i < 21; i++) {
			order(sid, "");
		}
		// newest first: 1021, 1020, 1019, ...
		server.setOrderStatus(1020, "PAYED");
		server.setOrderStatus(1019, "DISPATCHING");
		OrderListActivity list = Robolectric.setupActivity(OrderListActivity.class);
		ListView rows = list.findViewById(R.id.vlistview);
		// The first page of 20 orders plus the header and footer rows.
		waitFor(() -> rows.getAdapter().getCount() == 20 + 2);
		assertRow(rows, 0, "待支付", "立即支付");
		assertRow(rows, 1, "已付款", "取消订单");
		assertRow(rows, 2, "配送中", "完成订单");

		// Cancelling a paid order moves it to the refund-confirm state, and the row loses its
		// button.
		row(rows, 1).findViewById(R.id.wait_pay_btn).performClick();
		waitFor(() -> "取消订单成功".equals(lastToast()));
		assertRow(rows, 1, "退款确认", null);
		assertEquals("DRAWBACK_CONFIRM", status(sid, 1020));
		// Completing an order that is being delivered moves it to finished.
		row(rows, 2).findViewById(R.id.wait_pay_btn).performClick();
		waitFor(() -> "完成订单成功".equals(lastToast()));
		assertRow(rows, 2, "已完成", null);
		assertEquals("FINISHED", status(sid, 1019));

		row(rows, 3).performClick();
		assertEquals("1018", opened(list, OrderDetailActivity.class).getStringExtra("orderId"));
		AdapterView<?> thumbs = row(rows, 4).findViewById(R.id.orderimglist);
		thumbs.performItemClick(null, 0, 0);
		assertEquals("1017", opened(list, OrderDetailActivity.class).getStringExtra("orderId"));

		// The footer is the last adapter position; clicking it loads the next page.
		View footer = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
		HttpContext down = answer("/v1/order/list", null); // a network error: the next load-more asks that page again
		footer.performClick();
		// A closed loading dialog means the failed request has come back; the same page is asked
		// for again below.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Removing the override lets the retry reach the normal endpoint.
		down.getServer().removeContext(down);
		footer.performClick();
		waitFor(() -> rows.getAdapter().getCount() == 21 + 2);

		// Paying a pending order starts the pay screen and finishes the list.
		row(rows, 0).findViewById(R.id.wait_pay_btn).performClick();
		Intent pay = opened(list, PayTypeActivity.class);
		assertEquals("1021", pay.getStringExtra("orderId"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void orderActionsOnlyFromTheirStates() throws Exception {
		String sid = member(true);
		String[] states = {"PAY_PENDING", "PAYED", "DISPATCHING", "TIMEOUT_CANCEL", "DRAWBACK_CONFIRM", "DRAWBACK_OK", "DRAWBACK_CANCEL"};
		// Creating in reverse means the newest order, 1007, gets states[0]; the newest-first list
		// then shows the states in array order, from 1007 down to 1001.
		for (int i = states.length - 1; i >= 0; i--) {
			server.setOrderStatus(order(sid, ""), states[i]);
		}
		OrderListActivity list = Robolectric.setupActivity(OrderListActivity.class);
		ListView rows = list.findViewById(R.id.vlistview);
		waitFor(() -> rows.getAdapter().getCount() == states.length + 2);
		String[] labels = {"超时取消", "退款确认", "退款成功", "退款失败"};
		for (int i = 0; i < labels.length; i++) {
			assertRow(rows, 3 + i, labels[i], null);
		}
		// the shop moves the first three on after the list was loaded: their buttons are stale
		server.setOrderStatus(1007, "PAYED");
		server.setOrderStatus(1006, "DISPATCHING");
		server.setOrderStatus(1005, "PAYED");
		// Cancelling 1006, now delivering on the server, is refused, and the row keeps its old
		// label and button.
		row(rows, 1).findViewById(R.id.wait_pay_btn).performClick();
		waitFor(() -> "取消订单失败".equals(lastToast()));
		assertRow(rows, 1, "已付款", "取消订单");
		// Completing 1005, now paid again, is refused, and neither order's state changes.
		row(rows, 2).findViewById(R.id.wait_pay_btn).performClick();
		waitFor(() -> "完成订单失败".equals(lastToast()));
		assertEquals("DISPATCHING", status(sid, 1006));
		assertEquals("PAYED", status(sid, 1005));

		// Paying 1007, now already paid on the server, is refused, and the pay screen stays open.
		row(rows, 0).findViewById(R.id.wait_pay_btn).performClick();
		PayTypeActivity pay = open(opened(list, PayTypeActivity.class), PayTypeActivity.class);
		click(pay, R.id.pay_btn);
		waitFor(() -> "订单提交失败".equals(lastToast()));
		assertFalse(pay.isFinishing());
	}

	@Test
	public void orderDetailShowsTheOrder() throws Exception {
		String sid = member(true);
		// Coupon id 2 is the 10 coupon; the detail shows it deducted.
		long id = order(sid, "2");
		JSONObject placed = call("GET", "/order/get", "sid=" + sid + "&id=" + id).getJSONObject("data");
		Intent show = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", id + "");
		OrderDetailActivity detail = open(show, OrderDetailActivity.class);
		waitFor(() -> "张三".equals(text(detail, R.id.recept_username)));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Goods total is 2 × 39.9 + 12.5 = 92.3; with no freight and the 10 coupon, the paid total
		// is 82.3.
		String[][] shown = {{"13900000002", text(detail, R.id.phoneNum)}, {"西溪花园3幢101室", text(detail, R.id.recept_address)},
				{"1001", text(detail, R.id.orderId)}, {"待支付", text(detail, R.id.order_state)},
				{format.format(placed.getLong("createTime")), text(detail, R.id.ordercreatetime)},
				{"2030-01-02 09:00:00", text(detail, R.id.peisongtime)}, {"放门口", text(detail, R.id.memo)},
				{"￥92.3", text(detail, R.id.product_price)}, {"￥0", text(detail, R.id.feight)},
				{"￥10", text(detail, R.id.youhuiquan_price)}, {"￥82.3", text(detail, R.id.paidPrice)}};
		for (String[] s : shown) {
			assertEquals(s[0], s[1]);
		}
		ListView products = detail.findViewById(R.id.order_detial_list);
		assertEquals(2, products.getAdapter().getCount());
		// The first line is product 16, ordered twice, with its unit and unit price.
		View first = products.getAdapter().getView(0, null, products);
		assertEquals("纯牛奶 250ml×12", text(first, R.id.p_name));
		assertEquals("规格:箱", text(first, R.id.p_unit));
		assertEquals("¥39.9", text(first, R.id.p_price));
		assertEquals("x2", text(first, R.id.p_num));
	}

	/** Without the shop's hours there is no slot to preselect: the picker opens empty. */
	@Test
	public void deliveryTimePickerWithoutShopHours() {
		// No open or close time has been stored, so the list has no slots.
		PeiSongTimeActivity picker = Robolectric.setupActivity(PeiSongTimeActivity.class);
		assertEquals(0, ((ListView) picker.findViewById(R.id.vlistview)).getAdapter().getCount());
	}

	/** A logged-in member of shop 1; with an address, it is 张三's at 西溪花园. */
	private String member(boolean address) throws Exception {
		// Every caller gets the same member, so repeated calls in one test share a session and its
		// data.
		String sid = loginMember("13900000001", "abc123");
		if (address) {
			storeShop("1", "1", "西溪花园");
			call("POST", "/member/address/modify", "sid=" + sid + "&name=" + enc("张三")
					+ "&mobilephone=13900000002&address=" + enc("3幢101室") + "&communityId=1");
		} else {
			// Without an address only the shop id is stored, and the server address keeps the name
			// but has an empty phone and an empty detail address.
			SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.shopId, "1");
			call("POST", "/member/address/modify", "sid=" + sid + "&name=" + enc("张三") + "&mobilephone=&address=&communityId=1");
		}
		return sid;
	}

	/** Places an order of two boxes and a litre of milk (set-up, as the order commit does). */
	private long order(String sid, String couponId) throws Exception {
		// Returns the new order's id from the data field; ids start at 1001 and increase by one
		// per order, as the list tests rely on.
		return call("POST", "/order/add", "sid=" + sid + "&shopId=1&couponId=" + couponId + "&receiverName=" + enc("张三")
				+ "&receiverMobilephone=13900000002&address=" + enc("西溪花园3幢101室") + "&deliveryTime="
				+ enc("2030-01-02 09:00:00") + "&memo=" + enc("放门口") + "&items="
				+ enc("[{\"id\":16,\"qty\":2},{\"id\":17,\"qty\":1}]")).getLong("data");
	}

	private String status(String sid, long id) throws Exception {
		return call("GET", "/order/get", "sid=" + sid + "&id=" + id).getJSONObject("data").getString("status");
	}

	/** A selected cart row of one piece, as adding to the cart leaves it; returns its row key. */
	private static int cartRow(int id, String price) {
		// Stock is 10, count 1 and selected 1, so the row counts as chosen for checkout.
		ProductModel p = new ProductModel();
		p.setId(id);
		p.setName("p" + id);
		p.setPrice(price);
		p.setQty(10);
		p.setCount(1);
		p.setSelected(1);
		CartDao dao = new CartDao();
		dao.saveProduct(p);
		// The row key is found by scanning the cart list for the product id; the first row with
		// that id is taken.
		for (ProductModel row : dao.getProductList(0)) {
			if (row.getId() == id) {
				return row.getAutoId();
			}
		}
		// Fails the test when the save left no row for the id.
		throw new AssertionError("no cart row " + id);
	}

	/** The order commit screen with the extras the cart passes, once its requests are answered. */
	private static OrderCommitActivity commit(String items, String cartId, String isfree, String cartprice) {
		// The extras match those the cart passes: items as JSON, comma-terminated row keys, the
		// extra amount, and the cart total.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCommitActivity.class)
				.putExtra("items", items).putExtra("cartId", cartId).putExtra("isfree", isfree).putExtra("cartprice", cartprice);
		OrderCommitActivity commit = open(intent, OrderCommitActivity.class);
		// Waits until the address has filled the receiver name and the coupon count shows 2,
		// meaning both requests have been answered.
		waitFor(() -> "张三".equals(text(commit, R.id.recept_username)) && "(优惠券2涨)".equals(text(commit, R.id.youhuinum)));
		return commit;
	}

	private static void tapCoupon(TicketActivity tickets, String name) {
		ListView list = tickets.findViewById(R.id.vlistview);
		// The instanceof check skips header and footer items, which are not coupon models.
		Predicate<Object> named = o -> o instanceof TicketModel && name.equals(((TicketModel) o).getName());
		// Position 0 is the header, so a coupon is present only when its position is greater than
		// 0; find returns -1 when it is missing.
		waitFor(() -> find(list, named) > 0);
		int at = find(list, named);
		list.performItemClick(null, at, at);
	}

	private static <T extends Activity> T open(Intent intent, Class<T> c) {
		// Fails when the intent targets another class, before the screen is built with the full
		// setup lifecycle.
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Hands the picker's result back to the screen that asked for it. */
	private static void answer(Activity asker, Intent asked, Activity picker) {
		// The picker must already have set its result and finished; otherwise the result below is
		// not final.
		assertTrue(picker.isFinishing());
		// receiveResult delivers the picker's code and intent to the asker's onActivityResult for
		// the request that started it.
		shadowOf(asker).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static Intent opened(Activity from, Class<?> c) {
		// Pops the next started intent and checks its target class.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		return next;
	}

	private static int find(ListView list, Predicate<Object> p) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items that are null are skipped; the first match wins, and -1 means no item matched.
			if (list.getAdapter().getItem(i) != null && p.test(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	/** Row i of an order list (after its pull-to-refresh header). */
	private static View row(ListView rows, int i) {
		// Shifts by one past the header, so i counts orders from 0.
		return rows.getAdapter().getView(i + 1, null, rows);
	}

	private static void assertRow(ListView rows, int i, String label, String button) {
		View row = row(rows, i);
		assertEquals(label, text(row, R.id.wait_pay_type));
		TextView b = row.findViewById(R.id.wait_pay_btn);
		// A null button means the button must be hidden; otherwise it must be visible with that
		// text.
		assertEquals(button == null ? View.GONE : View.VISIBLE, b.getVisibility());
		if (button != null) {
			assertEquals(button, b.getText().toString());
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
