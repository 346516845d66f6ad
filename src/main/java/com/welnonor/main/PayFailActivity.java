/*
 * Result screen shown after a failed payment. The back button just closes it. The order button
 * opens the order list and closes this screen, so going back from the list skips this page.
 */
package com.welnonor.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.welnonor.baseui.BaseActivity;

public class PayFailActivity extends BaseActivity implements View.OnClickListener{
	 LinearLayout order_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContent(R.layout.activity_payfail);
		init();
	}
	private void init() {
		hideFooter();
		setTitleStr("支付结果");
		getLeftBtn().setOnClickListener(this);
		order_btn = (LinearLayout) findViewById(R.id.order_btn);
		order_btn.setOnClickListener(this);
	

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
			
			
		case R.id.order_btn:
			//跳转到订单列表页面
			Intent startOrder = new Intent(PayFailActivity.this,
					OrderListActivity.class);
			startActivity(startOrder);
			// Finishing after startActivity takes this result page off the back stack.
			finish();
			break;

		default:
			break;
		}
	}
}
