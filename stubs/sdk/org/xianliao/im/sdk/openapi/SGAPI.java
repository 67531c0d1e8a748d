// Stand-in for XianLiao's SDK (not served here): it keeps and logs what it is handed.
package org.xianliao.im.sdk.openapi;

import android.util.Log;

import org.xianliao.im.sdk.modelmsg.SendMessageToSG;

public class SGAPI {
	public SendMessageToSG.Req last;

	public boolean sendReq(SendMessageToSG.Req req) {
		last = req;
		Log.i("SGAPI", "sendReq " + req.transaction + " " + req.mediaMessage.title);
		return true;
	}
}
