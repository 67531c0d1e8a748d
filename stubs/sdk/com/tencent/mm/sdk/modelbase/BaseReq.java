// Stand-in for WeChat's old SDK (not served here).
package com.tencent.mm.sdk.modelbase;

/**
 * The SDK's BaseReq also declares getType and checkArgs, which are absent here.
 */
public abstract class BaseReq {
	public String transaction;
}
