/*
 * Shows subtypes as single-select buttons. A subtype with selected flag 0 is drawn with the grey
 * shape and text, and any other value with the orange ones. A tap clears the flag on every
 * subtype, sets it on the tapped one and redraws the list. Nothing else is notified, so other code
 * must read the flags in list to learn the choice.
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
import com.welnonor.model.PSubTypeModel;

import java.util.ArrayList;
import java.util.List;

public class SubTypeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater flater;
	public List<PSubTypeModel> list;

	public SubTypeAdapter(Context context, List<PSubTypeModel> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The new holder is only kept for a freshly inflated row; a recycled row uses the one in
		// its tag.
		ViewHolder holder = new ViewHolder();
		PSubTypeModel item = list.get(position);

		if (convertView == null) {
			convertView = flater.inflate(R.layout.frament_shop_subtype_item,
					parent, false);
			holder.type_name = (TextView) convertView
					.findViewById(R.id.type_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.type_name.setText(item.getName());
		// Style follows the flag on every bind, so a recycled view never keeps the previous
		// subtype's look.
		if (item.getSelected() == 0) {
			holder.type_name.setBackgroundResource(R.drawable.shap_rectagle_dddddd_btn);
			holder.type_name.setTextColor(Color.parseColor("#666666"));
		} else {
			holder.type_name.setBackgroundResource(R.drawable.shap_rectagle_orange_btn);
			holder.type_name.setTextColor(Color.parseColor("#ff6b37"));
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The copy holds the same objects in the same order, so after the clear and refill
				// list has the same elements with only the tapped one flagged 1.
				List<PSubTypeModel> templist = new ArrayList<PSubTypeModel>();
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setSelected(0);
				}

				templist.addAll(list);
				templist.get(position).setSelected(1);

				list.clear();
				list.addAll(templist);
				// Redraws every row so the previously selected button returns to grey.
				SubTypeAdapter.this.notifyDataSetChanged();
			}
		});

		return convertView;
	}

	static class ViewHolder {
		public TextView type_name;
	}

}
