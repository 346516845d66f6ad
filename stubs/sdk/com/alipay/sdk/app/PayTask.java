// Stand-in for the Alipay SDK's PayTask: there is no Alipay app or account on this device, so
// every payment ends unpaid, answered in the SDK's result format with status 6001 (the payment
// was left without paying). It never answers paid; only a test may make it do so (e.g. with a
// Robolectric shadow in src/test).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The screen the payment page would open over. */
	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** Blocks until the payment flow ends, then gives its result; the flow here ends at once. */
	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={no Alipay app to pay the order};result={}";
	}
}
