/*
 * Receives callbacks from the WeChat SDK. onCreate builds the API object with the configured app
 * id, registers it, and passes the launching intent to handleIntent with this activity as the
 * handler, which calls onReq or onResp. onResp turns the response error code into a string
 * resource, closes the activity and shows that text as a long toast.
 */
package com.welnonor.main.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.welnonor.main.R;
import com.welnonor.utils.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
        api.registerApp(Constants.APP_ID);
    	api.handleIntent(getIntent(), this);
    }

	public void onReq(BaseReq req) {
		// Request types 3 and 4 only print a line to standard output, and every other type is
		// ignored.
		switch (req.getType()) {
		// get message from WeChat
		case 3:
			System.out.println("COMMAND_GETMESSAGE_FROM_WX");
			break;
		// show message from WeChat
		case 4:
			System.out.println("COMMAND_GETMESSAGE_FROM_WX");
			break;
		default:
			break;
		}
	}

	public void onResp(BaseResp resp) {
		int result = 0;
		
		// Any code other than success, user cancel and auth denied falls to errcode_unknown.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		finish();
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
}
