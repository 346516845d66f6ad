/*
 * Runs the shop screen: a vertical list of first-level product types, a horizontal strip of
 * second-level types under the selected one, and a paged product list with pull-to-refresh and
 * load-more. Setup in onActivityCreated registers a broadcast receiver, binds views and adapters,
 * then requests the type list, whose success handler selects the first type and requests its
 * products. Type and sub-type clicks, refresh, load-more and the update broadcast all reach
 * getProductData through the shared categoryId, firstType and pageNum fields, so each sets or
 * advances pageNum before requesting. The receiver is registered during setup and unregistered in
 * onDestroy.
 */
package com.welnonor.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welnonor.adapters.PTypeAdapter;
import com.welnonor.adapters.ShopProductAdapter;
import com.welnonor.adapters.SubTypeAdapter;
import com.welnonor.basehttp.HTBaseJsonObjectHttpRequest;
import com.welnonor.basehttp.HttpUrl;
import com.welnonor.database.CartDao;
import com.welnonor.listviews.VListView;
import com.welnonor.main.AutoLocationActviity;
import com.welnonor.main.R;
import com.welnonor.main.SeachActivity;
import com.welnonor.model.PSubTypeModel;
import com.welnonor.model.PTypeModel;
import com.welnonor.model.PTypeModelResult;
import com.welnonor.model.ProductModel;
import com.welnonor.model.ProductModelResult;
import com.welnonor.utils.Constants;
import com.welnonor.utils.SharedPreferencesUtils;
import com.welnonor.utils.ToastUtil;
import com.welnonor.widgets.HorizontalListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @describe 商城页面
 * */
public class ShopFragment extends Fragment implements View.OnClickListener, VListView.IXListViewListener {
	/** 一级类型 **/
	ListView type_list;
	/** 二级类型 **/
	HorizontalListView sub_type_list;
	/** 产品列表 **/
	VListView product_list;
	/** 类型适配器 **/
	PTypeAdapter pTypeAdapter;

	/** 类型数据集 **/
	List<PTypeModel> typelist = new ArrayList<PTypeModel>();

	/** 产品和种类的适配器 */
	ShopProductAdapter shopProductAdapter;

	/** 产品数据 */
	private List<ProductModel> productdata = new ArrayList<ProductModel>();

	/**
	 * Adapter over subtypelist; whenever the selected type has children, that list starts with a
	 * "全部" entry whose id is -1.
	 */
	SubTypeAdapter subTypeAdapter;

	LayoutInflater inflater;

	Context cxt;
	/** 二级类型集合 **/
	List<PSubTypeModel> subtypelist = new ArrayList<PSubTypeModel>();

	TextView address_xiaoqu;

	ImageView search_btn;

	LinearLayout shop_left_layout;

	/**类型id**/
	private String categoryId = "";
	/**一级类型id**/
	private String firstType = "";
	/**请求页数**/
	private int pageNum = 0;

	/**
	 * Supplies the cart count for a type id; used to fill each type's count after types load and
	 * on the count broadcast.
	 */
	CartDao dao = new CartDao();

	
	/**
	 * 更新商城小区名称及各类别购物车数量
	 */
	public BroadcastReceiver shopReceiver = new BroadcastReceiver() {

		// The update action re-reads the community name and reloads the types, which then reload
		// products for the first type from page 0; the count action only recalculates each loaded
		// type's cart count from CartDao and redraws the type list.
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取Action
			String action = intent.getAction();
			// 更新商城
			if ("com.ht.updateshop".equals(action)) {
				// 修改小区名称
				address_xiaoqu.setText(SharedPreferencesUtils.getUserInfos(
						SharedPreferencesUtils.xiaoQuName, ""));
					//从新请求数据
				pageNum = 0;
			getTypeData();

			} else if ("com.ht.shopcount".equals(action)) {

				// Covers only the types currently loaded; before the type request returns, the
				// list is empty and nothing changes.
				for (int i = 0; i < typelist.size(); i++) {
					typelist.get(i).setCount(
							dao.getTypeCountByTypeId(typelist.get(i).getId()));
				}
				pTypeAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates the layout; views are looked up later from the activity in init.
		return inflater.inflate(R.layout.fragment_shop, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// init runs here because it finds the fragment's views through getActivity().findViewById,
		// which needs the inflated layout attached to the activity.
		init();
	}

	/**
	 * The request callbacks clear and refill typelist, subtypelist and productdata in place and
	 * then call notifyDataSetChanged on the adapters built here from those same list objects.
	 */
	private void init() {
		registerShopReceiver();
		shop_left_layout = (LinearLayout) getActivity().findViewById(
				R.id.shop_left_layout);
		shop_left_layout.setOnClickListener(this);
		address_xiaoqu = (TextView) getActivity().findViewById(
				R.id.address_xiaoqu);
		//显示小区名称
		address_xiaoqu.setText(SharedPreferencesUtils.getUserInfos(
				SharedPreferencesUtils.xiaoQuName, ""));
		
		search_btn = (ImageView) getActivity().findViewById(R.id.search_btn);
		search_btn.setOnClickListener(this);
		//类别
		type_list = (ListView) getActivity().findViewById(R.id.type_list);
		
		
		pTypeAdapter = new PTypeAdapter(getActivity(), typelist);
		type_list.setAdapter(pTypeAdapter);
		sub_type_list = (HorizontalListView) getActivity().findViewById(R.id.sub_type_listview);
		subTypeAdapter = new SubTypeAdapter(getActivity(), subtypelist);
		sub_type_list.setAdapter(subTypeAdapter);

		// 初始化列表
		product_list = (VListView) getActivity().findViewById(R.id.products_list);
		// The product adapter also receives the type adapter and typelist; setTypePostion(0)
		// matches the first type that getTypeData selects.
		shopProductAdapter = new ShopProductAdapter(getActivity(), productdata, pTypeAdapter,typelist);
		product_list.setAdapter(shopProductAdapter);
		product_list.setXListViewListener(this);
		product_list.setPullRefreshEnable(true);
		product_list.setPullLoadEnable(true);
		shopProductAdapter.setTypePostion(0);
		type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				shopProductAdapter.setTypePostion(position);
				ImageView type_img = (ImageView) view.findViewById(R.id.type_img);
				type_img.setImageResource(0);
				// tempList holds the same model objects as typelist, so clearing every selected
				// flag and then setting one leaves exactly one type selected; for example,
				// clicking position 2 of 5 types gives flags 0,0,1,0,0. typelist is then refilled
				// from tempList in the same order.
				List<PTypeModel> tempList = new ArrayList<PTypeModel>();
				for (int i = 0; i < typelist.size(); i++) {
					typelist.get(i).setSelected(0);
				}
				tempList.addAll(typelist);
				tempList.get(position).setSelected(1);

				// 改变二级类型
				subtypelist.clear();
				// When the clicked type has no children, the strip stays empty; otherwise its
				// children are unselected and a "全部" entry with id -1 goes first, so child i of
				// the type shows at strip position i+1.
				if (tempList.get(position).getChildren() != null) {
					for (int i = 0; i < tempList.get(position).getChildren().size(); i++) {
						tempList.get(position).getChildren().get(i).setSelected(0);
					}
					PSubTypeModel temp = new PSubTypeModel();
					temp.setId(-1);
					temp.setName("全部");
					temp.setSelected(1);
					subtypelist.add(0, temp);
					subtypelist.addAll(tempList.get(position).getChildren());

				}
				sub_type_list.setAdapter(subTypeAdapter);

				typelist.clear();
				typelist.addAll(tempList);
				pTypeAdapter.notifyDataSetChanged();
				productdata.clear();
				pageNum = 0;

				// Both fields take the type id: categoryId drives refresh and load-more, and
				// firstType is what the "全部" entry falls back to.
				categoryId = typelist.get(position).getId()+"";
				firstType = typelist.get(position).getId() + "";

				getProductData(typelist.get(position).getId()+"",true);
			}
		});

		sub_type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				productdata.clear();
				pageNum = 0;

				// Position 0 is the "全部" entry, whose id -1 is never sent; it requests the whole
				// first-level type through firstType. With the strip [全部, A(id 12)], position 1
				// sends "12".
				if (position == 0) {
					categoryId = firstType;
				} else {
					categoryId = subtypelist.get(position).getId()+"";
				}
				getProductData(categoryId,true);

			}
		});
		
		getTypeData();
	
	}
	

	// 拿商品的分类
	private void getTypeData() {
		HashMap<String, String> map = new HashMap<String, String>();

		// merchantId is read as a field directly, unlike shopId and the community name, which go
		// through getUserInfos.
		map.put("merchantId", SharedPreferencesUtils.merchantId);
		new HTBaseJsonObjectHttpRequest(getActivity()) {

			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				// Once the activity is gone, the product request below would have no context.
				if (getActivity() == null) {
					return;
				}
				Gson gson = new Gson();
				PTypeModelResult result = gson.fromJson(jsonObject.toString(),
						PTypeModelResult.class);
				// typelist is cleared before the code check, so a reply whose code is not 1 leaves
				// the type list empty, the adapters redraw it empty, and no products are
				// requested.
				typelist.clear();
				if (result != null && result.getCode() == 1) {
					if (result.getData() != null && !result.getData().isEmpty()) {
						// The first type is marked selected and the adapter's type position follows it;
						// products for it are requested below.
						result.getData().get(0).setSelected(1);
						shopProductAdapter.setTypePostion(0);
						typelist.addAll(result.getData());
						for (int i = 0; i < typelist.size(); i++) {
							typelist.get(i).setCount(dao.getTypeCountByTypeId(typelist.get(i).getId()));
						}
						subtypelist.clear();
						if (result.getData().get(0).getChildren() != null) {
							PSubTypeModel temp = new PSubTypeModel();
							temp.setId(-1);
							temp.setName("全部");
							temp.setSelected(1);
							subtypelist.add(0, temp);
							subtypelist.addAll(result.getData().get(0).getChildren());
						}
	
					}

					if (!typelist.isEmpty()) {
						// categoryId and firstType are both reset to the first type, so a later
						// refresh or "全部" click targets it; pageNum is not reset here, and callers
						// set it to 0 beforehand.
						categoryId = firstType = typelist.get(0).getId()+"";
						getProductData(categoryId,true);
					}
				}
				subTypeAdapter.notifyDataSetChanged();
				pTypeAdapter.notifyDataSetChanged();
				
			}

			@Override
			public void onHttpFailed(Exception error) {

			}
		}.execute(Constants.METHOD_RESPONSE_GET, HttpUrl.getCategoryListUrl(), map, true);

	}
	
	
	

	/**获取商品列表
	 * **/
	private void getProductData(final String categoryId,boolean showProgress) {
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("shopId", SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.shopId, ""));//shopId
		map.put("categoryId", categoryId);// 类别Id
		map.put("pageNum",pageNum + "");
		// The page size of 10 matches the threshold of 10 below, which decides whether load-more
		// stays available.
		map.put("pageSize", "10");
		new HTBaseJsonObjectHttpRequest(getActivity()) {

			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				onLoad();
				// Page 0 replaces the list and later pages append to it. Refresh, the update
				// broadcast and a category choice reset pageNum to 0 before requesting.
				if (pageNum == 0) {
					productdata.clear();
				}
				try {
					if (jsonObject!=null) {

						int code = jsonObject.getInt("code");
						if (code == 1) {
							Gson gson = new Gson();
							ProductModelResult result = gson.fromJson(
									jsonObject.getJSONObject("data").toString(),
									ProductModelResult.class);
							
                            if (result.getList()!=null) {
                            	
                            	// An empty page after a load-more undoes the increment from
                            	// onLoadMore, so the next load-more asks for the same page again;
                            	// an empty first page only reports that there is no data.
                            	if (result.getList().size()<1) {
                            		if (pageNum>0) {
                            			--pageNum;
                            			ToastUtil.toast(getActivity(), "没有更多数据");
									}else {
										ToastUtil.toast(getActivity(), "没有数据");
									}
								}

    							productdata.addAll(result.getList());
							}
						}
					}
					shopProductAdapter.notifyDataSetChanged();
					// The threshold uses the total count shown, not the size of the last page:
					// page 0 returning 7 items hides the footer and disables load-more, while two
					// full pages (20 items) keep it enabled.
					if (productdata==null||productdata.size()<10) {
						product_list.setPullLoadEnable(false);
						product_list.removeFooterView();
					}else {
						product_list.setPullLoadEnable(true);
						product_list.showFooterView();
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpFailed(Exception error) {
				// On failure only the pull indicators are stopped; pageNum keeps any increment
				// made by onLoadMore.
				System.out.println(error);
				onLoad();
			}

		}.execute(Constants.METHOD_RESPONSE_GET, HttpUrl.getShouYeProductListUrl(), map,
				showProgress);

	}

	@Override
	public void onClick(View v) {
		// Handles only the community selector and the search button; each just starts another
		// activity.
		switch (v.getId()) {
		case R.id.shop_left_layout:
			// 跳转到选择小区
			Intent startAutoLocationActviity = new Intent(getActivity(),
					AutoLocationActviity.class);
			startActivity(startAutoLocationActviity);
			break;
		case R.id.search_btn:// 跳转搜索界面
			Intent startSeachActivity = new Intent(getActivity(),
					SeachActivity.class);
			startActivity(startSeachActivity);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerShopReceiver in init; both go through getActivity().
		unregisterShopReceiver();
	}

	public void registerShopReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.ht.updateshop");
		myIntentFilter.addAction("com.ht.shopcount");

		getActivity().registerReceiver(shopReceiver, myIntentFilter);
	}

	public void unregisterShopReceiver() {
		getActivity().unregisterReceiver(shopReceiver);
	}

	/**
	 * listview 停止刷新和加载更多
	 * 
	 * */
	private void onLoad() {
		// Both product-request callbacks call this, so the header and footer stop however the
		// request ends, and the header shows the time of this reply as yyyy-MM-dd HH:mm:ss.
		product_list.stopRefresh();
		product_list.stopLoadMore();
		Date data = new Date(System.currentTimeMillis());
		//跟新界面时间
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
		String time = format.format(data);
		product_list.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
	// Refresh restarts at page 0 with showProgress false and re-enables load-more, which the
	// success handler disables again if fewer than 10 items are shown.
	product_list.setPullLoadEnable(true);
		pageNum = 0;
		getProductData(categoryId,false);
	}

	@Override
	public void onLoadMore() {
		product_list.setPullRefreshEnable(true);
		// pageNum advances before the request; the success handler steps it back if that page
		// comes back empty.
		++pageNum;
		getProductData(categoryId,false);
	}

}
