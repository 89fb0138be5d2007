/*
 * Reads the whole Wi-Fi state from the system services on every broadcast, whatever the action,
 * and forwards it to Unity as one JSON message. The intent's extras are never read and nothing is
 * kept between calls, so each message stands alone and repeated broadcasts simply resend the
 * current state.
 */
package com.garrenia.nativetoolkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.dradelin.Common.Common;
import com.dradelin.util.Debug;

import org.json.JSONObject;

/**
 * Registered by NativeToolKitCtr.registWifiReceiver for connectivity, Wi-Fi state and RSSI
 * changes. On each it tells Unity whether Wi-Fi is on, whether it is the connected network and its
 * signal level from 0 to 4: {"Method":"OnWifiChanged","enabled":true,"connected":true,"level":3}.
 */
public class WifiReceiver extends BroadcastReceiver {

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		Context app = context.getApplicationContext();
		WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean enabled = wifiManager.isWifiEnabled();
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Wi-Fi can be enabled while mobile data is the active network; then connected is false
		// and level stays 0. A null active network also counts as not connected.
		boolean connected = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
		// With 5 levels the RSSI maps to 0..4. For example, -55 dBm or stronger gives 4, and -100
		// dBm or weaker gives 0.
		int level = connected ? WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 5) : 0;
		Debug.Log("Wifi " + intent.getAction() + " enabled " + enabled + " connected " + connected + " level " + level);
		try{
			JSONObject json = new JSONObject();
			json.put("Method", "OnWifiChanged");
			json.put("enabled", enabled);
			json.put("connected", connected);
			json.put("level", level);
			Common.SendToUnity(json);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
