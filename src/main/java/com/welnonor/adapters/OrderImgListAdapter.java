/*
 * Supplies square product thumbnails for the horizontal image strip that OrderListAdapter puts in
 * each order row. The side is a third of the screen width, the same W / 3 that OrderListAdapter
 * uses for the strip's height. getView inflates and sizes the container once per view, then
 * reloads the image on every bind.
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

import com.welnonor.basehttp.HttpUrl;
import com.welnonor.imageloaders.AnimateFirstDisplayListener;
import com.welnonor.main.R;
import com.welnonor.model.OrderProductModel;
import com.welnonor.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderImgListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater flater;
	public List<OrderProductModel> list;
	int W, imgW;

	public OrderImgListAdapter(Context context, List<OrderProductModel> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);

		// The context must be an Activity for this cast; the width is sampled once, at
		// construction.
		Display mDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
		W = mDisplay.getWidth();
		// E.g. a 1080 px wide screen gives 360 px thumbnails.
		imgW = W / 3;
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
		// A new holder is discarded in favour of the tagged one when a view is recycled.
		ViewHolder holder = new ViewHolder();
		final OrderProductModel item = list.get(position);
		if (convertView == null) {
			
			convertView = flater.inflate(R.layout.order_imglist_item,
					parent, false);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.img_layout = (LinearLayout)convertView.findViewById(R.id.img_layout);
			
			
			// Size and margin are set only when the view is first inflated, so recycled views keep
			// them.
			LinearLayout.LayoutParams linparam=new LinearLayout.LayoutParams(imgW,imgW);
			// The 20 px right margin is in raw pixels, not dp, and spaces neighbouring thumbnails.
			linparam.setMargins(0, 0, 20, 0);
			holder.img_layout.setLayoutParams(linparam);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rebinds the image on each call so a recycled view shows the current product rather than
		// the previous one.
		ImageLoader.getInstance().displayImage(
				HttpUrl.BaseHttpImageUrl() + item.getProductImageUrl(),
				holder.img,
				Constants.getDisplayImageOptions(context,
						R.drawable.img_default),
				new AnimateFirstDisplayListener());

		return convertView;
	}

	static class ViewHolder {
		public ImageView img;
		public LinearLayout img_layout;
	}

}
