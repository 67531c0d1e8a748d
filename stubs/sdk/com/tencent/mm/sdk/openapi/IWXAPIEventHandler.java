// Stand-in for WeChat's old SDK (not served here).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The SDK's handler also declares onReq(BaseReq), which is absent here.
 */
public interface IWXAPIEventHandler {
	void onResp(BaseResp resp);
}
