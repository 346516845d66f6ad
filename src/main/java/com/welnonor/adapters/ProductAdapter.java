/*
 * Shows products two per row in a list: row n binds list items 2n and 2n+1, each in a square cell
 * half the screen wide. getView fills each cell's name, spec, price, a hot or sale tag and an
 * image loaded by ImageLoader from HttpUrl's base image URL plus the product's image path. Tapping
 * a cell opens ProductDetialActivity with that product. Tapping its cart button asks CartDao how
 * many of that product the cart holds and, if below the product's qty, broadcasts the add along
 * with count and cart refresh broadcasts.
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
import com.welnonor.model.ProductModel;
import com.welnonor.utils.Constants;
import com.welnonor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ProductAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater flater;
	public List<ProductModel> list;

	/**
	 * W is the default display's width in pixels; imgW is half of it and is used as both width and
	 * height of each cell, so two cells span the screen.
	 */
	int W, imgW;
	/**
	 * Queried on each add-to-cart tap for how many of a product the cart already holds.
	 */
	private CartDao dao = new CartDao();

	public ProductAdapter(Context context, List<ProductModel> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
		// The cast means context must be an Activity; any other Context throws ClassCastException
		// here.
		Display mDisplay = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		W = mDisplay.getWidth();
		imgW = W / 2;
	}

	@Override
	public int getCount() {
		// Row count is size/2 rounded up: 5 products give (5-1)/2+1 = 3 rows, the last holding
		// one. The zero check is needed because Java's integer division gives (0-1)/2+1 = 1, which
		// would ask for one row with no products.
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
		// The new holder is only kept for a freshly inflated row; a recycled row swaps it for the
		// holder stored in its tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = flater.inflate(R.layout.fragment_home_product_item,
					parent, false);
			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.name1 = (TextView) convertView.findViewById(R.id.name1);
			holder.unit1 = (TextView) convertView.findViewById(R.id.unit1);
			holder.price1 = (TextView) convertView.findViewById(R.id.price1);

			holder.tag1 = (ImageView) convertView.findViewById(R.id.tag1);

			holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
			holder.name2 = (TextView) convertView.findViewById(R.id.name2);
			holder.unit2 = (TextView) convertView.findViewById(R.id.unit2);
			holder.price2 = (TextView) convertView.findViewById(R.id.price2);

			holder.tag2 = (ImageView) convertView.findViewById(R.id.tag2);

			holder.item1_layout = (RelativeLayout) convertView
					.findViewById(R.id.item1_layout);
			holder.item2_layout = (RelativeLayout) convertView
					.findViewById(R.id.item2_layout);

			// Cell sizes are set only at inflation; recycled rows keep them.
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

		// Left cell shows product 2*position, so row 2 shows products 4 and 5.
		holder.name1.setText(list.get(position * 2).getName());
		holder.unit1.setText(list.get(position * 2).getSpec());
		holder.price1.setText("¥" + list.get(position * 2).getPrice());

		// Hot takes priority: a product flagged both hot and cheap shows only the hot tag, and one
		// with neither has its tag removed so a recycled row doesn't keep an old one.
		if (list.get(position * 2).isHotFlag()== true) {
			holder.tag1.setVisibility(View.VISIBLE);
			holder.tag1.setImageResource(R.drawable.tags_hotpro);
		} else if (list.get(position * 2).isCheapFlag()== true) {
			holder.tag1.setVisibility(View.VISIBLE);
			holder.tag1.setImageResource(R.drawable.tags_sale);
		} else {
			holder.tag1.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(
				HttpUrl.BaseHttpImageUrl()
						+ list.get(position * 2).getImageUrl(), holder.img1,
				Constants.getDisplayImageOptions(context,
						R.drawable.img_default),
				new AnimateFirstDisplayListener());

		// The right cell exists only when product 2*position+1 exists; it is made visible again
		// because a recycled row may have hidden it.
		if (position * 2 + 1 < list.size()) {
			holder.showitem2_layout.setVisibility(View.VISIBLE);
			holder.name2.setText(list.get(position * 2 + 1).getName());
			holder.unit2.setText(list.get(position * 2 + 1).getSpec());
			holder.price2.setText("¥" + list.get(position * 2 + 1).getPrice());

			if (list.get(position * 2 + 1).isHotFlag()== true) {
				holder.tag2.setVisibility(View.VISIBLE);
				holder.tag2.setImageResource(R.drawable.tags_hotpro);
			} else if (list.get(position * 2 + 1).isCheapFlag()== true) {
				holder.tag2.setVisibility(View.VISIBLE);
				holder.tag2.setImageResource(R.drawable.tags_sale);
			} else {
				holder.tag2.setVisibility(View.GONE);
			}
			ImageLoader.getInstance()
					.displayImage(
							HttpUrl.BaseHttpImageUrl()
									+ list.get(position * 2 + 1).getImageUrl(),
							holder.img2,
							Constants.getDisplayImageOptions(context,
									R.drawable.img_default),
							new AnimateFirstDisplayListener());

			// Listeners are set again on every bind so a recycled row's taps act on the products
			// it now shows, not those it showed before.
			holder.item2_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(context,
							ProductDetialActivity.class);
					// The product goes as an intent extra, so ProductModel must be Serializable or
					// Parcelable.
					mIntent.putExtra("productInfo",
							list.get(position * 2 + 1));
					context.startActivity(mIntent);
				}
			});

			holder.addcart_btn2
					.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							int count = dao.getProductCountById(list.get(position*2+1).getId());
							if(count>=list.get(position*2+1).getQty()){
								ToastUtil.toast(context, "商品库存不足");
							}else{
								ToastUtil.toast(context, "添加到购物车成功");
								Intent mIntent = new Intent("com.ht.addcart");
								mIntent.putExtra("product", list.get(position * 2+1));
								context.sendBroadcast(mIntent);
								context.sendBroadcast(new Intent("com.ht.shopcount"));
								context.sendBroadcast(new Intent("com.ht.deletecart"));
							}
						}
					});
		} else {
			// With an odd count, the last row hides its right cell as INVISIBLE rather than GONE,
			// so the space stays and the left cell keeps its half-width place.
			if (list.size() % 2 != 0) {
				holder.showitem2_layout.setVisibility(View.INVISIBLE);
			}
		}

		holder.item1_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, ProductDetialActivity.class);
				mIntent.putExtra("productInfo", list.get(position * 2));
				context.startActivity(mIntent);
			}
		});

		holder.addcart_btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Adding is refused once the cart count reaches stock: with qty 3 and 3 already in
				// the cart, 3 >= 3 shows the stock warning and sends nothing.
				int count = dao.getProductCountById(list.get(position*2).getId());
				if(count>=list.get(position*2).getQty()){
					ToastUtil.toast(context, "商品库存不足");
				}else{
					ToastUtil.toast(context, "添加到购物车成功");
					// The add broadcast carries the product; the com.ht.shopcount and
					// com.ht.deletecart broadcasts follow it with no extras.
					Intent mIntent = new Intent("com.ht.addcart");
					mIntent.putExtra("product", list.get(position*2));
					context.sendBroadcast(mIntent);
					context.sendBroadcast(new Intent("com.ht.shopcount"));
					context.sendBroadcast(new Intent("com.ht.deletecart"));
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the views found once per inflated row; fields ending in 1 belong to the left cell and
	 * 2 to the right.
	 */
	static class ViewHolder {
		public ImageView img1;
		public TextView name1;
		public TextView unit1;
		public TextView price1;
		public ImageView tag1;

		public ImageView img2;
		public TextView name2;
		public TextView unit2;
		public TextView price2;
		public ImageView tag2;

		public ImageView addcart_btn1, addcart_btn2;

		public RelativeLayout item1_layout, item2_layout, showitem2_layout;
	}

}
