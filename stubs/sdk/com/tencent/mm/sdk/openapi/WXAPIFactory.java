// Stand-in for the WeChat SDK: there is no WeChat app on this device, so registerApp succeeds and
// sendReq sends nothing and returns false. handleIntent reads what WeChat would deliver from the
// intent's extras:
//   "_wxapi_command_type"     int, the command type of the request or response (0 if absent)
//   "_wxapi_baseresp_errcode" int, present only in a response: BaseResp.errCode
// An intent with "_wxapi_baseresp_errcode" gives onResp(BaseResp); one with only
// "_wxapi_command_type" gives onReq(BaseReq); any other intent is not handled (false).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	private static final String KEY_COMMAND_TYPE = "_wxapi_command_type";
	private static final String KEY_ERRCODE = "_wxapi_baseresp_errcode";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				return false;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				int type = intent.getIntExtra(KEY_COMMAND_TYPE, 0);
				if (intent.hasExtra(KEY_ERRCODE)) {
					handler.onResp(new BaseResp(type, intent.getIntExtra(KEY_ERRCODE, 0)));
				} else if (intent.hasExtra(KEY_COMMAND_TYPE)) {
					handler.onReq(new BaseReq(type));
				} else {
					return false;
				}
				return true;
			}
		};
	}
}
