/*
 * Registers a new user with a phone number, an SMS code, a password and an image captcha. init
 * loads the captcha at once, and tapping the image loads a new one. The captcha request, the SMS
 * request and the registration all send SharedPreferencesUtils.codeKey, so the typed captcha text
 * travels with the same key the image was fetched under. The SMS code must be requested before
 * registering, and a successful registration closes the page.
 */
package com.welnonor.main;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonor.basehttp.HTBaseJsonObjectHttpRequest;
import com.welnonor.basehttp.HttpUrl;
import com.welnonor.baseui.BaseActivity;
import com.welnonor.utils.Constants;
import com.welnonor.utils.MD5;
import com.welnonor.utils.SharedPreferencesUtils;
import com.welnonor.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 发送短信息
	 */
	TextView sendmsg_btn;

	EditText phone_num;

	EditText sms_text;

	EditText password;

	EditText yanzhengma_text;

	ImageView yanzhengma;

	/**
	 * 注册按钮
	 */
	LinearLayout regist_btn;

	/**
	 * 手机号码
	 */
	String phone_numv;

	/**
	 * 短信验证
	 */
	String sms_textv;

	/**
	 * 密码
	 */
	String passwordv;

	/**
	 * 验证码
	 */
	String yanzhengma_textv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContent(R.layout.activity_regist);
		init();
	}

	private void init() {
		hideFooter();
		setTitleStr("用户注册");
		getLeftBtn().setOnClickListener(this);
		sendmsg_btn = (TextView) findViewById(R.id.sendmsg_btn);
		sendmsg_btn.setOnClickListener(this);
		phone_num = (EditText) findViewById(R.id.phone_num);
		sms_text = (EditText) findViewById(R.id.sms_text);
		password = (EditText) findViewById(R.id.password);
		yanzhengma_text = (EditText) findViewById(R.id.yanzhengma_text);
		yanzhengma = (ImageView) findViewById(R.id.yanzhengma);
		yanzhengma.setOnClickListener(this);
		regist_btn = (LinearLayout) findViewById(R.id.regist_btn);
		regist_btn.setOnClickListener(this);
		getCaptcha();
	}

	/**
	 * 获取图形验证码
	 */
	private void getCaptcha() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The same key is sent as codeKey by sendSms and regist, pairing the typed captcha with
		// this image.
		map.put("key", SharedPreferencesUtils.codeKey);
		new HTBaseJsonObjectHttpRequest(this) {
			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				try {
					// The image is shown only when the reply has code 1; its "data.value" string
					// is decoded from Base64 into a bitmap by Constants.base64ToBitmap.
					if (jsonObject != null && jsonObject.getInt("code") == 1) {
						if (jsonObject.getJSONObject("data") != null
								&& jsonObject.getJSONObject("data").getString(
										"value") != null) {
							System.out.println(jsonObject.getJSONObject("data")
									.getString("value"));
							yanzhengma.setImageBitmap(Constants
									.base64ToBitmap(jsonObject.getJSONObject(
											"data").getString("value")));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpFailed(Exception error) {
			}
		}.execute(Constants.METHOD_RESPONSE_GET, HttpUrl.getCaptchaUrl(), map, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.yanzhengma:
			getCaptcha();
			break;
		case R.id.regist_btn:
			phone_numv = phone_num.getText().toString();
			sms_textv = sms_text.getText().toString();
			passwordv = password.getText().toString();
			yanzhengma_textv = yanzhengma_text.getText().toString();
			// Registration fields are checked in a fixed order (phone, SMS code, password,
			// captcha), and only the first empty one produces a toast.
			if (phone_numv != null && !"".equals(phone_numv)) {
				if (sms_textv != null && !"".equals(sms_textv)) {
					if (passwordv != null && !"".equals(passwordv)) {
						if (yanzhengma_textv != null
								&& !"".equals(yanzhengma_textv)) {
							regist(phone_numv, passwordv, sms_textv,
									yanzhengma_textv);
						} else {
							ToastUtil.toast(RegistActivity.this, "请输入图形验证码!");
						}
					} else {
						ToastUtil.toast(RegistActivity.this, "请输入密码!");
					}
				} else {
					ToastUtil.toast(RegistActivity.this, "请输入短信验证码!");
				}
			} else {
				ToastUtil.toast(RegistActivity.this, "请输入手机号码!");
			}
			break;
		case R.id.sendmsg_btn:
			phone_numv = phone_num.getText().toString();
			yanzhengma_textv = yanzhengma_text.getText().toString();
			// Requesting an SMS code needs only the phone number and the captcha text; the
			// password and SMS fields are not checked here.
			if (phone_numv != null && !"".equals(phone_numv)) {
				if (yanzhengma_textv != null && !"".equals(yanzhengma_textv)) {
					sendSms(phone_numv, yanzhengma_textv);
				} else {
					ToastUtil.toast(RegistActivity.this, "请输入图形验证码!");
				}
			} else {
				ToastUtil.toast(RegistActivity.this, "请输入手机号码");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送短信息
	 */
	private void sendSms(String mobilephone, String yanzhengmav) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("codeKey", SharedPreferencesUtils.codeKey);
		map.put("codeData", yanzhengmav);
		map.put("mobilephone", mobilephone);
		// Marks the SMS as a registration code, and content is sent empty.
		map.put("type", "USER_REGISTER");
		map.put("content", "");
		new HTBaseJsonObjectHttpRequest(this) {
			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				try {
					// Code 1 means the SMS was sent. Any other code only shows a toast, so the
					// user can retry with the same captcha input.
					if (jsonObject.getInt("code") == 1) {
						ToastUtil.toast(RegistActivity.this, "验证码发送成功!");
					} else {
						ToastUtil.toast(RegistActivity.this, "验证码发送失败!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpFailed(Exception error) {
			}
		}.execute(Constants.METHOD_RESPONSE_POST, HttpUrl.getSendsmsUrl(), map, true);
	}

	/**
	 * 用户注册提交
	 */
	private void regist(String usernamev, String passwordv, String sms_textv,
			String yanzhengmav) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The phone number doubles as the username.
		map.put("username", usernamev);
		// The password is sent as the hash from MD5.GetMD5Code, never as typed text.
		map.put("password", MD5.GetMD5Code(passwordv));
		map.put("smscode", sms_textv);
		map.put("codeKey", SharedPreferencesUtils.codeKey);
		map.put("codeData", yanzhengmav);
		// shopId is always sent empty from this page.
		map.put("shopId", "");
		new HTBaseJsonObjectHttpRequest(this) {
			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				try {
					// Only code 1 closes the page; other codes leave every field as typed for
					// another attempt.
					if (jsonObject.getInt("code") == 1) {
						ToastUtil.toast(RegistActivity.this, "注册成功!");
						RegistActivity.this.finish();
					} else {
						ToastUtil.toast(RegistActivity.this, "注册失败!");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpFailed(Exception error) {
			}
		}.execute(Constants.METHOD_RESPONSE_POST, HttpUrl.getRegistUrl(), map, true);
	}

}
