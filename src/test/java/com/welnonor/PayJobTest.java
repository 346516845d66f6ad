/*
 * Drives an order from the pay screen to its result screen under Robolectric. payScreen logs a
 * member in, posts a new order to the server through the AppTestBase helpers and opens
 * PayTypeActivity with the returned order id. Each test taps pay, waits for the pay screen to
 * finish, and follows its next started activity; open checks that activity's class before building
 * it. Without a shadow the result leads to PayFailActivity; with PayingAlipay shadowing PayTask,
 * pay returns a status-9000 result and records the order string it received so the test can check
 * it.
 */
package com.welnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.welnonor.main.OrderListActivity;
import com.welnonor.main.PayFailActivity;
import com.welnonor.main.PaySuccessActivity;
import com.welnonor.main.PayTypeActivity;
import com.welnonor.main.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Paying an order; the Alipay stand-in leaves it unpaid, a paying Alipay reaches success. */
public class PayJobTest extends AppTestBase {

	/** An Alipay that pays whatever order it is handed. */
	@Implements(PayTask.class)
	public static class PayingAlipay {
		/**
		 * Static because Robolectric, not the test, creates the shadow instance, so this is how
		 * the test reads what pay was given.
		 */
		static String orderInfo;

		@Implementation
		protected String pay(String info, boolean showLoading) {
			orderInfo = info;
			// A fixed result; the test passes only if the app reads it as paid and opens
			// PaySuccessActivity.
			return "resultStatus={9000};result={success=\"true\"};memo={}";
		}
	}

	@Test
	public void unpaidGoesToPayFailThenToTheOrders() throws Exception {
		PayTypeActivity pay = payScreen();
		click(pay, R.id.email_layout);
		// Tapping a row selects its check image and clears the other one, and assertChecked
		// compares the drawables' resource ids.
		assertChecked(pay, R.id.check2, R.id.check1);
		click(pay, R.id.zhifubao_layout);
		assertChecked(pay, R.id.check1, R.id.check2);
		click(pay, R.id.pay_btn);
		// The next started activity is read only after the screen finishes, once the pay call has
		// come back.
		waitFor(pay::isFinishing);
		PayFailActivity fail = open(shadowOf(pay).getNextStartedActivity(), PayFailActivity.class);
		click(fail, R.id.order_btn);
		assertEquals(OrderListActivity.class.getName(), shadowOf(fail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(fail.isFinishing());
	}

	@Test
	@Config(shadows = PayingAlipay.class, instrumentedPackages = "com.alipay")
	public void paidGoesToPaySuccess() throws Exception {
		PayTypeActivity pay = payScreen();
		click(pay, R.id.email_layout);
		click(pay, R.id.pay_btn);
		waitFor(pay::isFinishing);
		open(shadowOf(pay).getNextStartedActivity(), PaySuccessActivity.class);
		// The order string is the failure message, so a mismatch shows what was sent; the first
		// field must carry order id 1001, the id this order is expected to get.
		assertTrue(PayingAlipay.orderInfo, PayingAlipay.orderInfo.startsWith("out_trade_no=\"1001\""));
	}

	/** The pay screen as the order commit opens it, for a new order of a litre of milk. */
	private PayTypeActivity payScreen() throws Exception {
		String sid = loginMember("13900000001", "abc123");
		// enc encodes the Chinese fields and the JSON items list for the form body, and
		// getLong("data") takes the new order's id from the answer.
		long id = call("POST", "/order/add", "sid=" + sid + "&shopId=1&couponId=&receiverName=" + enc("张三")
				+ "&receiverMobilephone=13900000002&address=" + enc("西溪花园3幢101室") + "&deliveryTime="
				+ enc("2030-01-02 09:00:00") + "&memo=&items=" + enc("[{\"id\":17,\"qty\":1}]")).getLong("data");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayTypeActivity.class)
				.putExtra("orderId", id + "").putExtra("paytype", "1");
		return open(intent, PayTypeActivity.class);
	}

	private static void assertChecked(Activity a, int on, int off) {
		// getCreatedFromResId names the resource a drawable was made from, so the check images are
		// compared by resource rather than by pixels.
		assertEquals(R.drawable.btn_choice_sel, shadowOf(((ImageView) a.findViewById(on)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.btn_choice_gray_nor, shadowOf(((ImageView) a.findViewById(off)).getDrawable()).getCreatedFromResId());
	}

	private static <T extends Activity> T open(Intent intent, Class<T> c) {
		// Checking the component first makes a wrong navigation fail with a class-name mismatch
		// instead of building some other screen.
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}
}
