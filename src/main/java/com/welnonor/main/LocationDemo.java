/*
 * Starts a Baidu location client that asks for GPS, bd09ll coordinates and full address data, and
 * prints and toasts each fix it receives. It also sets up POI and suggestion search objects. The
 * activity is their listener, and all three are torn down in onDestroy. nearbySearch builds a
 * paged nearby query around given coordinates, and onGetPoiResult logs the results or shows a
 * toast naming the suggested cities.
 */
package com.welnonor.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.welnonor.utils.ToastUtil;

import java.util.List;

public class LocationDemo extends Activity  implements OnGetPoiSearchResultListener, OnGetSuggestionResultListener {

	LocationClient mLocClient;
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;
	// 定位相关
	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 1000 ms scan span asks the client for repeated fixes at that interval rather than a
		// single one.
		option.setScanSpan(1000);
		// Requests address details, so the listener can read the address string, country,
		// province, city and street.
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	
	/**
	 * Searches within 10000 metres of the given latitude and longitude for the fixed keyword; page
	 * selects which result page is returned to onGetPoiResult.
	 */
	private void nearbySearch(final int page,double latitude,double longitude) {
		// 经纬度为搜索范围的中心点
		PoiNearbySearchOption nearbySearchOption=new PoiNearbySearchOption();
		nearbySearchOption.location(new LatLng(latitude, longitude));
		nearbySearchOption.keyword("\u0421\ufffd\ufffd");//输入要搜索的关键字
		nearbySearchOption.radius(10000);//检索半径
		nearbySearchOption.pageNum(page);
		mPoiSearch.searchNearby(nearbySearchOption);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	
	@Override
	protected void onDestroy() {
		// 退出时销毁定位和检索
		mLocClient.stop();
		// The location client is stopped first, and then both search instances created in onCreate
		// are released before the superclass teardown.
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onGetPoiResult(PoiResult result) {

		// A null result and a not-found result both end with a toast and no logging.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(this, "\u03b4\ufffd\u04b5\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
			return;
		}
		// On success, each POI is printed as its city, address and name joined by >> separators.
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			List<PoiInfo> tempCityInfos = result.getAllPoi();
			for (PoiInfo temp:tempCityInfos) {
				System.out.println(temp.city+">>"+temp.address+">>"+temp.name);
			}


		}else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD){

			// 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
			String strInfo = "\ufffd\ufffd";
			// Each suggested city name is followed by a comma, so cities X and Y give the fixed
			// prefix, then X,Y, and then the fixed suffix.
			for (CityInfo cityInfo : result.getSuggestCityList()) {
				strInfo += cityInfo.city;
				strInfo += ",";
			}
			strInfo += "\ufffd\u04b5\ufffd\ufffd\ufffd\ufffd";
			Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, so nothing is printed or toasted for it.
			if (location == null)
				return;
			System.out.println("\u03ac\ufffd\u0221\ufffd\ufffd\ufffd"
					+ location.getLatitude() + "\ufffd\ufffd\ufffd\u0221"
					+ "\ufffd\ufffd\ufffd" + location.getLongitude());
			System.out.println("getAddrStr" + location.getAddrStr());
			System.out.println("\ufffd\ufffd\ufffd:" + location.getCountry()
					+ "\u02a1\ufffd\u0763\ufffd"
					+ location.getProvince() + "\ufffd\ufffd:"
					+ location.getCity() + "\ufffd\u05b5\ufffd:" + location.getStreet());
			
			// The same latitude and longitude text that goes to standard output is also shown as a
			// toast on every fix.
			ToastUtil.toast(LocationDemo.this, "\u03ac\ufffd\u0221\ufffd\ufffd\ufffd"
					+ location.getLatitude() + "\ufffd\ufffd\ufffd\u0221"
					+ "\ufffd\ufffd\ufffd" + location.getLongitude());
		}

		public void onReceivePoi(BDLocation poiLocation) {
			
		}

	}
}
