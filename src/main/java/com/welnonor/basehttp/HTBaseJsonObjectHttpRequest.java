package com.welnonor.basehttp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welnonor.basedialog.HTBaseLoadingProgressDialog;
import com.welnonor.main.LoginActivity;
import com.welnonor.utils.Constants;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求基类: 以GET(3)或POST(4)请求接口, 返回的JSON交给onHttpSuccess, 网络或解析错误交给onHttpFailed。
 * code为-2(未登录或登录失效)时打开登录页, 并以 Exception("-2") 调用onHttpFailed。
 */
public abstract class HTBaseJsonObjectHttpRequest {

	/**
	 * One queue for the whole app, made on the application context by the first request.
	 */
	private static RequestQueue requestQueue;

	private Context context;
	private HTBaseLoadingProgressDialog progressDialog;

	public HTBaseJsonObjectHttpRequest(Context context) {
		this.context = context;
	}

	public abstract void onHttpSuccess(JSONObject jsonObject);

	public abstract void onHttpFailed(Exception error);

	/**
	 * @param method
	 *            Constants.METHOD_RESPONSE_GET (参数拼在地址后) 或 Constants.METHOD_RESPONSE_POST (表单提交)
	 * @param showProgress
	 *            请求期间是否显示等待框
	 */
	public void execute(int method, String url, final Map<String, String> params, boolean showProgress) {
		// NetIsWoking has already shown its toast when there is no network.
		if (!Constants.NetIsWoking(context)) {
			onHttpFailed(new Exception("no network"));
			return;
		}
		int volleyMethod = Request.Method.POST;
		if (method == Constants.METHOD_RESPONSE_GET) {
			volleyMethod = Request.Method.GET;
			Uri.Builder builder = Uri.parse(url).buildUpon();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			}
			url = builder.build().toString();
		}
		StringRequest request = new StringRequest(volleyMethod, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissProgress();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
				} catch (JSONException e) {
					onHttpFailed(e);
					return;
				}
				if (jsonObject.optInt("code") == -2) {
					// Any goFlag but "Main" makes LoginActivity finish back to this screen.
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("goFlag", "Back");
					context.startActivity(intent);
					onHttpFailed(new Exception("-2"));
				} else {
					onHttpSuccess(jsonObject);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				onHttpFailed(error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		// Answers depend on the session and change between calls: never served from the cache.
		request.setShouldCache(false);
		// 10 s for a slow mobile network; no retry, so an order is never posted twice.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
		if (showProgress) {
			progressDialog = new HTBaseLoadingProgressDialog(context);
			progressDialog.show();
		}
		getRequestQueue(context).add(request);
	}

	private static synchronized RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
