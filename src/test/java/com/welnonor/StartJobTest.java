/*
 * Launches the welcome screen with a stored shop, follows the intent it starts into the main
 * screen, and drives that screen's footer tabs. It then delivers the shop broadcast while the main
 * screen is stopped and checks two back presses. The shop setup, waiting and toast reading come
 * from helpers inherited from AppTestBase.
 */
package com.welnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.welnonor.main.MainActivity;
import com.welnonor.main.R;
import com.welnonor.main.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The launcher opens the main screen, whose footer switches the four tabs. */
public class StartJobTest extends AppTestBase {

	@Test
	public void welcomeOpensMainAndTabsSwitch() {
		storeShop("1", "1", "西溪花园");
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		// Either condition ends the wait, so it passes whether the welcome screen launches the
		// next screen and then finishes, or finishes first.
		waitFor(() -> shadowOf(welcome).getNextStartedActivity() != null || welcome.isFinishing());
		assertTrue(welcome.isFinishing());
		// Builds the main screen from the exact intent the welcome screen started, so any extras
		// it passed reach MainActivity.
		Intent next = shadowOf(welcome).peekNextStartedActivity();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.shopcart_layout).performClick();
		waitFor(() -> "购物车".equals(((TextView) main.findViewById(R.id.title)).getText().toString()));
		main.findViewById(R.id.my_layout).performClick();
		main.findViewById(R.id.shouye_layout).performClick();
		// the shop broadcast reaches main while another screen is in front, after its state is saved
		c.pause().saveInstanceState(new Bundle()).stop();
		// The broadcast arrives after onSaveInstanceState has run, and idling the main looper
		// delivers it to the receiver before the screen comes back.
		main.sendBroadcast(new Intent("com.ht.toshop"));
		shadowOf(Looper.getMainLooper()).idle();
		c.restart().resume();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("shopFragment") != null
				&& main.getSupportFragmentManager().findFragmentByTag("shopFragment").isVisible());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only shows the exit toast; the second, below, must finish the
		// screen.
		assertEquals(main.getString(R.string.exit_toast), lastToast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(main::isFinishing);
	}
}
