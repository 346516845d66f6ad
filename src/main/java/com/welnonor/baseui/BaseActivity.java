/*
 * Base Activity that sets up a shared frame layout with a header, a content slot and a footer.
 * Subclasses inflate their own layout into the slot and adjust the header controls. onCreate sets
 * the frame, registers a receiver, reads the display size and sizes the header. The receiver calls
 * finish on a "com.ht.main_finish" broadcast, so one such broadcast closes every live instance.
 * onDestroy unregisters the receiver, pairing with the registration in onCreate.
 */
package com.welnonor.baseui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnonor.main.R;

public class BaseActivity extends Activity {

	/**
	 * Display width and height in pixels, read in onCreate; only H is used in this class.
	 */
	int W, H;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		// Must stay paired with the unregister call in onDestroy; unregistering a receiver that
		// was never registered throws IllegalArgumentException.
		registerBoradcastReceiver();
		Display mDisplay = getWindowManager().getDefaultDisplay();
		W = mDisplay.getWidth();
		H = mDisplay.getHeight();
		initHeader();
	}

	private void initHeader() {
		RelativeLayout header_layout = (RelativeLayout) findViewById(R.id.header_layout);
		// The header is one fifteenth of the display height, so a 1920 px tall display gives a 128
		// px header.
		header_layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, H / 15));
	}

	/**
	 * Relies on the frame set in onCreate, so subclasses call it after super.onCreate; otherwise
	 * the content slot lookup finds nothing.
	 */
	public void setBaseContent(int layoutid) {
		LinearLayout llContent = (LinearLayout) findViewById(R.id.content);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent drops the root layout params from the layout file; the
		// MATCH_PARENT params above are applied instead.
		View v = inflater.inflate(layoutid, null);
		llContent.addView(v, llParams);
	}

	public void hideFooter() {
		LinearLayout footer_layout = (LinearLayout) findViewById(R.id.footer_layout);
		footer_layout.setVisibility(View.GONE);
	}

	public void hideHeader() {
		RelativeLayout header_layout = (RelativeLayout) findViewById(R.id.header_layout);
		header_layout.setVisibility(View.GONE);
	}

	public void hideLeftBtn() {
		ImageView left_btn = (ImageView) findViewById(R.id.left_btn);
		left_btn.setVisibility(View.GONE);
	}

	/**
	 * Also forces the button visible, which undoes an earlier hideLeftBtn.
	 */
	public void setLeftBtnImage(int resid) {
		ImageView left_btn = (ImageView) findViewById(R.id.left_btn);
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setImageResource(resid);
	}

	public void setRightStr(String resstr) {
		TextView text = (TextView) findViewById(R.id.right_text);
		text.setVisibility(View.VISIBLE);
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

	public TextView getRightText() {
		return (TextView) findViewById(R.id.right_text);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterBoradcastReceiver();
	}

	public BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ht.main_finish".equals(action)) {
				finish();
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.ht.main_finish");
		// 注册广播
		registerReceiver(mFinishReceiver, myIntentFilter);
	}

	public void unregisterBoradcastReceiver() {
		unregisterReceiver(mFinishReceiver);
	}

}
