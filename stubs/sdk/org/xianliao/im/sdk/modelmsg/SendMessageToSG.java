// Stand-in for XianLiao's SDK (not served here).
package org.xianliao.im.sdk.modelmsg;

public class SendMessageToSG {
	public static class Req {
		public String transaction;
		public SGMediaMessage mediaMessage;
		public int scene;
	}
}
