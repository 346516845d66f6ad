/*
 * Shows short messages in a PopupWindow near the bottom of the screen instead of a system toast.
 * Each toast call inflates the toast layout and hands it to pop, which shows a new popup. It then
 * posts the shared runnable to dismiss it after 2 or 4 seconds. All calls share one static popup,
 * handler and runnable, so a newer message replaces the older one.
 */
package com.welnonor.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnonor.main.R;

public class ToastUtil {
	/**
	 * The handler is created in a static initializer, so the class must first load on a thread
	 * with a Looper, normally the main thread, and the handler is bound to that looper.
	 */
	static final Handler handler = new Handler();

	private static PopupWindow popupWindow;
	
	static Runnable runnable = new Runnable() {
		public void run() {
			// The catch also covers popupWindow still being null when no popup was ever made.
			try {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			} catch (Exception e) {
			}
			// Removes any other pending copies of this runnable, so one run cancels every
			// scheduled dismissal.
			handler.removeCallbacks(this);
		}
	};

	public static void toast(Context context, String msg) {
		if (context != null) {
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.toast_dialog_view, null);
			pop(msg, contentView);
			// Posted after pop has removed earlier pending dismissals, so only this delay applies
			// to the new popup.
			handler.postDelayed(runnable, 2000);
		}
	}

	public static void toast(Context context, int msgId) {
		if (context != null) {
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.toast_dialog_view, null);
			pop(context.getResources().getString(msgId), contentView);
			handler.postDelayed(runnable, 2000);
		}
	}

	public static void toastLong(Context context, int msgId) {
		if (context != null) {
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.toast_dialog_view, null);
			pop(context.getResources().getString(msgId), contentView);
			handler.postDelayed(runnable, 4000);
		}
	}

	private static void pop(String msg, View contentView) {
		try {
			// If the layout has no background this throws, the exception is swallowed and no popup
			// is shown, though the dismissal is still posted.
			contentView.getBackground().setAlpha(95);

			// Only one popup is kept: a visible one is dismissed before the new one replaces the
			// static reference, and its pending dismissal is dropped so it cannot end the new one.
			handler.removeCallbacks(runnable);
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			TextView mono_dialog_text = (TextView) contentView
					.findViewById(R.id.toast_dialog_text);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

			mono_dialog_text.setText(msg);
			
			// Centered horizontally and raised 200 pixels from the bottom edge.
			popupWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);

			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Tapping the message dismisses it early, and the pending runnable later finds
					// it not showing and does nothing.
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});

		} catch (Exception e) {

		}
	}

}
