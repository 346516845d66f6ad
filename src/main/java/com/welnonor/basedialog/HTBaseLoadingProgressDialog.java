/*
 * A loading dialog that shows an optional message in a TextView from the base_dialog layout;
 * setMessage updates or hides that text and returns the dialog for chaining.
 */
package com.welnonor.basedialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.welnonor.main.R;

/**
 * 自定义基类的loading等待对话框
 */
public class HTBaseLoadingProgressDialog extends Dialog {

	private TextView tv_msg;

	private String mMessage;


	public HTBaseLoadingProgressDialog(Context context, boolean cancelable,
                                       DialogInterface.OnCancelListener cancelListener) {
		// This constructor inflates no layout, so tv_msg stays null, and getMessage and setMessage
		// both return null for such a dialog.
		super(context, cancelable, cancelListener);
	}

	public HTBaseLoadingProgressDialog(Context context, int theme) {
		super(context, theme);
		View contentView = this.getLayoutInflater().inflate(
				R.layout.base_dialog, null);
		tv_msg = (TextView) contentView.findViewById(R.id.tv_base_dialog_msg);
		this.setContentView(contentView);
	}

	public String getMessage() {
		if (tv_msg == null) {
			return null;
		}
		return tv_msg.getText().toString();
	}

	public HTBaseLoadingProgressDialog(Context context) {
		// The one-argument form applies the recommend_dialog theme and so gets the inflated
		// message layout.
		this(context, R.style.recommend_dialog);
	}

	public HTBaseLoadingProgressDialog setMessage(String msg) {
		if (tv_msg == null) {
			return null;
		}
		// A null message hides the text. A later non-null message sets the text and shows it again.
		if (msg == null) {
			tv_msg.setVisibility(View.GONE);
		} else {
			tv_msg.setText(msg);
			tv_msg.setVisibility(View.VISIBLE);
		}

		return this;

	}


}
