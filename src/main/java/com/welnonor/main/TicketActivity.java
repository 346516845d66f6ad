/*
 * Lists the user's coupons, fetched with the session id kept in preferences. When opened with flag
 * "OrderCommit" it acts as a picker. The request then also sends overdue=false and the order's
 * totalPrice from the intent, and rows become clickable. Picking a coupon that has not expired and
 * meets its minimum charge returns couponId, ticketprice and ticketname with result code 100; the
 * right-hand text returns the same keys for the no-coupon choice. Each successful response
 * replaces the whole list and no page number is sent; refresh reloads it.
 */
package com.welnonor.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.welnonor.adapters.TicketAdapter;
import com.welnonor.basehttp.HTBaseJsonObjectHttpRequest;
import com.welnonor.basehttp.HttpUrl;
import com.welnonor.baseui.BaseActivity;
import com.welnonor.listviews.VListView;
import com.welnonor.model.TicketModel;
import com.welnonor.model.TicketModelResult;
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

public class TicketActivity extends BaseActivity implements View.OnClickListener, VListView.IXListViewListener {

    VListView listView;
    TicketAdapter ticketAdapter;
    List<TicketModel> ticketList = new ArrayList<TicketModel>();

    /**
     * Read from the launch intent and null when the extra is absent; comparing with
     * "OrderCommit".equals(flag) keeps the checks safe for null.
     */
    private String flag = "";
    /**
     * Set only in picker mode and stays 0.0 otherwise; it is sent as text such as "58.5" and
     * compared against each coupon's minimum charge.
     */
    private Float totalPrice = 0.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContent(R.layout.activity_ticket);
        init();
    }

    private void init() {
        hideFooter();
        setTitleStr("优惠券");
        getLeftBtn().setOnClickListener(this);

        flag = getIntent().getStringExtra("flag");

        listView = (VListView) findViewById(R.id.vlistview);
        ticketAdapter = new TicketAdapter(this, ticketList);
        listView.setAdapter(ticketAdapter);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);

        if("OrderCommit".equals(flag)){
            // Falls back to 0.0 when the caller passes no total.
            totalPrice = getIntent().getFloatExtra("totalPrice", 0.0f);
            setRightStr("不使用优惠券");
            getRightText().setOnClickListener(this);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position 0 is the list header, items start at 1
                    if(position==0){
                        return;
                    }

                   // The expiry is compared with the current epoch milliseconds, so a coupon can
                   // be used only while now is strictly before it.
                   if(new Date().getTime()<ticketList.get(position - 1).getExpiration()){
                       // Example: a total of 50 against a minimum charge of 60 fails this check
                       // and shows the minimum-charge toast instead of returning.
                       if(totalPrice >= ticketList.get(position - 1).getLimitMinCharge()){

                           Intent intent = new Intent();
                           // Values are turned into strings with "" + so the caller always reads
                           // String extras; a balance of 10.0 arrives as "10.0".
                           intent.putExtra("couponId", ""+ticketList.get(position - 1).getId());
                           intent.putExtra("ticketprice", ""+ticketList.get(position - 1).getBalance());
                           intent.putExtra("ticketname", ""+ticketList.get(position - 1).getName());
                           // The no-coupon choice in onClick uses the same code 100, so the caller
                           // tells the two cases apart by an empty couponId.
                           setResult(100, intent);
                           finish();

                       }else{
                           ToastUtil.toast(TicketActivity.this, "最小消费" + ticketList.get(position - 1).getLimitMinCharge() + "金额才可以使用该优惠券");
                       }
                   }else{
                       ToastUtil.toast(TicketActivity.this, "该优惠券已经过期，请重新选择");
                   }


                }
            });
        }

        getTiketListData();
    }


    private void getTiketListData() {

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("sid", SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.sessionId, ""));

        if ("OrderCommit".equals(flag)) {
            map.put("overdue", "false");
            map.put("productPrice", ""+totalPrice);
        }

        HTBaseJsonObjectHttpRequest jHttpRequest = new HTBaseJsonObjectHttpRequest(this) {
            @Override
            public void onHttpSuccess(JSONObject jsonObject) {

                onLoad();

                try {

                    // getJSONObject throws JSONException when "data" is absent or not an object;
                    // the catch below then leaves the list as it was.
                    if (jsonObject.getJSONObject("data") != null) {
                        TicketModelResult result = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), TicketModelResult.class);

                        if(result.getList()!=null){
                            // The list is cleared only when a list actually arrives, so a response
                            // without one keeps the entries already shown.
                            ticketList.clear();

                            if(result.getList().size()<1){
                                ToastUtil.toast(TicketActivity.this, "没有数据");
                            }
                            ticketList.addAll(result.getList());
                        }
                    }

                    ticketAdapter.notifyDataSetChanged();

                    // Fewer than 100 coupons turns load-more off and removes the footer.
                    if (ticketList != null && ticketList.size() >= 100) {
                        listView.setPullLoadEnable(true);
                        listView.showFooterView();
                    } else {
                        listView.setPullLoadEnable(false);
                        listView.removeFooterView();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onHttpFailed(Exception error) {

                onLoad();

                // A failure whose message is "-2" closes the screen; any other failure only stops
                // the animations.
                if (error != null && "-2".equals(error.getMessage())) {
                    finish();
                }
            }
        };

        jHttpRequest.execute(Constants.METHOD_RESPONSE_GET, HttpUrl.getCouponListUrl(), map, true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;

            case R.id.right_text:
                Intent intent = new Intent();
                // The no-coupon result has an empty id and a price of "0".
                intent.putExtra("couponId", "");
                intent.putExtra("ticketprice", "0");
                intent.putExtra("ticketname", "不使用优惠券");
                setResult(100, intent);
                finish();
                break;
            default:
                break;

        }
    }


    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        Date data = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        listView.setRefreshTime(format.format(data));
    }

    @Override
    public void onRefresh() {
        // Turns load-more back on and reloads the whole list.
        listView.setPullLoadEnable(true);
        getTiketListData();
    }

    @Override
    public void onLoadMore() {
        // Load-more sends no request; it turns refresh back on and calls onLoad to end the footer
        // animation and update the time.
        listView.setPullRefreshEnable(true);
        onLoad();
    }

}
