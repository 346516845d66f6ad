/*
 * Binds LocationModel entries to single-text rows that show each name in list order. A newly
 * inflated row looks up its TextView once and keeps it in a ViewHolder in the tag. A recycled row
 * reads the holder back instead.
 */
package com.welnonor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnonor.main.R;
import com.welnonor.model.LocationModel;

import java.util.List;

/**
 * Community rows of the chosen district, by name.
 */
public class SheQuAdapter extends BaseAdapter {
	private LayoutInflater flater;
	public List<LocationModel> list;
	private Context context;

	public SheQuAdapter(Context context, List<LocationModel> list) {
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
		if (convertView == null) {
			convertView = flater.inflate(R.layout.shequ_item, parent, false);
			holder.show_name = (TextView) convertView.findViewById(R.id.show_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The name is read on every call, so a recycled row always shows the entry at its new
		// position.
		holder.show_name.setText(list.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		public TextView show_name;
	}

}
