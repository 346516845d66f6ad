/*
 * Lists CityModel entries with each name and the number of entries in its child list. Tapping a
 * row opens SheQuActviity with the city id and that child list.
 */
package com.welnonor.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnonor.main.R;
import com.welnonor.main.SheQuActviity;
import com.welnonor.model.CityModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter {
	private LayoutInflater flater;

	public List<CityModel> list;
	private Context context;

	public CityAdapter(Context context, List<CityModel> list) {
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
		final CityModel item = list.get(position);
		if (convertView == null) {
			convertView = flater.inflate(R.layout.location_city_item, parent, false);
			holder.city_name = (TextView) convertView
					.findViewById(R.id.city_name);
			holder.city_count = (TextView) convertView
					.findViewById(R.id.city_count);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.city_name.setText(item.getName());
		//设置下级社区个数
		holder.city_count.setText(item.getChild().size()+"");
		
		// The listener is set again on every bind, replacing the old one, so a recycled row opens
		// the city it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent startSheQuActivity = new Intent(context,SheQuActviity.class);
				//删除null值
				List<Integer> nullArr = new ArrayList<Integer>();
				// removeAll with a list holding one null removes every null element from the child
				// list. It changes the city's own list in place before the list is passed on. The
				// count shown earlier still includes those nulls until the row is redrawn.
				nullArr.add(null);
				item.getChild().removeAll(nullArr);

				// The id is sent as a string. The child list is cast to Serializable, so a list
				// type that is not Serializable throws ClassCastException here.
				startSheQuActivity.putExtra("cityId", item.getId()+"");
				startSheQuActivity.putExtra("shequlist", (Serializable)item
						.getChild());
				context.startActivity(startSheQuActivity);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		public TextView city_name, city_count;
	}

}
