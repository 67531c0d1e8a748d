// Stand-in for the game's native (C++) side as it receives JniHelper's native callbacks: a Robolectric shadow
// that prints each call as "native NAME(args)" and keeps it for tests.
package nativegame;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import FenvaZo.JniHelper;

@Implements(JniHelper.class)
public class ShadowJniHelper {
	public static final List<String> calls = new CopyOnWriteArrayList<>();

	static void got(String name, Object... args) {
		String list = Arrays.toString(args);
		String call = name + "(" + list.substring(1, list.length() - 1) + ")";
		calls.add(call);
		System.out.println("native " + call);
	}

	@Implementation protected static void onLoginResult(String userID, String userName, String card, int money) { got("onLoginResult", userID, userName, card, money); }
	@Implementation protected static void onSingnalResult(int level) { got("onSingnalResult", level); }
	@Implementation protected static void onBatteryResult(int percent) { got("onBatteryResult", percent); }
	@Implementation protected static void onWifiResult(int level) { got("onWifiResult", level); }
	@Implementation protected static void onWXShareSuccess() { got("onWXShareSuccess"); }
	@Implementation protected static void onWXShareCancel() { got("onWXShareCancel"); }
	@Implementation protected static void onweizhiSuccess(float longitude, float latitude, int addType) { got("onweizhiSuccess", longitude, latitude, addType); }
	@Implementation protected static void onUILSuccess(int fhao) { got("onUILSuccess", fhao); }
}
