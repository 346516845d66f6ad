/*
 * Binds delivery time entries to rows that show each name. The entry whose selected is 1 gets the
 * icon and the highlight colour. Rows reuse their child views through a ViewHolder kept in the
 * view's tag, which is looked up only when a row is first inflated.
 */
package com.welnonor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnonor.main.R;
import com.welnonor.model.PeiSongTimeModel;

import java.util.List;

/**
 * Delivery time rows; a selected value of 1 shows the mark and the orange label.
 */
public class PeiSongTimeAdapter extends BaseAdapter {
	private LayoutInflater flater;
	/**
	 * Read live by getCount and getView; changing a selected flag shows only after the adapter is
	 * notified.
	 */
	public List<PeiSongTimeModel> list;
	private Context context;

	public PeiSongTimeAdapter(Context context, List<PeiSongTimeModel> list) {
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
		PeiSongTimeModel item = list.get(position);
		if (convertView == null) {
			convertView = flater.inflate(R.layout.activity_peisongtime_item, parent, false);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.select_icon = convertView.findViewById(R.id.select_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.time.setText(item.getName());
		// Both branches set visibility and colour, because a recycled row may still show the state
		// of the entry it held before. Any value other than 1 counts as unselected.
		if (item.getSelected() == 1) {
			holder.select_icon.setVisibility(View.VISIBLE);
			holder.time.setTextColor(Color.parseColor("#ff6b37"));
		} else {
			holder.select_icon.setVisibility(View.INVISIBLE);
			holder.time.setTextColor(Color.parseColor("#666666"));
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView time;
		public View select_icon;
	}

}
