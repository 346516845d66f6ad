/*
 * Shows cart products with a check icon, image, name, spec, price and count, and keeps the hosting
 * screen's total and freight label in step. Each row's three click listeners change a ProductModel
 * in list and store the change through CartDao. They then add up price × count over the selected
 * items, write the total to cartprice, compare it with the stored free-freight threshold to set
 * isfree, and call notifyDataSetChanged. select_btn works as a select-all indicator: its tag
 * becomes "1" when every item is selected and "0" after any deselection. The context must be an
 * Activity, because the constructor reads the screen width from it.
 */
package com.welnonor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.welnonor.main.R;
import com.welnonor.model.ProductModel;
import com.welnonor.utils.Constants;
import com.welnonor.utils.SharedPreferencesUtils;
import com.welnonor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class CartAdapter extends BaseAdapter {
	private LayoutInflater flater;
	public List<ProductModel> list;
	private Context context;
	/**
	 * These views belong to the hosting screen; the listeners write the total, the freight text
	 * and the select-all state into them.
	 */
	TextView cartprice, isfree;
	ImageView select_btn;
	/**
	 * W is the screen width in pixels and imgW is a quarter of it, used as the square size of each
	 * image container. For example, a width of 1080 gives 270 × 270.
	 */
	int W, imgW;
	/**
	 * Formats totals with one or two decimals; for example, 12 becomes "12.0" and 3.456 becomes
	 * "3.46".
	 */
	DecimalFormat fnum = new DecimalFormat("##0.0#");
	CartDao dao = new CartDao();

	public CartAdapter(Context context, List<ProductModel> list,
			TextView cartprice, TextView isfree,
			ImageView select_btn) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
		this.cartprice = cartprice;
		this.isfree = isfree;
		this.select_btn = select_btn;
		Display mDisplay = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		W = mDisplay.getWidth();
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ProductModel item = list.get(position);
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = flater.inflate(R.layout.frament_cart_list_item,
					parent, false);
			holder.check_img = (ImageView) convertView
					.findViewById(R.id.check_img);
			holder.product_img = (ImageView) convertView
					.findViewById(R.id.product_img);
			holder.p_name = (TextView) convertView.findViewById(R.id.p_name);
			holder.p_unit = (TextView) convertView.findViewById(R.id.p_unit);
			holder.p_price = (TextView) convertView.findViewById(R.id.p_price);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.jian_btn = (ImageView) convertView
					.findViewById(R.id.jian_btn);
			holder.jia_btn = (ImageView) convertView.findViewById(R.id.jia_btn);
			holder.img_layout = (LinearLayout) convertView
					.findViewById(R.id.img_layout);
			// The size is applied only when the row is inflated; recycled rows keep the size
			// already set.
			holder.img_layout.setLayoutParams(new LinearLayout.LayoutParams(
					imgW, imgW));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (item.getSelected() == 1) {
			holder.check_img.setImageResource(R.drawable.btn_choice_sel);
		} else {
			holder.check_img.setImageResource(R.drawable.btn_choice_gray_nor);
		}
		ImageLoader.getInstance().displayImage(
				HttpUrl.BaseHttpImageUrl() + item.getImageUrl(),
				holder.product_img,
				Constants.getDisplayImageOptions(context, R.drawable.img_default),
				new AnimateFirstDisplayListener());
		holder.p_name.setText(item.getName());
		holder.p_unit.setText("规格:" + item.getSpec());
		holder.p_price.setText("¥" + item.getPrice());
		holder.count.setText(item.getCount() + "");
		// The listener reads list.get(position) instead of the captured item, so it acts on
		// whatever entry is at that position when clicked. Deselecting also turns off select-all
		// by setting its tag to "0".
		holder.check_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//按照计算逻辑重新算数据
				if (list.get(position).getSelected() == 0) {
					list.get(position).setSelected(1);
					dao.updateProductSelected(list.get(position), true);
				} else {
					dao.updateProductSelected(list.get(position), false);
					list.get(position).setSelected(0);
					select_btn.setTag("0");
					select_btn.setImageResource(R.drawable.btn_choice_white_nor);
				}
				float totalPrice = 0;
				int selectNum = 0;
				for (ProductModel temp:list){
					//如果是选中状态计算一次小计
					if(temp.getSelected()==1){
						selectNum += 1;
						// For example, price "2.50" with count 3 adds 7.5. A price string that is
						// not a number makes parseFloat throw NumberFormatException.
						totalPrice +=Float.parseFloat(temp.getPrice())*temp.getCount();
					}
				}
				// Select-all turns on only when selectNum equals the list size.
				if(selectNum==list.size()){
					select_btn.setTag("1");
					select_btn.setImageResource(R.drawable.btn_choice_sel);
				}
				cartprice.setText("¥" + fnum.format(totalPrice));
				// 包邮门槛，默认0
				float reachFreeFreight = Float.parseFloat(SharedPreferencesUtils
						.getUserInfos(SharedPreferencesUtils.reachFreeFreight,
								"0"));
				// With the default threshold "0", a total is never below it, so the label shows
				// free freight. Otherwise the stored freight amount, "0" by default, is shown.
				if (totalPrice < reachFreeFreight) {
					isfree.setTextColor(Color.parseColor("#ffffff"));
					isfree.setText("运费:¥"
							+ SharedPreferencesUtils.getUserInfos(
									SharedPreferencesUtils.freight, "0"));
				} else {
					isfree.setTextColor(Color.parseColor("#636d76"));
					isfree.setText("免运费");
				}
				notifyDataSetChanged();
			}
		});

		// Count 1 shows btn_lessen and any higher count shows btn_lessen_sel.
		if (item.getCount() == 1) {
			holder.jian_btn.setImageResource(R.drawable.btn_lessen);
		} else {
			holder.jian_btn.setImageResource(R.drawable.btn_lessen_sel);
		}
		holder.jian_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageView jian = (ImageView) v;
				// The count is lowered only when it is above 1. At 1 it stays at 1, and nothing is
				// stored or broadcast, but the total and freight are still recomputed.
				if (item.getCount() > 1) {
					item.setCount(item.getCount() - 1);
					dao.updateProductCount(item, false);
					context.sendBroadcast(new Intent("com.ht.shopcount"));
					context.sendBroadcast(new Intent("com.ht.deletecart"));
					if (item.getCount() == 1) {
						jian.setImageResource(R.drawable.btn_lessen);
					} else {
						jian.setImageResource(R.drawable.btn_lessen_sel);
					}
				} else {
					item.setCount(1);
					jian.setImageResource(R.drawable.btn_lessen);
				}
				float totalPrice = 0;
				for (ProductModel temp:list){
					//如果是选中状态计算一次小计
					if(temp.getSelected()==1){
						totalPrice +=Float.parseFloat(temp.getPrice())*temp.getCount();
					}
				}
				cartprice.setText("¥" + fnum.format(totalPrice));
				// 包邮门槛，默认0
			
				float reachFreeFreight = Float.parseFloat(SharedPreferencesUtils
						.getUserInfos(SharedPreferencesUtils.reachFreeFreight,
								"0"));
				if (totalPrice < reachFreeFreight) {
					isfree.setTextColor(Color.parseColor("#ffffff"));
					isfree.setText("运费:¥"
							+ SharedPreferencesUtils.getUserInfos(
									SharedPreferencesUtils.freight, "0"));
				} else {
					isfree.setTextColor(Color.parseColor("#636d76"));
					isfree.setText("免运费");
				}
				notifyDataSetChanged();
			}
		});
		holder.jia_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ImageView jia = (ImageView) v;
				// The minus button is taken as the first child of the plus button's parent
				// RelativeLayout, so the row layout must keep that order. It is switched to the
				// active icon before the stock check, even if the add is then refused.
				ImageView jian = (ImageView) ((RelativeLayout) jia.getParent())
						.getChildAt(0);
				jian.setImageResource( R.drawable.btn_lessen_sel);
				//如果说大于库存量则不能添加到购物车
				if (item.getCount() < item.getQty()) {
					item.setCount(item.getCount() + 1);
					jia.setImageResource(R.drawable.btn_add);
					dao.updateProductCount(item, true);
					context.sendBroadcast(new Intent("com.ht.shopcount"));
					context.sendBroadcast(new Intent("com.ht.deletecart"));
					float totalPrice = 0;
					for (ProductModel temp:list){
						//如果是选中状态计算一次小计
						if(temp.getSelected()==1){
							totalPrice +=Float.parseFloat(temp.getPrice())*temp.getCount();
						}
					}
					cartprice.setText("¥" + fnum.format(totalPrice));
					// 包邮门槛，默认0
				
					float reachFreeFreight = Float.parseFloat(SharedPreferencesUtils
							.getUserInfos(SharedPreferencesUtils.reachFreeFreight,
									"0"));
					if (totalPrice < reachFreeFreight) {
						isfree.setTextColor(Color.parseColor("#ffffff"));
						isfree.setText("运费:¥"
								+ SharedPreferencesUtils.getUserInfos(
										SharedPreferencesUtils.freight, "0"));
					} else {
						isfree.setTextColor(Color.parseColor("#636d76"));
						isfree.setText("免运费");
					}
					notifyDataSetChanged();
				} else {
					ToastUtil.toast(context, "商品库存不足");
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		public ImageView check_img, product_img, jian_btn, jia_btn;
		public TextView p_name, p_price, p_unit, count;
		public LinearLayout img_layout;
	}

}
