/*
 * Shows a paged, pull-to-refresh list of hot products for the shop id held in stored user info.
 * Refresh resets the page index to 0 and load-more increments it. Each response clears the list on
 * page 0 and otherwise appends to it. An empty later page, or a failed request, moves the index
 * back by one. The load-more footer stays on only while the accumulated list holds at least 20
 * items.
 */
package com.welnonor.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welnonor.adapters.ProductAdapter;
import com.welnonor.basehttp.HTBaseJsonObjectHttpRequest;
import com.welnonor.basehttp.HttpUrl;
import com.welnonor.baseui.BaseActivity;
import com.welnonor.listviews.VListView;
import com.welnonor.model.ProductModel;
import com.welnonor.model.ProductModelResult;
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

public class HotProductActivity extends BaseActivity implements View.OnClickListener , VListView.IXListViewListener{
	private RelativeLayout seach_layout;
	private LinearLayout hotseach_layout;
	private VListView vlistview;
	private Context ctx =this;
	ProductAdapter productAdapter;
	List<ProductModel> product_list =new ArrayList<ProductModel>();
	/**
	 * Zero-based page index shared by refresh, load-more and the response handlers; the request
	 * sends it with a page size of 20.
	 */
	private int pageNum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContent(R.layout.seach_activity_layout);
		setTitleStr("热卖商品");
		getLeftBtn().setOnClickListener(this);
		hideFooter();
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		initUI();
	}

	private void initUI() {
		seach_layout=(RelativeLayout) findViewById(R.id.seach_layout);
		seach_layout.setVisibility(View.GONE);
		hotseach_layout=(LinearLayout) findViewById(R.id.hotseach_layout);
		hotseach_layout.setVisibility(View.GONE);
		vlistview = (VListView) findViewById(R.id.vlistview);
		productAdapter=new ProductAdapter(ctx, product_list);
		vlistview.setAdapter(productAdapter);
		vlistview.setXListViewListener(this);
		vlistview.setPullRefreshEnable(true);
		vlistview.setPullLoadEnable(true);
		getProductData();
	}

	/**
	 * 隐藏组件提示view
	 */
	public void hideNoDataLayout(){
		LinearLayout main_none = (LinearLayout) findViewById(R.id.nodata_layout);
		main_none.setVisibility(View.GONE);
		vlistview.setVisibility(View.VISIBLE);
	}
	
	public void showNoDataLayout(int nodataimgres,String nodatacontent) {
		hotseach_layout.setVisibility(View.GONE);
		vlistview.setVisibility(View.GONE);
		LinearLayout main_none = (LinearLayout) findViewById(R.id.nodata_layout);
		main_none.setVisibility(View.VISIBLE);
		TextView nodata_textView =(TextView)findViewById(R.id.nodata_textView);
		nodata_textView.setText(nodatacontent);
		ImageView nodata_img =(ImageView)findViewById(R.id.nodata_img);
		nodata_img.setImageResource(nodataimgres);
	}
	
	private void getProductData() {
		final HashMap<String, String> map=new HashMap<String, String>();
		// The shop id is read from stored user info with an empty default, so it is sent as an
		// empty string when none is stored.
		map.put("shopId", SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.shopId, ""));
		map.put("hotFlag", "true");
		map.put("pageNum", pageNum+"");
		map.put("pageSize", 20+"");
		new HTBaseJsonObjectHttpRequest(this) {
			
			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				// Spinners are stopped and the no-data view is hidden before parsing, so both
				// happen even when the body has no usable data.
				onLoad();
				hideNoDataLayout();
				// Only a refresh or the first load replaces the list; later pages append to it.
				if (pageNum == 0) {
					product_list.clear();
				}
				try {
					if (jsonObject!=null) {
						if (jsonObject.getInt("code") == 1) {
							Gson gson = new Gson();
							ProductModelResult result = gson.fromJson(
									jsonObject.getJSONObject("data").toString(),
									ProductModelResult.class);
							if (result.getList()!=null) {
								// An empty page after the first undoes the increment from
								// onLoadMore, so the next load asks for the same page again; an
								// empty first page instead shows the no-data layout.
								if (result.getList().size()<1) {
									if (pageNum>0) {
										--pageNum;
										ToastUtil.toast(HotProductActivity.this, "没有更多数据");
									}else{
										ToastUtil.toast(HotProductActivity.this, "没有数据");
										showNoDataLayout(R.drawable.bg_search_nodata, "真抱歉，没有相关商品");
									}
								}
								product_list.addAll(result.getList());
							}
						}
					}
					productAdapter.notifyDataSetChanged();
					// The check is on the total, not on the last page: 20 items from page 0
					// followed by 5 from page 1 gives 25, so load-more stays enabled until an
					// empty page comes back.
					if (product_list != null && product_list.size() >= 20) {
						vlistview.setPullLoadEnable(true);
						vlistview.showFooterView();
					} else {
						vlistview.setPullLoadEnable(false);
						vlistview.removeFooterView();
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					productAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					productAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onHttpFailed(Exception error) {
				System.out.println(error);
				onLoad();
				// Rolls back the load-more increment so that retrying fetches the page that
				// failed; page 0 is left as is.
				if (pageNum > 0) {
					--pageNum;
				}
			}
		}.execute(Constants.METHOD_RESPONSE_GET, HttpUrl.getShouYeProductListUrl(), map, true);
	}

	private void onLoad() {
		vlistview.stopRefresh();
		vlistview.stopLoadMore();
		Date data = new Date(System.currentTimeMillis());
		// The refresh time shown in the list header is the local time at which the response or
		// failure arrived.
		vlistview.setRefreshTime(new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(data));
	}
	
	@Override
	public void onRefresh() {
		vlistview.setPullLoadEnable(true);
		// Load-more is enabled again before refreshing, because a short list may have turned it
		// off.
		pageNum = 0;
		getProductData();
	}

	@Override
	public void onLoadMore() {
		vlistview.setPullRefreshEnable(true);
		// The index is raised before the request, and the handlers lower it again on an empty page
		// or on failure.
		++pageNum;
		getProductData();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 返回 */
		case R.id.left_btn:
			finish();
			break;
		}
	}

}
