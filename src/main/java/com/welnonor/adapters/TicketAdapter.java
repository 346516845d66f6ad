/*
 * Fills each coupon row from a TicketModel and uses one expiry test to choose the tag. Rows reuse
 * their child views through a ViewHolder in the view tag. Views are looked up only when a row is
 * first inflated.
 */
package com.welnonor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnonor.main.R;
import com.welnonor.model.TicketModel;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Coupon rows: amount, name, minimum charge and expiry date; an expired coupon shows the overdue
 * tag.
 */
public class TicketAdapter extends BaseAdapter {
	private LayoutInflater flater;
	public List<TicketModel> list;
	private Context context;
	/**
	 * The pattern has no time part and uses the device's default time zone, so two expirations on
	 * the same local day show the same date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public TicketAdapter(Context context, List<TicketModel> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		TicketModel item = list.get(position);
		if (convertView == null) {
			convertView = flater.inflate(R.layout.activity_ticket_list_item, parent, false);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.youhuiquan_name = (TextView) convertView.findViewById(R.id.youhuiquan_name);
			holder.text_youhui = (TextView) convertView.findViewById(R.id.text_youhui);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.expiration_img = (ImageView) convertView.findViewById(R.id.expiration_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.price.setText("¥" + item.getBalance());
		holder.youhuiquan_name.setText(item.getName());
		// The minimum charge is printed as the model gives it, so 50 reads 满50元可用.
		holder.text_youhui.setText("满" + item.getLimitMinCharge() + "元可用");
		// The expiration is passed as a millisecond timestamp, the same value compared with
		// currentTimeMillis below.
		holder.time.setText("有效期至" + sdf.format(item.getExpiration()));
		// The same test as TicketActivity's: expired once now reaches the expiration time.
		if (System.currentTimeMillis() < item.getExpiration()) {
			// Both branches set the tag, so a recycled row never keeps the state of the coupon it
			// showed before. With expiration 1000 and now 1000 the test fails and the tag shows.
			holder.expiration_img.setVisibility(View.GONE);
		} else {
			holder.expiration_img.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView price, youhuiquan_name, text_youhui, time;
		public ImageView expiration_img;
	}

}
