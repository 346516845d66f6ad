/*
 * Shows the user's orders as a paged list with pull-to-refresh and load-more. pageNum is the
 * zero-based page index shared by onRefresh, onLoadMore and the request callbacks. Refresh resets
 * it to 0 and clears orderList, load-more increments it before requesting, and an empty or failed
 * page steps it back. Each success appends the returned orders to orderList, which the adapter
 * displays, and then decides whether load-more stays enabled.
 */
package com.welnonor.main;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.welnonor.adapters.OrderListAdapter;
import com.welnonor.basehttp.HTBaseJsonObjectHttpRequest;
import com.welnonor.basehttp.HttpUrl;
import com.welnonor.baseui.BaseActivity;
import com.welnonor.listviews.VListView;
import com.welnonor.model.OrderModel;
import com.welnonor.model.OrderModelResult;
import com.welnonor.utils.Constants;
import com.welnonor.utils.SharedPreferencesUtils;
import com.welnonor.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity implements View.OnClickListener,
		VListView.IXListViewListener {
	VListView listView;
	OrderListAdapter orderListAdapter;
	List<OrderModel> orderList = new ArrayList<OrderModel>();
	/**
	 * Zero-based page index sent as "pageNum"; each request asks for 20 orders.
	 */
	private int pageNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContent(R.layout.activity_orderlist);
		init();
	}

	private void init() {
		hideFooter();
		setTitleStr("我的订单");
		getLeftBtn().setOnClickListener(this);
		listView = (VListView) findViewById(R.id.vlistview);
		orderListAdapter = new OrderListAdapter(this, orderList);

		listView.setAdapter(orderListAdapter);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		getOrderListData();
	}

	private void getOrderListData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sid",
				SharedPreferencesUtils.getUserInfos(
						SharedPreferencesUtils.sessionId, ""));
		map.put("pageSize", "20");
		map.put("pageNum", pageNum + "");
		new HTBaseJsonObjectHttpRequest(OrderListActivity.this) {

			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				// Stops the refresh and load-more indicators before parsing, so they end even if
				// the parsing below throws.
				onLoad();
				System.out.println(jsonObject.toString());
				try {
					if (jsonObject.getJSONObject("data") != null) {
						OrderModelResult result = new Gson()
								.fromJson(jsonObject.getJSONObject("data")
										.toString(), OrderModelResult.class);
						if (result.getList() != null) {

							if (result.getList().size() < 1) {
								// An empty page after page 0 means the end was passed, so the
								// index goes back to the last page that had data; for example,
								// pageNum 3 returning nothing becomes 2.
								if (pageNum > 0) {
									pageNum = pageNum - 1;
									ToastUtil.toast(OrderListActivity.this,
											"没有更多数据");
								} else {
									ToastUtil.toast(OrderListActivity.this,
											"没有数据");
								}

							}

							if (result.getList().size() < 1) {
								ToastUtil.toast(OrderListActivity.this, "没有数据");
							}
							// Appends, so pages build up until onRefresh clears the list.
							orderList.addAll(result.getList());
						}
					}

					orderListAdapter.notifyDataSetChanged();
					//判断是否有更多数据加载
					// Load-more stays on only while every page so far came back full.
					if (orderList != null && orderList.size() >= 20 * (pageNum + 1)) {
						// With pageNum 1 this branch needs at least 40 orders; 35 would take the
						// else branch and hide the footer.
						listView.setPullLoadEnable(true);
						listView.showFooterView();
					} else {
						listView.setPullLoadEnable(false);
						listView.removeFooterView();
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

			@Override
			public void onHttpFailed(Exception error) {
				// A failed load-more steps the index back, so the next one asks for the same page.
				if (pageNum > 0) {
					pageNum = pageNum - 1;
				}
				// An error whose message is "-2" closes the screen; any other failure leaves it
				// open.
				if(error!=null&& "-2".equals(error.getMessage())){
					finish();
				}
			}
		}.execute(Constants.METHOD_RESPONSE_GET, HttpUrl.getOrderListUrl(), map, true);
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
	 * Ends both pull indicators and stamps the current time, formatted with the China locale, as
	 * the last refresh time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		Date data = new Date(System.currentTimeMillis());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		String refreshTimeStr = df.format(data);
		listView.setRefreshTime(refreshTimeStr);
	}

	@Override
	public void onRefresh() {
		// Turns load-more back on, since the last page may have come back short and switched it
		// off.
		listView.setPullLoadEnable(true);
		pageNum = 0;
		orderList.clear();
		getOrderListData();
	}

	@Override
	public void onLoadMore() {
		listView.setPullRefreshEnable(true);
		// Incremented before the request so the callbacks see the index of the page being fetched.
		pageNum = pageNum + 1;
		// Stops the load-more indicator at once; the success callback calls onLoad again.
		onLoad();
		getOrderListData();
	}
}
