/*
 * Connects calls from the Unity side to Android services, and either returns values directly or
 * pushes results back as JSON through Common.SendToUnity and UnityPlayer.UnitySendMessage. The
 * services are device identifiers, battery and Wi-Fi broadcast receivers, the contacts provider,
 * SMS, picture picking, email, dialogs, locale, local notifications, settings screens, APK
 * download and install, GPS and free disk space. Almost every method reaches Android through
 * MainActivity.getUnityActivity() or AidianApplication.getContext(). The shared state is small.
 * The two receiver fields let each register call first remove the previous receiver. The stored
 * camera and gallery request JSON lets the ...Permmison methods repeat a request later with the
 * same parameters.
 */
package com.garrenia.nativetoolkit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dradelin.Common.BaseRquestCodeConst;
import com.dradelin.Common.Common;
import com.dradelin.down.ApkUtil;
import com.dradelin.down.DownloadFileService;
import com.dradelin.util.AidianApplication;
import com.dradelin.util.Debug;
import com.dradelin.util.Util;
import com.garrenia.nativetoolkit.ucrop.PhotoCropActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONObject;

public class NativeToolKitCtr {
	
	/**
	 * Filled lazily by instance(); none of the static methods below read it.
	 */
	private static NativeToolKitCtr _instance = null;
	
	public NativeToolKitCtr instance(){
		if(_instance == null)
			_instance = new NativeToolKitCtr();
		return _instance;
	}
	
	/**
	 * Set to true by initBattery and never reset to false within this class.
	 */
	public static boolean initedBattery = false;
	public static boolean initedWifi = false;
	/**
	 * Holds the last camera request JSON so that takeCameraShotPermmison can repeat the request
	 * with the same parameters.
	 */
	private static String cameraJson = "";
	/**
	 * Holds the last gallery request JSON so that pickImageFromGalleryPermmison can repeat the
	 * request with the same parameters.
	 */
	private static String galleryJson = "";
	
   //////////////////////////
  ///  Device Method
 //////////////////////////	
	
	/** 
	 * return a String
	 * call Util java function
	 */
	public static String getDeviceID(){
		return Util.getDeviceId(AidianApplication.getContext());
	}
	
	public static String getIMEICode() {  
		return Util.getIMEI(AidianApplication.getContext()); 
	}
	
	public static String getAndroidID()
    {
        return Util.getAndroidID(AidianApplication.getContext());
    }
	
    //////////////////////////
   ///  Battery Method
  //////////////////////////	
	
	private static BatteryReceiver batteryReceiver;
	public static void initBattery(){
		initedBattery = true;
		// Unregistering before registering keeps at most one battery receiver registered.
		// Registering again without this would leave the earlier receiver registered with no field
		// pointing to it.
		unregistBatteryReceiver();
		registBatteryReceiver();
	}
	/**
	 * Re-registers without touching initedBattery. ACTION_BATTERY_CHANGED is a sticky broadcast,
	 * so the new registration immediately delivers the current battery state to the fresh
	 * receiver.
	 */
	public static void getBattery(){
		unregistBatteryReceiver();
		registBatteryReceiver();
	}
	
	public static void registBatteryReceiver(){
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
		intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
		// A new receiver object is created on every registration, and the field keeps the
		// registered one so that unregistBatteryReceiver can remove it.
		batteryReceiver = new BatteryReceiver();
		MainActivity.getUnityActivity().registerReceiver(batteryReceiver, intentFilter);
	}
	
	public static void unregistBatteryReceiver(){
		// Does nothing when no receiver is registered, so this can be called before any
		// registration or called twice.
		if(batteryReceiver == null) return;
		MainActivity.getUnityActivity().unregisterReceiver(batteryReceiver);
		// Clearing the field stops a later call from unregistering the same receiver again, which
		// Android rejects with IllegalArgumentException.
		batteryReceiver = null;
	}
	
    //////////////////////////
    ///  Wifi Method
    //////////////////////////	    
    
	private static WifiReceiver wifiReceiver;
	public static void initWifi(){
		initedWifi = true;
		unregistWifiReceiver();
		registWifiReceiver();
	}
	
	/**
	 * Performs the same re-registration as initWifi but leaves initedWifi unchanged.
	 */
	public static void getWifiState(){
		unregistWifiReceiver();
		registWifiReceiver();
	}
	
	public static void registWifiReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        // Listens for three kinds of change: connectivity, Wi-Fi enabled state, and Wi-Fi signal
        // strength.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        wifiReceiver = new WifiReceiver();
        MainActivity.getUnityActivity().registerReceiver(wifiReceiver, intentFilter);
	}
	
	public static void unregistWifiReceiver(){
		if(wifiReceiver == null) return;
		MainActivity.getUnityActivity().unregisterReceiver(wifiReceiver);
		wifiReceiver = null;
	}
	
    //////////////////////////
    ///  Contact Method
    //////////////////////////		
    
    public static String getContact(){
    	/** 得到手机通讯录联系人信息 **/
		ContentResolver resolver = AidianApplication.getContext().getContentResolver(); 
		// An empty address book yields "{}", while any exception, including a null cursor or a
		// refused read permission, yields "".
		try{
			// 获取手机联系人 
			Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null); 
			// Builds an object keyed "0", "1", ... rather than a JSON array. The counter i only
			// advances for rows that are kept, so the keys stay contiguous. For example, three
			// rows where the middle one has no number give the keys "0" and "1".
			JSONObject cinfo = new JSONObject();
			int i=0;
			// 循环遍历
			while (phones.moveToNext()) { 
			  
				// getColumnIndex returns -1 for an absent column, and getString then throws. That
				// exception lands in the catch below and the method returns "".
				String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)); 
				// 取得电话号码(可能存在多个号码) 
				String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); 
				// Rows with a null or empty number are skipped, so contacts without a phone number
				// never appear.
				if(TextUtils.isEmpty(phoneNumber)) continue;
				
				JSONObject vInfo = new JSONObject();
				// String.valueOf turns a null display name into the text "null" instead of leaving
				// the key out.
				vInfo.put("name", String.valueOf(name));
				vInfo.put("number", String.valueOf(phoneNumber));
				cinfo.put(String.valueOf(i), vInfo);
				i++;
			} 
			phones.close();
			return cinfo.toString();
		}catch(Exception exception){
			exception.printStackTrace();
		}
		return "";
    }
    
    //////////////////////////
    ///  Sms/PhoneCall Method
    //////////////////////////		
    public static void openPhoneMessage(String info){
        
        try{
            // Expects JSON of the form {"number": ..., "content": ...}.
            JSONObject infoObject = new JSONObject(info);
            String phonenumber = "";
            String content = "";
            // Both keys must be present. If either is missing, both values stay empty, so the
            // messaging app opens on a bare "smsto:" URI with an empty body.
            if (infoObject.has("number") && infoObject.has("content")){
                phonenumber = infoObject.get("number").toString();
                content = infoObject.get("content").toString();
            }
            Uri smsToUri = Uri.parse("smsto:" + phonenumber);
            Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", content);
			MainActivity.getUnityActivity().startActivity(intent);        
        }catch(org.json.JSONException e){
			e.printStackTrace();
        }

    }
	
    //////////////////////////
   ///  Image Method
  //////////////////////////	
	
	public static int addImageToGallery(String path){
		Debug.Warning("Add image to gallery");
		// Returns whatever Image.Save returns for this path.
		return new Image().Save(path);
	}
	
	public static void pickImageFromGallery(String param){
		Debug.Warning("Select image from gallery");
		// Stored before launching, so a later pickImageFromGalleryPermmison repeats this exact
		// request.
		galleryJson = param;
		picSelect(param, 0);
	}
	
	public static void pickImageFromGalleryPermmison(){
		pickImageFromGallery(galleryJson);
	}
	
	public static void takeCameraShot(String param){
		Debug.Warning("Open camera");
		// Stored before the permission check, so that takeCameraShotPermmison can replay the same
		// sizes once the permission request has been answered.
		cameraJson = param;
		// Runtime permissions exist only from API 23. Below that, the permission is granted at
		// install time and the camera opens directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            //判断是否有权限
            if(MainActivity.getUnityActivity().getApplicationContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                //没有权限，申请
                MainActivity.getUnityActivity().requestPermissions(new String[] {Manifest.permission.CAMERA},BaseRquestCodeConst.NATIVE_TK_CAMERA_PERMISSION_CODE);
            }else{
                //有权限，直接调用
                picSelect(param, 1);
            }    
        }else{
            //调用
            picSelect(param, 1);
        }
	}
	
	public static void takeCameraShotPermmison(){
		takeCameraShot(cameraJson);
	}
	
	public static void pickContact(String param){
		Debug.Warning("Pick contact");
		picSelect(param, 2);
	}

	/**
	 * Sends the option to PhotoCropActivity as the "action" extra. Callers pass 0 from the gallery
	 * method, 1 from the camera method and 2 from the contact method. Sizes are read as strings or
	 * numbers. For example, {"_width":"200","_height":"100"} becomes width 200 and height 100.
	 */
	static void picSelect(String param, int option){
		try{
			int h = 0;
			int w = 0;
			JSONObject info = new JSONObject(param);
			// Both keys are needed. If only one is present, h and w both stay 0.
			if (info.has("_height") && info.has("_width")){
				h = Integer.parseInt(info.get("_height").toString());
				w = Integer.parseInt(info.get("_width").toString());
			}
			Intent intent = new Intent(MainActivity.getUnityActivity(), PhotoCropActivity.class);
	        intent.putExtra("action", option);
			
			// Size extras are attached only when both values are positive. Missing, zero or
			// negative sizes send the intent with just "action".
			if(h>0 && w>0){
				intent.putExtra("width", w);
				intent.putExtra("height", h);
			}
			
			MainActivity.getUnityActivity().startActivity(intent);
			
		} catch(org.json.JSONException e){
			e.printStackTrace();
		}
	}
    //////////////////////////
   ///  Email Method
  //////////////////////////	
	
    public static void sendEmail(String toList, String ccList, String bccList, String subject, String contents,
    		String attachmentPath){
		Debug.Warning("Send Email with attachment");
		// The Email object is built only for what its constructor does; the reference is not kept.
		new Email(MainActivity.getUnityActivity(), toList, ccList, bccList, subject, contents, attachmentPath);
	}
	
    //////////////////////////
   ///  Dialog Creation
  //////////////////////////
  	
  	public static void showConfirm(final String title, final String message, final String positive, final String negative)
  	{
  		Debug.Warning("Show dialog");
  		// Dialog creation is posted to the UI thread, so these methods can be called from another
  		// thread. They return before the dialog appears.
  		MainActivity.getUnityActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	new Dialog(MainActivity.getUnityActivity()).CreateConfirm(title, message, positive, negative);
            }
        });
  	}
  	
  	public static void showAlert(final String title, final String message, final String button)
  	{
  		Debug.Warning("Show alert");
  		MainActivity.getUnityActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	new Dialog(MainActivity.getUnityActivity()).CreateAlert(title, message, button);
            }
        });
  	}
  	
  	public static void rateThisApp(final String title, final String message, final String rate,
  			final String later, final String cancel){
  		Debug.Warning("Rate this App");
  		MainActivity.getUnityActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	new Dialog(MainActivity.getUnityActivity()).CreateRate(title, message, rate, later, cancel);
            }
        });
  	}
  	
    //////////////////////////
   ///  Location Method
  //////////////////////////
  	
  	public static String getLocale(){
  		Debug.Warning("Get Locale");
  		// This default locale is the fallback when the SIM country cannot be used.
  		Locale locale = java.util.Locale.getDefault();
  		
  		try{
  			TelephonyManager telephonyManager = ((TelephonyManager)
  					   MainActivity.getUnityActivity().getSystemService(android.content.Context.TELEPHONY_SERVICE ));
  			String telephoneCountry = telephonyManager.getSimCountryIso();
  			
  			// Only a two-letter SIM country code is accepted, and an empty code falls through to
  			// the locale. The two sources differ in case: the SIM code is typically lowercase such
  			// as "us", while Locale.getCountry gives uppercase "US".
  			if(telephoneCountry != null && telephoneCountry.length() == 2)
  				return telephoneCountry;
  		} catch (Exception ex){
  			locale = java.util.Locale.getDefault();
  		}
  		
  		return locale.getCountry();
  	}
  	
  	public static String getLanuageCode(){
  		// Returns the language of the current resource configuration, for example "en", which can
  		// differ from the JVM default locale used in getLocale.
  		return MainActivity.getUnityActivity().getResources().getConfiguration().locale.getLanguage();
  	}
  	
    //////////////////////////
   ///  Notification Method
  //////////////////////////  	
  	
  	public static void scheduleLocalNotification(final String name, final String title, final int id, final int timeSeconds,
  			final String icon, final boolean sound, final String ticker, final String msg){
  		Debug.Warning("Schedule local notification: " + name);
  		LocalNotification nativeNotification = new LocalNotification();
  		nativeNotification.scheduleLocalNotification(MainActivity.getUnityActivity(), id, name, title, timeSeconds,
  				icon, sound, ticker, msg);
  	}
  	
  	public static void clearLocalNotification(final int id){
  		Debug.Warning("Clear local notification id #" + Integer.toString(id));
  		LocalNotification nativeNotification = new LocalNotification();
  		nativeNotification.clearLocalNotification(MainActivity.getUnityActivity(), id);
  	}

	public static void clearAllLocalNotifications(){
  		Debug.Warning("Clear all local notifications");
  		LocalNotification nativeNotification = new LocalNotification();
  		nativeNotification.clearAllLocalNotifications(MainActivity.getUnityActivity());
	}
	public static boolean wasLaunchedFromNotification(){
		Intent i = MainActivity.getUnityActivity().getIntent();
		boolean fromNotify = i.getBooleanExtra("fromNotification", false);
		Debug.Warning("Launched from notification : " + fromNotify);
		return fromNotify;
	}
	
	
	@SuppressLint("NewApi") public static void getAndroidSettingState(){
		Debug.Log("---------------调用安卓设置状态开始---------------");
		// Checks through reflection on the hidden AppOpsManager.checkOpNoThrow whether this app
		// may post notifications. It sends {"Method":"OnNotifyPushCallBack","res":0} when allowed
		// and res -1 otherwise. If any reflection step fails, nothing is sent.
		AppOpsManager mAppOps = (AppOpsManager) AidianApplication.getContext().getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = AidianApplication.getContext().getApplicationInfo();
        String pkg = AidianApplication.getContext().getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // OP_POST_NOTIFICATION is a static field, so the argument passed to get is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);
            int notifupush=(int)checkOpNoThrowMethod.invoke(mAppOps,value, uid, pkg);
            
            // A result of 0 is AppOpsManager.MODE_ALLOWED. Any other mode, such as ignored or
            // errored, is reported as -1.
            if(notifupush==0){
            	Debug.Log("---------------yes---------------");
            	 	try {
            		      JSONObject jsnobject = new JSONObject();
     		             jsnobject.put("Method","OnNotifyPushCallBack");          
            		     jsnobject.put("res", 0);
            		  
            		     Common.SendToUnity(jsnobject);         	
            		                                             
            		}catch(Exception e)                                 	
            		{                                                   	
            			e.printStackTrace();                           
            		}
            	}else{
            		Debug.Log("---------------no---------------");
            		try {
            	         JSONObject jsnobject = new JSONObject();
            			    jsnobject.put("Method","OnNotifyPushCallBack");          
           		    	    jsnobject.put("res", -1);
           		 
           		    	    Common.SendToUnity(jsnobject);         	
            	    }catch(Exception e)                                 	
            	    {                                                   	
            		    e.printStackTrace();                           
            	    }
            	}                                            
           
        } catch (Exception e) {
            e.printStackTrace();
        }                                                                                  
		
	}
	public static void  goToSetting(){
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
		        // Opens the general system settings screen. Both branches build and start the same
		        // intent.
		        Intent localIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		        Debug.Log("---------------系统系统系统---------------");
		        MainActivity.getUnityActivity().startActivity(localIntent);
		    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		        Debug.Log("---------------系统系统系统---------------");
		        Intent localIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		        MainActivity.getUnityActivity().startActivity(localIntent);
		    }
	}
	public static String getVersionID()
    {
        // Returns the release name, for example "10", while getAPILevel returns the matching
        // integer level, 29.
        return android.os.Build.VERSION.RELEASE;
    }
	
	public static int getAPILevel()
    {
        return android.os.Build.VERSION.SDK_INT;
    }
	
	//////////////////////////
	///  DownLoad Method
	//////////////////////////  	
	public static void downloadApp(String url,String savePath)
	{
		// Hands the work to DownloadFileService and returns at once. The url, the save path and a
		// fixed notification id of 100000 travel as intent extras.
		Intent downLoadService = new Intent(MainActivity.getUnityActivity(),DownloadFileService.class);
		downLoadService.putExtra("url", url);
		downLoadService.putExtra("savePath", savePath);
		downLoadService.putExtra("notificationId", 100000);
		MainActivity.getUnityActivity().startService(downLoadService);
	}
	//////////////////////////
	///  install app Method
	//////////////////////////  	
	
	public static void installApk(final String uri) {

		// Passes the application context rather than the activity to ApkUtil.
		ApkUtil.installApkIntent(MainActivity.getUnityActivity().getApplicationContext(), uri);
	}  

	public static void DownloadChange(final String msg){
		
			try{
        		// Reports download progress to Unity along two paths: a JSON message carrying
        		// "progress", and a direct UnitySendMessage to the object "NativeToolkit", method
        		// "OnDownloadChange". Both paths carry the same text.
        		JSONObject jsnobject = new JSONObject();    
        		//插入数据
				jsnobject.put("Method","OnNotifyPushCallBack");
				   jsnobject.put("progress", String.valueOf(msg));
				   Common.SendToUnity(jsnobject);  
				   UnityPlayer.UnitySendMessage("NativeToolkit", "OnDownloadChange", String.valueOf(msg));
		}catch(Exception e){e.printStackTrace();};  
				
		
	}
	
	
    //////////////////////////
    ///  Push Method
    //////////////////////////  
	public static void StartPushService(){
	}
	public static void SetAlias(final String msg){
	}
	
	public static void SetTags(final String msg)
    {	
    }
	
	public static void DeleteTag(final String msg){
	}
	
 ///////////////////////////
 ///  gps location Method
 /////////////////////////	  
	/**
	    * 获取经纬度
	    */
	   public static void getSysLocation(){
		   // Delegates to the LocationUtils instance tied to the Unity activity. Any result is
		   // produced there, not returned here.
		   LocationUtils.getInstance(MainActivity.getUnityActivity()).getLocation();
	   }
	   
	   
	    public static boolean isGpsEnable(){
		    final LocationManager locationManager = (LocationManager) MainActivity.getUnityActivity().getSystemService(Context.LOCATION_SERVICE);
		    // Returns true only when the GPS provider is on. Network-only location still gives
		    // false.
		    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    }


      
	    public static void  openGPS(){
	    	// This only runs on API 16 and above. On lower levels the call does nothing.
	    	if(android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		         {  
	    		     
		    		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
		    		// Uses request code 0, so any result comes back to the activity's
		    		// onActivityResult under 0.
		    		MainActivity.getUnityActivity().startActivityForResult(intent,0);
		    	
	    	}
	
	    }
	public static void openAppDetailsSetting(){
		if(android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{  
			// Opens this app's own details page, identified by a "package:" URI built from the
			// activity's package name.
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", MainActivity.getUnityActivity().getPackageName(), null);
			intent.setData(uri);
			MainActivity.getUnityActivity().startActivityForResult(intent,BaseRquestCodeConst.NATIVE_TK_GO_DETAIL_SETTING_CODE);
			
		}

	}

	
	public static long GetFreeDiskSpace() {
		// -1 signals that the size could not be read. Otherwise the value is the bytes available
		// to the app on the volume holding its external files directory.
		long freeDiskSize = -1L;

		try {
			// getExternalFilesDir returns null when external storage is unavailable. The getPath
			// call then throws, the exception is logged below, and -1 is returned.
			File rootDir = AidianApplication.getContext().getExternalFilesDir(null);
			StatFs sf = new StatFs(rootDir.getPath());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				freeDiskSize = sf.getAvailableBytes();
			} else {
				// The cast to long happens before the multiplication, which avoids int overflow.
				// For example, 3,000,000 blocks times 4096 bytes is 12,288,000,000, far above the
				// int maximum of 2,147,483,647.
				freeDiskSize = (long) sf.getAvailableBlocks() * sf.getBlockSize();
			}
		}
		catch (Throwable t) {
			Debug.Error(t.getLocalizedMessage());
		}

		return freeDiskSize;
	}
	
	
	
}
