/*
 * Lets the user pick a payment method for an order and starts the payment. The choice is held in
 * paytype, and payPlatform names the platform sent to the server; the intent extra "paytype" sets
 * the first check marks. Pressing pay posts the order id, session id and platform to the prepay
 * endpoint. When the response code is 1, its "data" string goes to the Alipay PayTask on a
 * background thread, and the result comes back through mHandler to open the success or failure
 * screen. Going back returns the current choice to the caller with result code 101.
 */
package com.welnonor.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.welnonor.basehttp.HTBaseJsonObjectHttpRequest;
import com.welnonor.basehttp.HttpUrl;
import com.welnonor.baseui.BaseActivity;
import com.welnonor.utils.Constants;
import com.welnonor.utils.PayResult;
import com.welnonor.utils.SharedPreferencesUtils;
import com.welnonor.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTypeActivity extends BaseActivity implements View.OnClickListener {
	RelativeLayout zhifubao_layout;
	RelativeLayout email_layout;
	RelativeLayout bankcard_layout;

	ImageView check1;
	ImageView check2;
	ImageView check3;

	LinearLayout pay_btn;
	
	/**
	 * Holds "1", "2" or "3"; the starting value is replaced in init by the "paytype" intent extra.
	 */
	private String paytype = "1"; //1支付宝 2微信 3银联
	/**
	 * Stays "ALIPAY" unless the second option is tapped; init sets only the check marks from the
	 * paytype extra, not this field.
	 */
	private String payPlatform = "ALIPAY"; //默认为支付宝支付
	private String orderId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContent(R.layout.activity_paytype);
		orderId = getIntent().getStringExtra("orderId");
		init();
	}

	private void init() {
		hideFooter();
		setTitleStr("订单支付");
		getLeftBtn().setOnClickListener(this);
		zhifubao_layout = (RelativeLayout) findViewById(R.id.zhifubao_layout);
		email_layout = (RelativeLayout) findViewById(R.id.email_layout);
		bankcard_layout = (RelativeLayout) findViewById(R.id.bankcard_layout);
		zhifubao_layout.setOnClickListener(this);
		email_layout.setOnClickListener(this);
		bankcard_layout.setOnClickListener(this);
		pay_btn = (LinearLayout) findViewById(R.id.pay_btn);
		pay_btn.setOnClickListener(this);
		check1 = (ImageView) findViewById(R.id.check1);
		check2 = (ImageView) findViewById(R.id.check2);
		check3 = (ImageView) findViewById(R.id.check3);
		
		paytype = getIntent().getStringExtra("paytype");
		// Only the check images are set here; a value outside 1 to 3 leaves them as the layout has
		// them.
		switch (Integer.parseInt(paytype)) {
		case 1:
			check1.setImageResource(R.drawable.btn_choice_sel);
			check2.setImageResource(R.drawable.btn_choice_gray_nor);
			check3.setImageResource(R.drawable.btn_choice_gray_nor);
			break;
		case 2:
			check1.setImageResource(R.drawable.btn_choice_gray_nor);
			check2.setImageResource(R.drawable.btn_choice_sel);
			check3.setImageResource(R.drawable.btn_choice_gray_nor);
			break;
		case 3:
			check1.setImageResource(R.drawable.btn_choice_gray_nor);
			check2.setImageResource(R.drawable.btn_choice_gray_nor);
			check3.setImageResource(R.drawable.btn_choice_sel);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back branch uses this intent, which returns the choice under the key "paytpye".
		Intent data=new Intent();
		switch (v.getId()) {
		case R.id.left_btn:
			//选中的支付方式回传给前页
			data.putExtra("paytpye", paytype);
			PayTypeActivity.this.setResult(101, data);   
			finish();
			break;
			
			
		case R.id.zhifubao_layout:
			paytype="1";
			payPlatform = "ALIPAY";
			check1.setImageResource(R.drawable.btn_choice_sel);
			check2.setImageResource(R.drawable.btn_choice_gray_nor);
			check3.setImageResource(R.drawable.btn_choice_gray_nor);
			break;
		case R.id.email_layout:
			paytype="2";
			payPlatform = "WXPAY";
			check1.setImageResource(R.drawable.btn_choice_gray_nor);
			check2.setImageResource(R.drawable.btn_choice_sel);
			check3.setImageResource(R.drawable.btn_choice_gray_nor);

			break;
		case R.id.pay_btn:
			// Pays with whatever payPlatform is selected at the moment of the tap.
			Prepay(orderId);
			break;		
		default:
			break;
		}
	}
	
	//支付结果消息
	private static final int SDK_PAY_FLAG = 1;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the raw string from PayTask.pay, and only its status is used.
				// 9000 opens the success screen, 8000 only shows a toast and keeps this screen
				// open, and any other status opens the failure screen; both screen switches also
				// finish this activity.
				PayResult payResult = new PayResult((String) msg.obj);
				
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签

				String resultStatus = payResult.getResultStatus();
				
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 跳转到支付成功界面
					Intent startPayResult = new Intent(PayTypeActivity.this,
							PaySuccessActivity.class);
					startActivity(startPayResult);
					finish();
				} else {
					
						//检查状态 确认
					if (TextUtils.equals(resultStatus, "8000")) {
						// 检查支付结果
						Toast.makeText(PayTypeActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();
					}else{
						// 跳转到支付失败
						Intent startPayFailActivity = new Intent(PayTypeActivity.this,
								PayFailActivity.class);
						startActivity(startPayFailActivity);
						finish();
					}
				
				}
				break;
			}
			default:
				break;
			}
		};
	};

  //支付宝支付
	private void Prepay(String orderId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sid",
				SharedPreferencesUtils.getUserInfos(
						SharedPreferencesUtils.sessionId, ""));
		map.put("orderId", orderId);
		map.put("payPlatform", payPlatform);
		
		new HTBaseJsonObjectHttpRequest(PayTypeActivity.this) {

			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				System.out.println(jsonObject.toString());
				try {
					// getInt throws JSONException if "code" is absent, which ends in the catch
					// with nothing shown to the user.
					if(jsonObject.getInt("code")==1){
						 // The "data" string is passed unchanged to PayTask.pay as the order info.
						 final String payInfo = jsonObject.getString("data");
						Runnable payRunnable = new Runnable() {  
							
							@Override  
							public void run() {  
								// 构造PayTask 对象
								PayTask alipay = new PayTask(PayTypeActivity.this);
								// 调用支付接口，获取支付结果
								String result = alipay.pay(payInfo, true);

								// The result string is posted to mHandler, not handled here,
								// because this code runs off the UI thread.
								Message msg = new Message();
								msg.what = SDK_PAY_FLAG;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};

						// PayTask.pay blocks until the Alipay flow ends, so it runs on a new
						// thread instead of the UI thread.
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					}else{
						ToastUtil.toast(PayTypeActivity.this, "订单提交失败");
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Network failures show nothing and leave the user on this screen to try again.
			@Override
			public void onHttpFailed(Exception error) {

			}
		}.execute(Constants.METHOD_RESPONSE_POST, HttpUrl.getPrepayUrl(), map, true);
	}

	
}
