/*
 * Shows provinces as a single-select list that drives a linked city list. Each row shows the
 * province name highlighted when its selected flag is 1. A tap clears the flag on every province,
 * sets it on the tapped one and redraws, then replaces the contents of the cityList passed in with
 * the tapped province's children, refreshes cityAdapter and scrolls cityListView back to the top.
 */
package com.welnonor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnonor.main.R;
import com.welnonor.model.CityModel;
import com.welnonor.model.ProviceModel;

import java.util.List;

public class ProviceAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater flater;
	public List<ProviceModel> list;
	/**
	 * The city list only shows the new cities if cityAdapter reads this same cityList instance,
	 * since it is cleared and refilled in place rather than replaced.
	 */
	CityAdapter cityAdapter;
	List<CityModel> cityList;
	ListView cityListView;
	public ProviceAdapter(Context context, List<ProviceModel> list,
			CityAdapter cityAdapter, List<CityModel> cityList,ListView cityListView) {
		this.context = context;
		this.list = list;
		this.cityAdapter = cityAdapter;
		this.cityList = cityList;
		this.cityListView = cityListView;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		ProviceModel item = list.get(position);

		if (convertView == null) {
			convertView = flater.inflate(R.layout.location_provice_item,
					parent, false);
			holder.provice_name = (TextView) convertView
					.findViewById(R.id.provice_name);
			holder.item_layout = (RelativeLayout) convertView
					.findViewById(R.id.item_layout);
			holder.select = convertView.findViewById(R.id.select);
			holder.juli = (TextView)convertView.findViewById(R.id.juli);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The distance view is hidden on every row in this list.
		holder.juli.setVisibility(View.GONE);
		holder.provice_name.setText(item.getName());
		// Only a value of exactly 1 highlights a row; any other value draws it unselected.
		if(item.getSelected()==1){
			holder.select.setVisibility(View.VISIBLE);
			holder.provice_name.setTextColor(Color.parseColor("#ff6b37"));
			holder.item_layout.setBackgroundColor(Color.parseColor("#f5f5f5"));
			
		}else{
			// INVISIBLE keeps the marker's space so names stay aligned in both states.
			holder.select.setVisibility(View.INVISIBLE);
			holder.provice_name.setTextColor(Color.parseColor("#666666"));
			holder.item_layout.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing every flag first keeps at most one province selected.
				for(int i=0;i<list.size();i++){
					list.get(i).setSelected(0);
				}
				list.get(position).setSelected(1);
				ProviceAdapter.this.notifyDataSetChanged();
				// cityList is emptied and refilled in place before the city adapter is notified.
				cityList.clear();
				cityList.addAll(list.get(position).getChild());
				cityAdapter.notifyDataSetChanged();
				// Scrolls to the first city so a long previous list doesn't leave the view
				// part-way down.
				cityListView.setSelection(0);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		public TextView provice_name;
		public TextView juli;
		public RelativeLayout item_layout;
		public View select;
	}

}
