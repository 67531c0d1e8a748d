// Stand-in for WeChat's old SDK (not served here).
// Like the WeChat app, it answers each request by starting the app's .wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Unlike the SDK's IWXAPI, which is an interface, this is a class. Here registerApp only records
 * the id and sendReq opens no WeChat app, and both always return true.
 */
public class IWXAPI {
	/** The error code WeChat answers with: 0 unless a test sets a refusal or a cancel. */
	public static int errCode = BaseResp.ErrCode.ERR_OK;
	private final Context context;
	public String registered;
	public BaseReq last;

	IWXAPI(Context context) {
		this.context = context;
	}

	public boolean registerApp(String appId) {
		registered = appId;
		return true;
	}

	public boolean sendReq(BaseReq req) {
		last = req;
		Log.i("WXAPI", "sendReq " + req.getClass().getName() + " " + req.transaction);
		Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("errCode", errCode).putExtra("transaction", req.transaction);
		if (req instanceof SendAuth.Req) {
			answer.putExtra("auth", true).putExtra("code", errCode == 0 ? Integer.toHexString(System.identityHashCode(req)) : null);
		}
		context.startActivity(answer);
		return true;
	}

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		BaseResp resp = new SendMessageToWX.Resp();
		if (intent.getBooleanExtra("auth", false)) {
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.code = intent.getStringExtra("code");
			resp = auth;
		}
		resp.errCode = intent.getIntExtra("errCode", 0);
		resp.transaction = intent.getStringExtra("transaction");
		handler.onResp(resp);
		return true;
	}
}
