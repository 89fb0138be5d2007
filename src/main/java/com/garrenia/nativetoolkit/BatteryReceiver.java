/*
 * Turns battery broadcasts into a JSON message for Unity. It reads the battery extras from the
 * intent, or from the sticky battery intent when the intent lacks them, scales the level to
 * percent and reports charging. A JSON error is printed and that message is dropped.
 */
package com.garrenia.nativetoolkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.dradelin.Common.Common;
import com.dradelin.util.Debug;

import org.json.JSONObject;

/**
 * Registered by NativeToolKitCtr.registBatteryReceiver. On each battery broadcast it tells Unity
 * the level in percent and whether the battery charges:
 * {"Method":"OnBatteryChanged","level":85,"charging":true}.
 */
public class BatteryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// ACTION_BATTERY_LOW / OKAY carry no battery extras: read the sticky ACTION_BATTERY_CHANGED.
		if(!intent.hasExtra(BatteryManager.EXTRA_LEVEL)){
			// A null receiver registers nothing and only returns the current sticky intent, or
			// null when there is none.
			intent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if(intent == null) return;
		}
		// Example: level 170 on scale 200 gives 85 percent.
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// -1 when the level is unknown
		int percent = (level >= 0 && scale > 0) ? level * 100 / scale : -1;
		// FULL counts as charging too; any other status, or a missing one, gives false.
		boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
		Debug.Log("Battery " + percent + "% charging " + charging);
		try{
			JSONObject json = new JSONObject();
			json.put("Method", "OnBatteryChanged");
			json.put("level", percent);
			json.put("charging", charging);
			Common.SendToUnity(json);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
