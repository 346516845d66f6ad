/*
 * Resets a forgotten password on the registration layout, relabelled for this purpose. A captcha
 * image is fetched when the screen opens and again whenever the image is tapped; sending an SMS
 * code needs the phone number and captcha text, and the reset request needs those plus the SMS
 * code and a new password. Each request goes through HTBaseJsonObjectHttpRequest and treats a JSON
 * code of 1 as success, and the same SharedPreferencesUtils.codeKey value goes with the captcha
 * fetch and both later requests. A successful reset closes the activity.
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

public class FindPwdActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 手机号
	 */
	EditText phone_num;
	/**
	 * 图形验证码
	 */
	EditText yanzhengma_text;
	/**
	 * 短信验证码
	 */
	EditText sms_text;
	/**
	 * 密码
	 */
	EditText password;
	/**
	 * 图形验证码图片
	 */
	ImageView yanzhengma;
	TextView sendmsg_btn;
	TextView commit_btn;
	LinearLayout regist_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContent(R.layout.activity_regist);
		init();
	}

	private void init() {
		hideFooter();
		setTitleStr("找回密码");
		getLeftBtn().setOnClickListener(this);
		commit_btn = (TextView) findViewById(R.id.commit_btn);
		commit_btn.setText("重置密码");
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

	private void getCaptcha() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The value sent as key here is the same one later sent as codeKey together with the typed
		// captcha text.
		map.put("key", SharedPreferencesUtils.codeKey);
		new HTBaseJsonObjectHttpRequest(FindPwdActivity.this) {

			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				try {
					if (jsonObject == null || jsonObject.getInt("code") != 1) {
						return;
					} else {
						if (jsonObject.getJSONObject("data") != null
								&& jsonObject.getJSONObject("data").getString(
										"value") != null) {
							System.out.println(jsonObject.getJSONObject("data")
									.getString("value"));
							// The data.value field holds the captcha image as Base64 text, decoded
							// into a bitmap for the ImageView.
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

	/**
	 * Last values read from the form, filled by onClick and shared by its send-SMS and reset
	 * branches.
	 */
	String usernamev;
	String yanzhengma_textv;
	String passwordv;
	String sms_textv;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			this.finish();
			break;
		case R.id.yanzhengma:
			getCaptcha();
			break;
		// Checks run in the order phone, SMS code, password, captcha, and the first empty one
		// shows its toast and stops, so no request is sent until all four are filled.
		case R.id.regist_btn:
			usernamev = phone_num.getText().toString();
			sms_textv = sms_text.getText().toString();
			passwordv = password.getText().toString();
			yanzhengma_textv = yanzhengma_text.getText().toString();
			if (usernamev == null || "".equals(usernamev)) {
				ToastUtil.toast(this, "请输入手机号码!");
				return;
			}
			if (sms_textv == null || "".equals(sms_textv)) {
				ToastUtil.toast(this, "请输入短信验证码!");
				return;
			}
			if (passwordv == null || "".equals(passwordv)) {
				ToastUtil.toast(this, "请输入密码!");
				return;
			}
			if (yanzhengma_textv == null || "".equals(yanzhengma_textv)) {
				ToastUtil.toast(this, "请输入图形验证码!");
				return;
			}
			findPwd(usernamev, passwordv, sms_textv, yanzhengma_textv);
			break;
		case R.id.sendmsg_btn:
			usernamev = phone_num.getText().toString();
			yanzhengma_textv = yanzhengma_text.getText().toString();
			if (usernamev == null || "".equals(usernamev)) {
				ToastUtil.toast(this, "请输入手机号码");
				return;
			}
			if (yanzhengma_textv == null || "".equals(yanzhengma_textv)) {
				ToastUtil.toast(this, "请输入图形验证码!");
				return;
			}

			// The SMS request needs only the phone number and captcha text, so the user can ask
			// for the code before filling the other fields.
			sendSms(usernamev, yanzhengma_textv);
			break;
		}
	}

	private void sendSms(String mobilephone, String yanzhengmav) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("codeKey", SharedPreferencesUtils.codeKey);
		map.put("codeData", yanzhengmav);
		map.put("mobilephone", mobilephone);
		map.put("type", "USER_FIND_PWD");
		map.put("content", "");
		new HTBaseJsonObjectHttpRequest(FindPwdActivity.this) {

			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				try {
					// Any code other than 1 shows the failure toast; the response's other fields
					// are not read.
					if (jsonObject.getInt("code") == 1) {
						ToastUtil.toast(FindPwdActivity.this, "验证码发送成功!");
					} else {
						ToastUtil.toast(FindPwdActivity.this, "验证码发送失败!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpFailed(Exception error) {

			}
		}.execute(Constants.METHOD_RESPONSE_POST, HttpUrl.getSendsmsUrl(), map,
				true);
	}

	private void findPwd(String usernamev, String passwordv, String sms_textv,
			String yanzhengmav) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", usernamev);
		// The password is sent only as the value MD5.GetMD5Code returns for it, never as typed.
		map.put("password", MD5.GetMD5Code(passwordv));
		map.put("smscode", sms_textv);
		map.put("codeKey", SharedPreferencesUtils.codeKey);
		map.put("codeData", yanzhengmav);
		new HTBaseJsonObjectHttpRequest(FindPwdActivity.this) {

			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				System.out.println(jsonObject.toString());
				try {
					if (jsonObject.getInt("code") == 1) {
						ToastUtil.toast(FindPwdActivity.this, "密码重置成功!");
						// Closing the screen on success returns the user to the previous activity;
						// on failure the form stays filled for another try.
						FindPwdActivity.this.finish();
					} else {
						ToastUtil.toast(FindPwdActivity.this, "密码重置失败!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpFailed(Exception error) {

			}
		}.execute(Constants.METHOD_RESPONSE_POST, HttpUrl.getFindpwdUrl(), map,
				true);
	}
}
