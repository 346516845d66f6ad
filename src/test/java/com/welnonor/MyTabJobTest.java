/*
 * Tests the My tab of the main screen and the screens it starts: coupons, receiving address, user
 * info, and the about and share page. Tests log a member in and seed server or preference data.
 * They then read views and the intents a click starts, and compare them with the server's records
 * through direct calls. The logout test also checks that other open screens close and that the
 * server ends the session.
 */
package com.welnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnonor.main.AboatUsActivity;
import com.welnonor.main.LoginActivity;
import com.welnonor.main.MainActivity;
import com.welnonor.main.R;
import com.welnonor.main.ReceptAddressActivity;
import com.welnonor.main.TicketActivity;
import com.welnonor.main.UpdateUserInfoActivity;
import com.welnonor.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The My tab and the screens it opens (coupons, address, user info, about us). */
public class MyTabJobTest extends AppTestBase {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the activity's whole window, so views inside fragments are found as well.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Gives an empty string for a missing key, so comparisons never see null.
	 */
	private static String pref(String key) {
		return SharedPreferencesUtils.getUserInfos(key, "");
	}

	/** Clicks a My tab button and gives what it starts. */
	private static Intent open(MainActivity main, int id) {
		// Clicks, then pops the started intent, so consecutive calls each see only their own
		// click's intent.
		click(main, id);
		return shadowOf(main).getNextStartedActivity();
	}

	private JSONObject member(String sid) throws Exception {
		return call("GET", "/member/get", "sid=" + sid);
	}

	@Test
	public void myTabShowsMemberAndShopAndLogsOut() throws Exception {
		String sid = loginMember("13700000001", "pw1234");
		// Sets the nickname and gender on the server only; the tab must load them from there.
		call("POST", "/member/modify", "sid=" + sid + "&nickname=" + enc("小王") + "&gender=MALE");
		storeShop("1", "1", "西溪花园");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// Waits for the shop hours to arrive before opening the tab, because the tab shows them
		// joined as open-close.
		waitFor(() -> "22:00".equals(pref(SharedPreferencesUtils.closeTime)));
		click(main, R.id.my_layout);
		// The tab's views exist only after its fragment is created by the click, so the test first
		// waits for the view to exist and then for its text.
		waitFor(() -> main.findViewById(R.id.mobilphone) != null);
		waitFor(() -> "13700000001".equals(text(main, R.id.mobilphone)));
		assertEquals("08:00-22:00", text(main, R.id.time));
		assertEquals("0571-88001234", text(main, R.id.lianxishop));
		c.pause().resume(); // the nickname read from the server shows when the screen comes back
		assertEquals("小王", text(main, R.id.nickname));

		Intent call = open(main, R.id.shop_tell_layout);
		// The shop phone button starts a direct call to the stored contact number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-88001234", call.getDataString());
		assertEquals("tel:4000000000", open(main, R.id.lianxiwomen_layout).getDataString());
		assertEquals("MyFragment", open(main, R.id.ticket_btn).getStringExtra("flag"));
		assertEquals(ReceptAddressActivity.class.getName(), open(main, R.id.receptaddress_btn).getComponent().getClassName());
		assertEquals(UpdateUserInfoActivity.class.getName(), open(main, R.id.updateuserinfi_btn).getComponent().getClassName());
		assertEquals("aboatus", open(main, R.id.aboatus_btn).getStringExtra("toFlag"));
		Intent share = open(main, R.id.share_btn_layout);
		assertEquals("share", share.getStringExtra("toFlag"));

		// logout: the session ends, login opens, the open screens close
		Activity other = Robolectric.buildActivity(AboatUsActivity.class, share).setup().get();
		Intent login = open(main, R.id.exitlogin_btn);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Logout must finish the main screen and every other open screen; both are polled because
		// this happens asynchronously.
		waitFor(() -> main.isFinishing() && other.isFinishing());
		waitFor(() -> {
			try {
				// Code -2 is the not-logged-in answer; the wrapper turns the checked exception
				// into an unchecked one inside the lambda.
				return member(sid).getInt("code") == -2;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void aboutUsAndSharePage() {
		// The toFlag extra selects which page the same activity shows.
		Intent in = new Intent().putExtra("toFlag", "aboatus");
		AboatUsActivity about = Robolectric.buildActivity(AboatUsActivity.class, in).setup().get();
		assertEquals("关于我们", text(about, R.id.title));
		assertEquals(View.GONE, about.findViewById(R.id.share_layout).getVisibility());
		click(about, R.id.email_layout);
		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:service@shop.example", mail.getDataString());
		click(about, R.id.jiamengtell);
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());

		// putExtra replaces the toFlag of the same intent, so the second screen is built as the
		// share page.
		AboatUsActivity share = Robolectric.buildActivity(AboatUsActivity.class, in.putExtra("toFlag", "share")).setup().get();
		assertEquals("推荐分享", text(share, R.id.title));
		assertEquals(View.VISIBLE, share.findViewById(R.id.share_layout).getVisibility());
		assertEquals(View.GONE, share.findViewById(R.id.copyright).getVisibility());
		// WeChat (the stand-in: not installed) takes the page to a friend and to the moments
		click(share, R.id.weixin_friend_layout);
		click(share, R.id.weixin_text_layout);
		// The screen must stay open after both share taps.
		assertFalse(share.isFinishing());
	}

	@Test
	public void couponsListed() throws Exception {
		loginMember("13700000002", "pw1234");
		// The flag value sets the list mode used when the coupon screen is opened from the My tab.
		Intent in = new Intent().putExtra("flag", "MyFragment");
		TicketActivity t = Robolectric.buildActivity(TicketActivity.class, in).setup().get();
		ListView list = t.findViewById(R.id.vlistview);
		waitFor(() -> list.getAdapter().getCount() == 5); // header, 3 coupons, footer
		String[] names = { "新人5元券", "满50减10元券", "过期3元券" };
		for (int i = 0; i < 3; i++) {
			// Position 0 is the header, so coupon i is at i + 1.
			View row = list.getAdapter().getView(i + 1, null, list);
			assertEquals(names[i], text(row, R.id.youhuiquan_name));
			// Only the third coupon shows the expired mark.
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.expiration_img).getVisibility());
		}
		// Adapter position 2 is the second coupon; its amount appears with one decimal.
		assertEquals("¥10.0", text(list.getAdapter().getView(2, null, list), R.id.price));
	}

	@Test
	public void addressShownEditedAndSaved() throws Exception {
		String sid = loginMember("13700000003", "pw1234");
		// Stores community 2, whose name must appear in the address field once the form has
		// loaded.
		storeShop("1", "2", "文鼎苑");
		ReceptAddressActivity a = Robolectric.setupActivity(ReceptAddressActivity.class);
		waitFor(() -> "文鼎苑".equals(text(a, R.id.gps_address)));
		// Fields are read-only until the right-hand button switches the form into edit mode.
		assertFalse(a.findViewById(R.id.recept_username).isEnabled());
		click(a, R.id.right_text);
		assertEquals("完成", text(a, R.id.right_text));
		assertTrue(a.findViewById(R.id.recept_username).isEnabled());
		type(a, R.id.recept_username, "张三");
		type(a, R.id.phone_num, "13700000003");
		type(a, R.id.xiangxi_address, "6栋12-8");
		// The second click on the same button saves; after the success toast it reverts to the
		// edit label and locks the fields.
		click(a, R.id.right_text);
		waitFor(() -> "修改成功".equals(lastToast()));
		assertEquals("修改", text(a, R.id.right_text));
		assertFalse(a.findViewById(R.id.xiangxi_address).isEnabled());
		JSONObject saved = call("GET", "/member/address/get", "sid=" + sid).getJSONObject("data");
		assertEquals("张三", saved.getString("name"));
		assertEquals("13700000003", saved.getString("mobilephone"));
		assertEquals("6栋12-8", saved.getString("address"));
	}

	@Test
	public void addressFieldsCheckedInTurn() throws Exception {
		loginMember("13700000004", "pw1234");
		storeShop("1", "1", "西溪花园");
		ReceptAddressActivity a = Robolectric.setupActivity(ReceptAddressActivity.class);
		waitFor(() -> "西溪花园".equals(text(a, R.id.gps_address)));
		click(a, R.id.right_text);
		// Clears the prefilled community name, so all four fields start empty and each check
		// fires.
		type(a, R.id.gps_address, "");
		String[] toasts = { "请输入收货人姓名", "请输入收货人手机号", "请输入小区地址", "请输入具体收货地址" };
		int[] fields = { R.id.recept_username, R.id.phone_num, R.id.gps_address, R.id.xiangxi_address };
		// Each click reports the first empty field in order; filling that field with "x" lets the
		// next click reach the next check.
		for (int i = 0; i < 4; i++) {
			String toast = toasts[i];
			click(a, R.id.right_text);
			waitFor(() -> toast.equals(lastToast()));
			type(a, fields[i], "x");
		}
		// The loop ends without a final click, so the form is still in edit mode.
		assertEquals("完成", text(a, R.id.right_text));
	}

	@Test
	public void userInfoSavedOnServerAndLocally() throws Exception {
		String sid = loginMember("13700000005", "pw1234");
		// The edit field is prefilled from this local preference, not from the server.
		SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.nickName, "小王");
		UpdateUserInfoActivity a = Robolectric.setupActivity(UpdateUserInfoActivity.class);
		assertEquals("小王", text(a, R.id.nickname_edit));
		type(a, R.id.nickname_edit, "");
		click(a, R.id.commit_btn);
		waitFor(() -> "请输入昵称".equals(lastToast()));
		assertFalse(a.isFinishing());

		type(a, R.id.nickname_edit, "阿花");
		click(a, R.id.woman_layout);
		click(a, R.id.commit_btn);
		// The screen finishes only after a successful save; the success toast is read after that.
		waitFor(a::isFinishing);
		assertEquals("修改成功", lastToast());
		JSONObject m = member(sid).getJSONObject("data");
		assertEquals("阿花", m.getString("nickname"));
		assertEquals("FEMALE", m.getString("gender"));
		assertEquals("阿花", pref(SharedPreferencesUtils.nickName));
		assertEquals("FEMALE", pref(SharedPreferencesUtils.gender));
	}
}
