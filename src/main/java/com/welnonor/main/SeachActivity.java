/*
 * Search screen that shows saved search keys as clickable chips and loads paged product results
 * from the server into a pull-to-refresh list. A search starts from the keyboard's search action,
 * the search button or a tapped chip; each sets pageNum to 0, stores the keyword in seach_value,
 * swaps the hot-key panel for the list and calls getProductData. getProductData saves the key,
 * sends shopId, keyword, pageNum and a page size of 20, and its callback replaces the list on page
 * 0 or appends on later pages. pageNum is shared state: onLoadMore raises it before the request,
 * and the callbacks lower it again when a later page comes back empty or fails.
 */
package com.welnonor.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welnonor.adapters.ProductAdapter;
import com.welnonor.basehttp.HTBaseJsonObjectHttpRequest;
import com.welnonor.basehttp.HttpUrl;
import com.welnonor.baseui.BaseActivity;
import com.welnonor.database.HotSearchDao;
import com.welnonor.listviews.VListView;
import com.welnonor.model.ProductModel;
import com.welnonor.model.ProductModelResult;
import com.welnonor.model.SearchKeyModel;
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

/**
 * 搜索界面
 *
 */
public class SeachActivity extends BaseActivity implements View.OnClickListener, VListView.IXListViewListener{
	
	private Context ctx = this;
	private ImageView btnCancel;//返回键
	private ImageView btnSearch;//搜索键
	private EditText TextSearch;//输入框
	/**
	 * The adapter is given this same list instance, so results are changed in place and followed
	 * by notifyDataSetChanged rather than replaced.
	 */
	List<ProductModel> product_list = new ArrayList<ProductModel>();
	ProductAdapter productAdapter;
	private VListView vlistview;//列表
	/**
	 * Keyword of the current search; refresh and load-more reuse it, so they page through the same
	 * query even if the input box text has since changed.
	 */
	private String seach_value = "";
	/**
	 * Zero-based page index sent to the server.
	 */
	private int pageNum = 0;//页码
	private LinearLayout hotseach_layout;//热门搜索框
	private LinearLayout hotsearch_item_layout;
	HotSearchDao dao = new HotSearchDao();
	/**
	 * Filled once in initUI; chips are built from it only then, so keys saved later by
	 * getProductData do not appear until the screen is recreated.
	 */
	List<SearchKeyModel> searchKeyList = new ArrayList<SearchKeyModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载布局文件
		setBaseContent(R.layout.seach_layout);
		// 隐藏标题
		hideHeader();
		hideFooter();
		// 设置窗口充满父控件
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		initUI();
	}

	private void initUI() {
		// Must run before getHotData, which builds the chips from this list.
		searchKeyList = dao.getSearchKeyList();
		// 输入框
		TextSearch = (EditText)findViewById(R.id.TextSearch);
		//输入框绑定TextWatcher监听
		TextSearch.addTextChangedListener(textWatcher);
		// 返回键
		btnCancel = (ImageView)findViewById(R.id.btnCancel);
		// 搜索键
		btnSearch = (ImageView)findViewById(R.id.btnSearch);
		//热门搜索框
		hotseach_layout = (LinearLayout) findViewById(R.id.hotseach_layout);
		hotsearch_item_layout = (LinearLayout) findViewById(R.id.hotsearch_item_layout);
		//填充热门搜索数据
		getHotData();
		// 列表控件
		vlistview = (VListView) findViewById(R.id.vlistview);
		// 适配器加载数据
		productAdapter = new ProductAdapter(ctx, product_list);
		vlistview.setAdapter(productAdapter);
		// 设置XListViewListener
		vlistview.setXListViewListener(this);
		// 下拉刷新
		vlistview.setPullRefreshEnable(true);
		// 上拉更多
		vlistview.setPullLoadEnable(true);
		//软键盘搜索键事件
		TextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
	         @Override
	         public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// Returns true only when a search actually starts; a blank input still hides the
				// keyboard but reports the action as not handled.
				boolean ret = false;
				 if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					 //隐藏输入法
					 InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					 if (imm.isActive()) {
						 imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					 }
					//非空检查
					if("".equals(TextSearch.getText().toString().trim())) {
						ToastUtil.toast(ctx, "输入不能为空");
					}else{
						// Starting at page 0 makes the response callback clear old results instead
						// of appending to them.
						pageNum = 0;
						seach_value = TextSearch.getText().toString();
						hotseach_layout.setVisibility(View.GONE);
						vlistview.setVisibility(View.VISIBLE);
						getProductData();
						ret = true;
					}
				 }
				return ret;
	         }
		});
		initOnClick();
	}
	
	/**
	 * 填充热门搜索数据
	 */
	private void getHotData() {
		// Holds the current row; a new row is made at every index divisible by 4, so with 6 keys
		// the rows hold keys 0-3 and 4-5, and the else branch always has the row made at i = 0.
		LinearLayout item_layout = null;
		for (int i = 0; i < searchKeyList.size(); i++) {
			final TextView item = new TextView(SeachActivity.this);
			item.setText(searchKeyList.get(i).getSearchKey());
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 10, 0);
			item.setBackgroundResource(R.drawable.seach_text_border);
			item.setTextColor(Color.parseColor("#666666"));
			item.setTextSize(16);
			item.setPadding(10, 10, 10, 10);
			item.setLayoutParams(params);
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A chip runs the same search steps as the search button, using the chip's own
					// text as the keyword.
					pageNum = 0;
					seach_value = item.getText().toString();
					hotseach_layout.setVisibility(View.GONE);
					vlistview.setVisibility(View.VISIBLE);
					getProductData();
				}
			});
			// 每行放4个关键字
			if (i % 4 == 0) {
				item_layout = new LinearLayout(this);
				item_layout.setOrientation(LinearLayout.HORIZONTAL);
				item_layout.setPadding(10, 20, 10, 10);
				item_layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				item_layout.addView(item);
				hotsearch_item_layout.addView(item_layout);
			} else {
				item_layout.addView(item);
			}
		}
	}
	
	// 添加监听事件
	private void initOnClick() {
		btnSearch.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	
	//隐藏没有获取数据的 提示布局
	public void hideNoDataLayout(){
		// Called on every successful response, so an empty-result panel from an earlier search is
		// dismissed before new results show.
		LinearLayout nodata_layout = (LinearLayout)findViewById(R.id.nodata_layout);
		nodata_layout.setVisibility(View.GONE);
		vlistview.setVisibility(View.VISIBLE);
	}
	
	//显示没有获取数据的 提示布局
	public void showNoDataLayout(int nodataimgres,String nodatacontent){
		// Hides both the hot-key panel and the list; reached only when the first page of a search
		// comes back empty.
		hotseach_layout.setVisibility(View.GONE);
		vlistview.setVisibility(View.GONE);
		LinearLayout nodata_layout = (LinearLayout)findViewById(R.id.nodata_layout);
		nodata_layout.setVisibility(View.VISIBLE);
		TextView nodata_textView = (TextView)findViewById(R.id.nodata_textView);
		nodata_textView.setText(nodatacontent);
		ImageView nodata_img = (ImageView)findViewById(R.id.nodata_img);
		nodata_img.setImageResource(nodataimgres);
	}
	
	/**
	 * 请求网络获取商品列表
	 */
	private void getProductData() {
		SearchKeyModel keyModel = new SearchKeyModel();
		keyModel.setSearchKey(seach_value);
		// Runs on every request, including refresh and load-more, so the same key is passed to
		// saveSearchKey each time.
		dao.saveSearchKey(keyModel);
		HashMap<String, String> map = new HashMap<String, String>();
		// Read from preferences on each call; an empty string is sent when no shop is stored.
		map.put("shopId", SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.shopId,""));
		map.put("keyword", seach_value);
		map.put("pageNum", String.valueOf(pageNum));
		// The 20 here matches the threshold the callback uses to decide whether load-more stays
		// enabled.
		map.put("pageSize", "20");
		new HTBaseJsonObjectHttpRequest(this) {
			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				// Stops the refresh and load-more indicators first, whatever the response
				// contains.
				onLoad();
				hideNoDataLayout();
				// Page 0 means a new search or a refresh, so old results are dropped; later pages
				// append.
				if (pageNum == 0) {
					product_list.clear();
				}
				try {
					// Only code 1 is handled as success; a null body or any other code appends
					// nothing and steps a later page back.
					if ((jsonObject != null) && (jsonObject.getInt("code") == 1)) {
						Gson gson = new Gson();
						ProductModelResult productModelResult = gson.fromJson(jsonObject.getJSONObject("data").toString(), ProductModelResult.class);
						if (productModelResult.getList() != null) {
							if (productModelResult.getList().size() < 1) {
								// An empty later page is stepped back, e.g. pageNum 3 empty
								// becomes 2, so the next load-more asks for page 3 again.
								if (pageNum > 0) {
									pageNum = pageNum - 1;
									ToastUtil.toast(SeachActivity.this, "没有更多数据");
								}else{
									ToastUtil.toast(SeachActivity.this, "没有数据");
									showNoDataLayout(R.drawable.bg_search_nodata, "真抱歉，没有搜到\""+seach_value+"\"相关商品");
								}
							}
							product_list.addAll(productModelResult.getList());
						}
					} else if (pageNum > 0) {
						pageNum = pageNum - 1;
					}
					productAdapter.notifyDataSetChanged();
					// Uses the total list size, not the last page's size: once 20 or more items
					// are shown load-more stays on, and below 20 it is turned off and the footer
					// removed.
					if ((product_list != null) &&( product_list.size() >= 20)) {
						 vlistview.setPullLoadEnable(true);
						    vlistview.showFooterView(); 
					}else{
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
				// A failed later page is stepped back so the next load-more retries it; page 0 is
				// left as is.
				if (pageNum > 0) {
					pageNum = pageNum - 1;
				}
			}
		}.execute(Constants.METHOD_RESPONSE_GET, HttpUrl.getShouYeProductListUrl(), map, true);
	}
	
	private void onLoad() {
		vlistview.stopRefresh();
		vlistview.stopLoadMore();
		Date data = new Date(System.currentTimeMillis());
		// Shows the time of this load in a fixed yyyy-MM-dd HH:mm:ss format.
		vlistview.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(data));
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Load-more is re-enabled because an earlier short result may have turned it off; the list
		// is cleared later in the callback since pageNum is 0.
		vlistview.setPullLoadEnable(true);
		pageNum = 0;
		getProductData();
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		vlistview.setPullRefreshEnable(true);
		// The page is incremented before the request and rolled back if that page is empty, refused
		// or not loaded.
		pageNum += 1;
		getProductData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSearch: // 搜索按钮的点击事件
			//非空检查
			if("".equals(TextSearch.getText().toString().trim())) {
				ToastUtil.toast(ctx, "输入不能为空");
			}else{
				pageNum = 0;
				seach_value = TextSearch.getText().toString();
				hotseach_layout.setVisibility(View.GONE);
				vlistview.setVisibility(View.VISIBLE);
				getProductData();
			}
			break;
		case R.id.btnCancel: // 返回按钮的点击事件
			finish();
			break;

		default:
			break;
		}
	}
	
	//输入框监听
	TextWatcher textWatcher = new TextWatcher(){    
	    @Override    
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {    
	        old_text = s.toString();
	    }
	    @Override    
	    public void onTextChanged(CharSequence s, int start, int before, int count) {}
	    @Override    
	    public void afterTextChanged(Editable s) {
	    }

		private String old_text;
	};
}
