// Stand-in for XianLiao's SDK (not served here).
package org.xianliao.im.sdk.modelmsg;

public class SGMediaMessage {
	public Object mediaObject;
	public String title;
	public String description;
}
