/*
 * Hosts four tab fragments in one container and switches between them from footer clicks and from
 * broadcasts, while keeping a cart badge in line with the local cart database. onCreate registers
 * the receiver, wires the footer, restores or creates the fragments, then asks the server whether
 * an upgrade is due. switchContent is the one place that changes tabs: it resets the footer icons,
 * hides the other three fragments and shows the chosen one. The receiver shares cartNum and
 * pdetialToCartFlag with the rest of the class, and the flag lets a "com.ht.tocart" broadcast put
 * off the switch to the cart tab until onResume.
 */
package com.welnonor.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.welnonor.basehttp.HTBaseJsonObjectHttpRequest;
import com.welnonor.basehttp.HttpUrl;
import com.welnonor.baseui.BaseFragmentActviity;
import com.welnonor.database.CartDao;
import com.welnonor.fragments.CartFragment;
import com.welnonor.fragments.HomeFragment;
import com.welnonor.fragments.MyFragment;
import com.welnonor.fragments.ShopFragment;
import com.welnonor.model.ProductModel;
import com.welnonor.utils.Constants;
import com.welnonor.utils.VersionUpgrade;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class MainActivity extends BaseFragmentActviity implements
		View.OnClickListener {

	FragmentManager fragmentManager;
	/**
	 * Replaced with a fresh transaction on every switchContent call, since each transaction is
	 * committed once.
	 */
	FragmentTransaction fragmentTransaction;
	/**
	 * Created up front so switchContent can always hide all four; after a restore, init swaps in
	 * the instances the FragmentManager brought back.
	 */
	HomeFragment homeFragment = new HomeFragment();
	ShopFragment shopFragment = new ShopFragment();
	CartFragment cartFragment = new CartFragment();
	MyFragment myFragment = new MyFragment();
	CartDao dao = new CartDao();
	/**
	 * Badge count used to show or hide the badge after each broadcast; 0 hides it.
	 */
	int cartNum = 0;
	/**
	 * Set to 1 by the "com.ht.tocart" broadcast and cleared by onResume once it has opened the
	 * cart tab.
	 */
	int pdetialToCartFlag = 0;//商品详情购物车入口

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContent(R.layout.activity_main);

		// Registered here and unregistered in onDestroy, so the receiver also hears broadcasts
		// sent while another activity is in front.
		registerBoradcastReceiver();

		initFooter();
		init(savedInstanceState);
		checkVersion();//检测更新
	}

	/**
	 * 初始化页脚
	 */
	private void initFooter() {
		getShouye_layout_btn().setOnClickListener(this);
		getShop_layout_btn().setOnClickListener(this);
		getShopCart_layout_btn().setOnClickListener(this);
		getMy_layout_btn().setOnClickListener(this);
	}

	/**
	 * 初始化各个fragment
	 */
	private void init(Bundle savedInstanceState) {

		fragmentManager = getSupportFragmentManager();
		// A null bundle means a fresh start; otherwise fragments added before were restored by the
		// FragmentManager and must be looked up by the tags switchContent gave them, or new copies
		// would be added on top.
		if (savedInstanceState == null) {
			switchContent(0);
		} else {
			homeFragment = (HomeFragment) fragmentManager
					.findFragmentByTag("homeFragment");
			shopFragment = (ShopFragment) fragmentManager
					.findFragmentByTag("shopFragment");
			cartFragment = (CartFragment) fragmentManager
					.findFragmentByTag("cartFragment");
			myFragment = (MyFragment) fragmentManager
					.findFragmentByTag("myFragment");
			// 未添加过的fragment不会被恢复
			if (homeFragment == null) homeFragment = new HomeFragment();
			if (shopFragment == null) shopFragment = new ShopFragment();
			if (cartFragment == null) cartFragment = new CartFragment();
			if (myFragment == null) myFragment = new MyFragment();
			// The home tab is selected again; a restored fragment that is already added is only
			// shown or hidden, not added twice.
			switchContent(0);
		}
	}
	
	/**
	 * 检查app版本
	 */
	private void checkVersion(){
		HashMap<String, String> map = new HashMap<String, String>();
		new HTBaseJsonObjectHttpRequest(this) {
			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				System.out.println(jsonObject.toString());
				try {
					// Only code 1 starts the upgrade flow; any other code does nothing, and a
					// missing key ends in the catch.
					if (jsonObject.getInt("code") == 1) {
						new VersionUpgrade().upgradeVersion(MainActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpFailed(Exception e) {
			}
		}.execute(Constants.METHOD_RESPONSE_GET,
				HttpUrl.getVersionUrl(), map, false);
	}

	/**
	 * 页脚切换逻辑
	 * 
	 * @param position
	 */
	private void switchContent(int position) {
		// All four icons go back to their unselected image first, so only the chosen tab shows as
		// selected.
		getShouye_btn().setImageResource(R.drawable.menu_index_nor);
		getShop_btn().setImageResource(R.drawable.menu_shop_nor);
		getShopCart_btn().setImageResource(R.drawable.menu_shoppingcart_nor);
		getMy_btn().setImageResource(R.drawable.menu_my_nor);

		fragmentTransaction = fragmentManager.beginTransaction();
		switch (position) {
		case 0:
			getShouye_btn().setImageResource(R.drawable.meun_index_sel);
			hideHeader();	
			// The first visit adds the fragment under its tag, which init relies on to find it
			// after a restore; later visits only show it.
			if (!homeFragment.isAdded()) {
				fragmentTransaction.hide(shopFragment);
				fragmentTransaction.hide(cartFragment);
				fragmentTransaction.hide(myFragment);
				fragmentTransaction
						.add(R.id.tabcontent, homeFragment, "homeFragment")
						.show(homeFragment).commit();

			} else {
				fragmentTransaction.hide(shopFragment);
				fragmentTransaction.hide(cartFragment);
				fragmentTransaction.hide(myFragment);
				fragmentTransaction.show(homeFragment).commit();
			}
			break;
		case 1:
			// Also reached by the "com.ht.toshop" broadcast, which can come after the state is
			// saved, so this case commits allowing state loss.
			getShop_btn().setImageResource(R.drawable.menu_shop_sel);
			hideHeader();
			if (!shopFragment.isAdded()) {
				fragmentTransaction.hide(homeFragment);
				fragmentTransaction.hide(cartFragment);
				fragmentTransaction.hide(myFragment);
				fragmentTransaction
						.add(R.id.tabcontent, shopFragment, "shopFragment")
						.show(shopFragment).commitAllowingStateLoss();

			} else {
				fragmentTransaction.hide(homeFragment);
				fragmentTransaction.hide(cartFragment);
				fragmentTransaction.hide(myFragment);
				fragmentTransaction.show(shopFragment).commitAllowingStateLoss();
			}
			break;
		case 2:
			getShopCart_btn().setImageResource(R.drawable.menu_shoppingcart_sel);
			// The cart tab is the only one with the header shown, titled and without its left
			// button.
			showHeader();
			hideLeftBtn();
			setTitleStr("购物车");
			if (!cartFragment.isAdded()) {
				fragmentTransaction.hide(homeFragment);
				fragmentTransaction.hide(shopFragment);
				fragmentTransaction.hide(myFragment);
				fragmentTransaction.add(R.id.tabcontent, cartFragment,
						"cartFragment").show(cartFragment).commit();

			} else {
				fragmentTransaction.hide(homeFragment);
				fragmentTransaction.hide(shopFragment);
				fragmentTransaction.hide(myFragment);
				fragmentTransaction.show(cartFragment).commit();
			}
			break;

		case 3:
			getMy_btn().setImageResource(R.drawable.menu_my_sel);
			hideHeader();
			if (!myFragment.isAdded()) {
				fragmentTransaction.hide(homeFragment);
				fragmentTransaction.hide(shopFragment);
				fragmentTransaction.hide(cartFragment);
				fragmentTransaction
						.add(R.id.tabcontent, myFragment, "myFragment")
						.show(myFragment).commit();

			} else {
				fragmentTransaction.hide(homeFragment);
				fragmentTransaction.hide(shopFragment);
				fragmentTransaction.hide(cartFragment);
				fragmentTransaction.show(myFragment).commit();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Both intents are built on every click, but only the cart and my tabs send theirs, asking
		// listeners to refresh cart contents or user info.
		Intent updateCartIntent = new Intent("com.ht.updatecart");
		Intent userInfoIntent = new Intent("com.ht.getuserinfo");
		switch (v.getId()) {

		case R.id.shouye_layout:
			switchContent(0);
			break;
		case R.id.shop_layout:
			switchContent(1);
			break;
		case R.id.shopcart_layout:
			switchContent(2);
			sendBroadcast(updateCartIntent);
			break;

		case R.id.my_layout:
			switchContent(3);
			sendBroadcast(userInfoIntent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The switch waits for resume because the flag is set while another screen is in front.
		// Trace: flag 1 is reset to 0 first, so a later resume does not switch again, then tab 2
		// is shown and asked to refresh.
		if(pdetialToCartFlag == 1){
			pdetialToCartFlag = 0;
			switchContent(2);
			sendBroadcast(new Intent("com.ht.updatecart"));
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterBoradcastReceiver();
	}

	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.ht.addcart");
		myIntentFilter.addAction("com.ht.delcart");
		myIntentFilter.addAction("com.ht.deletecart");
		myIntentFilter.addAction("com.ht.toshop");
		myIntentFilter.addAction("com.ht.tocart");
		myIntentFilter.addAction("com.ht.clearcart");
		registerReceiver(cartReceiver, myIntentFilter);
	}

	/**
	 * 注销广播
	 */
	public void unregisterBoradcastReceiver() {
		unregisterReceiver(cartReceiver);

	}

	public BroadcastReceiver cartReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Adding saves the product but leaves cartNum as it was, so the visibility check below
			// uses the previous count.
			if ("com.ht.addcart".equals(intent.getAction())) {
				// When the badge text is empty it is first set to "0". The product is saved either
				// way.
				if (getCartCountText().getText().toString() == null
						|| "".equals(getCartCountText().getText().toString())) {
					getCartCountText().setText("" + 0);
				}
				ProductModel model = (ProductModel)intent.getSerializableExtra("product");
				dao.saveProduct(model);
			} else if("com.ht.toshop".equals(intent.getAction())){
				switchContent(1);
			}else if ("com.ht.delcart".equals(intent.getAction())) {
				// An empty badge has not been counted yet; the recount that follows fills it.
				if (!"".equals(getCartCountText().getText().toString())) {
					// Trace: badge "3" becomes "2" and cartNum 2, so the badge stays; from "1" it
					// becomes "0", cartNum 0, and the badge is hidden.
					getCartCountText().setText(
							(Integer.parseInt(getCartCountText().getText()
									.toString()) - 1)
									+ "");
					cartNum = Integer.parseInt(getCartCountText().getText().toString());
				}
			}else if ("com.ht.clearcart".equals(intent.getAction())) {
				getCartCountText().setText("0");
				cartNum = 0;
			} else if ("com.ht.deletecart".equals(intent.getAction())) {
				// Recounts from the database by summing each product's count. Example: two rows
				// with counts 2 and 3 give cartNum 5 and badge "5"; no rows give 0 and a hidden
				// badge.
				List<ProductModel> cartNumList = dao.getProductList(0);
				cartNum = 0;
				for (int i = 0; i < cartNumList.size(); i++) {
					System.out.println(cartNumList.get(i).getCount());
					cartNum += cartNumList.get(i).getCount();
				}
				getCartCountText().setText(cartNum + "");
			}else if ("com.ht.tocart".equals(intent.getAction())) {
				ProductModel model = (ProductModel)intent.getSerializableExtra("product");
				// Stores the new quantity and only marks the flag; the tab switch happens in
				// onResume.
				dao.updateProductCount(model);
				
				pdetialToCartFlag = 1;
				
			}
			// cartNum follows the badge's count, recounted by "com.ht.deletecart" and kept by the
			// remove and clear actions; the badge's visibility is decided from it.
			if (cartNum == 0) {
				getCart_count_layout().setVisibility(View.GONE);
			} else {
				getCart_count_layout().setVisibility(View.VISIBLE);
			}

		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is also passed to myFragment, whatever its request code.
		myFragment.onActivityResult(requestCode, resultCode, data);
	}
}
