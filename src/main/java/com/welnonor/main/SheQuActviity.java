/*
 * Screen for choosing a community: a left list of districts passed in through the Intent and a
 * right, paged list of communities fetched for the selected district. Picking a district marks it
 * alone as selected, clears the right list, resets paging and fetches again. Picking a community
 * stores its shopId, communityId and name in preferences and returns to MainActivity; when its
 * shop differs from the stored one a confirm dialog comes first and a broadcast is sent after.
 * Paging follows the same pattern as the search screen: load-more raises pageNum and the callbacks
 * lower it on an empty page or failure.
 */
package com.welnonor.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.welnonor.adapters.AreaAdapter;
import com.welnonor.adapters.SheQuAdapter;
import com.welnonor.basedialog.ConfirmDialog;
import com.welnonor.basehttp.HTBaseJsonObjectHttpRequest;
import com.welnonor.basehttp.HttpUrl;
import com.welnonor.baseui.BaseActivity;
import com.welnonor.listviews.VListView;
import com.welnonor.model.AreaModel;
import com.welnonor.model.LocationModel;
import com.welnonor.model.LocationModelResult;
import com.welnonor.model.ProviceModel;
import com.welnonor.utils.Constants;
import com.welnonor.utils.SharedPreferencesUtils;
import com.welnonor.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SheQuActviity extends BaseActivity implements
		View.OnClickListener, VListView.IXListViewListener {

	// 左边商圈列表
	List<AreaModel> areaList = new ArrayList<AreaModel>();
	AreaAdapter areaAdapter;
	ListView areaListView;

	// 右边layout小区列表
	List<LocationModel> sheQuList = new ArrayList<LocationModel>();
	SheQuAdapter sheQuAdapter;
	VListView sheQuListView;
	/**
	 * Taken from the Intent and sent with every request.
	 */
	private String cityId;
	/**
	 * Id of the selected district as a string; starts as the first district's id.
	 */
	private String districtId;
	private int pageNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载布局文件
		setBaseContent(R.layout.activity_shequ_city);
		// 隐藏脚部；
		hideFooter();
		setTitleStr("选择小区");
		getLeftBtn().setOnClickListener(this);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		cityId = intent.getStringExtra("cityId");
		// The "shequlist" extra must be a non-empty list, since its first district is preselected
		// and used for the first request.
		areaList = (List<AreaModel>) intent.getSerializableExtra("shequlist");
		districtId = String.valueOf(areaList.get(0).getId());
		areaList.get(0).setSelected(1);
		// 实例化右边小区列表
		sheQuListView = (VListView) findViewById(R.id.shequ_list);
		// 适配器加载数据
		sheQuAdapter = new SheQuAdapter(this, sheQuList);
		sheQuListView.setAdapter(sheQuAdapter);
		// 设置XListViewListener
		sheQuListView.setXListViewListener(this);
		// 下拉刷新
		sheQuListView.setPullRefreshEnable(true);
		// 上拉更多
		sheQuListView.setPullLoadEnable(true);
		// 左边商圈列表
		areaListView = (ListView) findViewById(R.id.area_list);
		// 加载数据
		areaAdapter = new AreaAdapter(this, areaList);
		areaListView.setAdapter(areaAdapter);
		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clears every flag and then sets the tapped one, so exactly one district is
				// marked 1.
				for (int i = 0; i < areaList.size(); i++) {
					areaList.get(i).setSelected(0);
				}
				areaList.get(position).setSelected(1);
				areaAdapter.notifyDataSetChanged();
				// Cleared here because the response callback always appends.
				sheQuList.clear();
				pageNum = 0;
				districtId = String.valueOf(areaList.get(position).getId());
				getCommunityData(true);
			}
		});
		sheQuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long id) {
				//点击事件跳过列表头部
				if (position == 0) {
					
				}else{
					
					// Position 0 is the list header, so the data index is position - 1; if the
					// tapped shop equals the stored one, preferences are rewritten and
					// MainActivity opened without a dialog or broadcast.
					if(SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.shopId, "").equals(String.valueOf(sheQuList.get(position-1).getShopId()))){
						SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.shopId, String.valueOf(sheQuList.get(position-1).getShopId()));
						SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.communityId, String.valueOf(sheQuList.get(position-1).getId()));
						SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.xiaoQuName, sheQuList.get(position-1).getName());
						Intent intent = new Intent(SheQuActviity.this,MainActivity.class);
						// CLEAR_TOP finishes activities above an existing MainActivity, this one
						// included, and brings it to the front.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						startActivity(intent);
					}else{
						final ConfirmDialog confirmdialog = new ConfirmDialog(SheQuActviity.this, "提示", "切换小区会清空当前购物车,您确认进入该小区吗？", ConfirmDialog.TEXTLEFT);
						confirmdialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
							
							@Override
							public void doConfirm() {
								confirmdialog.dismiss();
								// Writes the same three keys as the same-shop branch, then
								// broadcasts "com.ht.updateshop" so receivers can reload shop
								// data.
								SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.shopId, String.valueOf(sheQuList.get(position-1).getShopId()));
								SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.communityId, String.valueOf(sheQuList.get(position-1).getId()));
								SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.xiaoQuName, sheQuList.get(position-1).getName());
								Intent intent = new Intent(SheQuActviity.this,MainActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
								startActivity(intent);
								//发广播更新小区信息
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
			}

		});
		// The first load shows the loading dialog; refresh and load-more pass false.
		getCommunityData(true);
	}

	private void getCommunityData(boolean isShowLoadDialog) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cityId", cityId);
		map.put("districtId", districtId);
		map.put("pageNum", String.valueOf(pageNum));
		map.put("pageSize", "20");
		new HTBaseJsonObjectHttpRequest(this) {
			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				onLoad();
				try {
					if ((jsonObject != null)
							&& (jsonObject.getInt("code") == 1)) {
						Gson gson = new Gson();
						LocationModelResult locationModelResult = gson.fromJson(
								jsonObject.getJSONObject("data")
										.toString(),
								LocationModelResult.class);
						// A null result is skipped, but a non-null result is expected to carry a
						// non-null list.
						if (locationModelResult != null) {
							if (locationModelResult.getList().size() < 1) {
								if (pageNum > 0) {
									pageNum = pageNum - 1;
									ToastUtil.toast(SheQuActviity.this, "没有更多数据");
								}else{
									ToastUtil.toast(SheQuActviity.this, "没有数据");
								}
							}
							// Always appends; clearing is left to the callers, the district click
							// and onRefresh.
							sheQuList.addAll(locationModelResult.getList());
						}
					}
					// A response whose code is not 1 appends nothing and, unlike a failure, leaves
					// pageNum unchanged.
					sheQuAdapter.notifyDataSetChanged();
					// Load-more stays on only while the list holds at least 20 items, e.g. 20
					// after the first page; with 7 it is turned off and the footer removed.
					if ((sheQuList != null)
							&& (sheQuList.size() >= 20)) {
						sheQuListView.setPullLoadEnable(true);
						sheQuListView.showFooterView();
					} else {
						sheQuListView.setPullLoadEnable(false);
						 sheQuListView.removeFooterView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpFailed(Exception error) {
				onLoad();
				// A failed later page is stepped back so the next load-more retries it.
				if (pageNum > 0) {
					pageNum = pageNum - 1;
				}
			}
		}.execute(Constants.METHOD_RESPONSE_GET, HttpUrl.getCommunityUrl(), map,
				isShowLoadDialog);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	private void onLoad() {
		sheQuListView.stopRefresh();
		sheQuListView.stopLoadMore();
		Date data = new Date(System.currentTimeMillis());
		sheQuListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(data));
	}

	@Override
	public void onRefresh() {
		sheQuListView.setPullLoadEnable(true);
		pageNum = 0;// 页码置0，从第一页开始请求
		// The list is cleared before the request, so it stays empty until the first page arrives.
		sheQuList.clear();
		getCommunityData(false);
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request; the callbacks step it back if that page is empty
		// or fails.
		sheQuListView.setPullRefreshEnable(true);
		pageNum += 1;
		getCommunityData(false);
	}

	/**
	 * Orders ProviceModel items by ascending getSort through subtraction, e.g. sorts 3 and 5 give
	 * -2 so 3 comes first; it is a raw Comparator that casts both arguments, so any other element
	 * type fails with ClassCastException.
	 */
	public class SortComparator implements Comparator {
		/**
		 * 按sort字段升序比较
		 */

		@Override
		public int compare(Object lhs, Object rhs) {
			ProviceModel v1 = (ProviceModel) lhs;
			ProviceModel v2 = (ProviceModel) rhs;

			return v1.getSort() - v2.getSort();

		}
	}

}
