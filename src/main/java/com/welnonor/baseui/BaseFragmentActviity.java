/*
 * FragmentActivity version of the same frame. It sets activity_base, sizes the header to a
 * fifteenth of the display height and inflates subclass layouts into the content slot. It also
 * exposes header and footer views by id for subclasses to fill in and wire up. Back is
 * intercepted: the first press shows a toast, and a second press within 2000 ms sends
 * "com.ht.main_finish". That broadcast reaches this class's receiver and every other registered
 * receiver for the action, each of which calls finish. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.welnonor.baseui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnonor.main.R;
import com.welnonor.utils.ToastUtil;

public class BaseFragmentActviity extends FragmentActivity {

	/**
	 * Display size in pixels from onCreate; H sets the header height and W is not read in this
	 * class.
	 */
	int W, H;
	/**
	 * Time in ms of the last Back press that showed the toast. It starts at 0, so the first press
	 * always shows the toast, because the current time minus 0 exceeds 2000.
	 */
	private long currTimemill;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		registerBaseFramentReceiver();
		Display mDisplay = getWindowManager().getDefaultDisplay();
		W = mDisplay.getWidth();
		H = mDisplay.getHeight();
		initHeader();
	}

	private void initHeader() {
		RelativeLayout header_layout = (RelativeLayout) findViewById(R.id.header_layout);
		header_layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, H / 15));
	}

	public void setBaseContent(int layoutid) {
		LinearLayout llContent = (LinearLayout) findViewById(R.id.content);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null parent means the inflated root's own layout params are ignored in favour of the
		// MATCH_PARENT params above.
		View v = inflater.inflate(layoutid, null);
		llContent.addView(v, llParams);
	}

	public void hideHeader() {
		RelativeLayout header_layout = (RelativeLayout) findViewById(R.id.header_layout);
		header_layout.setVisibility(View.GONE);
	}

	public void showHeader() {
		RelativeLayout header_layout = (RelativeLayout) findViewById(R.id.header_layout);
		header_layout.setVisibility(View.VISIBLE);
	}

	public TextView getLeftText() {
		return (TextView) findViewById(R.id.left_text);
	}

	/**
	 * Unlike setTitleStr, this and setRightText leave visibility unchanged, so the text only shows
	 * if the view is already visible.
	 */
	public void setLeftText(String resstr) {
		TextView text = (TextView) findViewById(R.id.left_text);
		text.setText(resstr);
	}

	public void setTitleStr(String resstr) {
		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(resstr);
	}

	public ImageView getLeftBtn() {
		return (ImageView) findViewById(R.id.left_btn);
	}

	public void hideLeftBtn() {
		ImageView left_btn = (ImageView) findViewById(R.id.left_btn);
		left_btn.setVisibility(View.GONE);
	}

	public TextView getRightText() {
		return (TextView) findViewById(R.id.right_text);
	}

	public void setRightText(String resstr) {
		TextView text = (TextView) findViewById(R.id.right_text);
		text.setText(resstr);
	}

	public ImageView getShouye_btn() {
		return (ImageView) findViewById(R.id.shouye_btn);
	}

	public RelativeLayout getShouye_layout_btn() {
		return (RelativeLayout) findViewById(R.id.shouye_layout);
	}

	public ImageView getShop_btn() {
		return (ImageView) findViewById(R.id.shop_btn);
	}

	public RelativeLayout getShop_layout_btn() {
		return (RelativeLayout) findViewById(R.id.shop_layout);
	}

	public ImageView getShopCart_btn() {
		return (ImageView) findViewById(R.id.shopcart_btn);
	}

	public RelativeLayout getShopCart_layout_btn() {
		return (RelativeLayout) findViewById(R.id.shopcart_layout);
	}

	public ImageView getMy_btn() {
		return (ImageView) findViewById(R.id.my_btn);
	}

	public RelativeLayout getMy_layout_btn() {
		return (RelativeLayout) findViewById(R.id.my_layout);
	}

	public TextView getCartCountText() {
		return (TextView) findViewById(R.id.cart_count);
	}

	public LinearLayout getCart_count_layout() {
		return (LinearLayout) findViewById(R.id.cart_count_layout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) { // 后退: 两秒内按两次退出
			long time = System.currentTimeMillis();
			System.out.println(time - currTimemill);
			// Trace: a press at 10000 ms shows the toast and stores 10000. A press at 11500 ms (a
			// 1500 ms gap) broadcasts. A press at 12500 ms instead would show the toast again and
			// store 12500.
			if (time - currTimemill > 2000) {
				ToastUtil.toast(this, R.string.exit_toast);
				currTimemill = time;
			} else {
				// The broadcast path does not update currTimemill. The broadcast closes this
				// activity through its own receiver, and every registered BaseActivity or
				// BaseFragmentActviity instance too.
				sendBroadcast(new Intent("com.ht.main_finish"));
			}
			// Consuming Back here keeps super.onKeyDown from running its default handling; this
			// screen closes only through the broadcast.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; calling unregister without that registration
		// throws IllegalArgumentException.
		unregisterBaseFramentReceiver();
	}

	public BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter admits only this action, so the check matches what the filter already
			// allows.
			if ("com.ht.main_finish".equals(action)) {
				finish();
			}
		}
	};

	public void registerBaseFramentReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.ht.main_finish");
		// 注册广播
		registerReceiver(mFinishReceiver, myIntentFilter);
	}

	public void unregisterBaseFramentReceiver() {
		unregisterReceiver(mFinishReceiver);
	}
}
