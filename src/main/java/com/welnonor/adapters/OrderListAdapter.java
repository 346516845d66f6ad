/*
 * Renders the user's order list: each row shows the creation time, a status label, the paid price
 * and a horizontal strip of thumbnails driven by a nested OrderImgListAdapter. A status-dependent
 * action button carries a numeric string in its view tag, and its click handler parses that tag to
 * open the payment screen, cancel a paid order or finish a dispatching order. The cancel and
 * finish paths post to the server and, when the reply's code is 1, change the status of that row's
 * model in the shared list and call notifyDataSetChanged, so getView redraws the row from the new
 * status. Tapping the row or any thumbnail opens OrderDetailActivity for that order's id.
 */
package com.welnonor.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonor.basehttp.HTBaseJsonObjectHttpRequest;
import com.welnonor.basehttp.HttpUrl;
import com.welnonor.main.OrderDetailActivity;
import com.welnonor.main.PayTypeActivity;
import com.welnonor.main.R;
import com.welnonor.model.OrderModel;
import com.welnonor.utils.Constants;
import com.welnonor.utils.SharedPreferencesUtils;
import com.welnonor.utils.ToastUtil;
import com.welnonor.widgets.HorizontalListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater flater;
	public List<OrderModel> list;
	/**
	 * imgW is W / 3, the same side OrderImgListAdapter computes for its thumbnails.
	 */
	int W, imgW;

	DecimalFormat fnum = new DecimalFormat("##0.0");
	/**
	 * Reassigned on every getView call, so it only ever refers to the adapter of the row bound
	 * most recently.
	 */
	private OrderImgListAdapter imgListAdapter;

	@SuppressLint("SimpleDateFormat")
	public OrderListAdapter(Context context, List<OrderModel> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);

		// The context must be an Activity, both for this cast and for the finish() call in the pay
		// path.
		Display mDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
		W = mDisplay.getWidth();
		// E.g. 1080 px gives a 360 px strip height.
		imgW = W / 3;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		final OrderModel item = list.get(position);
		if (convertView == null) {

			convertView = flater.inflate(R.layout.activity_order_list_item,
					parent, false);
			holder.ordertime = (TextView) convertView
					.findViewById(R.id.ordertime);
			holder.wait_pay_type = (TextView) convertView
					.findViewById(R.id.wait_pay_type);
			holder.payprice = (TextView) convertView
					.findViewById(R.id.payprice);
			holder.wait_pay_btn = (TextView) convertView.findViewById(R.id.wait_pay_btn);
			holder.horizontalListView = (HorizontalListView)convertView.findViewById(R.id.orderimglist);
			holder.orderimglist_layout = (LinearLayout)convertView.findViewById(R.id.orderimglist_layout);

			// The strip is full width and exactly one thumbnail side tall; this is set only when
			// the row is inflated.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgW);
			holder.orderimglist_layout.setLayoutParams(p);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag(); 
		}

		// The creation time is formatted with the device's default time zone, e.g. "2020-01-31
		// 09:05:00" style text.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		holder.ordertime.setText(sdf.format(item.getCreateTime()));

		// Tag values set here drive the click switch below: "1" means pay, "2" means cancel, "3"
		// means finish, and "0" means no action. Every branch sets the button's visibility because
		// rows are recycled, and a row that last showed a button must hide it. FINISHED hides the
		// button without setting a tag, so the hidden button takes no clicks.
		if ("PAY_PENDING".equals(item.getStatus())) {
			holder.wait_pay_type.setText("待支付");
			holder.wait_pay_btn.setVisibility(View.VISIBLE);
			holder.wait_pay_btn.setText("立即支付");
			holder.wait_pay_btn.setTag("1");
		} else if ("TIMEOUT_CANCEL".equals(item.getStatus())) {
			holder.wait_pay_type.setText("超时取消");
			holder.wait_pay_btn.setVisibility(View.GONE);
			holder.wait_pay_btn.setTag("0");
		} else if ("PAYED".equals(item.getStatus())) {
			holder.wait_pay_type.setText("已付款");
			holder.wait_pay_btn.setVisibility(View.VISIBLE);
			holder.wait_pay_btn.setText("取消订单");
			holder.wait_pay_btn.setTag("2");
		} else if ("DISPATCHING".equals(item.getStatus())) {
			holder.wait_pay_type.setText("配送中");
			holder.wait_pay_btn.setVisibility(View.VISIBLE);
			holder.wait_pay_btn.setText("完成订单");
			holder.wait_pay_btn.setTag("3");
		} else if ("FINISHED".equals(item.getStatus())) {
			holder.wait_pay_type.setText("已完成");
			holder.wait_pay_btn.setVisibility(View.GONE);
		} else if ("DRAWBACK_CONFIRM".equals(item.getStatus())) {
			holder.wait_pay_type.setText("退款确认");
			holder.wait_pay_btn.setVisibility(View.GONE);
			holder.wait_pay_btn.setTag("0");
		} else if ("DRAWBACK_OK".equals(item.getStatus())) {
			holder.wait_pay_type.setText("退款成功");
			holder.wait_pay_btn.setVisibility(View.GONE);
			holder.wait_pay_btn.setTag("0");
		} else if ("DRAWBACK_CANCEL".equals(item.getStatus())) {
			holder.wait_pay_type.setText("退款失败");
			holder.wait_pay_btn.setVisibility(View.GONE);
			holder.wait_pay_btn.setTag("0");
		}

		holder.payprice.setText("\uffe5"+ item.getPaidPrice());

		// A new strip adapter is built per bind so that a recycled strip lists the current order's
		// items.
		imgListAdapter = new OrderImgListAdapter(context, item.getOrderItems());
		holder.horizontalListView.setAdapter(imgListAdapter);

		holder.wait_pay_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is parsed back to an int; 0 and any other value fall through to default
				// and do nothing.
				switch (Integer.parseInt(v.getTag().toString())) {
				case 1:
					Intent intent = new Intent(context, PayTypeActivity.class);
					// The order id goes into the extras as a string. The hosting Activity is then
					// finished, so Back from the payment screen does not return to this list.
					intent.putExtra("paytype", "1");
					intent.putExtra("orderId", item.getId() + "");
					context.startActivity(intent);
					((Activity) context).finish();
					break;
				case 2:
					// The position captured at bind time tells the success callback which model in
					// the list to update.
					userCancelOrder(item.getId() + "", position);
					break;

				case 3:
					userFinishOrder(item.getId() + "", position);
					break;

				default:
					break;
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("orderId", item.getId() + "");
				context.startActivity(intent);
			}
		});
		// The thumbnails get their own listener, so tapping one opens the same detail screen as
		// tapping the row.
		holder.horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("orderId", item.getId() + "");
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		public TextView ordertime;
		public LinearLayout orderimglist_layout;
		public TextView wait_pay_type;
		public TextView payprice;
		public TextView wait_pay_btn;
		public HorizontalListView horizontalListView;
	}

	/** 用户取消已付款订单，成功后状态改为退款确认 */
	private void userCancelOrder(String orderId, final int position) {

		Map<String, String> map = new HashMap<String, String>();
		// The session id comes from SharedPreferences and defaults to an empty string; it is sent
		// as "sid" together with the order id as "id".
		map.put("sid",SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.sessionId, ""));
		map.put("id", orderId);
		new HTBaseJsonObjectHttpRequest(context) {
			@Override
			public void onHttpSuccess(final JSONObject jsonObject) {

				try {
					// Only code 1 counts as success, and any other code shows the failure toast. A
					// missing or non-integer "code" throws JSONException, which is only logged.
					if (jsonObject.getInt("code") == 1) {
						ToastUtil.toast(context, "取消订单成功");
						// The local model is updated instead of reloading the list, so
						// notifyDataSetChanged redraws this row as DRAWBACK_CONFIRM with its
						// action button hidden.
						list.get(position).setStatus("DRAWBACK_CONFIRM");
						notifyDataSetChanged();
					} else {

						ToastUtil.toast(context, "取消订单失败");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// On a transport failure the row stays unchanged and no message is shown.
			@Override
			public void onHttpFailed(Exception error) {
			}
		}.execute(Constants.METHOD_RESPONSE_POST,
				HttpUrl.getUserCancelOrderUrl(), map, true);
	}

	/** 用户完成配送中的订单 */
	private void userFinishOrder(String orderId, final int position) {

		// The request has the same shape as in userCancelOrder: sid plus the order id, sent by
		// POST.
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid",SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.sessionId, ""));
		map.put("id", orderId);
		new HTBaseJsonObjectHttpRequest(context) {
			@Override
			public void onHttpSuccess(final JSONObject jsonObject) {

				try {
					if (jsonObject.getInt("code") == 1) {
						ToastUtil.toast(context, "完成订单成功");
						// On success the row redraws as FINISHED, which hides the action button.
						list.get(position).setStatus("FINISHED");
						notifyDataSetChanged();
					} else {

						ToastUtil.toast(context, "完成订单失败");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onHttpFailed(Exception error) {
			}
		}.execute(Constants.METHOD_RESPONSE_POST, HttpUrl.getUserFinishOrderUrl(), map, true);
	}
}
