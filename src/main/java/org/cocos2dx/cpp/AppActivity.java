/*
 * Main game activity: on create it sets up JniHelper and the XianLiao API, stores the Wi-Fi MAC
 * address, and keeps JniHelper's battery, Wi-Fi and cell signal fields current from broadcasts and
 * a phone-state listener. The static wxApi, which WXEntryActivity uses, exists only after
 * RegetWxAgein has run. getCurrentDW sends a location to JniHelper.onweizhiSuccess through
 * onLocationChanged, either at once or when a GPS fix arrives.
 */
package org.cocos2dx.cpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.xianliao.im.sdk.openapi.SGAPI;

import FenvaZo.JniHelper;

public class AppActivity extends Cocos2dxActivity implements LocationListener {
	public static IWXAPI wxApi;
	public static SGAPI xianLiaoApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Afterwards JniHelper.MainActivity is this activity (the test checks it); RegetWxAgein
		// and ExtAudioRecorder use it as their context.
		new JniHelper(this);
		xianLiaoApi = new SGAPI();
		JniHelper.m_Mac = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())) {
					// calculateSignalLevel maps the RSSI onto levels 0 to 4; a missing extra
					// counts as -100 dBm.
					JniHelper.m_curWifiValue = WifiManager.calculateSignalLevel(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -100), 5);
				} else {
					// Multiplying before dividing keeps integer division from truncating to 0:
					// level 45 of scale 50 gives 4500 / 50 = 90.
					JniHelper.m_Battery = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				}
			}
		}, filter);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(new PhoneStateListener() {
			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
				JniHelper.m_Singnal = signalStrength.getLevel();
			}
		}, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	public static void RegetWxAgein(String appid) {
		wxApi = WXAPIFactory.createWXAPI(JniHelper.MainActivity, appid, true);
		wxApi.registerApp(appid);
	}

	public void RegetWx() {
		RegetWxAgein(JniHelper.currentAppID);
	}

	/** The last known fix, GPS first, or else the next GPS fix, goes to the game. */
	public void getCurrentDW() {
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null) {
				onLocationChanged(location);
				return;
			}
		}
		// With no cached fix from either provider, one GPS update is requested on the main looper,
		// and nothing is reported until it arrives.
		manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, getMainLooper());
	}

	/** addType: 1 for a GPS fix, 2 for a network one. */
	@Override
	public void onLocationChanged(Location location) {
		int addType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 1 : 2;
		JniHelper.onweizhiSuccess((float) location.getLongitude(), (float) location.getLatitude(), addType);
	}
}
