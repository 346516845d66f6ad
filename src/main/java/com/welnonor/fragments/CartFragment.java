/*
 * Shows the shopping cart stored through CartDao, and keeps a select-all toggle, a total for the
 * selected items and a freight label in step with that list. init runs from onActivityCreated: it
 * registers the receiver, loads the list, binds views through the activity and fills the labels
 * with setCart. On deletion and on each "com.ht.updatecart" broadcast, the same cartList object is
 * cleared and refilled. Checkout reads the selected items and the rendered price and freight
 * labels to build the extras for OrderCommitActivity.
 */
package com.welnonor.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnonor.adapters.CartAdapter;
import com.welnonor.basedialog.ConfirmDialog;
import com.welnonor.database.CartDao;
import com.welnonor.main.OrderCommitActivity;
import com.welnonor.main.R;
import com.welnonor.model.ProductModel;
import com.welnonor.utils.SharedPreferencesUtils;
import com.welnonor.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends Fragment implements View.OnClickListener{
	Context cxt;
	LayoutInflater inflater;
	RelativeLayout havedata_layout;
	ListView cart_list;
	/**
	 * Passed to cartAdapter and, after init, refilled in place rather than reassigned.
	 */
	List<ProductModel> cartList = new ArrayList<ProductModel>();
	CartDao dao = new CartDao();
	/**
	 * Page passed to every dao.getProductList call; nothing in this class changes it from 0.
	 */
	int pageNum = 0;
	CartAdapter cartAdapter;
	LinearLayout nodatacart;
	TextView gotobuy_btn;
	ImageView select_btn;
	private TextView gobuytoorder_btn, cartprice,isfree; 
	/**
	 * Sum of price times count over the selected items, written by setCart and by the select-all
	 * branch of onClick.
	 */
	float totalPrice;
	DecimalFormat fnum = new DecimalFormat("##0.0#");
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cart, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	/**
	 * Must run after the fragment's layout is attached, since every view is looked up through the
	 * activity. setCart can run before the adapter exists because it only touches the labels, the
	 * layouts and the select button.
	 */
	private void init() {
		registerCartReceiver();
		cartList = dao.getProductList(pageNum);
		nodatacart = (LinearLayout) getActivity().findViewById(R.id.nodatacart);
		havedata_layout = (RelativeLayout) getActivity().findViewById(R.id.havedata_layout);
		gotobuy_btn = (TextView) getActivity().findViewById(R.id.gotobuy_btn);
		gotobuy_btn.setOnClickListener(this);
		select_btn = (ImageView) getActivity().findViewById(R.id.select_btn);
		select_btn.setOnClickListener(this);
		gobuytoorder_btn = (TextView) getActivity().findViewById(R.id.gobuytoorder_btn);
		gobuytoorder_btn.setOnClickListener(this);
		cartprice = (TextView) getActivity().findViewById(R.id.cartprice);
		isfree = (TextView) getActivity().findViewById(R.id.isfree);
		setCart();
		cart_list = (ListView) getActivity().findViewById(R.id.cart_list);
		cartAdapter = new CartAdapter(getActivity(), cartList,cartprice,isfree,select_btn);
		cart_list.setAdapter(cartAdapter);
		cart_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final ConfirmDialog confirmdialog = new ConfirmDialog(getActivity(),"删除", "是否删除该商品?",1);
				confirmdialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
					@Override
					public void doConfirm() {
						confirmdialog.dismiss();
						// position is the long-pressed row, read from cartList when the user
						// confirms. The whole list is then reloaded from the dao and copied into
						// the existing list object.
						dao.deleteByAutoId(cartList.get(position).getAutoId()+"");
						List<ProductModel>  tempList = dao.getProductList(pageNum);
						cartList.clear();
						cartList.addAll(tempList);
						cartAdapter.notifyDataSetChanged();
						// Of these broadcasts, only com.ht.updatecart is handled in this class:
						// its receiver reloads the list again and reruns setCart, which updates
						// the total, the select-all icon and the freight label.
						getActivity().sendBroadcast(new Intent("com.ht.delcart"));
						getActivity().sendBroadcast(new Intent("com.ht.shopcount"));
						getActivity().sendBroadcast(new Intent("com.ht.deletecart"));
						
						getActivity().sendBroadcast(new Intent("com.ht.updatecart"));
					}
					@Override
					public void doCancel() {
						confirmdialog.dismiss();
					}
				});
				confirmdialog.show();
				// Returning false reports the long click as not consumed.
				return false;
			}
		});
	}
	private void setCart() {
		// A null or empty list only swaps in the empty-cart layout and leaves the labels
		// untouched.
		if(cartList!=null&&cartList.size()>0){
			totalPrice = 0;
			int selectedNum = 0;
			// Only selected rows count. For example, selected items at "12.5"×2 and "3"×1 give
			// 28.0, and one more unselected row keeps selectedNum below the list size, so the
			// select-all icon stays off.
			for(ProductModel temp:cartList){
				if(temp.getSelected()==1){
					selectedNum++;
					totalPrice += Float.parseFloat(temp.getPrice())*temp.getCount();
				}
			}
			// The all-selected icon, and the tag the select-all button toggles from, follow whether
			// every item is selected.
			if(selectedNum==cartList.size()){
				select_btn.setTag("1");
				select_btn.setImageResource(R.drawable.btn_choice_sel);
			}else{
				select_btn.setTag("0");
				select_btn.setImageResource(R.drawable.btn_choice_white_nor);
			}
			// "##0.0#" keeps one or two decimals, so 25 shows as "25.0", 0 as "0.0" and 3.25 as "3.25".
			cartprice.setText("¥"+fnum.format(totalPrice));
			// The free-freight threshold is a stored string parsed as a float, defaulting to "0",
			// so with nothing stored any non-negative total reaches it and shows the free label.
			// With a threshold of 30, a total of 28.0 shows the stored freight instead.
			float reachFreeFreight=Float.parseFloat(SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.reachFreeFreight, "0"));
			if(totalPrice<reachFreeFreight){
				isfree.setTextColor(Color.parseColor("#ffffff"));
				isfree.setText("运费:¥"+SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.freight, "0"));
			}else{
				isfree.setTextColor(Color.parseColor("#636d76"));
				isfree.setText("免运费");
			}
			havedata_layout.setVisibility(View.VISIBLE);
			nodatacart.setVisibility(View.GONE);
		}else{
			havedata_layout.setVisibility(View.GONE);
			nodatacart.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gobuytoorder_btn:
			// Checkout needs at least one selected row; otherwise it only shows a toast.
			int selectedNum = 0;
			for(ProductModel temp:cartList){
				if(temp.getSelected()==1){
					selectedNum++;
				}
			}
			if(selectedNum==0){
				ToastUtil.toast(getActivity(), "请选择购物车的商品");
				break;
			}
			JSONArray jsonArray = new JSONArray();
			// cartId joins the selected rows' autoIds with a trailing comma, so autoIds 3 and 7
			// give "3,7,". Each JSON entry carries id, the count as qty, and the parsed price.
			String cartId = "";
			for(ProductModel temp:cartList){
				if(temp.getSelected()==1){
					JSONObject jsonObject = new JSONObject();
					try {
						cartId += temp.getAutoId()+",";
						jsonObject.put("id", temp.getId());
						jsonObject.put("qty", temp.getCount());
						jsonObject.put("price", Float.parseFloat(temp.getPrice()));
						jsonArray.put(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			Intent startOrderCommit = new Intent(getActivity(), OrderCommitActivity.class);
			startOrderCommit.putExtra("items",jsonArray.toString());
			startOrderCommit.putExtra("cartId",cartId);
			// The freight extra is taken from the label text set by setCart or by the select-all
			// branch: "0" when the label shows free freight, otherwise the stored freight string.
			if("免运费".equals(isfree.getText().toString())){
				startOrderCommit.putExtra("isfree","0");
			}else{
				startOrderCommit.putExtra("isfree",SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.freight, "0"));
			}
			// The total is re-read from the label after "¥", with fnum's one or two decimals;
			// "¥25.0" gives "25.0".
			String str = cartprice.getText().toString().substring(cartprice.getText().toString().indexOf("¥")+1,cartprice.getText().toString().length());
			startOrderCommit.putExtra("cartprice",fnum.format(Float.parseFloat(str)));
			getActivity().startActivity(startOrderCommit);
			break;
		case R.id.gotobuy_btn:
			getActivity().sendBroadcast(new Intent("com.ht.toshop"));
			break;
		case R.id.select_btn:
			if(cartList!=null&&cartList.size()>0){
				totalPrice = 0;
				// A missing tag counts as not all selected, so the first press selects every row.
				if(select_btn.getTag()==null||"0".equals(select_btn.getTag().toString())){
					select_btn.setTag("1");
					select_btn.setImageResource(R.drawable.btn_choice_sel);
					// Selecting all sums every row's price times count, while deselecting leaves
					// the total at 0. Either way the choice is saved with updateProductAllSelected
					// before the labels are redrawn.
					for(int i = 0;i<cartList.size();i++){
						cartList.get(i).setSelected(1);
						totalPrice += Float.parseFloat(cartList.get(i).getPrice())*cartList.get(i).getCount();
					}
					dao.updateProductAllSelected(true);
				}else{
					select_btn.setTag("0");
					select_btn.setImageResource(R.drawable.btn_choice_white_nor);
					for(int i = 0;i<cartList.size();i++){
						cartList.get(i).setSelected(0);
					}
					totalPrice = 0;
					dao.updateProductAllSelected(false);
				}
				cartprice.setText("¥"+fnum.format(totalPrice));
				// Same threshold test as in setCart, repeated here because this branch computes
				// its own total instead of calling setCart.
				float reachFreeFreight=Float.parseFloat(SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.reachFreeFreight, "0"));
				if(totalPrice<reachFreeFreight){
					isfree.setTextColor(Color.parseColor("#ffffff"));
					isfree.setText("运费:¥"+SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.freight, "0"));
				}else{
					isfree.setTextColor(Color.parseColor("#636d76"));
					isfree.setText("免运费");
				}
				cartAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init; both go through getActivity(), so the fragment must
		// still be attached.
		unregisterCartReceiver();
	}
	
	public BroadcastReceiver cartReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// This is the only registered action; it reloads page pageNum into the existing list,
			// refreshes the labels through setCart, then redraws the rows.
			if ("com.ht.updatecart".equals(intent.getAction())) {
				cartList.clear();
				cartList.addAll(dao.getProductList(pageNum));
				setCart();
				cartAdapter.notifyDataSetChanged();
			}
		}
	};
	
	public void registerCartReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.ht.updatecart");
		getActivity().registerReceiver(cartReceiver, myIntentFilter);
	}

	public void unregisterCartReceiver() {
		getActivity().unregisterReceiver(cartReceiver);
	}
}
