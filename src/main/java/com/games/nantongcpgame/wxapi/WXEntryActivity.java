/*
 * Receives WeChat's replies: onCreate hands its intent to AppActivity.wxApi, which calls back
 * onResp, and then the activity closes at once. Replies other than a login become share success or
 * cancel callbacks to the game. A granted login code is traded for an access token, the token for
 * a profile, and the profile's unionid, nickname, avatar URL and sex go to
 * JniHelper.onLoginResult.
 */
package com.games.nantongcpgame.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;

import FenvaZo.JniHelper;

/** WeChat answers each request here. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	public static String AppSecret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppActivity.wxApi.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (!(resp instanceof SendAuth.Resp)) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				JniHelper.onWXShareSuccess();
			} else {
				JniHelper.onWXShareCancel();
			}
		} else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
			Log.e("jni_debug", "WeChat login refused: " + resp.errCode);
		} else {
			final String code = ((SendAuth.Resp) resp).code;
			// Both HTTP requests run on a new thread, as Android forbids network I/O on the main
			// thread. Any failure, including a reply with an errcode, is only logged, and the game
			// then gets no login callback.
			new Thread() {
				@Override
				public void run() {
					try {
						JSONObject token = get("sns/oauth2/access_token?appid=" + JniHelper.currentAppID + "&secret=" + AppSecret
								+ "&code=" + code + "&grant_type=authorization_code");
						JSONObject user = get("sns/userinfo?access_token=" + token.getString("access_token") + "&openid=" + token.getString("openid"));
						JniHelper.onLoginResult(user.getString("unionid"), user.getString("nickname"), user.getString("headimgurl"), user.getInt("sex"));
					} catch (Exception e) {
						Log.e("jni_debug", "WeChat login failed: " + e);
					}
				}
			}.start();
		}
	}

	/** WeChat's web API, at the address in the setting wx.api. */
	private static JSONObject get(String path) throws Exception {
		URL url = new URL(System.getProperty("wx.api", "https://api.weixin.qq.com/") + path);
		try (Scanner in = new Scanner(url.openStream(), "utf-8")) {
			// The \A delimiter makes next() return the whole reply body as one token.
			JSONObject answer = new JSONObject(in.useDelimiter("\\A").next());
			// optInt gives 0 when errcode is absent, so successful replies without that field
			// pass.
			if (answer.optInt("errcode") != 0) {
				throw new Exception(answer.toString());
			}
			return answer;
		}
	}
}
