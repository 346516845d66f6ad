/*
 * Shows AreaModel entries as a list of names. A row gets the highlighted style only when its
 * item's selected flag is 1. Rows are rebuilt from the public list on each getView call, so
 * changes to list show up once the list is redrawn.
 */
package com.welnonor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnonor.main.R;
import com.welnonor.model.AreaModel;

import java.util.List;

public class AreaAdapter extends BaseAdapter {
	private LayoutInflater flater;
	public List<AreaModel> list;
	private Context context;
	

	public AreaAdapter(Context context, List<AreaModel> list) {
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

		// A new holder is made on every call, but it is replaced by the tagged one when the row is
		// recycled. Only freshly inflated rows use the new holder.
		ViewHolder holder = new ViewHolder();
		final AreaModel item = list.get(position);
		if (convertView == null) {
			convertView = flater.inflate(R.layout.location_provice_item, parent, false);
			holder.item_layout = (RelativeLayout) convertView
					.findViewById(R.id.item_layout);
			holder.provice_name = (TextView) convertView
					.findViewById(R.id.provice_name);
			holder.select = convertView.findViewById(R.id.select);
			holder.juli = (TextView) convertView
					.findViewById(R.id.juli);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//隐藏距离
		holder.juli.setVisibility(View.GONE);
		holder.provice_name.setText(item.getName());
		
		// =1为选中值 setSelected
		if(item.getSelected()==1){
			// Both branches set the visibility, the text color and the background. This is needed
			// because a recycled row keeps whatever the previous item set on it.
			holder.select.setVisibility(View.VISIBLE);
			holder.provice_name.setTextColor(Color.parseColor("#ff6b37"));
			holder.item_layout.setBackgroundColor(Color.parseColor("#f5f5f5"));
		}else{
			holder.select.setVisibility(View.INVISIBLE);
			holder.provice_name.setTextColor(Color.parseColor("#666666"));
			holder.item_layout.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		
	
		return convertView;
	}

	static class ViewHolder {
		public TextView provice_name, juli;
		public View select;
		public RelativeLayout item_layout;
	}

}
