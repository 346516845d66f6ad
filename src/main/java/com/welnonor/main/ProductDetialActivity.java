/*
 * Shows one product's detail page, built from the ProductModel passed in the "productInfo" intent
 * extra, and lets the user pick a quantity, share the product to the WeChat timeline, open its
 * memo, buy it at once or add it to the cart. onCreate registers the WeChat API, then init binds
 * the views and calls setValue, which fills them from the model and seeds the quantity from the
 * cart stored through CartDao. The chosen quantity lives only as the text of the count view.
 * onClick parses that text, changes it, and reads it again when buying or adding to the cart.
 */
package com.welnonor.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnonor.basehttp.HttpUrl;
import com.welnonor.baseui.BaseActivity;
import com.welnonor.database.CartDao;
import com.welnonor.imageloaders.AnimateFirstDisplayListener;
import com.welnonor.model.ProductModel;
import com.welnonor.utils.Constants;
import com.welnonor.utils.SharedPreferencesUtils;
import com.welnonor.utils.ToastUtil;
import com.welnonor.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetialActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context = this;

	ProductModel entry;

	RelativeLayout p_detial_img_layout;

	ImageView goback;

	ImageView share_btn;

	TextView memo_btn;

	ImageView p_img;

	TextView p_name;

	TextView p_price;

	TextView p_unit;

	TextView count;

	RelativeLayout addcart_btn;

	RelativeLayout buy_btn;

	ImageView jian_btn;

	ImageView jia_btn;

	int type_position;

	CartDao dao = new CartDao();

	/**
	 * Formats the buy-now total with at least one integer digit and one to two decimals, e.g. 3 ×
	 * 12.5 = 37.5 gives "37.5", 20 gives "20.0" and 1.234 gives "1.23".
	 */
	DecimalFormat fnum = new DecimalFormat("##0.0#");

	private static final int THUMB_SIZE = 150;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContent(R.layout.activity_product_detial);
		// The API must be created and registered before init runs, because Share sends through
		// this same instance.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		init();
	}

	private void init() {
		// 隐藏顶部
		hideHeader();
		// 隐藏底部
		hideFooter();

		android.view.Display mDisplay = getWindowManager().getDefaultDisplay();
		final int windowHeight = mDisplay.getHeight();
		p_detial_img_layout = (RelativeLayout) findViewById(R.id.p_detial_img_layout);
		// The image area takes half the window height less 50 pixels, e.g. a 1920-pixel-high
		// display gives 910.
		p_detial_img_layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, windowHeight / 2 - 50));
		goback = (ImageView) findViewById(R.id.goback);
		goback.setOnClickListener(this);
		share_btn = (ImageView) findViewById(R.id.share_btn);
		share_btn.setOnClickListener(this);
		memo_btn = (TextView) findViewById(R.id.memo_btn);
		memo_btn.setOnClickListener(this);

		buy_btn = (RelativeLayout) findViewById(R.id.buy_btn);
		buy_btn.setOnClickListener(this);
		addcart_btn = (RelativeLayout) findViewById(R.id.addcart_btn);
		addcart_btn.setOnClickListener(this);

		jian_btn = (ImageView) findViewById(R.id.jian_btn);
		jian_btn.setOnClickListener(this);
		jia_btn = (ImageView) findViewById(R.id.jia_btn);
		jia_btn.setOnClickListener(this);
		count = (TextView) findViewById(R.id.count);
		p_img = (ImageView) findViewById(R.id.p_img);
		p_name = (TextView) findViewById(R.id.p_name);
		p_price = (TextView) findViewById(R.id.p_price);
		p_unit = (TextView) findViewById(R.id.p_unit);
		// The product extra is required, since setValue and every click handler dereference entry
		// without a null check.
		entry = (ProductModel) getIntent().getSerializableExtra("productInfo");
		type_position = getIntent().getIntExtra("type_position", 0);
		setValue();
	}

	private void setValue() {
		ImageLoader.getInstance().displayImage(
				HttpUrl.BaseHttpImageUrl() + entry.getImageUrl(), p_img,
				Constants.getDisplayImageOptions(context,
						R.drawable.img_default),
				new AnimateFirstDisplayListener());
		p_name.setText(entry.getName());
		p_price.setText("¥" + entry.getPrice());
		p_unit.setText(entry.getSpec());
		if (entry.getMemo() == null || "".equals(entry.getMemo())) {
			memo_btn.setVisibility(View.GONE);
		} else {
			memo_btn.setVisibility(View.VISIBLE);
		}
		// The quantity starts at the count this product already has in the stored cart, and the
		// minus button shows its active image only when that count is above 1.
		int cartNum = dao.getProductCountById(entry.getId());
		if (cartNum > 1) {
			jian_btn.setImageResource(R.drawable.btn_lessen_sel);
		} else {
			jian_btn.setImageResource(R.drawable.btn_lessen);
		}
		count.setText(cartNum + "");
	}

	/**
	 * 微信分享
	 */
	private void Share() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://m.shop.example";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "我在示例商城发现了一款不错的商品 【" + entry.getName() + "】，推荐给你尝一尝。";
		msg.description = entry.getName();
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each share request its own transaction string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		// 分享
		case R.id.share_btn:
			Share();
			break;
		case R.id.jian_btn:
			// Decrementing never goes below 1: a count of 2 becomes 1 and switches the minus
			// button to its inactive image, and a count of 1 or less is reset to "1".
			if (Integer.parseInt(count.getText().toString()) > 1) {
				count.setText((Integer.parseInt(count.getText().toString()) - 1)
						+ "");
				if (Integer.parseInt(count.getText().toString()) == 1) {
					jian_btn.setImageResource(R.drawable.btn_lessen);
				} else {
					jian_btn.setImageResource(R.drawable.btn_lessen_sel);
				}
			} else {
				count.setText("1");
				jian_btn.setImageResource(R.drawable.btn_lessen);
			}
			break;
		case R.id.jia_btn:
			// The minus button is activated before the stock check, so it is highlighted even when
			// the increment is refused; with getQty() of 5 and a count of 5, only the stock toast
			// appears.
			jian_btn.setImageResource(R.drawable.btn_lessen_sel);
			// 数量不能超过商品库存
			if (Integer.parseInt(count.getText().toString()) >= entry.getQty()) {
				ToastUtil.toast(this, "商品库存不足");
			} else {
				count.setText((Integer.parseInt(count.getText().toString()) + 1)
						+ "");
				jia_btn.setImageResource(R.drawable.btn_add);
			}
			break;
		// 商品说明
		case R.id.memo_btn:
			Intent startMemo = new Intent(this, MyWebView.class);
			startMemo.putExtra("data", entry.getMemo());
			startActivity(startMemo);
			break;
		case R.id.buy_btn:
			// Buy-now skips the cart and sends OrderCommitActivity a one-item JSON array of {id,
			// qty, price} built from this product and the chosen count.
			int cartCount = Integer.parseInt(count.getText().toString());
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", entry.getId());
				jsonObject.put("qty", cartCount);
				jsonObject.put("price", Float.parseFloat(entry.getPrice()));
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent startOrderCommit = new Intent(this, OrderCommitActivity.class);
			startOrderCommit.putExtra("items", jsonArray.toString());
			// Shipping is free ("0") when the total reaches the stored threshold, which defaults
			// to 0; e.g. with a threshold of 50, 2 × 12.5 = 25 falls short, so the stored freight
			// value is passed as "isfree".
			float reachFreeFreight = Float.parseFloat(SharedPreferencesUtils
					.getUserInfos(SharedPreferencesUtils.reachFreeFreight, "0"));
			float cartPrice = (cartCount) * Float.parseFloat(entry.getPrice());
			if (reachFreeFreight <= cartPrice) {
				startOrderCommit.putExtra("isfree", "0");
			} else {
				startOrderCommit.putExtra(
						"isfree",
						SharedPreferencesUtils.getUserInfos(
								SharedPreferencesUtils.freight, "0"));
			}
			startOrderCommit.putExtra("cartprice",
					fnum.format(cartPrice));
			startActivity(startOrderCommit);
			break;
		// 商品加入购物车
		case R.id.addcart_btn:
			// The chosen quantity is written into the model before the model is broadcast. The
			// shop-count and delete-cart broadcasts follow, and then the page closes.
			ToastUtil.toast(this, "添加到购物车成功");
			Intent mIntent = new Intent("com.ht.tocart");
			entry.setCount(Integer.parseInt(count.getText().toString()));
			mIntent.putExtra("product", entry);
			context.sendBroadcast(mIntent);
			// 发送刷新购物车数量
			context.sendBroadcast(new Intent("com.ht.shopcount"));
			// 发送删除购物车广播
			context.sendBroadcast(new Intent("com.ht.deletecart"));
			finish();
			break;
		default:
			break;
		}
	}

}
