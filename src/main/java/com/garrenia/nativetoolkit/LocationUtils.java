/*
 * Gets the device location for the Unity side and replies with a JSON message whose Method is
 * OnGetLocation: either a fix with stateCode "0" or an error with stateCode -1 and a reason code.
 * getLocation checks GPS and permission first, then tries recent cached fixes from enabled
 * providers. Otherwise it registers locationListener for live updates, bounded by a 60-second
 * Timer. The static locationManager, locationListener and timer fields are shared state: a
 * non-null listener marks a request in progress, and remove and removeTimer clear it.
 */
package com.garrenia.nativetoolkit;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.dradelin.Common.BaseRquestCodeConst;
import com.dradelin.Common.Common;
import com.dradelin.util.Debug;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LocationUtils {
    private static LocationUtils mInstance;
    private static Context mContext;
    public static final String TAG = "LocationUtils";

    static LocationManager locationManager = null;
    public static final String[] MULTI_PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Set by getLocation to whether the system says a rationale should be shown for coarse
     * location, recorded just before deciding whether to request permissions.
     */
    public static boolean shouldShowBefReq = false;
    private LocationUtils(Context mContext)
    {
        this.mContext = mContext;
    }

    /**
     * Only the context from the first call is stored; later calls return the same instance and
     * ignore their argument.
     */
    public static LocationUtils getInstance(Context mContext)
    {
        if (mInstance == null)
        {
            synchronized (LocationUtils.class)
            {
                if (mInstance == null)
                {
                    mInstance = new LocationUtils(mContext);
                }
            }
        }
        return mInstance;
    }

    //　最后的位置信息
    static Location location = null;
    static String locateProvider = "";
    public void getLocation() {

        // Reason "405" means GPS is off; nothing else is tried in that case.
        if(!NativeToolKitCtr.isGpsEnable()) {
            CallBackError("405");
            return;
        }

        // Only coarse location is checked, though both permissions are requested together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && MainActivity.getUnityActivity().getApplicationContext().checkSelfPermission(MULTI_PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
            SharedPreferences permissionStorage = MainActivity.getUnityActivity().getSharedPreferences("PermissionNotAskRecord", Context.MODE_PRIVATE);
            shouldShowBefReq = MainActivity.getUnityActivity().shouldShowRequestPermissionRationale(MULTI_PERMISSIONS[0]);
            // The system dialog is shown only if no "Location" flag is stored in
            // PermissionNotAskRecord and no rationale is due; otherwise the reply is "-1". Either
            // way this call ends, and the caller must invoke getLocation again after the user
            // answers.
            if (!permissionStorage.getBoolean("Location", false) && !MainActivity.getUnityActivity().shouldShowRequestPermissionRationale(MULTI_PERMISSIONS[0])) {
                MainActivity.getUnityActivity().requestPermissions(MULTI_PERMISSIONS, BaseRquestCodeConst.LOCATION_MULTI_PERMISSIONS_CODE);
            } else {
                CallBackError("-1");
            }
            return;
        }

        // 获得位置服务
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setBearingAccuracy(Criteria.ACCURACY_HIGH);      // 设置方向计的精度

        criteria.setAltitudeRequired(false);    // 是否需要海拔信息
        criteria.setBearingRequired(false);     // 是否需要方位信息
        criteria.setAccuracy(Criteria.ACCURACY_FINE);          // gps获取位置的精准度
        criteria.setCostAllowed(false);        // 是否允许付费
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        locateProvider = locationManager.getBestProvider(criteria, true);
        // Only enabled providers matching the criteria are listed, so each gets a chance to supply
        // a cached fix.
        List<String> providerList = locationManager.getProviders(criteria, true);
        for(int i = 0 ; i < providerList.size() ; i++)
        {
            locateProvider = providerList.get(i);
            location = null;
            if (!TextUtils.isEmpty(locateProvider))
                location = locationManager.getLastKnownLocation(locateProvider);

            // A fix is reused only if at most 60 000 ms old: one taken 45 s ago passes and is sent
            // at once, one from 61 s ago is skipped and the next provider is tried.
            if(location != null && (System.currentTimeMillis() - location.getTime())<=1000*60){ // 判断缓存定位数据是否可用
                CallBackLocation(location);
                return; // 缓存数据可用，直接使用
            }
        }

        // A non-null listener means a live request is still pending, so no second registration or
        // timer is started.
        if(locationListener!=null)
        {
            Debug.Warning("正在定位!");
            return;
        }

        locationListener = new MyLocationListener();

        // The network provider is preferred over GPS, with zero minimum time and distance, and
        // callbacks arrive on the main looper. If neither is enabled, no updates are registered
        // but the timeout below still replies "404".
        if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener,  Looper.getMainLooper());
        else if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener,  Looper.getMainLooper());
        // Clears any earlier timer so only one timeout can be pending.
        removeTimer();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Debug.Warning("Require GPS time out, stop requesting!!!");
                CallBackError("404");
                removeTimer();
                remove();
            }
        };
        // On timeout it replies "404", ends the timer's thread and unregisters the listener,
        // which lets the next getLocation start a new request.
        timer.schedule(task, 60*1000);
    }

    static LocationListener locationListener = null;
    /**
     * A null location replies "404". If the geocoder fails, as it does offline, the location is
     * sent without countryCode.
     */
    public static void CallBackLocation(Location location)
    {
        try {
            if (location == null)
                CallBackError("404");
            else {
                // 获取当前位置详细信息
                Geocoder geocoder = new Geocoder(MainActivity.getUnityActivity().getApplicationContext());
                List<Address> result = null;
                try {
                    result = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (Exception e) {
                    Debug.Error(e.toString());
                }
                JSONObject json = new JSONObject();
                json.put("Method", "OnGetLocation");
                json.put("stateCode", "0");
                json.put("latitude", location.getLatitude());
                json.put("longitude", location.getLongitude());
                json.put("precision", location.getAccuracy());
                json.put("source", location.getProvider());
                if (result != null && result.size() > 0)
                    json.put("countryCode", result.get(0).getCountryCode());
                Common.SendToUnity(json);
            }
        }catch (Exception e)
        {
            Debug.Error(e.toString());
        }
    }

    /**
     * Sends stateCode as the number -1, while a successful reply sends the string "0".
     */
    public static void CallBackError(String reason)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("Method", "OnGetLocation");
            json.put("stateCode", -1);
            json.put("reason", reason);
            Common.SendToUnity(json);
        }
        catch (Exception e)
        {
            Debug.Error(e.toString());
        }
    }

    public static void remove() {
        // When coarse permission is denied on Android M or later, this returns without
        // unregistering, so locationListener keeps its value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && MainActivity.getUnityActivity().getApplicationContext().checkSelfPermission(MULTI_PERMISSIONS[0]) == PackageManager.PERMISSION_DENIED) {
            return;
        }

        // 移除定位请求
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            // Clearing the field lets getLocation start a fresh request.
            locationListener = null;
        }
    }

    static Timer timer = null;
    /**
     * Timer.cancel stops its thread and drops scheduled tasks; with no timer this does nothing.
     */
    public static void removeTimer() {
        if (timer!= null) {
            timer.cancel();
            timer = null;
        }
    }

}
