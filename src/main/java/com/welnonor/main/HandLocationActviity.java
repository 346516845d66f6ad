/*
 * Builds a province, city and district picker from one flat list of location records fetched from
 * the community endpoint. init attaches both adapters to the shared lists and then starts the
 * request. The success handler turns each record into a province and removes repeated names. For
 * each remaining province it collects the cities whose province id matches, and for each city the
 * districts whose city id matches, removing repeated names at each level. It then marks the first
 * province selected and fills the city column with that province's cities.
 */
package com.welnonor.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.welnonor.adapters.CityAdapter;
import com.welnonor.adapters.ProviceAdapter;
import com.welnonor.basehttp.HTBaseJsonObjectHttpRequest;
import com.welnonor.basehttp.HttpUrl;
import com.welnonor.baseui.BaseActivity;
import com.welnonor.model.AreaModel;
import com.welnonor.model.CityModel;
import com.welnonor.model.LocationModelResult;
import com.welnonor.model.ProviceModel;
import com.welnonor.utils.Constants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HandLocationActviity extends BaseActivity implements
		View.OnClickListener {

	ListView proviceListView, cityListView;
	/**
	 * Backs the province adapter; after a successful load it holds the deduplicated tree, where
	 * each province carries its cities and each city carries its districts.
	 */
	List<ProviceModel> proviceList = new ArrayList<ProviceModel>();
	/**
	 * Backs the city adapter and is also handed to the province adapter, so both adapters work on
	 * this same list object; after loading it holds the first province's cities.
	 */
	List<CityModel> cityList = new ArrayList<CityModel>();
	List<AreaModel> areaList = new ArrayList<AreaModel>();
	ProviceAdapter proviceAdapter;
	CityAdapter cityAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContent(R.layout.activity_location_city);
		hideFooter();
		setTitleStr("选择小区");
		getLeftBtn().setOnClickListener(this);

		init();
	}

	private void init() {
		cityListView = (ListView) findViewById(R.id.city_list);
		cityAdapter = new CityAdapter(this, cityList);
		cityListView.setAdapter(cityAdapter);

		proviceListView = (ListView) findViewById(R.id.provice_list);
		// The province adapter receives the city adapter, the city list and the city view, so the
		// city adapter has to be created first.
		proviceAdapter = new ProviceAdapter(this, proviceList, cityAdapter,
				cityList, cityListView);
		proviceListView.setAdapter(proviceAdapter);
		
		// The request starts only after both adapters are attached, because the success handler
		// calls notifyDataSetChanged on them.
		getCommunityData();
	}

	private void getCommunityData() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Asks for page 0 with a page size of 1000, so the whole tree is built from a single
		// response of at most that many records.
		map.put("pageNum", 0 + "");
		map.put("pageSize", 1000 + "");

		new HTBaseJsonObjectHttpRequest(this) {

			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				try {
					if (jsonObject != null
							&& jsonObject.getInt("code") == 1) {
						Gson gson = new Gson();
						LocationModelResult locationModelResult = gson.fromJson(
								jsonObject.getJSONObject("data").toString(),
								LocationModelResult.class);
						if (locationModelResult != null && locationModelResult.getList().size() > 0) {

							// Each record adds its own province entry, so a province named on many
							// records is added many times; the two passes below reduce these
							// entries to one per name.
							for (int i = 0; i < locationModelResult.getList()
									.size(); i++) {
								ProviceModel proviceModel = new ProviceModel();
								proviceModel.setId(locationModelResult
										.getList().get(i).getProvinceId());
								proviceModel.setName(locationModelResult
										.getList().get(i).getProvince());
								proviceList.add(proviceModel);
							}

							
							List<ProviceModel> templist = new ArrayList<ProviceModel>();
							
							
							for (ProviceModel i : proviceList) { 
								if (!templist.contains(i)) {
									templist.add(i);
								}
							}

							// Walks j backwards from the end so that removals never shift an index
							// still to be checked, keeping the first entry of each name: names
							// A,B,A,C,B lose index 2 when i=0, giving A,B,C,B, then lose index 3
							// when i=1, giving A,B,C.
							for (int i = 0; i < templist.size() - 1; i++) {
								for (int j = templist.size() - 1; j > i; j--) {
									if (templist
											.get(j)
											.getName()
											.equals(templist
													.get(i).getName())) {
										templist.remove(j);
									}
								}
							}

							
							for (int i = 0; i < templist.size(); i++) {
								List<CityModel> cityTempList=new ArrayList<CityModel>();
								for (int j = 0; j < locationModelResult
										.getList().size(); j++) {
									// Cities are matched to a province by province id, while
									// duplicates are later removed by name, so two cities with
									// different ids but the same name collapse into the first one.
									if (templist.get(i).getId() == locationModelResult
											.getList().get(j).getProvinceId()) {
										CityModel cityModel = new CityModel();
										cityModel.setId(locationModelResult.getList().get(j).getCityId());
										cityModel.setName(locationModelResult.getList().get(j).getCity());
										cityTempList.add(cityModel);
									}
								}

								// Same backward removal as for provinces; the first city of each
								// name is kept.
								for (int m = 0; m < cityTempList.size() - 1; m++) {
		
									for (int n = cityTempList
											.size() - 1; n > m; n--) {
										if (cityTempList.get(n).getName()
												.equals(cityTempList
														.get(m).getName())) {
											cityTempList.remove(n);
										}
									}
								}
								
								templist.get(i).setChild(cityTempList);	
								
								for (int k = 0; k < cityTempList.size(); k++) {
									List<AreaModel> areaTempList=new ArrayList<AreaModel>();
									for (int j = 0; j < locationModelResult
											.getList().size(); j++) {
										// Districts are matched by city id across all records, not
										// only those of the current province.
										if (cityTempList.get(k).getId() == locationModelResult
												.getList().get(j).getCityId()) {
											AreaModel areaModel=new AreaModel();
											areaModel.setId(locationModelResult.getList().get(j).getDistrictId());
											areaModel.setName(locationModelResult.getList().get(j).getDistrict());
											areaTempList.add(areaModel);
										}
									}
									
									for (int m = 0; m < areaTempList.size() - 1; m++) {
										for (int n = areaTempList
												.size() - 1; n > m; n--) {
											if (areaTempList.get(n).getName()
													.equals(areaTempList
															.get(m).getName())) {
												areaTempList.remove(n);
											}
										}
									}
									
									cityTempList.get(k).setChild(areaTempList);
								}
							}
							
							// Index 0 exists because a non-empty record list always leaves at
							// least one province after deduplication.
							templist.get(0).setSelected(1);
							// The list is cleared and refilled rather than replaced, because the
							// adapter holds this exact list object.
							proviceList.clear();
							proviceList.addAll(templist);
						
							proviceAdapter.notifyDataSetChanged();
							
						
							
							for (CityModel c: templist.get(0).getChild()) {
								System.out.println(c.getName());
							}
							
							// The city column starts with the cities of the province marked
							// selected just above.
							cityList.addAll(templist.get(0).getChild());
							cityAdapter.notifyDataSetChanged();
							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpFailed(Exception error) {

			}

		}.execute(Constants.METHOD_RESPONSE_GET,
				HttpUrl.getCommunityUrl(), map, true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	public class SortComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			ProviceModel a = (ProviceModel) lhs;
			ProviceModel b = (ProviceModel) rhs;
			// Orders provinces by ascending sort value: a sort of 2 against one of 5 gives -3, so
			// the first comes before the second.
			return a.getSort() - b.getSort(); // 升序
		}
	}
}
