/*
 * Default implementation of SdkBaseInterface: the SDK hooks (Init, Login, Pay and the rest) do
 * nothing, and the real work is live chat and native receivers. Contact parses a JSON string,
 * builds a ChatWindowConfiguration and opens ChatWindowActivity on the UI thread with request code
 * 65478. When that activity returns, onActivityResult matches the same code and tells Unity the
 * chat is hidden. onPause and onResume unregister and re-register the battery and Wi-Fi receivers,
 * but only those NativeToolKitCtr has flagged as initialised.
 */
package com.dradelin.sdk;

import android.content.Intent;

import com.dradelin.Common.Common;
import com.livechatinc.inappchat.ChatWindowActivity;
import com.livechatinc.inappchat.ChatWindowConfiguration;
import com.garrenia.nativetoolkit.MainActivity;
import com.garrenia.nativetoolkit.NativeToolKitCtr;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkBase implements SdkBaseInterface{

	@Override
	public int Init(String v) {return 0;}

	@Override
	public void Login(String v) {	}

	@Override
	public void Logout(String v) {	}

	@Override
	public void Pay(String v) {	}

	@Override
	public void SubmitExtendData(String d) {	}

	@Override
	public void ExitGame(String v) {	}

	@Override
	public void CreateFloatButton(String v) {	}

	@Override
	public void DestoryFloatButton(String v) {	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 65478 is the request code Contact passes to startActivityForResult. Any result from the
		// chat window, whatever its resultCode, is reported to Unity as the chat being hidden.
		if(requestCode == 65478){
			JSONObject jobj = new JSONObject();
			try{
				jobj.put("Method", "OnLiveChatVisible");
				jobj.put("visible", false);
			}catch(JSONException e){
				e.printStackTrace();
			}
			// Sent after the try, so a JSONException still produces a message, possibly without
			// some keys.
			Common.SendToUnity(jobj);
		}
	}

	@Override
	public void onPause() {
		// Each receiver is toggled only when the toolkit has marked it initialised, so a receiver
		// that was never set up is never unregistered.
		if(NativeToolKitCtr.initedBattery){
			NativeToolKitCtr.unregistBatteryReceiver();
		}
		if(NativeToolKitCtr.initedWifi){
			NativeToolKitCtr.unregistWifiReceiver();
		}
	}

	@Override
	public void onResume() {
		if(NativeToolKitCtr.initedBattery){
			NativeToolKitCtr.registBatteryReceiver();
		}
		if(NativeToolKitCtr.initedWifi){
			NativeToolKitCtr.registWifiReceiver();
		}
	}

	@Override
	public void onDestroy() {	}

	@Override
	public void onNewIntent(Intent intent) {	}

	@Override
	public void onRestart() {	}

	@Override
	public void onStop() {	}

	@Override
	public void onCreate() {		}

	@Override
	public void Contact(String param){
		try{
			// A malformed param throws here and the outer catch only prints it, so no chat opens.
			// Each missing key below falls back to an empty string.
			JSONObject json = new JSONObject(param);

			String playerName;
			if(json.has("userName")){
				playerName = json.getString("userName");
			}else{
				playerName = ""; 
			}

			String userId;
			if(json.has("userId")){
				userId = json.getString("userId");
			}else{
				userId = "";
			}

			String licenceNumber;
			if(json.has("licenceNumber")){
				licenceNumber = json.getString("licenceNumber");
			}else{
				licenceNumber = "";
			}

			String groupId = "";
			if(json.has("groupId")){
				groupId = json.getString("groupId");
			}else{
				groupId = "";
			}

			String price = "";
			if(json.has("price")){
				price = json.getString("price");
			}else{
				price = "";
			}

			String promoter = "";
			if(json.has("promoter")){
				promoter = json.getString("promoter");
			}else{
				promoter = "";
			}

			String systemInfo = "";
			if(json.has("systemInfo")){
				systemInfo = json.getString("systemInfo");
			}else{
				systemInfo = "";
			}

			String email = "";
			if(json.has("email")){
				email = json.getString("email");
			}else{
				email = "";
			}

			// Extra chat fields keyed by display labels carry price, promoter, system and user ID.
			// Name, email, licence and group go into the configuration's own constructor slots
			// instead.
			HashMap<String,String> fields = new HashMap<String,String>();
			fields.put("充值(单位:分)", price);
			fields.put("是否推广员", promoter);
			fields.put("系统", systemInfo);
			fields.put("玩家ID", userId);
			final ChatWindowConfiguration config = new ChatWindowConfiguration(licenceNumber, groupId, playerName, email, fields);

			// The launch runs on the Unity activity's UI thread, and config is final so the
			// Runnable can capture it. The request code here must stay equal to the one checked in
			// onActivityResult.
			MainActivity.getUnityActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent chatIntent = new Intent(MainActivity.getUnityActivity(), ChatWindowActivity.class);
					chatIntent.putExtras(config.asBundle());
					MainActivity.getUnityActivity().startActivityForResult(chatIntent, 65478);
				}
			});
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
