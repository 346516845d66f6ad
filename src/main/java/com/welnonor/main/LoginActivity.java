/*
 * Runs the login screen with an image captcha. On start, and whenever the captcha image is tapped,
 * it requests a captcha using the stored code key, stores the key that comes back, and draws the
 * base64 image. Login checks that all three fields are filled in. It then posts the username, the
 * MD5 of the password, the current code key and the typed captcha. A response code of 1 stores the
 * returned data as the session id, and goMain then either opens the main screen or just closes
 * this screen, depending on goFlag.
 */
package com.welnonor.main;

import android.content.Intent;
import android.graphics.Paint;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	EditText username, password, yanzhengma_text;
	ImageView yanzhengma;
	LinearLayout login_btn;
	TextView forgetpwd_btn;
	LinearLayout regist_btn;
	/**
	 * Decides where a successful login goes: "Main" opens MainActivity, and any other value closes
	 * this screen and returns to the caller.
	 */
	private String goFlag = "Main";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContent(R.layout.activity_login);
		init();
	}

	private void init() {
		// The default is overridden only when the extra is present and non-empty.
		if (getIntent().getStringExtra("goFlag") != null && !"".equals(getIntent().getStringExtra("goFlag")))
			goFlag = getIntent().getStringExtra("goFlag");
		hideFooter();
		setTitleStr("用户登录");
		hideLeftBtn();
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		yanzhengma_text = (EditText) findViewById(R.id.yanzhengma_text);

		yanzhengma = (ImageView) findViewById(R.id.yanzhengma);
		yanzhengma.setOnClickListener(this);
		login_btn = (LinearLayout) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);
		forgetpwd_btn = (TextView) findViewById(R.id.forgetpwd_btn);
		forgetpwd_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		forgetpwd_btn.getPaint().setAntiAlias(true);// 抗锯齿
		forgetpwd_btn.setOnClickListener(this);

		regist_btn = (LinearLayout) findViewById(R.id.regist_btn);
		regist_btn.setOnClickListener(this);
		getCaptcha();
	}

	private void getCaptcha() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The current code key is sent along, and the response replaces it with the key for the
		// newly issued image.
		map.put("key", SharedPreferencesUtils.codeKey);

		new HTBaseJsonObjectHttpRequest(this) {

			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				try {
					// org.json getJSONObject and getString throw when the field is missing, so a
					// response without data or value ends in the catch block and the old image
					// remains.
					if (jsonObject != null && jsonObject.getInt("code") == 1
							&& jsonObject.getJSONObject("data") != null
							&& jsonObject.getJSONObject("data").getString("value") != null) {
						// The key is stored globally because Login reads it from there, so the
						// typed captcha is checked against the most recently fetched image.
						SharedPreferencesUtils.codeKey = jsonObject.getJSONObject("data").getString("key");
						System.out.println(jsonObject.getJSONObject("data").getString("value"));
						yanzhengma.setImageBitmap(Constants
								.base64ToBitmap(jsonObject.getJSONObject("data").getString("value")));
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
		case R.id.login_btn:
			String usernamev = username.getText().toString();
			String passwordv = password.getText().toString();
			String yanzhengmav = yanzhengma_text.getText().toString();
			// Fields are checked in order, so only the first empty one is reported and no request
			// is sent.
			if (usernamev == null || "".equals(usernamev)) {
				ToastUtil.toast(this, "请输入用户名!");
				return;
			}
			if (passwordv == null || "".equals(passwordv)) {
				ToastUtil.toast(this, "请输入密码!");
				return;
			}
			if (yanzhengmav == null || "".equals(yanzhengmav)) {
				ToastUtil.toast(this, "请输入图形验证码!");
				return;
			}
			Login(usernamev, passwordv, yanzhengmav);
			break;
		case R.id.forgetpwd_btn:
			Intent startFindPwdActivity = new Intent(this, FindPwdActivity.class);
			startActivity(startFindPwdActivity);
			break;
		case R.id.regist_btn:
			Intent startRegist = new Intent(this, RegistActivity.class);
			startActivity(startRegist);
			break;
		default:
			break;
		}
	}

	private void Login(String username, String password, String yanzhengmav) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		// The password is sent as its MD5 hash, never as typed.
		map.put("password", MD5.GetMD5Code(password));
		map.put("codeKey", SharedPreferencesUtils.codeKey);
		map.put("codeData", yanzhengmav);
		new HTBaseJsonObjectHttpRequest(this) {

			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				try {
					if (jsonObject != null && jsonObject.getInt("code") == 1) {
						// The whole data field is stored as the session id.
						SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.sessionId,
								jsonObject.getString("data"));
						goMain();
					}else{
						ToastUtil.toast(LoginActivity.this, "登录失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpFailed(Exception error) {

			}

		}.execute(Constants.METHOD_RESPONSE_POST, HttpUrl.getLoginUrl(), map, true);

	}

	private void goMain() {
		// After a login that opens the main screen, this activity is not finished, so it stays on
		// the back stack.
		if ("Main".equals(goFlag)) {
			Intent startMainActivity = new Intent(this, MainActivity.class);
			startActivity(startMainActivity);
		} else
			finish();
	}
}
