/*
 * Shows either an about page or a share page, chosen by the toFlag intent extra, and turns taps
 * into actions: composing an email, placing a phone call, or posting a download-page link to a
 * WeChat chat or to the timeline. onCreate registers the WeChat API before init wires the views,
 * and Share sends through that API, so the registration has to come first. The back button just
 * closes the activity.
 */
package com.welnonor.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnonor.baseui.BaseActivity;
import com.welnonor.utils.Constants;
import com.welnonor.utils.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AboatUsActivity extends BaseActivity implements View.OnClickListener {
	RelativeLayout email_layout;
	RelativeLayout jiamengtell;
	LinearLayout weixin_friend_layout;
	LinearLayout weixin_text_layout;
	LinearLayout share_layout;
	TextView copyright;
	String toFlag = "aboatus";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContent(R.layout.activity_aboatus);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
		api.registerApp(Constants.APP_ID);
		init();
	}

	private void init() {
		hideFooter();
		setTitleStr("关于我们");
		getLeftBtn().setOnClickListener(this);
		share_layout = (LinearLayout) findViewById(R.id.share_layout);
		copyright = (TextView) findViewById(R.id.copyright);

		toFlag = getIntent().getStringExtra("toFlag");
		if (!"aboatus".equals(toFlag)) {
			setTitleStr("推荐分享");
			share_layout.setVisibility(View.VISIBLE);
			copyright.setVisibility(View.GONE);
		}
		email_layout = (RelativeLayout) findViewById(R.id.email_layout);
		email_layout.setOnClickListener(this);
		jiamengtell = (RelativeLayout) findViewById(R.id.jiamengtell);
		jiamengtell.setOnClickListener(this);
		weixin_friend_layout = (LinearLayout) findViewById(R.id.weixin_friend_layout);
		weixin_friend_layout.setOnClickListener(this);
		weixin_text_layout = (LinearLayout) findViewById(R.id.weixin_text_layout);
		weixin_text_layout.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.email_layout:
			// ACTION_SENDTO with a mailto URI limits the chooser to email apps; subject and body
			// start empty.
			Intent data = new Intent(Intent.ACTION_SENDTO);
			data.setData(Uri.parse("mailto:service@shop.example"));
			data.putExtra(Intent.EXTRA_SUBJECT, "");
			data.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(data);
			break;
		case R.id.jiamengtell:
			// ACTION_CALL places the call directly rather than opening the dialer, so it needs the
			// call-phone permission.
			Intent tellshop = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:4000000000"));
			startActivity(tellshop);
			break;
		case R.id.weixin_friend_layout:
			Share(false);
			break;
		case R.id.weixin_text_layout:
			Share(true);
			break;
		case R.id.left_btn:
			this.finish();
			break;
		}
	}

	private IWXAPI api;

	private void Share(boolean toTimeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.shop.example/download.html";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// Timeline posts show the long promotional text as the title, while chat messages use the
		// short name as title and the long text as description.
		if (toTimeline) {
			msg.title = "云杉超市社区网上商城，一键下单，26分钟送货上门，下载APP更有好礼相送….";
			msg.description = "云杉超市";
		} else {
			msg.title = "云杉超市";
			msg.description = "云杉超市社区网上商城，一键下单，26分钟送货上门，下载APP更有好礼相送….";
		}
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as a transaction id that tells this request
		// apart from others sent through the API.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		if (toTimeline) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		api.sendReq(req);
	}
}
