// Stand-in for WeChat's old SDK (not served here).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	/**
	 * Only ERR_OK exists here; the SDK also defines ERR_USER_CANCEL (-2) and ERR_AUTH_DENIED (-4),
	 * the values the tests set.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
	public String transaction;
}
