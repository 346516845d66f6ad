/*
 * Shows the user's default delivery address and lets them edit it. init fetches the address with a
 * GET carrying the session id and fills four text fields. The right-hand title button toggles the
 * page: the first tap enables the fields and relabels the button "完成". The next tap checks the
 * fields and POSTs the change, and a reply with code 1 returns the page to read-only mode.
 * updateFlag records which mode is active. Either request closes the page when it fails with the
 * message "-2".
 */
package com.welnonor.main;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welnonor.basehttp.HTBaseJsonObjectHttpRequest;
import com.welnonor.basehttp.HttpUrl;
import com.welnonor.baseui.BaseActivity;
import com.welnonor.utils.Constants;
import com.welnonor.utils.SharedPreferencesUtils;
import com.welnonor.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceptAddressActivity extends BaseActivity implements
		View.OnClickListener {

	EditText recept_username;

	EditText phone_num;

	EditText gps_address;

	EditText xiangxi_address;

	ImageView icon_gps;

	/**
	 * False while the page is read-only and true while it is being edited. Only a tap on the right
	 * title and a successful update change it.
	 */
	private boolean updateFlag = false;

	private String name = "";

	private String mobilephone = "";

	private String address = "";

	private String communityId = "";

	private String gps_address_value = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContent(R.layout.activity_receptaddress);
		init();
	}

	private void init() {
		hideFooter();
		// 设置titlename
		setTitleStr("收货地址");
		// 设置右边title
		setRightStr("修改");
		getRightText().setOnClickListener(this);
		getLeftBtn().setOnClickListener(this);
		recept_username = (EditText) findViewById(R.id.recept_username);
		phone_num = (EditText) findViewById(R.id.phone_num);
		gps_address = (EditText) findViewById(R.id.gps_address);
		xiangxi_address = (EditText) findViewById(R.id.xiangxi_address);
		icon_gps = (ImageView) findViewById(R.id.icon_gps);
		getReceptAddsress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_text:
			if (updateFlag) {
				name = recept_username.getText().toString();
				mobilephone = phone_num.getText().toString();
				gps_address_value = gps_address.getText().toString();
				address = xiangxi_address.getText().toString();
				// The community id sent with the update comes from saved preferences, not from the
				// community field, whose text is only checked for emptiness and is not put in the
				// request.
				communityId = SharedPreferencesUtils.getUserInfos(
						SharedPreferencesUtils.communityId, "");
				// Fields are checked in a fixed order (name, phone, community, detail address),
				// and only the first empty one is reported in a toast.
				if (name != null && !"".equals(name)) {
					if (mobilephone != null && !"".equals(mobilephone)) {
						if (gps_address_value != null
								&& !"".equals(gps_address_value)) {
							if (address != null && !"".equals(address)) {
								updateReceptAddsress();
							} else {
								ToastUtil.toast(this, "请输入具体收货地址");
							}
						} else {
							ToastUtil.toast(this, "请输入小区地址");
						}
					} else {
						ToastUtil.toast(this, "请输入收货人手机号");
					}
				} else {
					ToastUtil.toast(this, "请输入收货人姓名");
				}
			} else {
				// The first tap switches to edit mode: it enables the fields, sets hints and shows
				// the location icon, but does not submit anything.
				updateFlag = true;
				setRightStr("完成");
				recept_username.setEnabled(true);
				phone_num.setEnabled(true);
				gps_address.setEnabled(true);
				xiangxi_address.setEnabled(true);

				recept_username.setHint("输入收货人姓名");
				phone_num.setHint("输入您的联系电话");
				xiangxi_address.setHint("输入具体收货地址:如 6 栋 12-8");
				icon_gps.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * 获取默认收货地址
	 */
	private void getReceptAddsress() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sid", SharedPreferencesUtils.getUserInfos(
				SharedPreferencesUtils.sessionId, ""));
		new HTBaseJsonObjectHttpRequest(this) {
			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				System.out.println(jsonObject.toString());
				try {
					// 收货人名称
					recept_username.setText(jsonObject.getJSONObject("data")
							.getString("name"));
					// 手机号码
					phone_num.setText(jsonObject.getJSONObject("data")
							.getString("mobilephone"));
					// 小区地址
					gps_address.setText(SharedPreferencesUtils.getUserInfos(
							SharedPreferencesUtils.xiaoQuName, ""));
					// 详细地址
					xiangxi_address.setText(jsonObject.getJSONObject("data")
							.getString("address"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpFailed(Exception error) {
				if (error != null) {
					// A failure whose message is "-2" closes the page. Any other failure leaves it
					// open with whatever the fields held.
					if ("-2".equals(error.getMessage())) {
						ReceptAddressActivity.this.finish();
					}
				}
			}
		}.execute(Constants.METHOD_RESPONSE_GET, HttpUrl.getReceptAddressUrl(), map, true);
	}

	/**
	 * 修改收货地址接口
	 */
	private void updateReceptAddsress() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sid", SharedPreferencesUtils.getUserInfos(
				SharedPreferencesUtils.sessionId, ""));
		map.put("name", name);
		map.put("mobilephone", mobilephone);
		map.put("address", address);
		map.put("communityId", communityId);
		new HTBaseJsonObjectHttpRequest(this) {
			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				System.out.println(jsonObject.toString());
				try {
					// Only code 1 counts as success and restores read-only mode. Any other code
					// keeps the page editable so the user can retry.
					if (jsonObject != null && jsonObject.getInt("code") == 1) {
						ToastUtil.toast(ReceptAddressActivity.this, "修改成功");
						updateFlag = false;
						setRightStr("修改");
						recept_username.setEnabled(false);
						phone_num.setEnabled(false);
						gps_address.setEnabled(false);
						xiangxi_address.setEnabled(false);
						icon_gps.setVisibility(View.GONE);
					} else {
						ToastUtil.toast(ReceptAddressActivity.this, "修改失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpFailed(Exception error) {
				if (error != null) {
					if ("-2".equals(error.getMessage())) {
						ReceptAddressActivity.this.finish();
					}
				}
			}
		}.execute(Constants.METHOD_RESPONSE_POST, HttpUrl.getUpdateReceptAddressUrl(), map, true);
	}

}
