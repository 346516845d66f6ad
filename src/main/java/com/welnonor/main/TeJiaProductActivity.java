/*
 * Shows a paged list of discounted products for the shop id saved in preferences, requested with
 * cheapFlag set to true. Pull-to-refresh sets pageNum to 0 and load-more raises it by one; both
 * then call getProductData. Its success callback clears the shared list on page 0, appends each
 * returned page and lowers pageNum again when a later page is empty or refused. The list, its
 * adapter and pageNum are shared between the callbacks, and the load-more footer stays on only
 * while the whole list holds at least 20 items. The reused search layout's search bar and
 * hot-search list are hidden.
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

public class TeJiaProductActivity extends BaseActivity implements View.OnClickListener , VListView.IXListViewListener{


    /**
     * The activity itself, passed to the adapter as its context.
     */
    private Context ctx = this;

    private RelativeLayout seach_layout;//搜索布局
    private LinearLayout hotseach_layout;//热门搜索列表
    private VListView vlistview;
    ProductAdapter productAdapter;
    /**
     * The adapter holds this same list object, so it must be changed in place and followed by
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    List<ProductModel> product_list = new ArrayList<ProductModel>();


    /**
     * Zero-based page index sent to the server. Refresh resets it to 0, load-more increments it,
     * and an empty, refused or failed later page steps it back.
     */
    private int pageNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContent(R.layout.seach_activity_layout);
        setTitleStr("特价商品");
        getLeftBtn().setOnClickListener(this);
        hideFooter();
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        initUI();
    }



    /**
     * 初始化UI和相关组件
     */
    private void initUI(){

        // The layout also has a search bar and hot-search list, and this screen hides both so that
        // only the product list shows.
        seach_layout = (RelativeLayout) findViewById(R.id.seach_layout);
        seach_layout.setVisibility(View.GONE);

        hotseach_layout = (LinearLayout) findViewById(R.id.hotseach_layout);
        hotseach_layout.setVisibility(View.GONE);

        vlistview = (VListView) findViewById(R.id.vlistview);

        productAdapter = new ProductAdapter(ctx, product_list);
        vlistview.setAdapter(productAdapter);
        vlistview.setXListViewListener(this);
        vlistview.setPullRefreshEnable(true);
        // Load-more starts enabled; the first response turns it off again if it returns fewer than
        // 20 items.
        vlistview.setPullLoadEnable(true);

        // Requests page 0 right away, since pageNum starts at 0.
        getProductData();

    }

    /**
     * 隐藏无数据布局
     */
    public void hideNoDataLayout(){
        // Called at the start of every successful response, so a no-data view left by an earlier
        // empty result is hidden before new data is parsed.
        LinearLayout nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
        nodata_layout.setVisibility(View.GONE);
        vlistview.setVisibility(View.VISIBLE);
    }

    /**
     * 显示无数据的布局
     */
    public void showNoDataLayout(int nodataimgres,String nodatacontent){
        // The hot-search list is hidden as well, so only the no-data image and text remain.
        hotseach_layout.setVisibility(View.GONE);
        vlistview.setVisibility(View.GONE);
        LinearLayout nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
        nodata_layout.setVisibility(View.VISIBLE);
        TextView nodata_textView = (TextView) findViewById(R.id.nodata_textView);
        nodata_textView.setText(nodatacontent);
        ImageView nodata_img = (ImageView) findViewById(R.id.nodata_img);
        nodata_img.setImageResource(nodataimgres);
    }



    /**
     * 获取数据
     *
     */
    private void getProductData() {

        HashMap<String, String> map = new HashMap<String, String>();

        // An empty shop id is sent when none has been stored.
        map.put("shopId", SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.shopId, ""));

        map.put("cheapFlag", "true");

        map.put("pageNum", String.valueOf(pageNum));

        // Page size 20 matches the size threshold used below to decide whether load-more stays on.
        map.put("pageSize", "20");

        HTBaseJsonObjectHttpRequest jHttpRequest = new HTBaseJsonObjectHttpRequest(this) {

            @Override
            public void onHttpSuccess(JSONObject jsonObject) {
                // Stops the refresh and load-more animations first, so they end whatever the
                // response holds.
                onLoad();
                hideNoDataLayout();

                // Clearing only on page 0 lets a refresh replace the list while load-more appends
                // to it.
                if(pageNum==0){
                    product_list.clear();
                }

                try {
                    // getInt throws JSONException when "code" is missing, which the catch below
                    // takes; any code other than 1 on a later page lowers pageNum so the same page
                    // is asked for again.
                    if (jsonObject!=null&&jsonObject.getInt("code") == 1) {
                        ProductModelResult result = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), ProductModelResult.class);

                        if (result.getList()!=null) {

                            // Example: pageNum 3 returns no items, so pageNum goes back to 2 and
                            // the next load-more asks for 3 again; on page 0 an empty result shows
                            // the no-data layout instead.
                            if(result.getList().size() < 1){
                                if(pageNum > 0){
                                    pageNum --;
                                    ToastUtil.toast(TeJiaProductActivity.this, "没有更多数据");
                                }else {
                                    ToastUtil.toast(TeJiaProductActivity.this, "没有数据");
                                    showNoDataLayout(R.drawable.bg_search_nodata, "真抱歉，没有相关商品");
                                }

                            }
                            product_list.addAll(result.getList());
                        }

                    } else if (pageNum > 0) {
                        pageNum --;
                    }

                    productAdapter.notifyDataSetChanged();

                    // Counts the whole list, not the last page. Example: a first page of 12 items
                    // gives 12 < 20, so load-more is turned off and the footer removed.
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
                if(pageNum > 0){
                    pageNum --;
                }
            }
        };
        jHttpRequest.execute(Constants.METHOD_RESPONSE_GET, HttpUrl.getShouYeProductListUrl(), map, true);
    }



    /**
     * Ends both the header and footer animations and shows the current time as yyyy-MM-dd
     * HH:mm:ss.
     */
    private void onLoad() {
        vlistview.stopRefresh();
        vlistview.stopLoadMore();
        Date data = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        vlistview.setRefreshTime(format.format(data));
    }
    @Override
    public void onRefresh() {
        vlistview.setPullLoadEnable(true);
        pageNum = 0;
        getProductData();
    }

    @Override
    public void onLoadMore() {
        vlistview.setPullRefreshEnable(true);
        // Raised before the request; the callbacks lower it again if the page brings nothing.
        pageNum++;
        getProductData();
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
}
