// Stand-in for XianLiao's SDK (not served here).
package org.xianliao.im.sdk.modelmsg;

import android.graphics.Bitmap;

public class SGLinkObject {
	public Bitmap thumbnail;
	public String shareUrl;

	public SGLinkObject(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}
}
