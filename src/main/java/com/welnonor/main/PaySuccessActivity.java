/*
 * Result screen shown after a successful payment, with three ways out. Back and the home button
 * both just close it, returning to whatever screen lies beneath. The order button opens the order
 * list and closes this screen, so this page is not on the stack behind the list.
 */
package com.welnonor.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.welnonor.baseui.BaseActivity;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener{
	LinearLayout order_btn;
	LinearLayout goShouye_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContent(R.layout.activity_paysuccess);
		init();
	}
	private void init() {
		hideFooter();
		setTitleStr("支付结果");
		getLeftBtn().setOnClickListener(this);
		order_btn = (LinearLayout) findViewById(R.id.order_btn);
		order_btn.setOnClickListener(this);
		goShouye_btn = (LinearLayout) findViewById(R.id.goShouye_btn);
		goShouye_btn.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
			
			
		case R.id.order_btn:
			//跳转到订单列表页面
			Intent startOrder = new Intent(PaySuccessActivity.this,
					OrderListActivity.class);
			startActivity(startOrder);
			finish();
			break;
		case R.id.goShouye_btn:
			// 返回到首页
			finish();
			break;

		default:
			break;
		}
	}
}
