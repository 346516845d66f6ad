/*
 * Home screen fragment that shows a banner carousel, two extra banner images, a product list and
 * the current community name, all for the shop id kept in SharedPreferences. When no shop id is
 * stored, init starts a Baidu LocationClient. Its first fix feeds getCommunityData, which stores
 * the shop id, community id and community name of the first returned community. It then calls
 * getShopInfo, getBannerData and getProductData, which read the shop id back from
 * SharedPreferences and run independently, so their answers can arrive in any order. A
 * "com.ht.updateshop" broadcast clears the cart and repeats the same three loads; the receiver is
 * registered in init and unregistered in onDestroy.
 */
package com.welnonor.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welnonor.adapters.ImageAdapter;
import com.welnonor.adapters.ProductAdapter;
import com.welnonor.basehttp.HTBaseJsonObjectHttpRequest;
import com.welnonor.basehttp.HttpUrl;
import com.welnonor.database.CartDao;
import com.welnonor.flow.CircleFlowIndicator;
import com.welnonor.flow.ViewFlow;
import com.welnonor.imageloaders.AnimateFirstDisplayListener;
import com.welnonor.main.AutoLocationActviity;
import com.welnonor.main.HotProductActivity;
import com.welnonor.main.MyWebView;
import com.welnonor.main.R;
import com.welnonor.main.SeachActivity;
import com.welnonor.main.TeJiaProductActivity;
import com.welnonor.model.BannerImgModel;
import com.welnonor.model.BannerImgModelResult;
import com.welnonor.model.HomeProductModelResult;
import com.welnonor.model.LocationModelResult;
import com.welnonor.model.ProductModel;
import com.welnonor.utils.Constants;
import com.welnonor.utils.SharedPreferencesUtils;
import com.welnonor.utils.ToastUtil;
import com.welnonor.widgets.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up with getActivity().findViewById, not on the inflated root, so init only
 * works once the hosting activity's view tree, including this fragment's layout, is attached; that
 * is why it runs from onActivityCreated.
 */
public class HomeFragment extends Fragment implements View.OnClickListener{

	private ListView productListView;
	private ProductAdapter productAdapter;
	/**
	 * This list is handed to ProductAdapter in init and refilled in place by getProductData before
	 * notifyDataSetChanged, so the field must not be reassigned.
	 */
	private List<ProductModel> productdata = new ArrayList<ProductModel>();
	/**
	 * Holds only type 1 banners; it is rebuilt on each banner answer and given to a new
	 * ImageAdapter for the carousel.
	 */
	List<BannerImgModel> bannerImgList = new ArrayList<BannerImgModel>();
	private ViewFlow viewflow;
	Context cxt;
	RelativeLayout tejia_btn_layout;
	RelativeLayout hot_btn_layout;
	private RelativeLayout freeopenshop_btn_layout;
	LayoutInflater inflater;
	private LinearLayout img1_layout;
	private LinearLayout img2_layout;
	private LinearLayout right;
	private TextView seach_btn;
	private ImageView img1;
	private ImageView img2;
	private FrameLayout layout_frame_viewflow;
	/**
	 * lat and lng hold the decimal strings of the first location fix and are sent as query
	 * parameters by getCommunityData.
	 */
	private String lat;
	private String lng;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	private TextView address;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();

	}
	/**
	 * Wires click listeners, sizes the banner areas and binds the product adapter, then picks one
	 * of two start paths depending on whether a shop id is stored.
	 */
	private void init(){
		cxt = getActivity();
		inflater = LayoutInflater.from(cxt);

        //进行注册
		registerBoradcastReceiver();
		right = (LinearLayout)getActivity().findViewById(R.id.right);

		tejia_btn_layout = (RelativeLayout)getActivity().findViewById(R.id.tejia_btn_layout);
		tejia_btn_layout.setOnClickListener(this);

		hot_btn_layout = (RelativeLayout)getActivity().findViewById(R.id.hot_btn_layout);
		hot_btn_layout.setOnClickListener(this);

		freeopenshop_btn_layout = (RelativeLayout)getActivity().findViewById(R.id.freeopenshop_btn_layout);
		freeopenshop_btn_layout.setOnClickListener(this);

		seach_btn = (TextView)getActivity().findViewById(R.id.seach_btn);
		seach_btn.setOnClickListener(this);

		address = (TextView)getActivity().findViewById(R.id.address);
		Display mDisplay = getActivity().getWindowManager().getDefaultDisplay(); // 设备默认显示
		int Height = mDisplay.getHeight();
		layout_frame_viewflow = (FrameLayout) getActivity().findViewById(R.id.layout_frame_viewflow);
		// Heights are raw pixels from the display height. For example, 1920
		// gives a carousel of 1920/5-50 = 334 and image rows of 384.
		layout_frame_viewflow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Height/5-50));
		img1_layout = (LinearLayout) getActivity().findViewById(R.id.img1_layout);
		img1_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Height/5));
		img2_layout = (LinearLayout) getActivity().findViewById(R.id.img2_layout);
		img2_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Height/5));

		img1 = (ImageView) getActivity().findViewById(R.id.img1);
		img2 = (ImageView) getActivity().findViewById(R.id.img2);

		viewflow = (ViewFlow) getActivity().findViewById(R.id.viewflow);
		productListView = (ListView) getActivity().findViewById(R.id.product_list);
		productAdapter = new ProductAdapter(getActivity(),productdata);
		productListView.setAdapter(productAdapter);
		initOnclick();
		// Both null and empty count as no shop chosen yet; the location path then waits for a fix,
		// while the else branch loads at once from stored values.
		if (SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.shopId, "")==null||"".equals(SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.shopId, ""))) {
			mLocClient = new LocationClient(getActivity());
			mLocClient.registerLocationListener(myListener);

			final LocationClientOption option = new LocationClientOption();

			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// A 1000 ms scan span asks for repeated fixes, but the listener acts on only the first
			// one and stops the client.
			option.setScanSpan(1000);
			option.setAddrType("all");
			mLocClient.setLocOption(option);
			mLocClient.start();
		}else{
			// Shows the community name saved by an earlier lookup; with nothing saved, the empty
			// default is shown.
			address.setText(SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.xiaoQuName, ""));
			getShopInfo();
			getBannerData();
			getProductData();
		}
	}


	/**
	 * Only the right panel gets its listener here; the other clickable views are wired in init.
	 */
	private void initOnclick(){
		right.setOnClickListener(this);
	}

	/**
	 * Loads the product list for the stored shop id into the list the adapter reads.
	 */
	private void getProductData(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("shopId",SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.shopId, ""));

		new HTBaseJsonObjectHttpRequest(getActivity()){
			@Override
			public void onHttpFailed(Exception error) {
				System.out.println(error);
			}

			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				// The activity may be gone by the time the answer arrives; nothing is left to show it.
				if (getActivity() == null) {
					return;
				}
				// Clearing before parsing means an answer whose code is not 1 leaves the list
				// empty instead of showing the previous shop's products.
				productdata.clear();
				try {
					if (jsonObject != null && jsonObject.getInt("code") == 1) {
						HomeProductModelResult result = new Gson().fromJson(jsonObject.toString(), HomeProductModelResult.class);
						if (result.getList()!=null) {
							productdata.addAll(result.getList());
						}
					}
					productAdapter.notifyDataSetChanged();
					Utility.setListViewHeightBasedOnChildren(productListView);
					// Sent after every answer that parses without an exception, including one
					// whose code is not 1 or that has no list.
					getActivity().sendBroadcast(new Intent("com.ht.deletecart"));
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute(Constants.METHOD_RESPONSE_GET, HttpUrl.getHomeProductUrl(), map,true);
	}

	/**
	 * Loads banners and splits them by type: type 1 entries go to the carousel, type 2 entries
	 * fill the two image rows, and other types are ignored.
	 */
	private void getBannerData(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("shopId",SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.shopId, ""));
		new HTBaseJsonObjectHttpRequest(getActivity()){
			@Override
			public void onHttpFailed(Exception error) {
				System.out.println(error);
			}

			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				// The activity may be gone by the time the answer arrives; nothing is left to show it.
				if (getActivity() == null) {
					return;
				}
				BannerImgModelResult result= new Gson().fromJson(jsonObject.toString(), BannerImgModelResult.class);

				// Clearing before the code check means a failed answer leaves the carousel with an
				// empty adapter while the image rows keep their earlier visibility.
				bannerImgList.clear();
				if (result != null &&result.getCode() == 1 && result.getData() != null){
					List<BannerImgModel> banner1 = new ArrayList<BannerImgModel>();
					List<BannerImgModel> banner2 = new ArrayList<BannerImgModel>();
					for (BannerImgModel temp : result.getData()) {
						switch (temp.getType()) {
						case 1:
							banner1.add(temp);
							break;
						case 2:
							banner2.add(temp);
							break;
						default:
							break;
						}
					}
					bannerImgList.addAll(banner1);
					if (banner2!=null&&banner2.size()>0) {
						img1_layout.setVisibility(View.VISIBLE);
						img2_layout.setVisibility(View.VISIBLE);

						// Only counts of one or two load images here: one fills img1 and leaves
						// img2 as it was, two fill both, and with three or more the rows are shown
						// but no image is loaded.
						switch (banner2.size()) {
						case 1:
							// Image paths from the server are appended to
							// HttpUrl.BaseHttpImageUrl(), and R.drawable.img_default is passed in
							// the display options.
							ImageLoader.getInstance().displayImage(HttpUrl.BaseHttpImageUrl() + banner2.get(0).getImageUrl(), img1, Constants.getDisplayImageOptions(getActivity(),R.drawable.img_default), new AnimateFirstDisplayListener());
							break;
						case 2:
							ImageLoader.getInstance().displayImage(HttpUrl.BaseHttpImageUrl() + banner2.get(0).getImageUrl(), img1, Constants.getDisplayImageOptions(getActivity(),R.drawable.img_default), new AnimateFirstDisplayListener());
							ImageLoader.getInstance().displayImage(HttpUrl.BaseHttpImageUrl() + banner2.get(1).getImageUrl(), img2, Constants.getDisplayImageOptions(getActivity(),R.drawable.img_default), new AnimateFirstDisplayListener());
							break;

						default:
							break;
						}
					}else{
						img1_layout.setVisibility(View.GONE);
						img2_layout.setVisibility(View.GONE);
					}
				}
				// The carousel is rebuilt and its auto-flow timer restarted on every answer that
				// reaches this point, with a new ImageAdapter over bannerImgList.
				viewflow.setAdapter(new ImageAdapter(getActivity(),bannerImgList));
				viewflow.setmSideBuffer(bannerImgList.size()); // 实际图片资源的张数
				CircleFlowIndicator indic = (CircleFlowIndicator) getActivity().findViewById(R.id.viewflowindic);
				viewflow.setFlowIndicator(indic);
				viewflow.setTimeSpan(4500);
				viewflow.setSelection(2000);// 设置初始位置
				viewflow.startAutoFlowTimer(); // 启动自动播放
			}
		}.execute(Constants.METHOD_RESPONSE_GET, HttpUrl.bannerImgUrl(), map, false);
	}



	/**
	 * Looks up communities for the stored lat and lng, asking for page 0 with a page size of 1, so
	 * only the first result is used; isProgress is passed to execute as its last argument.
	 */
	private void getCommunityData(boolean isProgress){
		HashMap<String, String> map = new HashMap<String,  String>();
		map.put("lat",lat);
		map.put("lng",lng );

		map.put("pageNum", "0");
		map.put("pageSize", "1");
		new HTBaseJsonObjectHttpRequest(getActivity()){
			@Override
			public void onHttpFailed(Exception error) {
			}
			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				// The activity may be gone by the time the answer arrives; nothing is left to show it.
				if (getActivity() == null) {
					return;
				}
				try {
					if (jsonObject != null && jsonObject.getInt("code") == 1) {
						// Location updates were already stopped at the fix that started this lookup.
						if (mLocClient != null) {

							mLocClient.stop();
						}

						LocationModelResult result = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), LocationModelResult.class);
						if (result!=null) {
							
							// An empty list shows a toast and returns, leaving the stored shop id
							// unset; since location updates are already stopped, nothing further
							// is loaded.
							if (result.getList() == null || result.getList().size()< 1) {
								ToastUtil.toast(getActivity(), "没有数据");
								return;
							}
							// The shop id must be stored before the three loaders below run,
							// because each reads it from SharedPreferences rather than taking it
							// as an argument.
							SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.shopId, result.getList().get(0).getShopId()+"");
							SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.communityId,result.getList().get(0).getId()+"");
							// The name is compared before the addUserInfos below overwrites it. If these two
							// steps are swapped, the cart is never cleared when the community
							// changes.
							if (!SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.xiaoQuName, "").equals(result.getList().get(0).getName())) {
								dao.clearCart();
								getActivity().sendBroadcast(new Intent("com.ht.clearcart"));
							}
							SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.xiaoQuName, result.getList().get(0).getName());
							address.setText(result.getList().get(0).getName());
							getShopInfo();
							getBannerData();
							getProductData();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}.execute(Constants.METHOD_RESPONSE_GET, HttpUrl.getCommunityUrl(), map, isProgress);
	}
	/**
	 * Copies five fields from the "data" object of the answer into SharedPreferences. Keys are
	 * written one at a time, so if a later key is missing, the JSONException stops the rest while
	 * the earlier values stay saved. Unlike the other loaders it does not check getActivity(),
	 * since it touches no views.
	 */
	private void getShopInfo(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("shopId",SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.shopId, ""));

		new HTBaseJsonObjectHttpRequest(getActivity()){
			@Override
			public void onHttpFailed(Exception error) {
			}

			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				try {
					SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.openTime, jsonObject.getJSONObject("data").getString("openTime"));
					SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.closeTime, jsonObject.getJSONObject("data").getString("closeTime"));
					SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.contactNumber, jsonObject.getJSONObject("data").getString("contactNumber"));
					SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.freight, jsonObject.getJSONObject("data").getString("freight"));
					SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.reachFreeFreight, jsonObject.getJSONObject("data").getString("reachFreeFreight"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute(Constants.METHOD_RESPONSE_GET, HttpUrl.getShopInfoUrl(), map, true);
	}
	/**
	 * Dispatches by view id to start one activity per button; ids not listed do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			Intent startAutoLocationActviity = new Intent(getActivity(),AutoLocationActviity.class);
			startActivity(startAutoLocationActviity);
			break;
		case R.id.seach_btn:

			Intent startSeachActivity = new Intent(getActivity(),SeachActivity.class);
			startActivity(startSeachActivity);
			break;
		case R.id.tejia_btn_layout:
			Intent startTejia = new Intent(getActivity(),TeJiaProductActivity.class);
			getActivity().startActivity(startTejia);
			break;
		case R.id.hot_btn_layout:
			Intent startHot = new Intent(getActivity(),HotProductActivity.class);
			getActivity().startActivity(startHot);
			break;
		case R.id.freeopenshop_btn_layout:
			// The page address is passed as the "link" extra for MyWebView to open.
			Intent startMyWebView = new Intent(getActivity(),MyWebView.class);
			startMyWebView.putExtra("link", "http://www.shop-app.example/wap2/index2.html");
			getActivity().startActivity(startMyWebView);
			break;
		default:
			break;
		}
	}

	/**
	 * Created only on the no-shop path in init, so it may be null; onDestroy and getCommunityData
	 * check it before stopping.
	 */
	LocationClient mLocClient;
	/**
	 * Created with the fragment so init can register it before starting the client.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	boolean locaionFlag = true;
	/**
	 * An inner class, so it can reach lat, lng, locaionFlag and mLocClient directly.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(final BDLocation location) {
			// locaionFlag turns false after the first non-null fix and is never set back here, and
			// the client is stopped at that fix. If the community lookup then fails or returns
			// nothing, no retry happens.
			if (location == null||!locaionFlag)
				return;
			System.out.println("维度》》"+location.getLatitude()+"经度》》"+location.getLongitude());
			// Coordinates become strings by concatenation with an empty string; for example, a
			// latitude of 31.2 becomes "31.2".
			lat = location.getLatitude()+"";
			lng=location.getLongitude()+"";
			locaionFlag = false;
			mLocClient.stop();
			getCommunityData(true);
		}

	}
	CartDao dao = new CartDao();
	/**
	 * 注册广播接收者，监听店铺更新
	 */
	public void registerBoradcastReceiver() {
		// The filter holds only "com.ht.updateshop", which is also the only action onReceive acts
		// on.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.ht.updateshop");
		//注册广播
		getActivity().registerReceiver(homeReceiver, myIntentFilter);
	}
	/**
	 * 注销广播接收者
	 */
	public void unregisterBoradcastReceiver() {
		// Must pair with the register call in init; onDestroy calls it once.
		getActivity().unregisterReceiver(homeReceiver);
	}
	/**
	 * Whoever sends "com.ht.updateshop" must have stored the new shop id and community name first,
	 * because this handler reads both from SharedPreferences.
	 */
	public BroadcastReceiver homeReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ("com.ht.updateshop".equals(intent.getAction()))
			{
				// The cart is cleared locally and "com.ht.clearcart" tells other receivers, the
				// same steps getCommunityData takes when the community name changes.
				dao.clearCart();
				getActivity().sendBroadcast(new Intent("com.ht.clearcart"));
				address.setText(SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.xiaoQuName, ""));
				getShopInfo();
				getBannerData();
				getProductData();
			}
		}
	};
	@Override  
	public void onDestroy() {  
		super.onDestroy();
		// Unregistering here matches the registration made by init from onActivityCreated; the
		// location client is also stopped in case no fix ever arrived.
		unregisterBoradcastReceiver();
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}
	
}
