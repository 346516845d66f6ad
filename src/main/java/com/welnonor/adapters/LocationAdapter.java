/*
 * Binds LocationModel entries to rows, one per entry in list order, each showing a name and a
 * distance. getView inflates a row only when no recycled one is given. It then keeps the row's
 * child views in a ViewHolder in the row's tag, so a recycled row skips findViewById.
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
 * Nearby communities with their distance, nearest first as the server sends them.
 */
public class LocationAdapter extends BaseAdapter {
	private LayoutInflater flater;
	/**
	 * Read live by getCount and getView; the rows show a change here only after the adapter is
	 * notified.
	 */
	public List<LocationModel> list;
	private Context context;

	public LocationAdapter(Context context, List<LocationModel> list) {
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
		// The position serves as the id, so ids move when entries are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		LocationModel item = list.get(position);
		// A recycled row already carries its holder in the tag; only a newly inflated row looks up
		// its views and stores them.
		if (convertView == null) {
			convertView = flater.inflate(R.layout.location_provice_item, parent, false);
			holder.provice_name = (TextView) convertView.findViewById(R.id.provice_name);
			holder.juli = (TextView) convertView.findViewById(R.id.juli);
			holder.select = convertView.findViewById(R.id.select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Nothing is picked in this list, so the mark stays hidden.
		holder.select.setVisibility(View.INVISIBLE);
		holder.provice_name.setText(item.getName());
		// distance is in metres: 350 shows as "350m", 1234 as "1.2km".
		if (item.getDistance() < 1000) {
			holder.juli.setText(item.getDistance() + "m");
		} else {
			// Dividing by a float keeps the fraction, so 1234 becomes 1.234 and %.1f rounds it;
			// integer division would show 1.0km.
			holder.juli.setText(String.format("%.1fkm", item.getDistance() / 1000f));
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView provice_name, juli;
		public View select;
	}

}
