/*
 * Lets the user pick a nearby community: a location client delivers a position, the first usable
 * fix triggers a paged request for communities near it, and the results fill a pull-to-refresh
 * list. The locaionFlag field gates the listener so only one fix starts a request; a successful
 * response stops the client, and a failed one reopens the gate. pageNum is shared by refresh,
 * load-more and the response handlers, which roll it back when a later page is empty or fails.
 * Picking a row stores the shop, community id and name in shared preferences, asking for
 * confirmation first when the shop changes.
 */
package com.welnonor.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.welnonor.adapters.LocationAdapter;
import com.welnonor.basedialog.ConfirmDialog;
import com.welnonor.basehttp.HTBaseJsonObjectHttpRequest;
import com.welnonor.basehttp.HttpUrl;
import com.welnonor.baseui.BaseActivity;
import com.welnonor.listviews.VListView;
import com.welnonor.model.LocationModel;
import com.welnonor.model.LocationModelResult;
import com.welnonor.utils.Constants;
import com.welnonor.utils.SharedPreferencesUtils;
import com.welnonor.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLocationActviity extends BaseActivity implements
		View.OnClickListener, VListView.IXListViewListener {

	VListView addressListView;
	LocationAdapter communityAdapter;
	List<LocationModel> communityList = new ArrayList<LocationModel>();

	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	private String lat;
	private String lng;
	private int pageNum = 0;
	/**
	 * True while a fix is awaited; cleared once a fix is taken or a response arrives, and set
	 * again when a request fails.
	 */
	boolean locaionFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContent(R.layout.activity_autolocation);
		hideFooter();
		setTitleStr("选择小区");
		setRightStr("手动选择");
		getLeftBtn().setOnClickListener(this);
		getRightText().setOnClickListener(this);
		init();
	}

	private void init() {
		addressListView = (VListView) findViewById(R.id.address_list);
		communityAdapter = new LocationAdapter(this, communityList);
		addressListView.setAdapter(communityAdapter);
		addressListView.setXListViewListener(this);
		addressListView.setPullRefreshEnable(true);
		addressListView.setPullLoadEnable(true);
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {

				// Position 0 is not a community row; every other row n maps to communityList.get(n
				// - 1).
				if (position == 0) {
					return;
				}

				// Same shop as the stored one: the choice is saved without a prompt and
				// MainActivity is brought to the front with the activities above it cleared.
				if (SharedPreferencesUtils.getUserInfos(
						SharedPreferencesUtils.shopId, "").equals(
						communityList.get(position - 1).getShopId() + "")) {
					SharedPreferencesUtils.addUserInfos(
							SharedPreferencesUtils.shopId, communityList
									.get(position - 1).getShopId() + "");
					SharedPreferencesUtils.addUserInfos(
							SharedPreferencesUtils.communityId, communityList
									.get(position - 1).getId() + "");
					SharedPreferencesUtils.addUserInfos(
							SharedPreferencesUtils.xiaoQuName, communityList
									.get(position - 1).getName());
					Intent intent = new Intent(AutoLocationActviity.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(intent);
				} else {

					// A different shop needs confirmation, since the dialog warns that the cart
					// will be emptied; cancelling only closes the dialog.
					final ConfirmDialog confirmdialog = new ConfirmDialog(AutoLocationActviity.this,
							"提示", "切换小区会清空当前购物车,您确认进入该小区吗？", ConfirmDialog.TEXTLEFT);
					confirmdialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

						@Override
						public void doConfirm() {
							confirmdialog.dismiss();
							SharedPreferencesUtils.addUserInfos(
									SharedPreferencesUtils.shopId, communityList
											.get(position - 1).getShopId()
											+ "");
							SharedPreferencesUtils.addUserInfos(
									SharedPreferencesUtils.communityId,
									communityList.get(position - 1).getId() + "");
							SharedPreferencesUtils.addUserInfos(
									SharedPreferencesUtils.xiaoQuName,
									communityList.get(position - 1).getName());
							finish();

							// The broadcast tells any receiver registered for this action that the
							// shop changed, after the new values are already stored.
							sendBroadcast(new Intent("com.ht.updateshop"));
						}

						@Override
						public void doCancel() {
							confirmdialog.dismiss();
						}
					});
					confirmdialog.show();
				}

			}
		});

		mLocClient = new LocationClient(this); // 声明LocationClient类
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 是否打开GPS
		option.setCoorType("bd09ll");
		// A scan span of 1000 ms makes the client report repeatedly, about once a second, which is
		// why the listener needs locaionFlag.
		option.setScanSpan(1000);
		option.setAddrType("all");// 返回的定位结果包含地址信息
		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes after the first are ignored until a failed request sets the flag again.
			if (location == null || !locaionFlag) {
				return;
			}

			System.out.println("维度》》" + location.getLatitude() + "经度》》"
					+ location.getLongitude());

			lat = location.getLatitude() + "";
			lng = location.getLongitude() + "";
			locaionFlag = false;
			getCommunityData(true);
		}
	}

	private void getCommunityData(boolean isLoading) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("lat", lat);
		map.put("lng", lng);
		map.put("pageNum", pageNum + "");
		map.put("pageSize", "20");

		new HTBaseJsonObjectHttpRequest(this) {

			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				locaionFlag = false;
				onLoad();
				// Page 0 means a fresh load, so old rows are dropped before parsing, even when the
				// response code is not 1.
				if (pageNum == 0) {
					communityList.clear();
				}
				try {
					if (jsonObject == null
							|| jsonObject.getInt("code") != 1) {

					} else {
						if (mLocClient != null) {
							mLocClient.stop();
						}
						Gson gson = new Gson();
						LocationModelResult result = gson.fromJson(
								jsonObject.getJSONObject("data").toString(),
								LocationModelResult.class);
						if (result != null) {
							if (result.getList().size() < 1) {
								// An empty later page undoes the increment from onLoadMore; e.g.
								// pageNum 2 returns nothing, goes back to 1, and the next
								// load-more asks for page 2 again.
								if (pageNum > 0) {
									pageNum--;
									ToastUtil.toast(AutoLocationActviity.this,
											"没有更多数据");
								} else {
									ToastUtil.toast(AutoLocationActviity.this,
											"没有数据");
								}

							}
							communityList.addAll(result.getList());
						}
					}
					communityAdapter.notifyDataSetChanged();
					// The count checked is the whole list, not the last page: e.g. a first page of
					// 12 rows gives 12 < 20, so load-more is switched off and its footer removed.
					if (communityList == null || communityList.size() < 20) {
						addressListView.setPullLoadEnable(false);
						addressListView.removeFooterView();
					} else {
						addressListView.setPullLoadEnable(true);
						addressListView.showFooterView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpFailed(Exception error) {
				onLoad();
				// Reopening the gate lets the next location fix, still arriving every second
				// because the client was not stopped, retry the request.
				locaionFlag = true;
				if (pageNum > 0) {
					pageNum--;
				}
			}
		}.execute(Constants.METHOD_RESPONSE_GET, HttpUrl.getCommunityUrl(), map,
				isLoading);
	}

	@Override
	protected void onDestroy() {
		// Stops location updates so the client no longer calls back into this finished activity.
		mLocClient.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			this.finish();
			break;

		case R.id.right_text:
			Intent startHandLocationActviity = new Intent(this,
					HandLocationActviity.class);
			startActivity(startHandLocationActviity);
			break;
		}
	}

	/**
	 * Ends both the refresh and load-more spinners and stamps the current time, formatted as
	 * yyyy-MM-dd HH:mm:ss, as the last refresh time.
	 */
	private void onLoad() {
		addressListView.stopRefresh();
		addressListView.stopLoadMore();
		Date data = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		String date = format.format(data);
		addressListView.setRefreshTime(date);
	}

	@Override
	public void onRefresh() {
		addressListView.setPullLoadEnable(true);
		pageNum = 0;
		// Pull-to-refresh and load-more pass false for isLoading, unlike the first fetch triggered
		// by the location fix.
		getCommunityData(false);
	}

	@Override
	public void onLoadMore() {
		addressListView.setPullRefreshEnable(true);
		pageNum++;
		getCommunityData(false);
	}

}
