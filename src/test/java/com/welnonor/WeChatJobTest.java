/*
 * Opens WXEntryActivity with intents that the WeChat SDK stub's handleIntent reads as share
 * responses. Each test checks that an error code gives its toast and that the screen finishes. A
 * further test checks that an AppRegister receiver is registered for WeChat's refresh action and
 * that handling that broadcast prints a line with "注册AppID", read by swapping System.out.
 */
package com.welnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welnonor.main.R;
import com.welnonor.main.wxapi.AppRegister;
import com.welnonor.main.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** WeChat hands the app a response, and asks it to register again. */
public class WeChatJobTest extends AppTestBase {

	@Test
	public void entryShowsTheResponseAndCloses() {
		WXEntryActivity entry = respond(0);
		assertEquals(entry.getString(R.string.errcode_success), ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void entryNamesEachFailure() {
		// Each codes[i] pairs with texts[i]. In the stub, -2 and -4 are ERR_USER_CANCEL and
		// ERR_AUTH_DENIED, while -5 has no ErrCode constant and must fall to the unknown-error
		// text.
		int[] codes = {-2, -4, -5};
		int[] texts = {R.string.errcode_cancel, R.string.errcode_deny, R.string.errcode_unknown};
		for (int i = 0; i < codes.length; i++) {
			WXEntryActivity entry = respond(codes[i]);
			assertEquals(entry.getString(texts[i]), ShadowToast.getTextOfLatestToast());
			assertTrue(entry.isFinishing());
		}
	}

	@Test
	public void refreshBroadcastRegistersTheAppAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		// This fails when no AppRegister receiver matches this action, before any output is
		// captured.
		assertTrue(shadowOf(app).getReceiversForIntent(refresh).stream().anyMatch(r -> r instanceof AppRegister));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Autoflush writes each println straight into the buffer, and the finally block restores
		// the console even if the broadcast throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			app.sendBroadcast(refresh);
			// Idling the main looper runs the receiver now, so its output is in the buffer before
			// the assertion.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.setOut(console);
		}
		assertTrue(new String(out.toByteArray(), StandardCharsets.UTF_8).contains("注册AppID"));
	}

	/** WeChat opens the entry screen with a share response carrying the error code. */
	private static WXEntryActivity respond(int errCode) {
		// Because the errcode extra is present, the stub calls onResp rather than onReq. Command
		// type 2 matches the type that SendMessageToWX.Req uses.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", errCode);
		// setup() runs create, start and resume, so the activity has handled the intent by the
		// time it is returned.
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
	}
}
