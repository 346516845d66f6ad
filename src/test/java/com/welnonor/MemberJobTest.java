/*
 * Tests the login, register and find-password screens against the test server. Helpers type into
 * fields, read the captcha code the server drew under the key the app stored, click, and wait for
 * a given toast text. After each form, a direct server login confirms the effect by its answer
 * code: 1 when the password is accepted, 0 when it is refused. The negative tests check that the
 * form's fields are validated in a fixed order and that wrong captcha or SMS codes change nothing
 * on the server or in the stored session.
 */
package com.welnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnonor.main.FindPwdActivity;
import com.welnonor.main.LoginActivity;
import com.welnonor.main.MainActivity;
import com.welnonor.main.R;
import com.welnonor.main.RegistActivity;
import com.welnonor.main.TicketActivity;
import com.welnonor.utils.MD5;
import com.welnonor.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Login, register and find password, with their captcha and SMS codes. */
public class MemberJobTest extends AppTestBase {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Gives the stored session id, or an empty string when no login has stored one.
	 */
	private static String sid() {
		return SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.sessionId, "");
	}

	/** Waits for the captcha image and gives the code drawn in it. */
	private String captcha(Activity a) {
		// Waiting for the image ensures the codeKey in preferences belongs to the captcha just
		// fetched, not to an older one.
		ImageView img = a.findViewById(R.id.yanzhengma);
		waitFor(() -> img.getDrawable() != null);
		return server.captchaCode(SharedPreferencesUtils.codeKey);
	}

	/** Clicks and waits for the toast. */
	private static void clickFor(Activity a, int id, String toast) {
		// Waits until the latest toast equals the expected text exactly, so a toast with a
		// different wording never satisfies it.
		click(a, id);
		waitFor(() -> toast.equals(lastToast()));
	}

	/** The server's answer code to a login with this password. */
	private int serverLogin(String phone, String password) throws Exception {
		// Fetches a captcha under the fixed key "k" so the server holds a code that the login
		// below can present.
		call("GET", "/captcha/get", "key=k");
		// The password is sent as its MD5 hash; the answer's code field is returned, 1 for a good
		// password and 0 for a refused one, as the tests below assert.
		return call("POST", "/member/login", "username=" + phone + "&password=" + MD5.GetMD5Code(password)
				+ "&codeKey=k&codeData=" + server.captchaCode("k")).getInt("code");
	}

	@Test
	public void registerWithCaptchaAndSmsCode() throws Exception {
		RegistActivity a = Robolectric.setupActivity(RegistActivity.class);
		type(a, R.id.phone_num, "13900000001");
		type(a, R.id.yanzhengma_text, captcha(a));
		clickFor(a, R.id.sendmsg_btn, "验证码发送成功!");
		type(a, R.id.sms_text, server.smsCode("13900000001"));
		type(a, R.id.password, "abc123");
		clickFor(a, R.id.regist_btn, "注册成功!");
		assertTrue(a.isFinishing());
		assertEquals(1, serverLogin("13900000001", "abc123"));
	}

	@Test
	public void loginWithNewCaptchaStoresSessionAndOpensMain() throws Exception {
		String old = loginMember("13900000002", "pw1234");
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		captcha(a);
		ImageView img = a.findViewById(R.id.yanzhengma);
		Drawable first = img.getDrawable();
		// Tapping the image asks for a new captcha; the test waits until the drawable object
		// changes.
		img.performClick();
		waitFor(() -> img.getDrawable() != first);
		type(a, R.id.username, "13900000002");
		type(a, R.id.password, "pw1234");
		// The code is read after the refresh because the stored key now points at the new captcha.
		type(a, R.id.yanzhengma_text, server.captchaCode(SharedPreferencesUtils.codeKey));
		click(a, R.id.login_btn);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertNotEquals(old, sid());
		assertEquals("13900000002", call("GET", "/member/get", "sid=" + sid()).getJSONObject("data").getString("mobilephone"));
	}

	@Test
	public void callAnsweredMinus2OpensLoginWhichReturns() throws Exception {
		// With no session, the coupon screen gets the not-logged-in answer, starts login and
		// finishes itself.
		TicketActivity t = Robolectric.setupActivity(TicketActivity.class);
		waitFor(t::isFinishing);
		Intent in = shadowOf(t).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), in.getComponent().getClassName());
		loginMember("13900000003", "pw1234");
		// Login is built from the exact intent the coupon screen sent, and that intent makes it
		// finish after login instead of starting the main screen.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, in).setup().get();
		type(a, R.id.username, "13900000003");
		type(a, R.id.password, "pw1234");
		type(a, R.id.yanzhengma_text, captcha(a));
		click(a, R.id.login_btn);
		waitFor(a::isFinishing);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void findPasswordResetsIt() throws Exception {
		loginMember("13900000004", "oldpw1");
		FindPwdActivity a = Robolectric.setupActivity(FindPwdActivity.class);
		assertEquals("找回密码", ((TextView) a.findViewById(R.id.title)).getText().toString());
		type(a, R.id.phone_num, "13900000004");
		type(a, R.id.yanzhengma_text, captcha(a));
		clickFor(a, R.id.sendmsg_btn, "验证码发送成功!");
		type(a, R.id.sms_text, server.smsCode("13900000004"));
		type(a, R.id.password, "newpw2");
		clickFor(a, R.id.regist_btn, "密码重置成功!");
		assertTrue(a.isFinishing());
		assertEquals(0, serverLogin("13900000004", "oldpw1"));
		assertEquals(1, serverLogin("13900000004", "newpw2"));
	}

	@Test
	public void loginFormToastsEmptyFields() {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		// Each click reports the first empty field, checked in the order username, password,
		// captcha; filling that field moves the next click on to the next check.
		clickFor(a, R.id.login_btn, "请输入用户名!");
		type(a, R.id.username, "13900000005");
		clickFor(a, R.id.login_btn, "请输入密码!");
		type(a, R.id.password, "x");
		clickFor(a, R.id.login_btn, "请输入图形验证码!");
		// Validation stops before any request, so no session is stored.
		assertEquals("", sid());
	}

	@Test
	public void registerAndFindPasswordFormsToastEmptyFields() {
		// Both forms share view ids and checks, so one loop drives them with the same steps and
		// toasts.
		for (Class<? extends Activity> form : java.util.Arrays.asList(RegistActivity.class, FindPwdActivity.class)) {
			Activity a = Robolectric.setupActivity(form);
			// The send-SMS button checks the phone and then the captcha; the submit button checks
			// the phone, SMS code, password and captcha, in that order.
			clickFor(a, R.id.sendmsg_btn, "请输入手机号码");
			clickFor(a, R.id.regist_btn, "请输入手机号码!");
			type(a, R.id.phone_num, "13900000006");
			clickFor(a, R.id.sendmsg_btn, "请输入图形验证码!");
			clickFor(a, R.id.regist_btn, "请输入短信验证码!");
			type(a, R.id.sms_text, "123456");
			clickFor(a, R.id.regist_btn, "请输入密码!");
			type(a, R.id.password, "x");
			clickFor(a, R.id.regist_btn, "请输入图形验证码!");
			assertFalse(a.isFinishing());
		}
		// No SMS code was ever sent for this phone, since every click stopped at a field check.
		assertNull(server.smsCode("13900000006"));
	}

	@Test
	public void wrongCaptchaOrSmsCodeIsRefused() throws Exception {
		RegistActivity r = Robolectric.setupActivity(RegistActivity.class);
		String code = captcha(r);
		type(r, R.id.phone_num, "13900000007");
		type(r, R.id.yanzhengma_text, "0000"); // never drawn: the captcha has no 0
		clickFor(r, R.id.sendmsg_btn, "验证码发送失败!");
		// A refused captcha must not trigger an SMS, so the server holds no code for this phone.
		assertNull(server.smsCode("13900000007"));
		type(r, R.id.yanzhengma_text, code);
		clickFor(r, R.id.sendmsg_btn, "验证码发送成功!");
		// Appending a digit makes the SMS code wrong while the captcha stays valid, so only the
		// SMS check can refuse registration.
		type(r, R.id.sms_text, server.smsCode("13900000007") + "1");
		type(r, R.id.password, "pw1234");
		clickFor(r, R.id.regist_btn, "注册失败!");
		assertFalse(r.isFinishing());

		loginMember("13900000008", "pw1234");
		FindPwdActivity f = Robolectric.setupActivity(FindPwdActivity.class);
		type(f, R.id.phone_num, "13900000008");
		type(f, R.id.yanzhengma_text, captcha(f));
		clickFor(f, R.id.sendmsg_btn, "验证码发送成功!");
		type(f, R.id.sms_text, server.smsCode("13900000008") + "1");
		type(f, R.id.password, "newpw2");
		clickFor(f, R.id.regist_btn, "密码重置失败!");
		// The failed reset leaves the password unchanged, so the original password still logs in.
		assertEquals(1, serverLogin("13900000008", "pw1234"));

		String sid = sid();
		LoginActivity l = Robolectric.setupActivity(LoginActivity.class);
		captcha(l);
		type(l, R.id.username, "13900000008");
		type(l, R.id.password, "pw1234");
		type(l, R.id.yanzhengma_text, "0000");
		clickFor(l, R.id.login_btn, "登录失败");
		// A failed login keeps the session stored earlier and starts no screen.
		assertEquals(sid, sid());
		assertNull(shadowOf(l).getNextStartedActivity());
	}
}
