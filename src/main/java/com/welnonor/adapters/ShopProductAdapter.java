/*
 * Shows a category's products two per row, each cell a square one third of the screen wide, with
 * row n binding list items 2n and 2n+1. Tapping a cell opens ProductDetialActivity with the
 * product and the current type_position. An add-to-cart tap checks CartDao's count for the product
 * against its qty; on success it broadcasts the add and a cart refresh, then adds one to the count
 * of the typelist entry at type_position and redraws pTypeAdapter. setTypePostion must be given a
 * valid index into typelist before an add is tapped.
 */
package com.welnonor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.welnonor.database.CartDao;
import com.welnonor.imageloaders.AnimateFirstDisplayListener;
import com.welnonor.main.ProductDetialActivity;
import com.welnonor.main.R;
import com.welnonor.model.PTypeModel;
import com.welnonor.model.ProductModel;
import com.welnonor.utils.Constants;
import com.welnonor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShopProductAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater flater;
	public List<ProductModel> list;
	PTypeAdapter pTypeAdapter;
	/**
	 * W is the default display's width; imgW is a third of it and is both width and height of each
	 * cell.
	 */
	int W, imgW;
	private CartDao dao = new CartDao();
	/**
	 * Index into typelist of the category being shown; it starts at 0 until setTypePostion is
	 * called.
	 */
	int type_position;
	List<PTypeModel> typelist;

	public ShopProductAdapter(Context context, List<ProductModel> list,
			PTypeAdapter pTypeAdapter, List<PTypeModel> typelist) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
		this.pTypeAdapter = pTypeAdapter;
		this.typelist = typelist;
		// The cast means context must be an Activity; any other Context throws ClassCastException.
		Display mDisplay = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		W = mDisplay.getWidth();
		imgW = W / 3;
	}

	/**
	 * Listeners read this field when tapped, not when bound, so a change here applies at once to
	 * rows already on screen.
	 */
	public void setTypePostion(int type_position) {
		this.type_position = type_position;
	}

	@Override
	public int getCount() {
		// Rows are size/2 rounded up: 7 products give (7-1)/2+1 = 4 rows. The zero check matters
		// because (0-1)/2+1 evaluates to 1 in Java.
		return list.size() == 0 ? 0 : (list.size() - 1) / 2 + 1;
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
		if (convertView == null) {
			convertView = flater.inflate(
					R.layout.fragment_shop_product_item, parent, false);
			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.name1 = (TextView) convertView.findViewById(R.id.name1);
			holder.unit1 = (TextView) convertView.findViewById(R.id.unit1);
			holder.price1 = (TextView) convertView.findViewById(R.id.price1);

			holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
			holder.name2 = (TextView) convertView.findViewById(R.id.name2);
			holder.unit2 = (TextView) convertView.findViewById(R.id.unit2);
			holder.price2 = (TextView) convertView.findViewById(R.id.price2);

			holder.item1_layout = (RelativeLayout) convertView
					.findViewById(R.id.item1_layout);
			holder.item2_layout = (RelativeLayout) convertView
					.findViewById(R.id.item2_layout);

			// Cell sizes are set only when a row is first inflated; recycled rows keep them.
			holder.item1_layout.setLayoutParams(new LinearLayout.LayoutParams(
					imgW, imgW));

			holder.item2_layout.setLayoutParams(new LinearLayout.LayoutParams(
					imgW, imgW));
			
			holder.addcart_btn1 = (ImageView) convertView
					.findViewById(R.id.addcart_btn1);

			holder.addcart_btn2 = (ImageView) convertView
					.findViewById(R.id.addcart_btn2);

			holder.showitem2_layout = (RelativeLayout) convertView
					.findViewById(R.id.showitem2_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name1.setText(list.get(position * 2).getName());
		holder.unit1.setText(list.get(position * 2).getSpec());
		holder.price1.setText("¥" + list.get(position * 2).getPrice());
		ImageLoader.getInstance().displayImage(
				HttpUrl.BaseHttpImageUrl()
						+ list.get(position * 2).getImageUrl(), holder.img1,
				Constants.getDisplayImageOptions(context,
						R.drawable.img_default),
				new AnimateFirstDisplayListener());

		// The right cell is shown only when product 2*position+1 exists, and made visible again in
		// case a recycled row hid it.
		if (position * 2 + 1 < list.size()) {
			holder.showitem2_layout.setVisibility(View.VISIBLE);
			holder.name2.setText(list.get(position * 2 + 1).getName());
			holder.unit2.setText(list.get(position * 2 + 1).getSpec());
			holder.price2.setText("¥" + list.get(position * 2 + 1).getPrice());
			ImageLoader.getInstance()
					.displayImage(
							HttpUrl.BaseHttpImageUrl()
									+ list.get(position * 2 + 1).getImageUrl(),
							holder.img2,
							Constants.getDisplayImageOptions(context,
									R.drawable.img_default),
							new AnimateFirstDisplayListener());
			
			holder.addcart_btn2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// With qty 2 and 2 already in the cart, 2 >= 2 refuses the add and only the
					// stock warning toast appears.
					int count = dao.getProductCountById(list.get(position*2+1).getId());
					if(count>=list.get(position*2+1).getQty()){
						ToastUtil.toast(context, "商品库存不足");
					}else{
						ToastUtil.toast(context, "添加到购物车成功");
						Intent mIntent = new Intent("com.ht.addcart");
						mIntent.putExtra("product", list.get(position * 2+1));
						context.sendBroadcast(mIntent);
						// This adapter sends the add and com.ht.deletecart broadcasts but not
						// com.ht.shopcount.
						context.sendBroadcast(new Intent("com.ht.deletecart"));
						// Adds one to the shown category's count so the category list can show it
						// after pTypeAdapter redraws; throws if type_position is outside typelist.
						typelist.get(type_position).setCount(typelist.get(type_position).getCount()+1);
						pTypeAdapter.notifyDataSetChanged();
					}
				}
			});
			holder.item2_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(context,
							ProductDetialActivity.class);
					mIntent.putExtra("productInfo", list.get(position * 2 + 1)
							);
					mIntent.putExtra("type_position", type_position);
					context.startActivity(mIntent);
				}
			});
		} else {
			// With an odd count the last row's right cell turns INVISIBLE, keeping its space so
			// the left cell stays a third wide.
			if (list.size() % 2 != 0) {
				holder.showitem2_layout.setVisibility(View.INVISIBLE);
			}
		}

		// Listeners are set again on each bind so a recycled row acts on the products it now
		// shows.
		holder.addcart_btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int count = dao.getProductCountById(list.get(position*2).getId());
				if(count>=list.get(position*2).getQty()){
					ToastUtil.toast(context, "商品库存不足");
				}else{
					ToastUtil.toast(context, "添加到购物车成功");
					Intent mIntent = new Intent("com.ht.addcart");
					mIntent.putExtra("product", list.get(position*2));
					context.sendBroadcast(mIntent);
					context.sendBroadcast(new Intent("com.ht.deletecart"));
					typelist.get(type_position).setCount(typelist.get(type_position).getCount()+1);
					pTypeAdapter.notifyDataSetChanged();
				}
			}
		});

		holder.item1_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(context,
								ProductDetialActivity.class);
						mIntent.putExtra("productInfo", list.get(position * 2)
								);
						// The detail screen also receives the category index the product was
						// opened from.
						mIntent.putExtra("type_position", type_position);
						context.startActivity(mIntent);
					}
				});

		return convertView;
	}

	/**
	 * Views looked up once per inflated row and reused through the row's tag; suffix 1 is the left
	 * cell, 2 the right.
	 */
	static class ViewHolder {
		public ImageView img1;
		public TextView name1;
		public TextView unit1;
		public TextView price1;

		public ImageView img2;
		public TextView name2;
		public TextView unit2;
		public TextView price2;

		public RelativeLayout item1_layout, item2_layout, showitem2_layout;

		public ImageView addcart_btn1, addcart_btn2;
	}

}
