// Stand-in for WeChat's old SDK (not served here).
package com.tencent.mm.sdk.modelmsg;

/**
 * The SDK's class implements WXMediaMessage.IMediaObject; this one does not.
 */
public class WXTextObject {
	public String text;
}
