/*
 * Builds the rows of a product category list, each with an icon, a name and an optional count
 * badge. getView inflates a row once and caches its views in a ViewHolder tag. On every bind it
 * sets the badge from the model's count and picks the icon, text color and background from the
 * category name and the model's selected value. A row's look changes only when its model changes
 * and the adapter is rebound, e.g. through notifyDataSetChanged on the shared public list.
 */
package com.welnonor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonor.main.R;
import com.welnonor.model.PTypeModel;

import java.util.List;

public class PTypeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater flater;
	public List<PTypeModel> list;

	/**
	 * Unlike the order adapters, this one reads no screen metrics, so any Context is enough here.
	 */
	public PTypeAdapter(Context context, List<PTypeModel> list) {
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
		// Ids are plain positions and do not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder is built each call but is replaced by the tagged one on recycled rows.
		ViewHolder holder = new ViewHolder();
		PTypeModel item = list.get(position);
		if (convertView == null) {

			convertView = flater.inflate(R.layout.frament_shop_type_item,
					parent, false);

			holder.item_layout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);
			holder.type_img = (ImageView) convertView
					.findViewById(R.id.type_img);
			holder.type_name = (TextView) convertView
					.findViewById(R.id.type_name);
			holder.type_count = (TextView) convertView
					.findViewById(R.id.type_count);

			holder.type_count_layout = (LinearLayout) convertView
					.findViewById(R.id.type_count_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag(); // 重复使用convertView
		}

		// The badge shows only for positive counts; zero or a negative count hides the whole badge
		// layout, so a recycled row cannot keep showing an old number. E.g. a count of 5 shows
		// "5".
		if (item.getCount() > 0) {
			holder.type_count_layout.setVisibility(View.VISIBLE);
			// Concatenating with "" turns the number into text; passing a bare int to setText
			// would look it up as a string resource id.
			holder.type_count.setText(item.getCount()+"");
		} else {
			holder.type_count_layout.setVisibility(View.GONE);
		}

		holder.type_name.setText(item.getName());

		//零食点心：icon_lingshi_nor，#666666，white……icon_lingshi_sel，#ff6b37，#f5f5f5<br>
		// 饮料：icon_yinliao_nor，#666666，white+++++icon_yinliao_sel，#ff6b37，#f5f5f5<br>
		// 厨房粮油：icon_liangyou_nor，#666666，white+++++icon_liangyou_sel，#ff6b37，#f5f5f5<br>
		// 冲饮类：icon_chongyin_nor，#666666，white+++++icon_chongyin_sel，#ff6b37，#f5f5f5<br>
		// 代购：icon_daigou_nor，#666666，white……icon_daigou_sel，#ff6b37，#f5f5f5<br>
		// 家居清洁：icon_qingjie_nor，#666666，white+++++icon_qingjie_sel，#ff6b37，#f5f5f5<br>
		// 纸巾洗护：icon_xihu_nor，#666666，white+++++icon_xihu_sel，#ff6b37，#f5f5f5<br>
		// 特供：icon_tegong_nor，#666666，white……icon_tegong_sel，#ff6b37，#f5f5f5<br>

		if ("零食点心".equals(item.getName())) {

			// Every branch follows the same pattern: a selected value of 0 gives the _nor icon,
			// text #666666 and a white background, and any other value gives the _sel icon, the
			// accent text #ff6b37 and background #f5f5f5.
			if (item.getSelected() == 0) {
				holder.type_img.setImageResource(R.drawable.icon_lingshi_nor);
				holder.type_name.setTextColor(Color.parseColor("#666666"));
				holder.item_layout.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				holder.type_img.setImageResource(R.drawable.icon_lingshi_sel);
				holder.type_name.setTextColor(Color.parseColor("#ff6b37"));
				holder.item_layout.setBackgroundColor(Color.parseColor("#f5f5f5"));
			}
		} else if ("饮料".equals(item.getName())) {

			// Like every branch, this sets all three properties in both states, so a recycled row
			// never keeps a mix of the old and new styles.
			if (item.getSelected() == 0) {
				holder.type_img.setImageResource(R.drawable.icon_yinliao_nor);
				holder.type_name.setTextColor(Color.parseColor("#666666"));
				holder.item_layout
						.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				holder.type_img.setImageResource(R.drawable.icon_yinliao_sel);
				holder.type_name.setTextColor(Color.parseColor("#ff6b37"));
				holder.item_layout.setBackgroundColor(Color.parseColor("#f5f5f5"));
			}
		} else if ("厨房粮油".equals(item.getName())) {

			if (item.getSelected() == 0) {
				holder.type_img.setImageResource(R.drawable.icon_liangyou_nor);
				holder.type_name.setTextColor(Color.parseColor("#666666"));
				holder.item_layout.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				holder.type_img.setImageResource(R.drawable.icon_liangyou_sel);
				holder.type_name.setTextColor(Color.parseColor("#ff6b37"));
				holder.item_layout.setBackgroundColor(Color.parseColor("#f5f5f5"));
			}
		} else if ("冲饮类".equals(item.getName())) {

			if (item.getSelected() == 0) {
				holder.type_img.setImageResource(R.drawable.icon_chongyin_nor);
				holder.type_name.setTextColor(Color.parseColor("#666666"));
				holder.item_layout.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				holder.type_img.setImageResource(R.drawable.icon_chongyin_sel);
				holder.type_name.setTextColor(Color.parseColor("#ff6b37"));
				holder.item_layout.setBackgroundColor(Color.parseColor("#f5f5f5"));
			}
		} else if ("代购".equals(item.getName())) {

			if (item.getSelected() == 0) {
				holder.type_img.setImageResource(R.drawable.icon_daigou_nor);
				holder.type_name.setTextColor(Color.parseColor("#666666"));
				holder.item_layout.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				holder.type_img.setImageResource(R.drawable.icon_daigou_sel);
				holder.type_name.setTextColor(Color.parseColor("#ff6b37"));
				holder.item_layout.setBackgroundColor(Color.parseColor("#f5f5f5"));
			}
		} else if ("家居清洁".equals(item.getName())) {

			if (item.getSelected() == 0) {
				holder.type_img.setImageResource(R.drawable.icon_qingjie_nor);
				holder.type_name.setTextColor(Color.parseColor("#666666"));
				holder.item_layout.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				holder.type_img.setImageResource(R.drawable.icon_qingjie_sel);
				holder.type_name.setTextColor(Color.parseColor("#ff6b37"));
				holder.item_layout.setBackgroundColor(Color.parseColor("#f5f5f5"));
			}
		} else if ("纸巾洗护".equals(item.getName())) {

			if (item.getSelected() == 0) {
				holder.type_img.setImageResource(R.drawable.icon_xihu_nor);
				holder.type_name.setTextColor(Color.parseColor("#666666"));
				holder.item_layout.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				holder.type_img.setImageResource(R.drawable.icon_xihu_sel);
				holder.type_name.setTextColor(Color.parseColor("#ff6b37"));
				holder.item_layout.setBackgroundColor(Color.parseColor("#f5f5f5"));
			}
		} else if ("本店特供".equals(item.getName())) {

			// Matching is by exact string equality, so this branch needs the full name 本店特供; a
			// bare 特供 would match no branch.
			if (item.getSelected() == 0) {
				holder.type_img.setImageResource(R.drawable.icon_tegong_nor);
				holder.type_name.setTextColor(Color.parseColor("#666666"));
				holder.item_layout.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				holder.type_img.setImageResource(R.drawable.icon_tegong_sel);
				holder.type_name.setTextColor(Color.parseColor("#ff6b37"));
				holder.item_layout.setBackgroundColor(Color.parseColor("#f5f5f5"));
			}
		}
		

		// A name that matches no branch leaves the icon, text color and background as inflated, or
		// as a recycled row last set them.
		return convertView;
	}

	/**
	 * Caches the row's views so recycled rows skip findViewById: item_layout takes the selection
	 * background, and type_count_layout wraps the badge so the badge can be hidden as a whole.
	 */
	static class ViewHolder {
		public LinearLayout item_layout;
		public ImageView type_img;
		public LinearLayout type_count_layout;
		public TextView type_name;
		public TextView type_count;
	}
}
