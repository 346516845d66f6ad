/*
 * Shows one order's receiver, status, times, memo, price breakdown and item list, fetched by the
 * id passed in the launching intent. onCreate sets the layout, then init binds every view and
 * attaches the adapter to the shared opList before it requests the detail. The success callback
 * can then fill the views and append items to a list the adapter already watches. The request
 * sends the order id and the stored session id. On success the JSON "data" object is parsed with
 * Gson into an OrderModel, and its fields are written one by one into the views.
 */
package com.welnonor.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnonor.adapters.OrderDetialListAdapter;
import com.welnonor.basehttp.HTBaseJsonObjectHttpRequest;
import com.welnonor.basehttp.HttpUrl;
import com.welnonor.baseui.BaseActivity;
import com.welnonor.model.OrderModel;
import com.welnonor.model.OrderProductModel;
import com.welnonor.utils.Constants;
import com.welnonor.utils.SharedPreferencesUtils;
import com.welnonor.widgets.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the "orderId" intent extra read in init, and is sent as the "id" request parameter.
	 */
	private String orderId = "";

	private TextView recept_username;
	private TextView phoneNum;
	private TextView recept_address;
	private TextView orderIdview;
	private TextView order_state;

	private TextView ordercreatetime;
	private TextView peisongtime;
	private TextView memo;
	private TextView product_price;

	private TextView feight;
	private TextView youhuiquan_price;
	private TextView paidPrice;
	private OrderDetialListAdapter detialListAdapter;
	private ListView order_detial_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContent(R.layout.activity_orderdetail);
		init();
	}

	private void init() {
		// Must run before getOrderDetail, because the request map reads this field.
		orderId = getIntent().getStringExtra("orderId");
		hideFooter();
		setTitleStr("订单详情");
		getLeftBtn().setOnClickListener(this);

		recept_username = (TextView) findViewById(R.id.recept_username);
		phoneNum = (TextView) findViewById(R.id.phoneNum);
		recept_address = (TextView) findViewById(R.id.recept_address);
		orderIdview = (TextView) findViewById(R.id.orderId);
		order_state = (TextView) findViewById(R.id.order_state);

		ordercreatetime = (TextView) findViewById(R.id.ordercreatetime);
		peisongtime = (TextView) findViewById(R.id.peisongtime);
		memo = (TextView) findViewById(R.id.memo);
		product_price = (TextView) findViewById(R.id.product_price);

		feight = (TextView) findViewById(R.id.feight);
		youhuiquan_price = (TextView) findViewById(R.id.youhuiquan_price);
		paidPrice = (TextView) findViewById(R.id.paidPrice);
		order_detial_list = (ListView) findViewById(R.id.order_detial_list);
		// The adapter is given opList itself, so items appended to that list later show up after
		// notifyDataSetChanged without a new adapter.
		detialListAdapter = new OrderDetialListAdapter(this, opList);
		order_detial_list.setAdapter(detialListAdapter);

		getOrderDetail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared between the adapter and the success callback; it starts empty and each successful
	 * response appends the order's items.
	 */
	List<OrderProductModel> opList = new ArrayList<OrderProductModel>();

	private void getOrderDetail() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", orderId);
		// The session id comes from stored user info, with an empty string when none is saved.
		map.put("sid",
				SharedPreferencesUtils.getUserInfos(
						SharedPreferencesUtils.sessionId, ""));
		new HTBaseJsonObjectHttpRequest(OrderDetailActivity.this) {

			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				try {
					// getJSONObject throws JSONException when "data" is missing or is not an
					// object, so that case ends in the catch block instead of skipping this
					// branch.
					if (jsonObject.getJSONObject("data") != null) {
						OrderModel result = new Gson().fromJson(jsonObject
								.getJSONObject("data").toString(),
								OrderModel.class);

						// createTime and deliveryTime are epoch milliseconds, as the order API gives them.
						recept_username.setText(result.getReceiverName());
						phoneNum.setText(result.getReceiverMobilephone());
						recept_address.setText(result.getAddress());
						// Appending an empty string turns the id into a String, so setText shows
						// it as text.
						orderIdview.setText(result.getId() + "");
						// Maps the server status code to a Chinese label; a status not in this
						// chain leaves the view's text as the layout set it.
						if ("PAY_PENDING".equals(result.getStatus())) {
							order_state.setText("待支付");
						} else if ("TIMEOUT_CANCEL".equals(result.getStatus())) {
							order_state.setText("超时取消");
						} else if ("PAYED".equals(result.getStatus())) {
							order_state.setText("已付款");
						} else if ("DISPATCHING".equals(result.getStatus())) {
							order_state.setText("配送中");
						} else if ("FINISHED".equals(result.getStatus())) {
							order_state.setText("已完成");
						} else if ("DRAWBACK_CONFIRM".equals(result.getStatus())) {
							order_state.setText("退款确认");
						} else if ("DRAWBACK_OK".equals(result.getStatus())) {
							order_state.setText("退款成功");
						} else if ("DRAWBACK_CANCEL".equals(result.getStatus())) {
							order_state.setText("退款失败");
						}
						// 创建时间
						ordercreatetime
								.setText(new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss").format(result.getCreateTime()));
						// 配送时间
						peisongtime
								.setText(new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss").format(result.getDeliveryTime()));
						memo.setText(result.getMemo());

						// Each amount is shown as returned after a yuan sign, with no rounding or
						// formatting applied here.
						product_price.setText("￥" + result.getProductPrice());
						feight.setText("￥" + result.getFreight());
						youhuiquan_price
								.setText("￥" + result.getCouponPrice());
						paidPrice.setText("￥" + result.getPaidPrice());
						// addAll appends rather than replaces, so items build up in opList on each
						// success.
						opList.addAll(result.getOrderItems());

					}

					// The adapter is refreshed before the height helper runs, so the helper
					// measures the new rows.
					detialListAdapter.notifyDataSetChanged();
					Utility.setListViewHeightBasedOnChildren(order_detial_list);
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

			// Failures are ignored: the views keep their layout text and the list stays empty.
			@Override
			public void onHttpFailed(Exception error) {

			}
		}.execute(Constants.METHOD_RESPONSE_GET, HttpUrl.getOrderDetailUrl(), map, true);
	}
}
