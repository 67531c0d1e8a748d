// Stand-in for WeChat's old SDK (not served here).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	/**
	 * appId and checkSignature are ignored here, whereas the SDK's factory keeps the id and can
	 * verify WeChat's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI(context);
	}
}
