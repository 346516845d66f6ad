/*
 * Order confirmation screen: it reads the cart's items, cart row ids, delivery fee (isfree) and
 * cart price from the starting intent and shows the payable total. At the same time it fetches the
 * saved receiver details and the count of usable coupons. Delivery time and coupon are picked in
 * child activities whose results, under request codes 102 and 100, update trueTime, couponId and
 * the total. Submitting checks the receiver fields and posts the order. On success it removes the
 * ordered rows from the local cart, broadcasts cart refreshes and hands the new order id to the
 * payment screen.
 */
package com.welnonor.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnonor.basehttp.HTBaseJsonObjectHttpRequest;
import com.welnonor.basehttp.HttpUrl;
import com.welnonor.baseui.BaseActivity;
import com.welnonor.database.CartDao;
import com.welnonor.model.TicketModelResult;
import com.welnonor.utils.Constants;
import com.welnonor.utils.SharedPreferencesUtils;
import com.welnonor.utils.ToastUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCommitActivity extends BaseActivity implements
		View.OnClickListener {
	private static final int SDK_PAY_FLAG = 1;
	private boolean updateFlag = false;
	/**
	 * Read from the inputs only when the pay button is pressed, then sent with the order.
	 */
	private String name = "", mobilephone = "", address = "";
	private String memo_value = "";
	/**
	 * couponId stays empty until a coupon is chosen, and is then sent as is; cartId lists local
	 * cart row ids separated by commas.
	 */
	private String items, couponId = "", ticketprice = "", ticketname = "",cartId;
	/**
	 * Cart price without the delivery fee; it is the price sent with the coupon query and to the
	 * coupon picker.
	 */
	private float totalPrice = 0;
	TextView timename, gobuytoorder_btn;
	private TextView youhuinum;
	EditText recept_username, phone_num, gps_address, memo, xiangxi_address;
	ImageView icon_gps;
	private TextView youhuiquanview;
	private TextView p_price;
	private TextView youhuiquan_name;
	private TextView shiji_price;
	private TextView isfreeview;
	private String cartprice;
	CartDao dao = new CartDao();
	/**
	 * Delivery time string, defaulting to 30 minutes from when the screen opened and replaced by
	 * the picker's choice.
	 */
	String trueTime = "";
	private String isfree;
	private RelativeLayout songTime_layout;

	private RelativeLayout youhui_layout;

	/**
	 * Index of the chosen delivery slot, sent to the time picker and updated from its result; 0
	 * until a choice is made.
	 */
	int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContent(R.layout.activity_ordercommit);
		init();
	}

	private void init() {
		hideFooter();
		setTitleStr("提交订单");
		getLeftBtn().setOnClickListener(this);
		// cartprice and isfree must be numeric strings, as they are parsed with Float.parseFloat
		// below.
		items = getIntent().getStringExtra("items");
		cartId = getIntent().getStringExtra("cartId");
		isfree = getIntent().getStringExtra("isfree");
		cartprice = getIntent().getStringExtra("cartprice");
		timename = (TextView) findViewById(R.id.timename);

		recept_username = (EditText) findViewById(R.id.recept_username);
		phone_num = (EditText) findViewById(R.id.phone_num);
		gps_address = (EditText) findViewById(R.id.gps_address);
		xiangxi_address = (EditText) findViewById(R.id.xiangxi_address);
		icon_gps = (ImageView) findViewById(R.id.icon_gps);
		memo = (EditText) findViewById(R.id.memo);
		songTime_layout = (RelativeLayout) findViewById(R.id.songTime_layout);
		songTime_layout.setOnClickListener(this);
		gobuytoorder_btn = (TextView) findViewById(R.id.gobuytoorder_btn);
		gobuytoorder_btn.setOnClickListener(this);
		isfreeview = (TextView) findViewById(R.id.isfree);
		isfreeview.setText("¥" + isfree);
		youhuiquanview = (TextView) findViewById(R.id.youhuiquanview);
		youhuiquanview.setText("¥0");
		p_price = (TextView) findViewById(R.id.p_price);
		p_price.setText("¥" + cartprice);
		youhuiquan_name = (TextView) findViewById(R.id.youhuiquan_name);
		youhuinum = (TextView) findViewById(R.id.youhuinum);
		shiji_price = (TextView) findViewById(R.id.shiji_price);
		this.totalPrice = Float.parseFloat(cartprice);
		// Example: cartprice "25.5" and isfree "5" give totalPrice 25.5 and a shown total of
		// ¥30.50; the "##0.00" pattern always prints two decimals.
		Float payablePrice = Float.parseFloat(cartprice);
		Float isfreeFloat = Float.parseFloat(isfree);
		payablePrice += isfreeFloat;
		DecimalFormat fnum = new DecimalFormat("##0.00");
		shiji_price.setText("¥" + fnum.format(payablePrice));
		
		youhui_layout = (RelativeLayout) findViewById(R.id.youhui_layout);
		youhui_layout.setOnClickListener(this);

		Date nowTime = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 1000 * 60 * 30 is 1,800,000 ms, which fits in an int; the sum is a long, which
		// DateFormat.format accepts as milliseconds.
		trueTime = sdf.format(nowTime.getTime() + 1000 * 60 * 30);

		// The two requests run independently and fill their views from their own callbacks.
		getReceptAddsress();
		getTiketListData();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.left_btn:
			finish();
			break;
		case R.id.songTime_layout:
			intent = new Intent(OrderCommitActivity.this,
					PeiSongTimeActivity.class);
			intent.putExtra("position", position);
			startActivityForResult(intent, 102);
			break;
		case R.id.youhui_layout:
			// 跳转到优惠券页面 选择优惠券
			intent = new Intent(OrderCommitActivity.this, TicketActivity.class);
			intent.putExtra("flag", "OrderCommit");
			// Passed as a float extra; request code 100 is matched in onActivityResult.
			intent.putExtra("totalPrice", totalPrice);
			startActivityForResult(intent, 100);
			break;

		case R.id.gobuytoorder_btn:
			// 立即支付，生成订单
			name = recept_username.getText().toString();
			mobilephone = phone_num.getText().toString();
			address = gps_address.getText().toString()
					+ xiangxi_address.getText().toString();
			memo_value = memo.getText().toString();
			// Checks run in order, and the first empty field shows its toast and stops; the memo
			// may be empty. Only when name, phone and both address parts are filled is the order
			// posted.
			if (name == null || "".equals(name)) {
				ToastUtil.toast(this, "请输入收货人姓名");
			} else if (mobilephone == null || "".equals(mobilephone)) {
				ToastUtil.toast(this, "请输入收货人手机号");
			} else if (gps_address == null || "".equals(gps_address.getText().toString())) {
				ToastUtil.toast(this, "请输入小区地址");
			} else if (xiangxi_address == null || "".equals(xiangxi_address.getText().toString())) {
				ToastUtil.toast(this, "请输入具体收货地址");
			} else {
				AddOrder();
			}
			break;

		}

	}

	/**
	 * 获取收货地址
	 */
	private void getReceptAddsress() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The stored session id, or an empty string when none is saved.
		map.put("sid", SharedPreferencesUtils.getUserInfos(
				SharedPreferencesUtils.sessionId, ""));
		new HTBaseJsonObjectHttpRequest(this) {
			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				System.out.println(jsonObject.toString());
				try {
					// Each field is set in turn, so a missing key raises a JSONException that
					// skips the remaining ones; the neighbourhood field comes from the stored
					// xiaoQuName value, not the response.
					recept_username.setText(jsonObject.getJSONObject("data")
							.getString("name"));
					phone_num.setText(jsonObject.getJSONObject("data")
							.getString("mobilephone"));
					gps_address.setText(SharedPreferencesUtils.getUserInfos(
							SharedPreferencesUtils.xiaoQuName, ""));
					xiangxi_address.setText(jsonObject.getJSONObject("data")
							.getString("address"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpFailed(Exception error) {
				// Only a failure whose message is "-2" closes the screen; any other failure leaves
				// the form as it is.
				if (error != null && "-2".equals(error.getMessage())) {
					OrderCommitActivity.this.finish();
				}
			}
		}.execute(Constants.METHOD_RESPONSE_GET,
				HttpUrl.getReceptAddressUrl(), map, true);
	}

	// 获取当前用户可用优惠券列表
	private void getTiketListData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sid", SharedPreferencesUtils.getUserInfos(
				SharedPreferencesUtils.sessionId, ""));
		map.put("overdue", "false");
		map.put("productPrice", totalPrice + "");
		new HTBaseJsonObjectHttpRequest(this) {
			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				System.out.println(jsonObject.toString());
				try {
					// getJSONObject throws rather than returning null when "data" is absent, so
					// that case ends in the catch.
					if (null != jsonObject.getJSONObject(("data"))) {
						TicketModelResult mTicketModelResult = new Gson()
								.fromJson(jsonObject.getJSONObject("data")
										.toString(), TicketModelResult.class);
						if (mTicketModelResult.getList() != null) {
							// With no usable coupons the click listener set in init is removed, so
							// the coupon picker cannot be opened.
							youhuinum.setText("(优惠券" + mTicketModelResult.getList().size() + "涨)");
							if(mTicketModelResult.getList().size() > 0){
								youhui_layout.setOnClickListener(OrderCommitActivity.this);
							}else{
								youhui_layout.setOnClickListener(null);
							}
							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpFailed(Exception e) {
			}
		}.execute(Constants.METHOD_RESPONSE_GET,
				HttpUrl.getCouponListUrl(), map, false);
	}

	/**
	 * 订单生成
	 */
	private void AddOrder() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sid", SharedPreferencesUtils.getUserInfos(
				SharedPreferencesUtils.sessionId, ""));
		map.put("shopId", SharedPreferencesUtils.getUserInfos(
				SharedPreferencesUtils.shopId, ""));
		map.put("couponId", couponId);
		map.put("receiverName", name);
		map.put("receiverMobilephone", mobilephone);
		map.put("address", address);
		map.put("deliveryTime", trueTime);
		map.put("items", items);
		map.put("memo", memo_value);
		System.out.println("trueTime>>>" + trueTime);
		new HTBaseJsonObjectHttpRequest(this) {
			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				System.out.println(jsonObject.toString());
				try {
					// Only code 1 counts as success; any other code shows a failure toast and
					// keeps the screen open.
					if(jsonObject.getInt("code") == 1){
						//删除数据库中下单了的商品
						if(cartId != null && !"".equals(cartId)){
							// Example: cartId "3,7" deletes rows "3" and "7" from the local cart.
							String[] arr = cartId.split(",");
							for (int i = 0; i < arr.length; i++) {
								dao.deleteByAutoId(arr[i]);
							}
						}
						
						// Sent after the rows are deleted, so the "com.ht.deletecart" recount in
						// MainActivity sees the cart without the ordered products.
						OrderCommitActivity.this.sendBroadcast(new Intent("com.ht.updatecart"));
						OrderCommitActivity.this.sendBroadcast(new Intent("com.ht.shopcount"));
						OrderCommitActivity.this.sendBroadcast(new Intent("com.ht.deletecart"));
						
						Intent intent = new Intent(OrderCommitActivity.this,
								PayTypeActivity.class);
						// The order id is read as a long from "data" and passed on as a string.
						intent.putExtra("orderId", jsonObject.getLong("data")
								+ "");
						intent.putExtra("paytype", "1");
						OrderCommitActivity.this.startActivity(intent);
						// Finishing removes this screen, so going back from payment does not
						// return to the submitted form.
						OrderCommitActivity.this.finish();
						
					}else{
						ToastUtil.toast(OrderCommitActivity.this, "订单提交失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpFailed(Exception e) {	
			}
		}.execute(Constants.METHOD_RESPONSE_POST,
				HttpUrl.getAddOrderUrl(), map, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode>>>" + requestCode);
		System.out.println("resultCode>>>>" + resultCode);

		// A null result means the child closed without data, and nothing changes.
		if (data != null) {
			switch (requestCode) {

			case 102:
				trueTime = data.getStringExtra("trueTime");
				position = data.getIntExtra("position", 0);
				timename.setText(data.getStringExtra("name"));
				break;
			case 100:
				// Each extra is applied only when present, so a missing one keeps the earlier
				// value.
				if (data.getStringExtra("couponId") != null) {
					couponId = data.getStringExtra("couponId");
				}
				if (data.getStringExtra("ticketprice") != null) {
					ticketprice = data.getStringExtra("ticketprice");
					youhuiquanview.setText("¥" + ticketprice);
				}
				if (data.getStringExtra("ticketname") != null) {
					ticketname = data.getStringExtra("ticketname");
					youhuiquan_name.setText(ticketname);
				}
				Float cartpriceFloat = Float.parseFloat(cartprice);
				Float isfreeFloat = Float.parseFloat(isfree);
				// ticketprice keeps the last returned value. Example: cartprice 25.5, isfree 5 and
				// ticketprice "3" give ¥27.50.
				Float ticketpriceFloat = Float.parseFloat(ticketprice);
				DecimalFormat fnum = new DecimalFormat("##0.00");
				shiji_price.setText("¥"
						+ fnum.format(cartpriceFloat + isfreeFloat
								- ticketpriceFloat));
				break;
			default:
				break;
			}
		}

	}
}
