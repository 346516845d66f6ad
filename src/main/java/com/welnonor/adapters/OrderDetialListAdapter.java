/*
 * Binds a list of order products to rows that show a square thumbnail, a name, a spec, a price and
 * a quantity. The constructor reads the screen width once and derives the thumbnail side from it.
 * getView inflates a row the first time, caches its views in a ViewHolder stored as the view's
 * tag, and on recycled rows only rebinds the text and image. The list is held by reference and is
 * public, so whoever changes it must call notifyDataSetChanged to refresh the rows.
 */
package com.welnonor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnonor.basehttp.HttpUrl;
import com.welnonor.imageloaders.AnimateFirstDisplayListener;
import com.welnonor.main.R;
import com.welnonor.model.OrderProductModel;
import com.welnonor.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderDetialListAdapter  extends BaseAdapter{
	private Context context;
	private LayoutInflater flater;
	public List<OrderProductModel> list;
	int W,imgW;

	public OrderDetialListAdapter(Context context, List<OrderProductModel> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);

		// The context must be an Activity or this cast throws; the width is read once, so imgW
		// stays fixed for the adapter's life.
		Display mDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
		W = mDisplay.getWidth();
		// The thumbnail side is a quarter of the screen width, e.g. 1080 px gives 270 px squares.
		imgW = W / 4;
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
		// Ids are plain positions, so they do not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on each call, but it is replaced by the tagged one whenever
		// convertView is recycled.
		ViewHolder holder = new ViewHolder();
		final OrderProductModel item = list.get(position);
		if (convertView == null) {

			convertView = flater.inflate(R.layout.activity_orderdetail_list_item,
					parent, false);
			holder.img_layout= (LinearLayout) convertView.findViewById(R.id.img_layout);

			// Square sizing is applied only at inflation; recycled rows keep the params they got
			// then.
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(imgW, imgW);
			holder.img_layout.setLayoutParams(p);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.p_name = (TextView) convertView.findViewById(R.id.p_name);
			holder.p_unit = (TextView) convertView.findViewById(R.id.p_unit);
			holder.p_price = (TextView) convertView.findViewById(R.id.p_price);
			holder.p_num = (TextView) convertView.findViewById(R.id.p_num);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag(); 
		}

		// Runs on every bind so a recycled ImageView is pointed at the current product's image URL
		// (the base image URL plus the product's path), with options built from the img_default
		// drawable.
		ImageLoader.getInstance().displayImage(
				HttpUrl.BaseHttpImageUrl() + item.getProductImageUrl(),
				holder.img,
				Constants.getDisplayImageOptions(context,
						R.drawable.img_default),
						new AnimateFirstDisplayListener());

		holder.p_name.setText(item.getProductName());
		// Each text gets a fixed prefix: a spec label, a currency sign for the price, and "x" for
		// the quantity (qty 3 shows "x3").
		holder.p_unit.setText("规格:" + item.getProductSpec());
		holder.p_price.setText("\u00a5"+item.getPrice());
		holder.p_num.setText("x"+item.getQty());

		return convertView;
	}
	static class ViewHolder{
		public ImageView img;
		public LinearLayout img_layout;
		public TextView p_name;
		public TextView p_unit;
		public TextView p_price;
		public TextView p_num;
	}

}
