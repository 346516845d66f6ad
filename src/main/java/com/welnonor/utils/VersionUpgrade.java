package com.welnonor.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.welnonor.basedialog.ConfirmDialog;
import com.welnonor.main.R;

import java.text.DecimalFormat;

public class VersionUpgrade {

	private NotificationManager manager;
	private Notification notify;

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:

				// This branch is needed for the full case: 1.0 formats as 1.00, and its decimals
				// would read as 0%.
				if (msg.arg1 == msg.arg2) {

					notify.contentView.setTextViewText(R.id.content_view_text1,
							"100%");

					manager.cancel(0);
					break;

				} else {
					DecimalFormat fnum = new DecimalFormat("##0.00");

					// arg2 is the progress and arg1 the total. For example, 45 of 100 gives 0.45,
					// shown as 45%, and 5 of 100 gives 0.05, shown as 5%. Short of the total it
					// stays at most 0.99, as 999 of 1000 would round to 1.00 and read as 0%.
					float len = msg.arg2;
					float total = msg.arg1;

					String str = fnum.format(Math.min(len / total, 0.99f));

					// two-digit percentages keep both digits, single-digit ones drop the leading zero
					if (Integer.parseInt(str.substring(str.indexOf(".") + 1,
							str.length())) >= 10) {

						notify.contentView
								.setTextViewText(
										R.id.content_view_text1,
										str.substring(str.indexOf(".") + 1,
												str.length()) + "%");
					} else {

						notify.contentView
								.setTextViewText(
										R.id.content_view_text1,
										str.substring(str.indexOf(".") + 2,
												str.length()) + "%");
					}

				}

				// Progress bar max is arg1 and the current value is arg2. The notification is
				// always posted with id 0, until the full case above cancels it.
				notify.contentView.setProgressBar(R.id.content_view_progress,
						msg.arg1, msg.arg2, false);
				manager.notify(0, notify);

				break;
			}
		}
	};

	public void upgradeVersion(Context context) {

		// The dialog appears whenever the installed versionCode is below 2, and also when the
		// lookup fails and returns 0.
		if (getAppVersionCode(context) < Integer
				.parseInt("2")) {

			alertDiaLogFunction(context, "1", "N", "更新内容", "下载地址");

		}
	}

	private void alertDiaLogFunction(Context context, final String version,
			final String isforce, String content, final String apkUrl) {
		final ConfirmDialog confirmdialog = new ConfirmDialog(context, "版本更新",
				content, 1);

		// Only Y restricts the dialog to a confirm button; any other value keeps cancel available.
		if ("Y".equals(isforce)) {
			confirmdialog.onlyconfirm(true);
		}

		confirmdialog
				.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

					@Override
					public void doConfirm() {
						// Both buttons only close the dialog and start no download.
						confirmdialog.dismiss();
					}

					@Override
					public void doCancel() {
						confirmdialog.dismiss();
					}
				});
		confirmdialog.show();

	}

	/**
	 * 获取版本号
	 */
	public static int getAppVersionCode(Context context) {
		// Stays 0 if the package lookup throws.
		int versioncode = 0;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versioncode = pi.versionCode;
		} catch (Exception e) {
		}
		return versioncode;
	}

}
